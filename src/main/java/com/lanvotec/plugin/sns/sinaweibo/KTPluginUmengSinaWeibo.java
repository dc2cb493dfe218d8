/*
 * Connects the host plugin framework to Sina Weibo through the Umeng social SDK. authorize,
 * postStatus, requestUserInfo and requestFriends each put the caller's callback in the static
 * sSSOCallback and start KTPluginUmengSinaWeiboActivity with an "action" extra naming the request,
 * leaving the SDK work to that activity. Before authorize and postStatus launch, checkAvailability
 * checks, in order, that the Weibo client is installed, that collectErrors finds no integration
 * problem, and that a network is available. onCreate caches collectErrors' findings for
 * integrationError, and the display metadata comes from resources whose IDs are held by
 * SinaWeiboSdkInitializer.
 */
package com.lanvotec.plugin.sns.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.sinaweibo.res.SinaWeiboSdkInitializer;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 基于友盟社会化组件的新浪微博开发平台SDK接入插件
 *
 */
public class KTPluginUmengSinaWeibo extends KTPluginSnsBase {
    /**
     * Holds the same value as the QQ plugin's DESCRIPTOR, so it does not tell the two plugins
     * apart.
     */
    public static final String DESCRIPTOR = "com.umeng.share";
    /**
     * Static and shared by every instance; each start*Activity method replaces it right before
     * launching, so only the most recent request's callback is kept.
     */
    public static KTPluginExecutor.Callback sSSOCallback = null;
    /**
     * The single meta-data key that collectErrors requires to be non-empty.
     */
    private static final String[] requiredMetaDataKeys = new String[]{
            "UMENG_APPKEY"
    };
    /**
     * Checked by SysUtils.checkPerssion; each missing entry is added as one line to the permission
     * error's failure reason.
     */
    private static final String[] requiredPermissions = new String[]{
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.INTERNET",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    /**
     * Only this plugin's own activity is required; collectErrors reports it when
     * SysUtils.checkActivity rejects it.
     */
    private static final String[] requiredActivities = new String[]{
            "com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeiboActivity"
    };
    /**
     * Filled lazily by property on its first call and reused after that.
     */
    private HashMap<String, Object> properties;
    /**
     * Assigned only in onCreate, so integrationError returns null until onCreate has run.
     */
    private ArrayList<KTPluginError> integrationErrors;

    @Override
    public void onCreate(Context context) {
        // Runs before collectErrors, which looks up its message texts through
        // SinaWeiboSdkInitializer's resource IDs.
        SinaWeiboSdkInitializer.init(context);
        // With a null callback every check runs and nothing is reported, so all problems found at
        // startup are kept for integrationError.
        integrationErrors = collectErrors(context, null);
    }

    /**
     * 授权
     *
     * @param context
     * @param params
     * @param callback
     * @return
     */
    @Override
    public boolean authorize(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // params is not passed on; when callback is non-null, a false result means the failure has
        // already been sent to it.
        if (!checkAvailability(context, null, callback)) {
            return false;
        }
        KTLog.d("KTPluginUmengSns", "KTPluginShareSdk.authorize");
        // A true result means only that the activity was started; the outcome arrives later
        // through sSSOCallback.
        startAuthActivity(context, callback);
        return true;
    }

    /**
     * 打开授权的Activity
     *
     * @param context
     * @param callback
     */
    private void startAuthActivity(Context context, KTPluginExecutor.Callback callback) {
        Intent intent = new Intent();
        // The "action" extra selects the request inside KTPluginUmengSinaWeiboActivity; this class
        // uses action.auth, action.share, action.getinfo and action.getfriends.
        intent.putExtra("action", "action.auth");
        intent.setClass(context, KTPluginUmengSinaWeiboActivity.class);
        // Stored before startActivity, so the callback is in place by the time the activity
        // starts.
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    /**
     * 分享
     *
     * @param context
     * @param params
     * @param callback
     * @return
     */
    @Override
    public boolean postStatus(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // On failure nothing is launched and sSSOCallback keeps its previous callback.
        if (!checkAvailability(context, null, callback)) {
            return false;
        }
        KTLog.d("KTPluginUmengSns", "KTPluginShareSdk.postStatus");
        // params must be non-null, since startShareActivity reads it without a null check.
        startShareActivity(context, params, callback);
        return true;
    }

    /**
     * 打开分享的Activity
     *
     * @param context
     * @param params
     * @param callback
     */
    private void startShareActivity(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        Intent intent = new Intent();
        intent.putExtra("action", "action.share");
        Bundle data = new Bundle();
        // Each value is cast to String, so a non-String value under these keys throws
        // ClassCastException, while an absent key becomes a null extra; for example {url: "u",
        // image: "i"} leaves title and content null.
        data.putString("title", (String) params.get("title"));
        data.putString("content", (String) params.get("content"));
        data.putString("url", (String) params.get("url"));
        data.putString("image", (String) params.get("image"));
        // Adds the four share fields beside the "action" extra in the same intent.
        intent.putExtras(data);
        intent.setClass(context, KTPluginUmengSinaWeiboActivity.class);
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @param params
     * @param callback
     */
    @Override
    public void requestUserInfo(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        KTLog.d("KTPluginUmengSns", "requestUserInfo");
        // No availability check runs before this launch, unlike authorize and postStatus, so a
        // missing client or network is not reported here.
        startUserInfoActivity(context, callback);
    }

    /**
     * 打开获取用户信息的Activity
     *
     * @param context
     * @param callback
     */
    private void startUserInfoActivity(Context context, KTPluginExecutor.Callback callback) {
        Intent intent = new Intent();
        intent.putExtra("action", "action.getinfo");
        intent.setClass(context, KTPluginUmengSinaWeiboActivity.class);
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    /**
     * 获取好友
     *
     * @param context
     * @param params
     * @param callback
     */
    @Override
    public void requestFriends(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // params is ignored, and as in requestUserInfo the activity is launched without an
        // availability check.
        startFriendsActivity(context, callback);
    }

    /**
     * 打开获取好友的Activity
     *
     * @param context
     * @param callback
     */
    private void startFriendsActivity(Context context, KTPluginExecutor.Callback callback) {
        Intent intent = new Intent();
        intent.putExtra("action", "action.getfriends");
        intent.setClass(context, KTPluginUmengSinaWeiboActivity.class);
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    /**
     * 取消授权
     *
     * @param context
     * @param params
     * @param callback
     */
    @Override
    public void clearAuthorization(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // Clears the account saved under getName, the key account() loads with, and then drops the
        // Umeng OAuth record for SHARE_MEDIA.SINA.
        KTSNSUtils.clearAuthorization(context, getName(context));
        OauthHelper.remove(context, SHARE_MEDIA.SINA);
        if (callback != null) {
            // Success is sent with a null result; with no callback the clearing still happens,
            // just without a report.
            KTPluginExecutor.dispatchExecutionSuccess(callback, null);
        }
    }

    /**
     * 获取已保存的账号
     *
     * @param context
     * @param params
     * @param callback
     * @return
     */
    @Override
    public KTSNSAccount account(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // Keyed by getName, the same key clearAuthorization clears.
        return KTSNSUtils.loadAccount(context, getName(context));
    }

    /**
     * 本地化后用于显示的名称
     *
     * @param context
     * @param params
     * @param callback
     * @return
     */
    @Override
    public String localizedName(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // params and callback are ignored; localizedName(Context) passes null for both.
        return context.getString(SinaWeiboSdkInitializer.string.localized_name);
    }

    /**
     * 显示用图标
     *
     * @param context
     * @param params   可能为null
     * @param callback
     * @return
     */
    @Override
    public Drawable localizedIcon(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // A null context gives null. Null params return the icon; otherwise the icon comes back
        // only for size "medium" in any letter case with an empty target or one equal to getName.
        // For example {size: "Medium", target: ""} returns the icon, while {size: "large"} returns
        // null.
        if (context != null) {
            if (params == null) {
                return context.getResources().getDrawable(SinaWeiboSdkInitializer.drawable.icon);
            } else {
                String size = (String) params.get("size");
                String target = (String) params.get("target");
                boolean targetsThisPlugin = TextUtils.isEmpty(target) || target.equals(getName(context));
                if (targetsThisPlugin) {
                    if ("medium".equalsIgnoreCase(size)) {
                        return context.getResources().getDrawable(SinaWeiboSdkInitializer.drawable.icon);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 地区
     *
     * @param context
     * @param params
     * @param callback
     * @return
     */
    @Override
    public String region(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // Read from a resource, independent of property("region"), which always yields the fixed
        // text "China".
        return context.getString(SinaWeiboSdkInitializer.string.region);
    }

    /**
     * 支持的分享类型
     *
     * @param context
     * @param params
     * @param callback
     * @return
     */
    @Override
    public String[] shareableTargets(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // Returns null instead of throwing when context is null.
        return context != null ? context.getResources().getStringArray(SinaWeiboSdkInitializer.array.shareable_targets) : null;
    }

    /**
     * 获取名称
     *
     * @param context
     * @return
     */
    static String readName(Context context) {
        // Static, so code in this package can get the plugin name without an instance; getName and
        // localizedIcon's target comparison go through it.
        return context.getString(SinaWeiboSdkInitializer.string.name);
    }

    /**
     * 获取名称
     *
     * @param context
     * @return
     */
    @Override
    public String getName(Context context) {
        return readName(context);
    }

    /**
     * 获取分类
     *
     * @param context
     * @return
     */
    @Override
    public String getCategory(Context context) {
        return context.getString(SinaWeiboSdkInitializer.string.category);
    }

    /**
     * 获取优先级
     *
     * @param context
     * @return
     */
    @Override
    public int getPriority(Context context) {
        // Read from an integer resource on each call; nothing is cached.
        return context.getResources().getInteger(SinaWeiboSdkInitializer.integer.priority);
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    @Override
    public String getVersion(Context context) {
        return context.getString(SinaWeiboSdkInitializer.string.version);
    }

    /**
     * 获取属性
     *
     * @param context
     * @param key
     * @return
     */
    @Override
    public Object property(Context context, String key) {
        // Only the context passed on the first call fills the map; later calls read from that
        // cache regardless of their context, and an unknown key returns null.
        if (properties == null) {
            properties = new HashMap<String, Object>();
            properties.put("region", "China");
            properties.put("image.type", context.getString(SinaWeiboSdkInitializer.string.image_type));
            properties.put("image.path.type", context.getString(SinaWeiboSdkInitializer.string.image_path_type));
        }
        return properties.get(key);
    }

    /**
     * 获取集成时的错误信息
     *
     * @param context
     * @param params
     * @return
     */
    @Override
    public ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> params) {
        // Returns the list cached in onCreate rather than re-checking; context and params are
        // ignored.
        return integrationErrors;
    }

    /**
     * 获取本地化名称
     *
     * @param context
     * @return
     */
    @Override
    public String localizedName(Context context) {
        return localizedName(context, null, null);
    }

    /**
     * 检查是否有效
     *
     * @param context
     * @param params
     * @param callback
     * @return
     */
    @Override
    public boolean checkAvailability(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // A null context returns false without touching the callback.
        if (context == null) {
            return false;
        }
        // The client check comes first here, before integration and network checks. With a null
        // callback an absent "com.sina.weibo" package does not stop the method.
        if (!DeviceConfig.isAppInstalled("com.sina.weibo", context) && callback != null) {
            // 必须安装微博客户端
            String description = context.getString(SinaWeiboSdkInitializer.string.client_missing_description);
            String failureReason = context.getString(SinaWeiboSdkInitializer.string.client_missing_reason);
            String recoverySuggestion = context.getString(SinaWeiboSdkInitializer.string.client_missing_suggestion);
            KTPluginError error = new KTPluginError(11001, description, failureReason, recoverySuggestion, context);
            KTPluginExecutor.dispatchExecutionFailure(callback, error);
            return false;
        }
        // Any integration problem returns false regardless of callback; when a callback is
        // present, collectErrors has already reported the first problem to it.
        ArrayList<KTPluginError> errors = collectErrors(context, callback);
        if (!errors.isEmpty()) {
            return false;
        }
        // Checked last, so a missing network is reported only once the client and integration
        // checks have passed, and only when a callback is present.
        if (!SysUtils.isNetworkAvailable(context) && callback != null) {
            // 没有网络
            String description = context.getString(SinaWeiboSdkInitializer.string.network_error_description);
            String failureReason = context.getString(SinaWeiboSdkInitializer.string.network_error_reason);
            String recoverySuggestion = context.getString(SinaWeiboSdkInitializer.string.network_error_suggestion);
            KTPluginError error = new KTPluginError(11009, description, failureReason, recoverySuggestion, context);
            KTPluginExecutor.dispatchExecutionFailure(callback, error);
            return false;
        }
        // Also reached with a null callback when the client or network is missing, since those two
        // checks stop the method only when a callback is present.
        return true;
    }

    /**
     * 获取错误信息
     *
     * @param context
     * @param callback
     * @return
     */
    private ArrayList<KTPluginError> collectErrors(Context context, KTPluginExecutor.Callback callback) {
        // Checks meta-data, then activities, then permissions. With a callback it reports through
        // onExecutionFailure and returns after the first failing meta-data or activity check; with
        // a null callback all three run. For example, an empty UMENG_APPKEY plus two missing
        // permissions gives two errors with a null callback, but only the reported meta-data error
        // with a callback.
        ArrayList<KTPluginError> errors = new ArrayList<KTPluginError>();
        String nothingMetaDatas = "";
        for (String key : requiredMetaDataKeys) {
            String value = SysUtils.getMetaData(context, key);
            if (TextUtils.isEmpty(value)) {
                // Missing keys are joined one per line onto the failure reason, so an empty
                // UMENG_APPKEY appends "UMENG_APPKEY" and a newline.
                nothingMetaDatas += key + "\n";
            }
        }
        if (!TextUtils.isEmpty(nothingMetaDatas)) {
            // MetaData错误
            String description = context.getString(SinaWeiboSdkInitializer.string.metadata_error_description);
            String failureReason = context.getString(SinaWeiboSdkInitializer.string.metadata_error_reason);
            String recoverySuggestion = context.getString(SinaWeiboSdkInitializer.string.metadata_error_suggestion);
            KTPluginError error = new KTPluginError(11002, description, failureReason + nothingMetaDatas, recoverySuggestion, context);
            errors.add(error);
            if (callback != null) {
                callback.onExecutionFailure(error);
                return errors;
            }
        }
        String missActivitys = "";
        for (String activity : requiredActivities) {
            if (!SysUtils.checkActivity(context, activity)) {
                // Each undeclared activity adds its class name and a newline to the list used in
                // the failure reason.
                missActivitys += activity + "\n";
            }
        }
        if (!TextUtils.isEmpty(missActivitys)) {
            // Activity没有注册
            String description = context.getString(SinaWeiboSdkInitializer.string.activity_error_description);
            String failureReason = context.getString(SinaWeiboSdkInitializer.string.activity_error_reason);
            String recoverySuggestion = context.getString(SinaWeiboSdkInitializer.string.activity_error_suggestion);
            KTPluginError error = new KTPluginError(11002, description, failureReason + missActivitys, recoverySuggestion, context);
            errors.add(error);
            if (callback != null) {
                callback.onExecutionFailure(error);
                return errors;
            }
        }
        // A null result from checkPerssion counts the same as an empty list, meaning no permission
        // is missing.
        List<String> notSetPermissions = SysUtils.checkPerssion(context, requiredPermissions);
        if (notSetPermissions != null && !notSetPermissions.isEmpty()) {
            // 权限错误
            String description = context.getString(SinaWeiboSdkInitializer.string.permission_error_description);
            String failureReason = context.getString(SinaWeiboSdkInitializer.string.permission_error_reason);
            String recoverySuggestion = context.getString(SinaWeiboSdkInitializer.string.permission_error_suggestion);
            // One line per missing permission is appended, so three missing permissions add three
            // lines after the reason text.
            for (String permission : notSetPermissions) {
                failureReason += permission + "\n";
            }
            KTPluginError error = new KTPluginError(11002, description, failureReason, recoverySuggestion, context);
            errors.add(error);
            // This is the last check, so the list is returned whether or not the error was
            // reported.
            if (callback != null) {
                callback.onExecutionFailure(error);
            }
        }
        // An empty list means all three checks passed.
        return errors;
    }
}
