package com.garrovo.utils.fileorganizerfree;

/**
 * Utils class
 * Stores general constants values used across the app
 */

public class Utils {

    /*
    Dev mode
    */
    public static boolean DEBUG = false;

    /*
    Ads
    */
    public static final boolean ADS_ENABLED = true;
    /**
     * Only meaningful when ADS_ENABLED is true.
     */
    public static final String ADS_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /*
    Log tag
    */
    public static final String TAG = "FO_";

    /*
    Instance keys
    */
    public static String INSTANCE_CURRENT_FOLDER = "CURRENT_FOLDER";
    /**
     * Bundle keys for saving and restoring browser state; changing a value breaks restoring state
     * saved under the old key.
     */
    public static String INSTANCE_SELECTED_FILES = "SELECTED_FILES";
    public static String INSTANCE_OPERATION_TYPE = "OPERATION_TYPE";

    /*
    Items type
    */
    public static int TYPE_LIST = 1;
    /**
     * Compared against the mode passed to MorePopUpListAdapter to choose which view toggle to
     * offer.
     */
    public static int TYPE_GRID = 2;

    /*
    Grid type window
    */
    public static int WINDOW_WIDTH = 1000;
    /**
     * Starts at zero; MainActivity sets it from the display width when it is created.
     */
    public static int NUM_COLUMNS = 0;
}
