/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * A platform's sign-in through its client app.
 */
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.utils.DeviceConfig;

public abstract class UMSsoHandler {

    private final Context context;
    private final String clientPackage;

    protected UMSsoHandler(Context context, String clientPackage) {
        this.context = context;
        this.clientPackage = clientPackage;
    }

    public boolean isClientInstalled() {
        return DeviceConfig.isAppInstalled(clientPackage, context);
    }
}
