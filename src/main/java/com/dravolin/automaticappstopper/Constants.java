/*
 * Shared names for the two SharedPreferences files, their keys, intent extra keys and numeric
 * defaults used by the adapters and the stopper service.
 */
package com.dravolin.automaticappstopper;

public class Constants {
    public static final String SELECTED_APPS_SHARED_PREFS = "AutomaticAppStopperPrefsSelectedApps";
    public static final String CONFIG_SHARED_PREFS = "AutomaticAppStopperPrefsConfig";
    public static final String IS_FIRST_TIME_OPEN_SHARED_PREFS = "isFirstTimeOpen";
    public static final String FIRST_TIME_OPEN_SHARED_PREFS = "firstTimeOpen";
    public static final String INTERVAL_IN_SHARED_PREFS = "interval";
    public static final String PACKAGE_NAME_KEY = "packageNameKey";
    public static final String APP_NAME_KEY = "appNameKey";
    public static final int SELECTED_APP_IN_SHARED_PREFS = 1;
    /**
     * Stopping interval in minutes, used when none is saved in the config file.
     */
    public static final int DEFAULT_STOPPING_INTERVAL = 5;

}
