/*
 * Checks what each plug-in reports about itself before any request: names, category, priority,
 * version, region, shareable targets, properties and icons. QQ and Sina Weibo share one helper,
 * assertDescribes, which creates the plug-in against a Robolectric host Activity and checks the
 * same answers for both. Weixin has its own test because its name and icon depend on the target in
 * the params. Icons are told apart by the resource id that Robolectric records for a Drawable.
 */
package com.lanvotec.plugin.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.sns.qq.KTPluginUmengQQ;
import com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeibo;
import com.lanvotec.plugin.sns.weixin.KTPluginUmengWX;
import com.lanvotec.plugin.sns.weixin.resource.WeixinResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DescribeTest {

    /**
     * Host also installs the QQ, Weibo and Weixin client packages on the shadow package manager,
     * so every query below runs as if all three clients were on the device.
     */
    private final Activity host = new Host().activity;

    private static HashMap<String, Object> params(String size, String target) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("size", size);
        // A null target leaves the key out entirely, so the Weixin test can check a missing target
        // apart from an unknown one.
        if (target != null) {
            params.put("target", target);
        }
        return params;
    }

    /**
     * QQ and Sina Weibo: the icon for null params, else only for size "medium" and an empty or
     * matching target.
     */
    private void assertDescribes(KTPluginSnsBase plugin, String name, String localizedName, int priority) {
        plugin.onCreate(host);
        assertEquals(name, plugin.getName(host));
        assertEquals(localizedName, plugin.localizedName(host));
        // Null params and a null callback must give the same answer as the one-argument form.
        assertEquals(localizedName, plugin.localizedName(host, null, null));
        assertEquals("China", plugin.region(host, null, null));
        assertArrayEquals(new String[]{name}, plugin.shareableTargets(host, null, null));
        assertEquals("sns", plugin.getCategory(host));
        assertEquals(priority, plugin.getPriority(host));
        assertEquals("1.0", plugin.getVersion(host));
        assertEquals("China", plugin.property(host, "region"));
        assertEquals("path", plugin.property(host, "image.type"));
        assertEquals("absolute", plugin.property(host, "image.path.type"));

        // Traced cases: null params gives an icon; size "MEDIUM" with an empty target gives one,
        // so the size match ignores case and an empty target matches; "medium" with the plug-in's
        // own name gives one; size "small" or a foreign target gives null.
        assertNotNull(plugin.localizedIcon(host, null, null));
        assertNotNull(plugin.localizedIcon(host, params("MEDIUM", ""), null));
        assertNotNull(plugin.localizedIcon(host, params("medium", name), null));
        assertNull(plugin.localizedIcon(host, params("small", name), null));
        assertNull(plugin.localizedIcon(host, params("medium", "other"), null));
    }

    @Test
    public void describesQq() {
        // QQ reports "QQ Zone" and priority 20, Sina Weibo below reports 30, and Weixin reports
        // 10.
        assertDescribes(new KTPluginUmengQQ(), "QQ", "QQ Zone", 20);
    }

    @Test
    public void describesSinaWeibo() {
        assertDescribes(new KTPluginUmengSinaWeibo(), "SinaWeibo", "Sina Weibo", 30);
    }

    private static int iconId(Drawable icon) {
        // The shadow records which resource a Drawable was loaded from, so icons are compared by
        // id rather than by pixels.
        return shadowOf(icon).getCreatedFromResId();
    }

    /**
     * Weixin: the Weixin name and icon only for the Weixin target.
     */
    @Test
    public void describesWeixin() {
        KTPluginUmengWX plugin = new KTPluginUmengWX();
        plugin.onCreate(host);
        assertEquals("Weixin", plugin.getName(host));
        assertEquals("sns", plugin.getCategory(host));
        assertEquals(10, plugin.getPriority(host));
        assertEquals("1.0", plugin.getVersion(host));
        assertEquals("China", plugin.region(host, null, null));
        assertEquals("path", plugin.property(host, "image.type"));
        assertArrayEquals(new String[]{"weixin", "weixin.friends_group"}, plugin.shareableTargets(host, null, null));

        // Without params the localized name is the friends-group target key itself, not the
        // display name checked below.
        assertEquals("weixin.friends_group", plugin.localizedName(host));
        assertEquals("Weixin Friend", plugin.localizedName(host, params("medium", "weixin"), null));
        assertEquals("Weixin Friends Group", plugin.localizedName(host, params("medium", null), null));
        assertEquals("Weixin Friends Group", plugin.localizedName(host, params("medium", "other"), null));

        // Size "small" still yields an icon here, unlike QQ and Sina Weibo. The target picks the
        // icon: "weixin" gives the friend icon, and a missing target or null params gives the
        // friends-group icon.
        assertEquals(WeixinResources.drawable.icon_weixin, iconId(plugin.localizedIcon(host, params("small", "weixin"), null)));
        assertEquals(WeixinResources.drawable.icon_friends_group, iconId(plugin.localizedIcon(host, params("small", null), null)));
        assertEquals(WeixinResources.drawable.icon_friends_group, iconId(plugin.localizedIcon(host, null, null)));
    }
}
