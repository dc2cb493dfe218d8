/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * It only records what it is given.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private final String appId;
    private String title;
    private boolean toCircle;
    private boolean added;

    public UMWXHandler(Context context, String appId) {
        super(context, "com.tencent.mm");
        this.appId = appId;
    }

    public void addToSocialSDK() {
        added = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
