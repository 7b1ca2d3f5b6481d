// Stand-in for authlib's Property: one signed profile property (e.g. "textures", base64 JSON).
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
