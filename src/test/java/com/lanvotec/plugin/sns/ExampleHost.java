/*
 * Runs one chosen plug-in through a list of jobs on a Robolectric device and prints what happened;
 * it is a manual driver, not an assertion test. System properties select the plug-in, the
 * comma-separated jobs and the share params. Each job calls one plug-in method, then launches any
 * activity the plug-in started and prints and clears the callbacks that Host recorded. Each job's
 * output therefore shows only its own results.
 */
package com.lanvotec.plugin.sns;

import android.app.Activity;
import android.content.Intent;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.sns.qq.KTPluginUmengQQ;
import com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeibo;
import com.lanvotec.plugin.sns.weixin.KTPluginUmengWX;
import com.lanvotec.plugin.sns.weixin.KTPluginUmengWXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The example host app, on Robolectric's device (not run by mvn test):
 * mvn -q test -Dtest=ExampleHost -Dplugin=qq|sinaweibo|weixin -Djobs=describe,authorize,...
 * -Dtitle=.. -Dcontent=.. -Durl=.. -Dimage=.. -Dtarget=.. -Dsize=..
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // Any plugin value other than "weixin" or "sinaweibo", including a misspelt one, falls
        // back to QQ.
        String name = System.getProperty("plugin", "qq");
        KTPluginSnsBase plugin = "weixin".equals(name) ? new KTPluginUmengWX()
                : "sinaweibo".equals(name) ? new KTPluginUmengSinaWeibo() : new KTPluginUmengQQ();
        plugin.onCreate(host.activity);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only properties that are set go into params, so an unset key is absent rather than null;
        // every value is a String, even image.
        for (String key : new String[]{"title", "content", "url", "image", "target", "size"}) {
            if (System.getProperty(key) != null) {
                params.put(key, System.getProperty(key));
            }
        }

        // With no jobs property only describe runs. Jobs run in the given order on one plug-in
        // instance and one Host, so a job can see state left by an earlier one, such as a sign-in.
        for (String job : System.getProperty("jobs", "describe").split(",")) {
            System.out.println("== " + job);
            // A null result means the job reports only through callbacks or a started activity.
            Object result = run(plugin, job, host, params);
            if (result != null) {
                System.out.println("result: " + result);
            }
            // The plug-in only starts its activity; launching it here is what runs the request and
            // fires the callbacks.
            Activity launched = host.launchStarted();
            if (launched != null) {
                // isFinishing shows whether the activity ended itself after reporting.
                System.out.println(launched.getClass().getSimpleName() + (launched.isFinishing() ? " finished" : " still open"));
            }
            for (Object success : host.successes) {
                System.out.println("callback success: " + success);
            }
            for (KTPluginError error : host.failures) {
                System.out.println("callback failure: " + error.getCode() + " | " + error.getDescription()
                        + " | " + error.getFailureReason().trim() + " | " + error.getRecoverySuggestion());
            }
            // Cleared after each job so the next job prints only its own callbacks.
            host.successes.clear();
            host.failures.clear();
        }
    }

    /**
     * Maps a job name to one plug-in call. Calls with a value return it for printing; void calls
     * return null and report through host's callbacks.
     */
    private static Object run(KTPluginSnsBase plugin, String job, Host host, HashMap<String, Object> params) {
        if ("describe".equals(job)) {
            // params and host are passed here, so this localizedName and icon reflect any target
            // and size given, unlike the no-params localizedName just before it.
            return plugin.getName(host.activity) + " | " + plugin.localizedName(host.activity) + " | "
                    + plugin.localizedName(host.activity, params, host) + " | icon " + plugin.localizedIcon(host.activity, params, host)
                    + " | " + plugin.region(host.activity, params, host) + " | " + Arrays.toString(plugin.shareableTargets(host.activity, params, host))
                    + " | " + plugin.getCategory(host.activity) + " | priority " + plugin.getPriority(host.activity) + " | version " + plugin.getVersion(host.activity)
                    + " | " + plugin.property(host.activity, "image.type") + " " + plugin.property(host.activity, "image.path.type");
        } else if ("integrationError".equals(job)) {
            StringBuilder errors = new StringBuilder();
            // Errors are joined with no separator between them; an empty list prints "none".
            for (KTPluginError error : plugin.integrationError(host.activity, params)) {
                errors.append(error.getCode()).append(' ').append(error.getFailureReason());
            }
            return errors.length() == 0 ? "none" : errors;
        } else if ("checkAvailability".equals(job)) {
            return plugin.checkAvailability(host.activity, params, host);
        } else if ("authorize".equals(job)) {
            return plugin.authorize(host.activity, params, host);
        } else if ("account".equals(job)) {
            // String.valueOf turns a missing account into "null", so it still prints.
            return String.valueOf(plugin.account(host.activity, params, host));
        } else if ("requestUserInfo".equals(job)) {
            plugin.requestUserInfo(host.activity, params, host);
        } else if ("requestFriends".equals(job)) {
            plugin.requestFriends(host.activity, params, host);
        } else if ("postStatus".equals(job)) {
            return plugin.postStatus(host.activity, params, host);
        } else if ("clearAuthorization".equals(job)) {
            plugin.clearAuthorization(host.activity, params, host);
        } else if ("shareActivity".equals(job)) {
            // Weixin only: the share started by an Intent, reporting to sSSOCallback
            Intent intent = new Intent(host.activity, KTPluginUmengWXActivity.class);
            for (String key : params.keySet()) {
                // Every param is cast to String; all of them come from system properties, so the
                // cast holds here.
                intent.putExtra(key, (String) params.get(key));
            }
            // Set before the start because the activity reports to this static field, not to an
            // argument.
            KTPluginUmengWX.sSSOCallback = host;
            host.activity.startActivity(intent);
        } else {
            // An unknown job prints this and still goes through the launch and the callback
            // printing.
            return "unknown job";
        }
        return null;
    }
}
