/*
 * Connects the host plugin framework to QQ through the Umeng social SDK. authorize, postStatus,
 * requestUserInfo and requestFriends each store the caller's callback in the static sSSOCallback
 * and then start KTPluginUmengQQActivity with an "action" extra naming the request, so the SDK
 * work happens in that activity. authorize and postStatus first run checkAvailability, which
 * checks the network, the QQ client and the integration problems found by collectErrors, and sends
 * the first failure to the callback. onCreate runs collectErrors once with no callback and caches
 * what it finds for integrationError, while the names, icons and other metadata come from
 * resources whose IDs are held by QqSdkInitializer.
 */
package com.lanvotec.plugin.sns.qq;

import android.app.Activity;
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
import com.lanvotec.plugin.sns.qq.res.QqSdkInitializer;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 基于友盟社会化组件的QQ开发平台SDK接入插件
 *
 */
public class KTPluginUmengQQ extends KTPluginSnsBase {
    /**
     * Holds the same value as the Sina Weibo plugin's DESCRIPTOR, so it does not tell the two
     * plugins apart.
     */
    public static final String DESCRIPTOR = "com.umeng.share";
    /**
     * Static and shared by every instance: each start*Activity method overwrites it just before
     * launching, so only the latest request's callback is held, and a request started before an
     * earlier one finishes replaces the earlier callback.
     */
    public static KTPluginExecutor.Callback sSSOCallback = null;
    /**
     * Manifest meta-data keys that collectErrors requires to be non-empty; QQ_APPKEY is read in
     * checkAvailability but is not listed here, so its absence is never reported.
     */
    private static final String[] requiredMetaDataKeys = new String[]{
            "QQ_APPID"
    };
    /**
     * Passed to SysUtils.checkPerssion, and every entry that comes back is appended, one per line,
     * to the permission error's failure reason.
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
     * Activities that must be declared in the manifest; collectErrors lists each one that
     * SysUtils.checkActivity rejects.
     */
    private static final String[] requiredActivities = new String[]{
            "com.lanvotec.plugin.sns.qq.KTPluginUmengQQActivity",
            "com.tencent.tauth.AuthActivity"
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
        // Runs before collectErrors, which looks up all of its message texts through
        // QqSdkInitializer's resource IDs.
        QqSdkInitializer.init(context);
        // A null callback makes collectErrors run the metadata, activity and permission checks all
        // the way through without stopping or reporting, so the cached list can hold up to three
        // errors.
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
        // A true result means only that the activity was launched; the authorization outcome
        // reaches the caller later through sSSOCallback.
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
        // The "action" extra tells KTPluginUmengQQActivity which request to run; the values used
        // in this class are action.auth, action.share, action.getinfo and action.getfriends.
        intent.putExtra("action", "action.auth");
        intent.setClass(context, KTPluginUmengQQActivity.class);
        // The callback is stored before startActivity, so it is already in place when the activity
        // comes up.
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
        // On failure nothing is launched and sSSOCallback keeps whatever callback it held before.
        if (!checkAvailability(context, null, callback)) {
            return false;
        }
        KTLog.d("KTPluginUmengQQ", "KTPluginShareSdk.postStatus");
        // params must be non-null here, because startShareActivity calls params.get without a null
        // check.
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
        // Each value is cast to String, so a non-String value under one of these four keys throws
        // ClassCastException, while an absent key becomes a null extra; for example {title: "Hi",
        // content: "Text"} gives those two extras with url and image set to null.
        data.putString("title", (String) params.get("title"));
        data.putString("content", (String) params.get("content"));
        data.putString("url", (String) params.get("url"));
        data.putString("image", (String) params.get("image"));
        // The four bundle entries are added beside the "action" extra in the same intent.
        intent.putExtras(data);
        intent.setClass(context, KTPluginUmengQQActivity.class);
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
        KTLog.d("KTPluginUmengQQ", "requestUserInfo");
        // Unlike authorize and postStatus, no checkAvailability call is made before launching, so
        // network, client and integration problems are not reported here.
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
        intent.setClass(context, KTPluginUmengQQActivity.class);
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
        // params is ignored, and, as in requestUserInfo, no availability check runs before the
        // activity is launched.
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
        intent.setClass(context, KTPluginUmengQQActivity.class);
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
        // Clears the account stored under this plugin's name, the same key account() loads with,
        // and then drops the Umeng OAuth record for SHARE_MEDIA.QZONE.
        KTSNSUtils.clearAuthorization(context, getName(context));
        OauthHelper.remove(context, SHARE_MEDIA.QZONE);
        if (callback != null) {
            // Success is dispatched with a null result; with a null callback the clearing still
            // happens, just without a report.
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
        // Keyed by getName, the same key that clearAuthorization clears.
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
        // params and callback are ignored; localizedName(Context) calls this with both set to
        // null.
        return context.getString(QqSdkInitializer.string.localized_name);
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
        // A null context gives null. With null params the icon is returned; otherwise it is
        // returned only when size is "medium" in any letter case and target is empty or equals
        // getName. For example {size: "MEDIUM"} returns the icon, {size: "small"} returns null,
        // and {size: "medium", target: "other"} returns null.
        if (context != null) {
            if (params == null) {
                return context.getResources().getDrawable(QqSdkInitializer.drawable.icon);
            } else {
                String size = (String) params.get("size");
                String target = (String) params.get("target");
                boolean targetsThisPlugin = TextUtils.isEmpty(target) || target.equals(getName(context));
                if (targetsThisPlugin) {
                    if ("medium".equalsIgnoreCase(size)) {
                        return context.getResources().getDrawable(QqSdkInitializer.drawable.icon);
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
        // Read from a resource, independent of property("region"), which returns the fixed text
        // "China".
        return context.getString(QqSdkInitializer.string.region);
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
        return context != null ? context.getResources().getStringArray(QqSdkInitializer.array.shareable_targets) : null;
    }

    /**
     * 获取名称
     *
     * @param context
     * @return
     */
    static String readName(Context context) {
        // Static, so code in this package can read the plugin name without an instance; getName
        // and the target comparison in localizedIcon both go through it.
        return context.getString(QqSdkInitializer.string.name);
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
        return context.getString(QqSdkInitializer.string.category);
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
        return context.getResources().getInteger(QqSdkInitializer.integer.priority);
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    @Override
    public String getVersion(Context context) {
        return context.getString(QqSdkInitializer.string.version);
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
        // The map is built from the context of the first call only, and later calls read from that
        // cache whatever context they pass; an unknown key gives null.
        if (properties == null) {
            properties = new HashMap<String, Object>();
            properties.put("region", "China");
            properties.put("image.type", context.getString(QqSdkInitializer.string.image_type));
            properties.put("image.path.type", context.getString(QqSdkInitializer.string.image_path_type));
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
        // Returns the list cached by onCreate rather than running a fresh check; context and
        // params are ignored.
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
        // When callback is null, a missing network does not end the method; it goes on to the
        // client and integration checks.
        if (!SysUtils.isNetworkAvailable(context) && callback != null) {
            // 没有网络
            String description = context.getString(QqSdkInitializer.string.network_error_description);
            String failureReason = context.getString(QqSdkInitializer.string.network_error_reason);
            String recoverySuggestion = context.getString(QqSdkInitializer.string.network_error_suggestion);
            KTPluginError error = new KTPluginError(11009, description, failureReason, recoverySuggestion, context);
            KTPluginExecutor.dispatchExecutionFailure(callback, error);
            return false;
        }
        String appid = SysUtils.getMetaData(context, "QQ_APPID");
        String appkey = SysUtils.getMetaData(context, "QQ_APPKEY");
        // context is cast to Activity, so callers must pass an Activity here or a
        // ClassCastException is thrown.
        QZoneSsoHandler sso = new QZoneSsoHandler((Activity) context, appid, appkey);
        // As with the network check, a missing QQ client returns false only when a callback is
        // present.
        if (!sso.isClientInstalled() && callback != null) {
            // 必须安装QQ客户端
            String description = context.getString(QqSdkInitializer.string.client_missing_description);
            String failureReason = context.getString(QqSdkInitializer.string.client_missing_reason);
            String recoverySuggestion = context.getString(QqSdkInitializer.string.client_missing_suggestion);
            KTPluginError error = new KTPluginError(11001, description, failureReason, recoverySuggestion, context);
            KTPluginExecutor.dispatchExecutionFailure(callback, error);
            return false;
        }
        // The final answer rests on collectErrors: any integration error gives false, and when a
        // callback is present that error has already been reported inside collectErrors.
        return collectErrors(context, callback).isEmpty();
    }

    /**
     * 获取错误信息
     *
     * @param context
     * @param callback
     * @return
     */
    private ArrayList<KTPluginError> collectErrors(Context context, KTPluginExecutor.Callback callback) {
        // Runs three checks in order: meta-data, activities, then permissions. With a callback it
        // reports through onExecutionFailure and returns after the first failing meta-data or
        // activity check; with a null callback it runs all three. For example, an empty QQ_APPID
        // plus an undeclared AuthActivity gives two errors with a null callback, but only the
        // meta-data error, reported once, with a callback.
        ArrayList<KTPluginError> errors = new ArrayList<KTPluginError>();
        String nothingMetaDatas = "";
        for (String key : requiredMetaDataKeys) {
            String value = SysUtils.getMetaData(context, key);
            if (TextUtils.isEmpty(value)) {
                // Missing keys are joined one per line and appended to the failure reason, so an
                // empty QQ_APPID adds "QQ_APPID" and a newline after the reason text.
                nothingMetaDatas += key + "\n";
            }
        }
        if (!TextUtils.isEmpty(nothingMetaDatas)) {
            // MetaData错误
            String description = context.getString(QqSdkInitializer.string.metadata_error_description);
            String failureReason = context.getString(QqSdkInitializer.string.metadata_error_reason);
            String recoverySuggestion = context.getString(QqSdkInitializer.string.metadata_error_suggestion);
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
                // Each undeclared activity adds its full class name and a newline, so both missing
                // gives two lines after the reason text.
                missActivitys += activity + "\n";
            }
        }
        if (!TextUtils.isEmpty(missActivitys)) {
            // Activity没有注册
            String description = context.getString(QqSdkInitializer.string.activity_error_description);
            String failureReason = context.getString(QqSdkInitializer.string.activity_error_reason);
            String recoverySuggestion = context.getString(QqSdkInitializer.string.activity_error_suggestion);
            KTPluginError error = new KTPluginError(11002, description, failureReason + missActivitys, recoverySuggestion, context);
            errors.add(error);
            if (callback != null) {
                callback.onExecutionFailure(error);
                return errors;
            }
        }
        // A null result from checkPerssion is treated the same as an empty one, meaning no
        // permission is missing.
        List<String> notSetPermissions = SysUtils.checkPerssion(context, requiredPermissions);
        if (notSetPermissions != null && !notSetPermissions.isEmpty()) {
            // 权限错误
            String description = context.getString(QqSdkInitializer.string.permission_error_description);
            String failureReason = context.getString(QqSdkInitializer.string.permission_error_reason);
            String recoverySuggestion = context.getString(QqSdkInitializer.string.permission_error_suggestion);
            // failureReason grows by one line per missing permission, so two missing permissions
            // add two lines.
            for (String permission : notSetPermissions) {
                failureReason += permission + "\n";
            }
            KTPluginError error = new KTPluginError(11002, description, failureReason, recoverySuggestion, context);
            errors.add(error);
            // This is the last check, so there is no early return; the list is returned either
            // way.
            if (callback != null) {
                callback.onExecutionFailure(error);
            }
        }
        // An empty list means all three checks passed.
        return errors;
    }
}
