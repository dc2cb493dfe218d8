/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * The service's settings; it only records them.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private UMSsoHandler ssoHandler;
    private boolean toast = true;

    public void setSsoHandler(UMSsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    public void closeToast() {
        toast = false;
    }
}
