/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * Shares and signs in on this device alone: the platform is not asked. A sign-in issues a
 * random uid and access token and keeps them until OauthHelper.remove.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.OauthHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

    private static final int STATUS_OK = 200;
    private static final int STATUS_NOTHING_TO_SHARE = 400;
    private static final int STATUS_NOT_AUTHORIZED = 401;

    private final SocializeConfig config = new SocializeConfig();
    private final SecureRandom random = new SecureRandom();
    private final List<String> friends = new ArrayList<String>();
    private BaseShareContent shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public BaseShareContent getShareMedia() {
        return shareMedia;
    }

    /**
     * Shares the content set with setShareMedia; content with neither text nor image fails.
     */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        String text = shareMedia == null ? null : shareMedia.getShareContent();
        if (TextUtils.isEmpty(text) && (shareMedia == null || shareMedia.getShareMedia() == null)) {
            listener.onComplete(platform, STATUS_NOTHING_TO_SHARE, null);
        } else {
            listener.onComplete(platform, STATUS_OK, new SocializeEntity(text));
        }
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        Bundle value = new Bundle();
        value.putString("uid", String.valueOf(1000000000L + random.nextInt(Integer.MAX_VALUE)));
        value.putString("access_token", UUID.randomUUID().toString());
        OauthHelper.store(context, platform).edit()
                .putString("uid", value.getString("uid"))
                .putString("access_token", value.getString("access_token"))
                .apply();
        listener.onComplete(value, platform);
    }

    /**
     * Answers the uid of the signed-in user.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        String uid = OauthHelper.store(context, platform).getString("uid", null);
        if (uid == null) {
            listener.onComplete(STATUS_NOT_AUTHORIZED, null);
            return;
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", uid);
        listener.onComplete(STATUS_OK, info);
    }

    public void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform) {
        SharedPreferences store = OauthHelper.store(context, platform);
        if (store.contains("uid")) {
            // Nothing in this stub fills the friends list, so a signed-in request always answers
            // an empty list, unlike the real SDK, which returns the platform's friends.
            listener.onComplete(STATUS_OK, new ArrayList<String>(friends));
        } else {
            listener.onComplete(STATUS_NOT_AUTHORIZED, null);
        }
    }
}
