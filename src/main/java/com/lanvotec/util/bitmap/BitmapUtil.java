package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Scales images down for sharing.
 */
public class BitmapUtil {

    /**
     * Decodes the file with a sample size near width x height, then scales it toward that size.
     *
     * @return null when the file gives no image
     */
    public static Bitmap optimizeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode gives no bitmap but fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        sample(options, width, height);
        // Example: a 4000x3000 file for 1000x750 samples by 4 to 1000x750, and the ratio is then
        // 1, so the bitmap is returned unscaled.
        return optimizeBitmap(BitmapFactory.decodeFile(path, options), width, height);
    }

    /**
     * As the file form, for encoded image bytes.
     */
    public static Bitmap optimizeBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        sample(options, width, height);
        return optimizeBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), width, height);
    }

    /**
     * @return the bitmap scaled down, aspect ratio kept, to fit width x height; the bitmap itself
     * when it fits already; null for null
     */
    public static Bitmap optimizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps the aspect. For example, 1000x500 into 200x200 gives min(0.2,
        // 0.4) = 0.2, so the result is 200x100.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel, because createScaledBitmap rejects a size of
        // 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /**
     * @return the JPEG bytes of the bitmap, empty for null
     */
    public static byte[] bitmapToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            // Quality 100 keeps the most detail at the largest byte size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return out.toByteArray();
    }

    /**
     * Sets the largest power of two sample size that keeps the image at least width x height,
     * and turns the options from bounds to a full decode.
     */
    private static void sample(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // Doubles only while the next halving still covers both sides. For an undecodable file
        // outWidth is -1, so the sample stays 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // Must be false, or the second decode would again give only bounds and null.
        options.inJustDecodeBounds = false;
    }
}
