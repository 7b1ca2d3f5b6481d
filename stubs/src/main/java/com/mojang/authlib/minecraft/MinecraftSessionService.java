// Stand-in for authlib's MinecraftSessionService: offline, no session server, so profiles come back without properties.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public class MinecraftSessionService {
    /** authlib returns the profile unchanged when the session server gives nothing, as it always does here. */
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) { return profile; }
}
