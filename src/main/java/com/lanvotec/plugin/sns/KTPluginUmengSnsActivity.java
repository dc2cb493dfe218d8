/*
 * Runs one Umeng SDK request per activity instance for a plug-in and returns its outcome to that
 * plug-in's waiting callback. onCreate reads the action from the Intent, builds the Umeng service
 * for the subclass's descriptor, lets the subclass prepare it, then starts sign-in, share, user
 * info or friends. Each SDK listener ends in finishWith, which takes the plug-in's static
 * callback, sends success or error 10001, and closes the activity. Subclasses fix the platform and
 * supply the callback, the plug-in name and the share content type.
 */
package com.lanvotec.plugin.sns;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.util.KTLog;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.List;
import java.util.Map;

/**
 * Performs the request that a plug-in started through an Intent, with the Umeng SDK, and reports
 * the result to the plug-in's sSSOCallback. The "action" extra selects the request; a share also
 * carries "title", "content", "url" and "image" (a file path) as Strings.
 */
public abstract class KTPluginUmengSnsActivity extends Activity {

    /**
     * Any value other than the four below, or no value, is logged and the activity closes without
     * taking the callback.
     */
    public static final String KEY_ACTION = "action";

    public static final String KEY_ACTION_SHARE = "action.share";
    public static final String KEY_ACTION_AUTH = "action.auth";
    public static final String KEY_ACTION_GETFRIENDS = "action.getfriends";
    public static final String KEY_ACTION_GETINFO = "action.getinfo";

    /**
     * Passed to UMServiceFactory to obtain the service; each subclass passes its plug-in's
     * DESCRIPTOR.
     */
    private final String descriptor;

    private final SHARE_MEDIA platform;

    /**
     * Set in onCreate before any request starts; the private request methods depend on it.
     */
    private UMSocialService socialService;

    /**
     * Protected because the system creates the subclasses through their public no-argument
     * constructors, which fix both values.
     */
    protected KTPluginUmengSnsActivity(String descriptor, SHARE_MEDIA platform) {
        this.descriptor = descriptor;
        this.platform = platform;
    }

    /**
     * @return the plug-in's sSSOCallback, which is cleared
     */
    protected abstract KTPluginExecutor.Callback takeCallback();

    /**
     * @return the plug-in's name, under which the account is saved
     */
    protected abstract String pluginName();

    /**
     * A new object for each share; share fills in title, text, link and image.
     */
    protected abstract BaseShareContent newShareContent();

    /**
     * Called before the request, to set the platform up.
     */
    protected void prepare(UMSocialService socialService) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        String action = bundle.getString(KEY_ACTION);

        // prepare runs after the service exists and before the request, so a handler set by the
        // subclass (the QQ one sets an SSO handler) is in place when the SDK starts.
        socialService = UMServiceFactory.getUMSocialService(descriptor, RequestType.SOCIAL);
        prepare(socialService);
        socialService.getConfig().closeToast();

        // The first three actions and getFriends each report through finishWith, so the activity
        // closes once the SDK answers.
        if (KEY_ACTION_AUTH.equals(action)) {
            authorize();
        } else if (KEY_ACTION_SHARE.equals(action)) {
            share(bundle);
        } else if (KEY_ACTION_GETINFO.equals(action)) {
            socialService.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {

                @Override
                public void onComplete(int status, Map<String, Object> info) {
                    // The status and data go on unchanged; finishWith counts it a success only for
                    // status 200 with non-null info.
                    finishWith(status, info);
                }
            });
        } else if (KEY_ACTION_GETFRIENDS.equals(action)) {
            socialService.getFriends(this, new SocializeListeners.FetchFriendsListener() {

                @Override
                public void onComplete(int status, List<String> friends) {
                    finishWith(status, friends);
                }
            }, platform);
        } else {
            // takeCallback is not called on this path, so the plug-in's stored callback is left as
            // it was.
            KTLog.e("KTPluginUmengSnsActivity", "unknown action: " + action);
            finish();
        }
    }

    private void authorize() {
        socialService.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A null bundle or empty uid becomes status 0, which finishWith reports as error
                // 10001 with description "code: 0".
                String uid = value == null ? null : value.getString("uid");
                if (TextUtils.isEmpty(uid)) {
                    finishWith(0, null);
                    return;
                }
                // The token is read without a check and can be null; the account is saved under
                // the plug-in name before success is sent, so a later read finds it.
                KTSNSAccount account = new KTSNSAccount(uid, value.getString("access_token"));
                KTSNSUtils.saveAccount(KTPluginUmengSnsActivity.this, pluginName(), account);
                finishWith(200, account);
            }
        });
    }

    private void share(Bundle bundle) {
        BaseShareContent content = newShareContent();
        content.setTitle(bundle.getString("title"));
        content.setShareContent(bundle.getString("content"));
        content.setTargetUrl(bundle.getString("url"));
        // A file path; null or empty means the share carries no image.
        String image = bundle.getString("image");
        if (!TextUtils.isEmpty(image)) {
            content.setShareMedia(new UMImage(this, image));
        }
        socialService.setShareMedia(content);

        socialService.directShare(this, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // eCode is the SDK status; a null entity gives a null result, which fails even
                // when eCode is 200.
                finishWith(eCode, entity == null ? null : entity.getShareContent());
            }
        });
    }

    /**
     * Success for status 200 with a result, else error 10001 with the status in the description.
     * The activity exists only for this request and closes once the result is known.
     */
    private void finishWith(int status, Object result) {
        // Takes the callback once for this request: the subclass clears the static as it reads, so
        // a second call would get null, which the dispatch methods skip.
        KTPluginExecutor.Callback callback = takeCallback();
        // For example, status 200 with null data sends error 10001 with description "code: 200"
        // and empty reason and suggestion.
        if (status == 200 && result != null) {
            KTLog.d("KTPluginUmengSnsActivity", platform + " success: " + result);
            KTPluginExecutor.dispatchExecutionSuccess(callback, result);
        } else {
            KTLog.e("KTPluginUmengSnsActivity", platform + " fail. error code: " + status);
            KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(
                    10001, "code: " + status, "", "", this));
        }
        // Runs after either outcome, so the activity closes however the request ended.
        finish();
    }
}
