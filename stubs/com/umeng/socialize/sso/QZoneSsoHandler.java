/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    private final String appId;
    private final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, "com.tencent.mobileqq");
        this.appId = appId;
        this.appKey = appKey;
    }
}
