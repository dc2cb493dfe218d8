/*
 * Checks how the Weixin plug-in builds its share. The target picks friend or friends-group
 * content, any kind of image becomes a small JPEG thumbnail, and a bad image path fails without
 * sharing. Each test reads back what the plug-in handed over from the stub's single service for
 * the Weixin descriptor. The last test starts the share activity directly, setting the static
 * callback first, as a host app would.
 */
package com.lanvotec.plugin.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvotec.plugin.sns.weixin.KTPluginUmengWX;
import com.lanvotec.plugin.sns.weixin.KTPluginUmengWXActivity;
import com.lanvotec.plugin.sns.weixin.resource.WeixinResources;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WeixinShareTest {

    /**
     * Every shared thumbnail must stay under this byte limit, 32 KB.
     */
    private static final int LIMIT = 32 * 1024;

    private final Host host = new Host();
    private final KTPluginUmengWX plugin = new KTPluginUmengWX();

    {
        // Runs per test instance after the field initializers, so each test gets a created plug-in
        // and a fresh Host.
        plugin.onCreate(host.activity);
    }

    /**
     * Noise of full-contrast colours, which JPEG compresses worst.
     */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        // The fixed seed 7 makes the noise, and so whether it fits under the limit, the same on
        // every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Each of the three bits of c turns one channel fully on or off. For example, c = 5
            // (binary 101) gives red 0xff, green 0 and blue 0xff, so every pixel is one of eight
            // pure colours.
            int c = random.nextInt(8);
            pixels[i] = 0xff000000 | (c & 1) * 0xff0000 | (c >> 1 & 1) * 0xff00 | (c >> 2) * 0xff;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so these bytes keep the noise intact.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private HashMap<String, Object> share(String target, Object image) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("target", target);
        params.put("title", "Title");
        params.put("content", "Hello");
        params.put("url", "http://localhost/");
        params.put("image", image);
        return params;
    }

    private static BaseShareContent shared() {
        // The stub's factory keeps one service per descriptor, so this is the same service the
        // plug-in shared through.
        return UMServiceFactory.getUMSocialService(KTPluginUmengWX.DESCRIPTOR, RequestType.SOCIAL).getShareMedia();
    }

    /**
     * @return the thumbnail given to the SDK, checked to be a JPEG under 32 KB, decoded
     */
    private Bitmap sharedThumbnail(Object image) {
        host.successes.clear();
        assertTrue(plugin.postStatus(host.activity, share("weixin", image), host));
        assertEquals("Hello", host.successes.get(0));
        assertTrue(host.failures.isEmpty());
        // The thumbnail is read as bytes from the UMImage the plug-in set on the content.
        byte[] thumbnail = shared().getShareMedia().getBytes();
        assertTrue(thumbnail.length < LIMIT);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(thumbnail[0] == (byte) 0xFF && thumbnail[1] == (byte) 0xD8);
        Bitmap decoded = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        // Both sides must be at most 128 pixels.
        assertTrue(decoded.getWidth() <= 128 && decoded.getHeight() <= 128);
        return decoded;
    }

    @Test
    public void postStatusSharesToAFriendOrTheFriendsGroup() throws Exception {
        File photo = new File(host.activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(png(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        out.close();
        // Scaling 600 by 400 so the longer side is 128 keeps the 3:2 ratio: 400 * 128 / 600 =
        // 85.33, which comes out as a height of 85.
        assertEquals(85, sharedThumbnail(photo.getPath()).getHeight());
        assertTrue(shared() instanceof WeiXinShareContent);

        host.successes.clear();
        // A null target shares to the friends group, so the content becomes a CircleShareContent.
        assertTrue(plugin.postStatus(host.activity, share(null, null), host));
        assertEquals("Hello", host.successes.get(0));
        assertTrue(shared() instanceof CircleShareContent);
    }

    /**
     * A large Bitmap is scaled down; a thumbnail over 32 KB at full quality is lowered until it
     * fits.
     */
    @Test
    public void bitmapAndByteThumbnailsFitUnder32KB() {
        sharedThumbnail(noise(1024, 1024));
        // At 128 by 128 no scaling is needed, and this noise compresses to at least 32 KB at full
        // quality, as the next line asserts. Passed as PNG bytes, it only passes sharedThumbnail
        // if the plug-in lowers the quality.
        Bitmap tooLarge = noise(128, 128);
        assertTrue(BitmapUtil.bitmapToJpeg(tooLarge).length >= LIMIT);
        sharedThumbnail(png(tooLarge));
    }

    @Test
    public void emptyImagePathFailsWith11003AndDoesNotShare() {
        // An empty path is refused: postStatus returns false and nothing is shared. The
        // description comes from the plug-in's own string resources.
        assertFalse(plugin.postStatus(host.activity, share("weixin", ""), host));
        assertTrue(host.successes.isEmpty());
        assertEquals(11003, host.failures.get(0).getCode());
        assertEquals(host.activity.getString(WeixinResources.string.error_image_description), host.failures.get(0).getDescription());
    }

    @Test
    public void activitySharesAndClearsTheCallback() throws Exception {
        Intent intent = new Intent(host.activity, KTPluginUmengWXActivity.class);
        intent.putExtra("target", "weixin.friends_group");
        intent.putExtra("title", "Title");
        intent.putExtra("content", "Hello");
        intent.putExtra("url", "http://localhost/");
        // Set before startActivity because the activity reports to this static field; the last
        // assertion checks that it is cleared afterwards.
        KTPluginUmengWX.sSSOCallback = host;
        host.activity.startActivity(intent);
        // The activity shares and finishes within its launch, so the result is already recorded.
        assertTrue(host.launchStarted().isFinishing());
        assertEquals("Hello", host.successes.get(0));
        assertNull(KTPluginUmengWX.sSSOCallback);
    }
}
