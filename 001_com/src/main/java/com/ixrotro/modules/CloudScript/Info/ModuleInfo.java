package com.ixrotro.modules.CloudScript.Info;

public abstract class ModuleInfo {
    /**
     * The API version string.
     */
    public static final String APIVersion = "api10";
    /**
     * The version of the game.
     */
    public static final String GameVersion = "1.5.2";
    /**
     * The API Version used by Macros, internally
     */
    public static final int API_VERSION = 10;
}
