package com.example.threelibrary.util;

/** Keys of the key/value store used by more than one screen. */
public final class CacheKeys {
    /** The music player's current list (JSON of XimaMp3). */
    public static final String CacheKey_Xima_List = "CacheKey_Xima_List";
    /** The index of the playing track in that list. */
    public static final String CacheKey_Xima_Play_Position = "CacheKey_Xima_Play_Position";

    private CacheKeys() {
    }
}
