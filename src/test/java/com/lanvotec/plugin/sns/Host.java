package com.lanvotec.plugin.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host app on Robolectric's device: a host Activity, the three client apps installed,
 * and a callback that records what reaches it.
 */
public class Host implements KTPluginExecutor.Callback {

    /**
     * Installing these packages lets checks for an installed QQ, Sina Weibo or Weixin client
     * succeed on the test device.
     */
    public static final String[] CLIENTS = {"com.tencent.mobileqq", "com.sina.weibo", "com.tencent.mm"};

    /**
     * setup() runs create, start and resume, so the host is a resumed Activity that can start
     * others.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<Object> successes = new ArrayList<Object>();
    public final List<KTPluginError> failures = new ArrayList<KTPluginError>();

    public Host() {
        for (String client : CLIENTS) {
            PackageInfo info = new PackageInfo();
            info.packageName = client;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    @Override
    public void onExecutionSuccess(Object result) {
        successes.add(result);
    }

    @Override
    public void onExecutionFailure(KTPluginError error) {
        failures.add(error);
    }

    /**
     * Launches the activity that the host was last asked to start, as Android would.
     *
     * @return the launched activity, null when none was started
     */
    public Activity launchStarted() throws ClassNotFoundException {
        // Taking the intent removes it from the queue. Each started activity is launched once, and
        // a second call gives the next intent or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Only an explicit intent, one that names a component class, can be launched here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The launched activity goes through create, start and resume with the intent, which is
        // where it does its work and may finish.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
