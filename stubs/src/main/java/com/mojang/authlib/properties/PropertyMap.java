// Stand-in for authlib's PropertyMap: profile properties by name (a multimap in authlib, one value per name here).
package com.mojang.authlib.properties;

import java.util.LinkedHashMap;

public class PropertyMap extends LinkedHashMap<String, Property> {
}
