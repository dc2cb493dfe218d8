/*
 * Declares what each share/sign-in plug-in provides to the host app: fixed facts about itself
 * (name, category, priority, version, icon, region, targets), checks that its setup and the device
 * can serve requests, and the requests themselves. Requests that take a KTPluginExecutor.Callback
 * can answer through it as well as through their return value. The base supplies bodies only for
 * authorize, requestUserInfo and requestFriends.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the share/sign-in plug-ins. The host app creates a plug-in, calls onCreate once, then
 * calls its requests with a KTPluginExecutor.Callback.
 */
public abstract class KTPluginSnsBase {

    public abstract void onCreate(Context context);

    public abstract String getName(Context context);

    public abstract String getCategory(Context context);

    public abstract int getPriority(Context context);

    public abstract String getVersion(Context context);

    public abstract Object property(Context context, String key);

    public abstract String localizedName(Context context);

    public abstract String localizedName(Context context, HashMap params, KTPluginExecutor.Callback callback);

    public abstract Drawable localizedIcon(Context context, HashMap params, KTPluginExecutor.Callback callback);

    public abstract String region(Context context, HashMap params, KTPluginExecutor.Callback callback);

    public abstract String[] shareableTargets(Context context, HashMap params, KTPluginExecutor.Callback callback);

    /**
     * Takes no callback, so it answers only through the list; the test expects it to be empty on a
     * complete manifest and to hold one error for each failing group.
     */
    public abstract ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> params);

    /**
     * In the test, false comes with exactly one failure on the callback and true with none; a null
     * context gives false without any callback.
     */
    public abstract boolean checkAvailability(Context context, HashMap params, KTPluginExecutor.Callback callback);

    /**
     * Plug-ins without sign-in do not start one.
     */
    public boolean authorize(Context context, HashMap params, KTPluginExecutor.Callback callback) {
        // The callback is never called, so the caller learns of the refusal only from the return
        // value.
        return false;
    }

    public abstract KTSNSAccount account(Context context, HashMap params, KTPluginExecutor.Callback callback);

    public abstract void clearAuthorization(Context context, HashMap params, KTPluginExecutor.Callback callback);

    public abstract boolean postStatus(Context context, HashMap params, KTPluginExecutor.Callback callback);

    /**
     * Neither this nor requestFriends calls the callback, so a host waiting on it gets no answer
     * unless the plug-in overrides the method.
     */
    public void requestUserInfo(Context context, HashMap params, KTPluginExecutor.Callback callback) {
    }

    public void requestFriends(Context context, HashMap params, KTPluginExecutor.Callback callback) {
    }
}
