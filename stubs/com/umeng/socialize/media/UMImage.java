/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * An image to share: encoded bytes, or a file path.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final byte[] bytes;
    private final String path;

    public UMImage(Context context, byte[] bytes) {
        this.bytes = bytes;
        this.path = null;
    }

    public UMImage(Context context, String path) {
        this.bytes = null;
        this.path = path;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
