/*
 * Holds the Sina Weibo plug-in's resource ids in static int fields, filled by init through
 * ResUtils.bindIds, which looks each one up as "sinaweibo_" plus the field name in the resource
 * type named by its nested class. A field is 0 before init runs or when the app has no resource of
 * that name.
 */
package com.lanvotec.plugin.sns.sinaweibo.res;

import android.content.Context;

import com.lanvotec.util.ResUtils;

/**
 * Resource ids of the Sina Weibo plug-in, named "sinaweibo_" + field name in the app's resources.
 */
public class SinaWeiboSdkInitializer {

    /**
     * Call before reading any field; until then every id is 0.
     */
    public static void init(Context context) {
        ResUtils.bindIds(context, SinaWeiboSdkInitializer.class, "sinaweibo_");
    }

    /**
     * The nested class name becomes the resource type, so string.version resolves to
     * "sinaweibo_version" of type string, and drawable.icon to "sinaweibo_icon" of type drawable.
     */
    public static class string {
        public static int name;
        public static int localized_name;
        public static int region;
        public static int category;
        public static int version;
        public static int image_type;
        public static int image_path_type;
        /**
         * The test pairs network_error_* with code 11009 and client_missing_* with 11001.
         */
        public static int network_error_description;
        public static int network_error_reason;
        public static int network_error_suggestion;
        public static int client_missing_description;
        public static int client_missing_reason;
        public static int client_missing_suggestion;
        public static int metadata_error_description;
        public static int metadata_error_reason;
        public static int metadata_error_suggestion;
        public static int activity_error_description;
        public static int activity_error_reason;
        public static int activity_error_suggestion;
        public static int permission_error_description;
        public static int permission_error_reason;
        public static int permission_error_suggestion;
    }

    public static class drawable {
        public static int icon;
    }

    public static class array {
        public static int shareable_targets;
    }

    public static class integer {
        public static int priority;
    }
}
