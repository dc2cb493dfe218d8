/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    /**
     * @return where the sign-in to the platform is kept
     */
    public static SharedPreferences store(Context context, SHARE_MEDIA platform) {
        return context.getSharedPreferences("umeng_socialize_oauth_" + platform, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, SHARE_MEDIA platform) {
        store(context, platform).edit().clear().apply();
    }
}
