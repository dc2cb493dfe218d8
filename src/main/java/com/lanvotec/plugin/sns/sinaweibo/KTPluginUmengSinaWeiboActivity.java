/*
 * Adapts the shared Umeng request activity to Sina Weibo for KTPluginUmengSinaWeibo: SINA
 * platform, that plug-in's descriptor, SinaShareContent for shares, and its static callback and
 * name. It does not override prepare, so no SSO handler is installed here.
 */
package com.lanvotec.plugin.sns.sinaweibo;

import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTPluginUmengSnsActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SinaShareContent;

/**
 * Performs the requests of KTPluginUmengSinaWeibo on Sina Weibo and reports to
 * KTPluginUmengSinaWeibo.sSSOCallback.
 */
public class KTPluginUmengSinaWeiboActivity extends KTPluginUmengSnsActivity {

    public KTPluginUmengSinaWeiboActivity() {
        super(KTPluginUmengSinaWeibo.DESCRIPTOR, SHARE_MEDIA.SINA);
    }

    @Override
    protected KTPluginExecutor.Callback takeCallback() {
        // Reading and then nulling the static means a second take gets null, which the dispatch
        // methods ignore.
        KTPluginExecutor.Callback callback = KTPluginUmengSinaWeibo.sSSOCallback;
        KTPluginUmengSinaWeibo.sSSOCallback = null;
        return callback;
    }

    @Override
    protected String pluginName() {
        return KTPluginUmengSinaWeibo.readName(this);
    }

    @Override
    protected BaseShareContent newShareContent() {
        return new SinaShareContent();
    }
}
