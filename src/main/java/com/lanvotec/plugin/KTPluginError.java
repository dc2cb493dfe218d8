package com.lanvotec.plugin;

import android.content.Context;

/**
 * A failure reported to the host app through KTPluginExecutor.Callback.
 */
public class KTPluginError {

    /**
     * Set once. The Umeng activities use 10001 for any failed request and put the status in the
     * description.
     */
    private final int code;
    private final String description;
    private final String failureReason;
    private final String recoverySuggestion;

    /**
     * @param context the context the texts were read from; the error keeps only the texts
     */
    public KTPluginError(int code, String description, String failureReason, String recoverySuggestion, Context context) {
        // The context is not stored, so the error keeps no activity alive after the request ends.
        this.code = code;
        this.description = description;
        this.failureReason = failureReason;
        this.recoverySuggestion = recoverySuggestion;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public String getRecoverySuggestion() {
        return recoverySuggestion;
    }
}
