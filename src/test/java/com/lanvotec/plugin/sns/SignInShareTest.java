/*
 * Drives QQ and Sina Weibo through sign-in, user info, friends, sign-out and posting, finishing
 * each request by launching the activity the plug-in started. The launch helper checks the pattern
 * that every such request must follow: the activity finishes, the plug-in's static callback field
 * is null afterwards, and exactly one success or failure arrives. Results come from the Umeng
 * stub, so uids and tokens are random on each run.
 */
package com.lanvotec.plugin.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.qq.KTPluginUmengQQ;
import com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QQ and Sina Weibo requests, run as a host runs them: the plug-in starts its activity, which is
 * then launched as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {

    private final Host host = new Host();

    private KTPluginSnsBase[] plugins() {
        KTPluginSnsBase[] plugins = {new KTPluginUmengQQ(), new KTPluginUmengSinaWeibo()};
        for (KTPluginSnsBase plugin : plugins) {
            plugin.onCreate(host.activity);
        }
        return plugins;
    }

    /**
     * Launches the started activity and takes the one result it reported.
     *
     * @return the success result, or the failure's description
     */
    private Object launch(KTPluginSnsBase plugin) throws Exception {
        // Cleared first so the one-result count covers only this launch.
        host.successes.clear();
        host.failures.clear();
        assertTrue(host.launchStarted().isFinishing());
        // sSSOCallback is a public static field on each plug-in class, read by reflection so one
        // helper serves both; it must be null once the activity is done.
        assertNull(plugin.getClass().getField("sSSOCallback").get(null));
        assertEquals(1, host.successes.size() + host.failures.size());
        if (host.failures.isEmpty()) {
            return host.successes.get(0);
        }
        // Each failure here carries code 10001; the SDK's status shows only in the description, as
        // in "code: 401".
        assertEquals(10001, host.failures.get(0).getCode());
        return host.failures.get(0).getDescription();
    }

    @Test
    public void authorizeThenUserInfoFriendsAndSignOut() throws Exception {
        for (KTPluginSnsBase plugin : plugins()) {
            // authorize returns true once the request is started; the account itself arrives only
            // through the launch.
            assertTrue(plugin.authorize(host.activity, null, host));
            KTSNSAccount signedIn = (KTSNSAccount) launch(plugin);
            // The account read back from storage must match the one the callback delivered.
            KTSNSAccount saved = plugin.account(host.activity, null, null);
            assertEquals(signedIn.getUid(), saved.getUid());
            assertEquals(signedIn.getAccessToken(), saved.getAccessToken());

            plugin.requestUserInfo(host.activity, null, host);
            assertEquals(saved.getUid(), ((Map<?, ?>) launch(plugin)).get("uid"));
            plugin.requestFriends(host.activity, null, host);
            assertTrue(launch(plugin) instanceof List);

            // clearAuthorization reports straight to the callback without starting an activity, so
            // successes is counted directly.
            host.successes.clear();
            plugin.clearAuthorization(host.activity, null, host);
            assertEquals(1, host.successes.size());
            assertNull(plugin.account(host.activity, null, null));
            plugin.requestUserInfo(host.activity, null, host);
            // After sign-out the SDK finds no stored uid and answers 401, which reaches the host
            // as a failure described "code: 401".
            assertEquals("code: 401", launch(plugin));
            plugin.requestFriends(host.activity, null, host);
            assertEquals("code: 401", launch(plugin));
        }
    }

    @Test
    public void postStatusSharesTheContent() throws Exception {
        for (KTPluginSnsBase plugin : plugins()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("title", "Title");
            params.put("content", "Hello");
            params.put("url", "http://localhost/");
            // The success result is the shared text, taken from content.
            assertTrue(plugin.postStatus(host.activity, params, host));
            assertEquals("Hello", launch(plugin));

            // With empty params postStatus still returns true; the SDK's 400 for nothing to share
            // comes back as a failure.
            assertTrue(plugin.postStatus(host.activity, new HashMap<String, Object>(), host));
            assertEquals("code: 400", launch(plugin));
        }
    }
}
