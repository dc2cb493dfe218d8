/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * What a share answers: the text that was shared.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String shareContent;

    public SocializeEntity(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }
}
