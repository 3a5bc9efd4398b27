/*
 * Holds process-wide mutable settings as static strings; SplashScreen.loadSettings overwrites
 * remove and the dialog fields from fetched JSON, and startProcess reads them.
 */
package com.syvivik.wildspike.wormszone.zone.Utils;

public class Constant {
    //Variables
    public static String gameLink = "https://worms.zone/game/noso/";
    public static String line1;
    public static String line2;
    public static String button;
    public static String sourceLink;
    public static String imageLink;
    public static String remove = "no";
    public static String screen = "landscape";
    public static String apiUrl = "https://api.backend.example/rgus/29.php";
}
