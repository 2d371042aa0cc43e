package com.example.threelibrary;

/** The app's shared managers under the name that the search screens use (see AppConfig.FavoriteManager). */
public class AppGlobals {
    public static final AppGlobals instance = new AppGlobals();

    public final FavoriteManager favoriteManager = new FavoriteManager();
}
