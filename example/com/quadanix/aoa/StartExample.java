/*
 * Drives MainUnityPlayerActivity under Robolectric the way the game would, and prints results
 * instead of checking them. The Facebook init provider is set up before the activity. A single
 * Callbacks object is then registered for sign-in and billing, and is also passed to the
 * permission request, so callback lines print between the method results. Steps whose answers
 * arrive asynchronously are followed by idle(). The run ends by listing ArmGPUInfo's public fields
 * through reflection.
 */
package com.quadanix.aoa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Unity game's part, run from the README under Robolectric: Android starts the activity, the
 * game sets its callbacks, calls each public method once and prints what comes back. An example, not
 * a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * The "[game]" prefix sets these lines apart from the libraries' own log output on standard
     * out.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    /** Lets the main looper run a while, so that the libraries' answers arrive. */
    private static void idle() throws InterruptedException {
        // Twenty passes with 50 ms sleeps give background threads about one second to post their
        // answers. Unlike the test's await, it never stops early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        // At process start a device runs Facebook's init provider, then starts the launcher activity.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.quadanix.newroa.gp.FacebookInitProvider");
        MainUnityPlayerActivity activity = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup().get();
        Callbacks callbacks = new Callbacks(line -> print("  callback " + line));
        activity.setLogInCallback(callbacks);
        activity.setGooglePayCallback(callbacks);

        print("GetChannelId() = " + activity.GetChannelId());
        print("isGoogleValid() = " + activity.isGoogleValid());
        // The test checks this call on both threads; here only the result from the worker thread
        // is shown. get() blocks until that thread returns.
        FutureTask<String> advertisingId = new FutureTask<>(activity::getAdvertisingId);
        new Thread(advertisingId).start();
        print("getAdvertisingId() off the main thread = " + advertisingId.get());

        print("hasUserAuthorizedNotificationPermission() = " + activity.hasUserAuthorizedNotificationPermission());
        // Robolectric records the request instead of showing a dialog, and the next line reads it
        // back from the shadow activity.
        activity.requestNotificationPermission(callbacks);
        print("requestNotificationPermission() asks for "
                + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        activity.logInGoogle(false);
        idle();
        // getNextStartedActivityForResult removes the recorded start it returns, so each sign-in
        // prints its own intent.
        print("logInGoogle(false) starts " + shadowOf(activity).getNextStartedActivityForResult().intent);
        activity.logInFacebook(false);
        idle();
        print("logInFacebook(false) starts " + shadowOf(activity).getNextStartedActivityForResult().intent);

        // Debug mode together with APP_EVENTS logging makes the SDK log a "Created app event"
        // line. ShadowLog captures that line, and the print below searches for it.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        activity.logFacebookEvent("level_up", "{\"level\":5,\"hero\":\"knight\"}");
        idle();
        print("logFacebookEvent(level_up) logs " + ShadowLog.getLogs().stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("Created app event")).findFirst().orElse("nothing"));

        print("connectBillingServer()");
        activity.connectBillingServer();
        idle();
        print("isBillingServerReady() = " + activity.isBillingServerReady());
        print("isBillingServerConnecting() = " + activity.isBillingServerConnecting());
        print("queryProduces(inapp, gem_100,gem_500)");
        activity.queryProduces("inapp", "gem_100,gem_500");
        print("queryPurchase(user-1, gem_100, account-1)");
        activity.queryPurchase("user-1", "gem_100", "account-1");
        print("queryAllPurchases(inapp)");
        activity.queryAllPurchases("inapp");
        print("queryAllHistories(inapp)");
        activity.queryAllHistories("inapp");
        // One idle covers all four queries; their answers come through the billing callbacks, not
        // as return values.
        idle();
        print("disconnectBillingServer()");
        activity.disconnectBillingServer();

        ArmGPUInfo gpu = ArmGPUInfo.getInfo();
        print("ArmGPUInfo.getInfo()" + (gpu == null ? " = null, no Arm GPU" : ":"));
        // When getInfo() returns null, the empty array skips the loop. Otherwise every public
        // field, inherited ones included, is read from gpu by reflection.
        for (Field field : gpu == null ? new Field[0] : ArmGPUInfo.class.getFields()) {
            print("  " + field.getName() + " = " + field.get(gpu));
        }
    }
}
