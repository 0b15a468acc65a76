/*
 * App-wide values; _IP is mutable static state read and written from anywhere, so tests reset it
 * first.
 */
package com.zenlavio.sky.config;

public class Constants {
    /**
     * Address of the template server: empty until a server answers, or until the last one that
     * answered is restored at start.
     */
    public static String _IP = "";

    /**
     * Preference key of the last server address that answered.
     */
    public static final String IP_ADDRESS = "IP_ADDRESS";
}
