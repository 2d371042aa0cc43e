package com.example.threelibrary.materialiconlib;

/** The icons that the app's icon views show. */
public class MaterialIconCatalog {
    public enum Icon {
        ACCOUNT_CARD_DETAILS
    }
}
