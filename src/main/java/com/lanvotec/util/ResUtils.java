package com.lanvotec.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * Looks up the resource ids of a plug-in, whose resources share the app's res/ folder under a
 * prefix of their own.
 */
public class ResUtils {

    /**
     * Sets each static int field of the holder's nested classes (named after resource types:
     * string, drawable, array, integer) to the id of the resource named prefix + field name.
     */
    public static void bindIds(Context context, Class<?> holder, String prefix) {
        Resources res = context.getResources();
        // Only nested classes are scanned, and getSimpleName gives the resource type, e.g.
        // "string".
        for (Class<?> type : holder.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    // Target is null because the fields are static. getIdentifier gives 0 for an
                    // unknown name, so a missing resource leaves 0 instead of failing.
                    field.setInt(null, res.getIdentifier(prefix + field.getName(), type.getSimpleName(), context.getPackageName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
