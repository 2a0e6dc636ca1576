package com.belroto.partnerajdapekkanofficial.utils;

/**
 * The app's colours. They start as a dark grey theme with light text and are replaced by the
 * channel's colours once its details arrive (and from preferences on later starts).
 */
public class Theme {
    public static int DARK_VIBRANT_BACKGROUND = 0xFF212121;
    public static int DARK_VIBRANT_TEXT = 0xFFEEEEEE;
    public static int VIBRANT_BACKGROUND = 0xFF757575;
    public static int VIBRANT_TEXT = 0xFFEEEEEE;
}
