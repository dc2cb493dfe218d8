/*
 * Adapts the shared Umeng request activity to QZone for KTPluginUmengQQ: it fixes the descriptor
 * and platform, installs a QZone SSO handler built from manifest meta-data, shares with
 * QZoneShareContent, and hands results to that plug-in's static callback.
 */
package com.lanvotec.plugin.sns.qq;

import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTPluginUmengSnsActivity;
import com.lanvotec.util.SysUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;

/**
 * Performs the requests of KTPluginUmengQQ on QZone and reports to KTPluginUmengQQ.sSSOCallback.
 */
public class KTPluginUmengQQActivity extends KTPluginUmengSnsActivity {

    public KTPluginUmengQQActivity() {
        super(KTPluginUmengQQ.DESCRIPTOR, SHARE_MEDIA.QZONE);
    }

    @Override
    protected void prepare(UMSocialService socialService) {
        // Both values are read from the app's manifest meta-data; getMetaData returns null when a
        // key is absent, and the null is passed on.
        String appid = SysUtils.getMetaData(this, "QQ_APPID");
        String appkey = SysUtils.getMetaData(this, "QQ_APPKEY");
        socialService.getConfig().setSsoHandler(new QZoneSsoHandler(this, appid, appkey));
    }

    @Override
    protected KTPluginExecutor.Callback takeCallback() {
        // The static is read and then set to null, so only the first caller in a request receives
        // it.
        KTPluginExecutor.Callback callback = KTPluginUmengQQ.sSSOCallback;
        KTPluginUmengQQ.sSSOCallback = null;
        return callback;
    }

    @Override
    protected String pluginName() {
        // The account is saved under this name, so it must match what the plug-in uses to load it.
        return KTPluginUmengQQ.readName(this);
    }

    @Override
    protected BaseShareContent newShareContent() {
        return new QZoneShareContent();
    }
}
