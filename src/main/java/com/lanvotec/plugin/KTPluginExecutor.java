package com.lanvotec.plugin;

/**
 * Hands the result of a plug-in request to the host app's callback.
 */
public class KTPluginExecutor {

    /**
     * Given by the host app with each request.
     */
    public interface Callback {
        /**
         * result is the value of the request, e.g. the saved KTSNSAccount after sign-in.
         */
        void onExecutionSuccess(Object result);

        void onExecutionFailure(KTPluginError error);
    }

    /**
     * Does nothing when the callback is null.
     */
    public static void dispatchExecutionSuccess(Callback callback, Object result) {
        // A request may come without a callback, and its result is then dropped.
        if (callback != null) {
            callback.onExecutionSuccess(result);
        }
    }

    /**
     * Does nothing when the callback is null.
     */
    public static void dispatchExecutionFailure(Callback callback, KTPluginError error) {
        if (callback != null) {
            callback.onExecutionFailure(error);
        }
    }
}
