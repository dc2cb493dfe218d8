/*
 * Checks the setup and availability answers of the QQ, Sina Weibo and Weixin plug-ins under
 * Robolectric. Each test alters the app's package info, the network state or the installed client
 * packages, and then reads the error passed to the callback. Error codes show which check failed:
 * 11002 for setup, 11001 for a missing client, and 11009 for the network on QQ and Sina Weibo. The
 * order tests show which check each plug-in makes first.
 */
package com.lanvotec.plugin.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.sns.qq.KTPluginUmengQQ;
import com.lanvotec.plugin.sns.qq.res.QqSdkInitializer;
import com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeibo;
import com.lanvotec.plugin.sns.sinaweibo.res.SinaWeiboSdkInitializer;
import com.lanvotec.plugin.sns.weixin.KTPluginUmengWX;
import com.lanvotec.plugin.sns.weixin.resource.WeixinResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * integrationError and checkAvailability of the three plug-ins, on the shipped manifest and on a
 * device changed in each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {

    /**
     * host serves both as the Context (host.activity) and as the callback, whose failures list
     * collects each error sent to it.
     */
    private final Host host = new Host();
    /**
     * This is the package info that the shadow package manager serves, so changing its activities,
     * requestedPermissions or metaData changes what the plug-ins see.
     */
    private final PackageInfo app = shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName());
    private final KTPluginSnsBase qq = new KTPluginUmengQQ();
    private final KTPluginSnsBase sina = new KTPluginUmengSinaWeibo();
    private final KTPluginSnsBase weixin = new KTPluginUmengWX();

    /**
     * @return the error that checkAvailability gave the callback; it must have said false
     */
    private KTPluginError refusal(KTPluginSnsBase plugin) {
        // onCreate runs before each check, as the base class requires before any request.
        plugin.onCreate(host.activity);
        // Cleared so that exactly one failure is counted for this call.
        host.failures.clear();
        assertFalse(plugin.checkAvailability(host.activity, null, host));
        assertEquals(1, host.failures.size());
        return host.failures.get(0);
    }

    private void assertError(KTPluginError error, int code, int description, int reason) {
        assertEquals(code, error.getCode());
        assertEquals(host.activity.getString(description), error.getDescription());
        assertEquals(host.activity.getString(reason), error.getFailureReason());
    }

    @Test
    public void shippedManifestHasNoErrorsAndIsAvailable() {
        for (KTPluginSnsBase plugin : new KTPluginSnsBase[]{qq, sina, weixin}) {
            plugin.onCreate(host.activity);
            assertTrue(plugin.integrationError(host.activity, null).isEmpty());
            assertTrue(plugin.checkAvailability(host.activity, null, host));
            // A null context must give false without a callback, since the failures list is
            // checked empty at the end.
            assertFalse(plugin.checkAvailability(null, null, host));
        }
        assertTrue(host.failures.isEmpty());
    }

    /**
     * Each missing group is error 11002 naming what is missing. With a callback, the first
     * failing group (meta-data, activities, permissions) is reported; onCreate collects them all.
     */
    @Test
    public void integrationGroupsFailWith11002InOrder() {
        // For each plug-in, its missing meta-data keys and then its missing activity, each
        // followed by "\n" and matched by endsWith against the failure reason; Weixin lists two
        // keys.
        String[][] missing = {
                {"QQ_APPID\n", "com.tencent.tauth.AuthActivity\n"},
                {"UMENG_APPKEY\n", "com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeiboActivity\n"},
                {"WEIXIN_APPID\nUMENG_APPKEY\n", ".wxapi.WXEntryActivity\n"}};
        List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
        // Keeps only activities ending in QQActivity or WXActivity, so
        // com.tencent.tauth.AuthActivity, the Sina Weibo activity and .wxapi.WXEntryActivity all
        // disappear.
        for (ActivityInfo activity : app.activities) {
            if (activity.name.endsWith("QQActivity") || activity.name.endsWith("WXActivity")) {
                activities.add(activity);
            }
        }
        String[] permissions = app.requestedPermissions;
        // With only INTERNET requested, ACCESS_NETWORK_STATE is missing for all three while
        // meta-data and activities are still complete, so the permission group is reported.
        app.requestedPermissions = new String[]{"android.permission.INTERNET"};
        String permissionMissing = "android.permission.ACCESS_NETWORK_STATE\n";
        KTPluginSnsBase[] plugins = {qq, sina, weixin};
        for (int i = 0; i < plugins.length; i++) {
            assertTrue(refusal(plugins[i]).getFailureReason().contains(permissionMissing));
        }
        app.requestedPermissions = permissions;
        // Permissions are restored before the activities are trimmed, so now the activity group is
        // the one reported.
        app.activities = activities.toArray(new ActivityInfo[0]);
        for (int i = 0; i < plugins.length; i++) {
            assertTrue(refusal(plugins[i]).getFailureReason().endsWith(missing[i][1]));
        }
        // All three groups now fail; the reported reason ends with the meta-data names, which
        // shows meta-data is checked first.
        app.requestedPermissions = new String[]{"android.permission.INTERNET"};
        app.applicationInfo.metaData.remove("QQ_APPID");
        app.applicationInfo.metaData.remove("UMENG_APPKEY");
        app.applicationInfo.metaData.remove("WEIXIN_APPID");
        for (int i = 0; i < plugins.length; i++) {
            KTPluginError error = refusal(plugins[i]);
            assertEquals(11002, error.getCode());
            assertTrue(error.getFailureReason().endsWith(missing[i][0]));
            // integrationError lists all three groups in the order meta-data, activities,
            // permissions.
            List<KTPluginError> errors = plugins[i].integrationError(host.activity, null);
            assertEquals(3, errors.size());
            assertTrue(errors.get(0).getFailureReason().endsWith(missing[i][0]));
            assertTrue(errors.get(1).getFailureReason().endsWith(missing[i][1]));
            assertTrue(errors.get(2).getFailureReason().contains(permissionMissing));
        }
    }

    @Test
    public void offlineFailsWithTheNetworkTexts() {
        // No active network makes SysUtils.isNetworkAvailable false.
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertError(refusal(qq), 11009, QqSdkInitializer.string.network_error_description, QqSdkInitializer.string.network_error_reason);
        assertError(refusal(sina), 11009, SinaWeiboSdkInitializer.string.network_error_description, SinaWeiboSdkInitializer.string.network_error_reason);
        assertError(refusal(weixin), 11001, WeixinResources.string.error_network_description, WeixinResources.string.error_network_reason);
    }

    @Test
    public void missingClientFailsWith11001() {
        // Removing the client packages in Host.CLIENTS leaves each plug-in without its client app.
        for (String client : Host.CLIENTS) {
            shadowOf(host.activity.getPackageManager()).removePackage(client);
        }
        assertError(refusal(qq), 11001, QqSdkInitializer.string.client_missing_description, QqSdkInitializer.string.client_missing_reason);
        assertError(refusal(sina), 11001, SinaWeiboSdkInitializer.string.client_missing_description, SinaWeiboSdkInitializer.string.client_missing_reason);
        assertError(refusal(weixin), 11001, WeixinResources.string.error_client_description, WeixinResources.string.error_client_reason);
    }

    /**
     * QQ: network, client, settings. Sina Weibo: client, settings, network. Weixin: network,
     * settings, client.
     */
    @Test
    public void eachPluginKeepsItsOrderOfChecks() {
        // With meta-data cleared and the device offline, each plug-in reports its first failing
        // check: QQ the network (11009), Sina Weibo the settings after its client passes (11002),
        // and Weixin the network (11001).
        app.applicationInfo.metaData.clear();
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(11009, refusal(qq).getCode());
        assertEquals(11002, refusal(sina).getCode());
        assertEquals(11001, refusal(weixin).getCode());

        // Back online but without clients: QQ and Sina Weibo now fail on the client (11001), while
        // Weixin still fails on settings (11002) before it checks the client.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (String client : Host.CLIENTS) {
            shadowOf(host.activity.getPackageManager()).removePackage(client);
        }
        assertEquals(11001, refusal(qq).getCode());
        assertEquals(11001, refusal(sina).getCode());
        assertEquals(11002, refusal(weixin).getCode());
    }
}
