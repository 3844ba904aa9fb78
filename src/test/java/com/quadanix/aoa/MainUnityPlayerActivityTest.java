/*
 * Tests MainUnityPlayerActivity under Robolectric. JUnit makes a new instance for each test, so
 * start() builds a fresh activity and calls holds only that test's callback lines, which
 * assertions compare in order. Answers from library threads are waited for with await, which pumps
 * the main looper. Activities started for a result are read from the shadow activity and answered
 * with receiveResult. Permission results are delivered by calling onRequestPermissionsResult
 * directly.
 */
package com.quadanix.aoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainUnityPlayerActivityTest {
    private final List<String> calls = new ArrayList<>();
    private final Callbacks callbacks = new Callbacks(calls::add);
    private MainUnityPlayerActivity activity;

    @Before
    public void start() {
        // On a device, Facebook's init provider initializes its SDK at process start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.quadanix.newroa.gp.FacebookInitProvider");
        activity = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup().get();
        activity.setLogInCallback(callbacks);
        activity.setGooglePayCallback(callbacks);
    }

    /** Lets the main looper run until found gives a value, as the libraries answer from their own threads. */
    private <T> T await(Supplier<T> found) throws InterruptedException {
        // Up to 100 passes with 50 ms sleeps, about five seconds. It returns as soon as found
        // gives a non-null value, and null on timeout. Callers that dereference the result then
        // fail with a NullPointerException rather than an assertion.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private IntentForResult startedActivity() throws InterruptedException {
        // Each call consumes one recorded start, so consecutive calls see successive launches.
        return await(() -> shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void startsWithBillingNotReady() {
        assertFalse(activity.isBillingServerReady());
        assertEquals(1000, activity.GetChannelId());
    }

    @Test
    public void googleLogIn() throws InterruptedException {
        // Google sign-in reads the stored account once a process, so its cases run in order here.
        // zaa is the library's factory for an account with an id and an ID token.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("user-1", "id-token", null, null, null, null, null, Long.MAX_VALUE, "user-1", new HashSet<>());
        // Saving the account as the default lets a non-forced sign-in find it without showing any
        // UI.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The success line is asserted without await, so this path calls back synchronously, and
        // no activity is started.
        activity.logInGoogle(false);
        assertEquals(List.of("OnSuccess google user-1 id-token"), calls);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Passing true starts the sign-in activity, with request code 2, even though an account is
        // stored.
        activity.logInGoogle(true);
        assertEquals(2, startedActivity().requestCode);

        // The stored account is read once a process, so this non-forced call now starts sign-in as
        // well. A cancelled result with no data reaches OnError with an ApiException, the second
        // line in calls.
        activity.logInGoogle(false);
        IntentForResult signIn = startedActivity();
        assertEquals(2, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, calls.size());
        assertTrue(calls.get(1).startsWith("OnError " + ApiException.class.getName()));
    }

    private static AccessToken facebookToken(long lifetimeMillis) {
        // A positive lifetime gives a token valid for that long from now; a negative one gives a
        // token already expired. 3600000 ms is one hour either way.
        return new AccessToken("fb-token", FacebookSdk.getApplicationId(), "user-2", null, null, null, null,
                new Date(System.currentTimeMillis() + lifetimeMillis), null, null);
    }

    @Test
    public void facebookLogIn() throws InterruptedException {
        AccessToken.setCurrentAccessToken(facebookToken(3600000));
        activity.logInFacebook(false);
        assertEquals(List.of("OnSuccess facebook user-2 fb-token"), calls);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Forcing the login clears the current token before FacebookActivity starts. A cancelled
        // result then adds OnCancel after the earlier success.
        activity.logInFacebook(true);
        assertNull(AccessToken.getCurrentAccessToken());
        IntentForResult login = startedActivity();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("OnSuccess facebook user-2 fb-token", "OnCancel"), calls);
    }

    @Test
    public void facebookExpiredTokenStartsLogIn() throws InterruptedException {
        // An expired token does not count as success: the non-forced call starts FacebookActivity,
        // and no callback arrives before a result.
        AccessToken.setCurrentAccessToken(facebookToken(-3600000));
        activity.logInFacebook(false);
        assertEquals(FacebookActivity.class.getName(), startedActivity().intent.getComponent().getClassName());
        assertTrue(calls.isEmpty());
    }

    private String appEvent(String name) throws InterruptedException {
        // Finds the first captured "Created app event" log whose text names the event. Returning
        // null until then makes await keep pumping the looper.
        return await(() -> ShadowLog.getLogs().stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("Created app event") && msg.contains("\"_eventName\":\"" + name + "\""))
                .findFirst().orElse(null));
    }

    @Test
    public void facebookEventsSendValuesAsStrings() throws InterruptedException {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The JSON number 5 must reach the event as the string "5". The malformed parameters still
        // log an event named broken, but without a level parameter.
        activity.logFacebookEvent("level_up", "{\"level\":5,\"hero\":\"knight\"}");
        activity.logFacebookEvent("broken", "{level");
        String levelUp = appEvent("level_up");
        assertTrue(levelUp, levelUp.contains("\"level\":\"5\"") && levelUp.contains("\"hero\":\"knight\""));
        assertFalse(appEvent("broken").contains("level"));
    }

    @Test
    public void notificationPermissionAsked() {
        assertFalse(activity.hasUserAuthorizedNotificationPermission());
        activity.requestNotificationPermission(callbacks);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission result must carry request code 4. A granted result gives onGranted; an
        // empty grant array, which Android sends when a request is interrupted, gives onDenied.
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[0]);
        assertEquals(List.of("onGranted", "onDenied"), calls);
    }

    @Test
    public void notificationPermissionAlreadyGranted() {
        // With the permission granted beforehand, the request reports onIgnored and asks Android
        // for nothing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(activity.hasUserAuthorizedNotificationPermission());
        activity.requestNotificationPermission(callbacks);
        assertEquals(List.of("onIgnored"), calls);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void playServicesAbsent() throws Exception {
        // Robolectric has no Google Play services, so this check fails, and the advertising id is
        // null on the main thread and on a worker thread alike.
        assertFalse(activity.isGoogleValid());
        // A failed lookup gives no id: on the main thread the error has a message, and it is no id.
        assertNull(activity.getAdvertisingId());
        FutureTask<String> advertisingId = new FutureTask<>(activity::getAdvertisingId);
        new Thread(advertisingId).start();
        assertNull(advertisingId.get());
    }

    @Test
    public void billingUnavailable() {
        // Without a billing service, connect reports status 3 and each query reports its own
        // failure. The expected list also fixes their order.
        activity.connectBillingServer();
        activity.queryProduces("inapp", "gem_100,gem_500");
        activity.queryAllPurchases("inapp");
        activity.queryAllHistories("inapp");
        activity.queryPurchase("user-1", "gem_100", "account-1");
        // One idle pass is enough for all five lines to arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(
                "OnConnectCallback 3 Billing service unavailable on device.",
                "OnGetProduces -1 Service connection is disconnected. []",
                "OnGetPurchases -1 Service connection is disconnected. []",
                "OnGetHistories -1 Service connection is disconnected. null",
                "OnPurchaseCallback 4 Invalid Item! No found produceDetails [gem_100] null"), calls);
        assertFalse(activity.isBillingServerReady());
        assertFalse(activity.isBillingServerConnecting());
        // No product details were found, so queryPurchase reports an invalid item with a null
        // purchase and starts no purchase activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Disconnecting after a failed connect only has to complete without throwing.
        activity.disconnectBillingServer();
    }
}
