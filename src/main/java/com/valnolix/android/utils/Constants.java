/*
 * Holds the SharedPreferences key names the app uses and, in the nested Url class, the address the
 * update check reads version data from.
 */
package com.valnolix.android.utils;

/**
 * 常量
 *
 */
public class Constants {
    /** SharedPreference里存储的字段名称 **/
    public static final String KEY_VERSION = "app_version";
    public static final String KEY_PATCH_LOADED = "patch_loaded";
    public static final String KEY_LAST_ITEM = "last_plugin_id";

    public static class Url {
        public static final String api_version = "https://coding.net/u/example-user/p/Bmob/git/raw/master/fli/version";
    }

}
