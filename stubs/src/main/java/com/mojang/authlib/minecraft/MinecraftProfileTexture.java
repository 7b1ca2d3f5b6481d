// Stand-in for authlib's MinecraftProfileTexture: a skin/cape texture URL with its hash (the URL's last segment).
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    private final String url;

    public MinecraftProfileTexture(String url) { this.url = url; }

    public String getHash() {
        String file = url.substring(url.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        return dot < 0 ? file : file.substring(0, dot);
    }

    public enum Type { SKIN, CAPE, ELYTRA }
}
