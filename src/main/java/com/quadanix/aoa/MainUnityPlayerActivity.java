/*
 * Bridges Google and Facebook sign-in, Facebook app-event logging, the Android 13 notification
 * permission and Google Play Billing to callers through three callback interfaces. onCreate builds
 * the string-resource reader before initGoogle, because initGoogle reads the web client id through
 * it, and then creates the sign-in client, the billing client and the Facebook callback manager.
 * Sign-in results from both providers return through onActivityResult and reach the one shared
 * login callback. Billing work needs connectBillingServer first, and queryProduces fills the
 * product cache that queryPurchase reads, so a product must be queried before it can be bought.
 */
package com.quadanix.aoa;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.StringResourceValueReader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.MessagingUnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUnityPlayerActivity extends MessagingUnityPlayerActivity {
    private static final String GOOGLE_WEB_CLIENT_ID_RESOURCE_NAME = "default_web_client_id";
    private static final String TAG = "MainUnityPlayerActivity";
    /**
     * Matched in onActivityResult so that only this request is decoded as a Google sign-in result.
     */
    private static final int RC_SIGN_IN = 2;
    /**
     * Matched in onRequestPermissionsResult to pick out the notification permission answer.
     */
    private static final int RC_PERMISSION_RESULT = 4;

    /**
     * Shared by the Google and Facebook flows; when it is null, results are only logged or
     * dropped.
     */
    private OnLogInCallback mLogInCallback;
    /**
     * Replaced on each requestNotificationPermission call, so only the latest caller hears the
     * answer.
     */
    private OnPermissionCallback mPermissionCallback;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    private AppEventsLogger mFacebookLogger;
    private BillingClient mGoogleBillingClient;
    /**
     * Receives every billing outcome; when null, results are only written to the log.
     */
    private OnGooglePayCallback mGooglePayCallback;
    private StringResourceValueReader mResourceReader;
    /**
     * Product cache keyed by product id, created on the first successful query and only ever added
     * to; queryPurchase looks purchases up here.
     */
    private ArrayMap<String, ProductDetails> mProductDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initGoogle, which reads the web client id through this reader.
        mResourceReader = new StringResourceValueReader(
                getApplicationContext()
        );
        initGoogle();
        initFacebook();
    }

    private void initGoogle() {
        // Requesting an ID token with the web client id is what fills getIdToken on the signed-in
        // account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(mResourceReader.getString(GOOGLE_WEB_CLIENT_ID_RESOURCE_NAME)).build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        initGooglePay();
    }

    /**
     * A cached account is reported at once unless force is set. With force, the client signs out
     * first so the account picker shows again. With no cached account, the sign-in screen always
     * opens.
     */
    public void logInGoogle(boolean force) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            if (force) {
                // Sign-in starts inside the completion listener, so it begins only after sign-out
                // has finished, whether sign-out succeeded or failed.
                mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "google:logout complete");
                        logInGoogleInternal();
                    }
                });
            } else if (mLogInCallback != null) {
                mLogInCallback.OnSuccess(new LogInUser(account));
            }
        } else {
            logInGoogleInternal();
        }
    }

    private void logInGoogleInternal() {
        // The result returns through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void initFacebook() {
        mFacebookLogger = AppEventsLogger.newLogger(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // Facebook results reach these handlers only because onActivityResult passes every result
        // to mCallbackManager; each handler uses whatever login callback is set at that moment.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess");
                if (mLogInCallback != null) {
                    mLogInCallback.OnSuccess(new LogInUser(loginResult.getAccessToken()));
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                if (mLogInCallback != null) {
                    mLogInCallback.OnCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
                if (mLogInCallback != null) {
                    mLogInCallback.OnError(error);
                }
            }
        });
    }

    /**
     * Logs the event on a new thread for each call. The json argument is a flat object whose
     * values are copied as string parameters, so {"level":3} becomes the parameter level="3". A
     * null or empty string logs the event with no parameters.
     */
    public void logFacebookEvent(String eventName, String json) {
        new Thread(new Runnable() {
            public void run() {
                Log.v(TAG, "LogAppEvent(" + eventName + ":" + json + ")");
                Bundle payload = new Bundle();
                if (json != null && !json.isEmpty()) {
                    try {
                        JSONObject args = new JSONObject(json);
                        for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                            String key = it.next();
                            String value = args.getString(key);
                            if (value != null) {
                                payload.putString(key, value);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Convert to json failed.");
                    }
                }
                mFacebookLogger.logEvent(eventName, payload);
            }
        }).start();
    }

    /**
     * An unexpired current token is reused unless force is set. With force, logOut runs
     * synchronously and login starts right after. An expired or missing token always starts login.
     */
    public void logInFacebook(boolean force) {
        AccessToken account = AccessToken.getCurrentAccessToken();
        if (account != null && !account.isExpired()) {
            if (force) {
                LoginManager.getInstance().logOut();
                Log.d(TAG, "facebook:logout complete");
                logInFacebookInternal();
            } else {
                if (mLogInCallback != null) {
                    mLogInCallback.OnSuccess(new LogInUser(account));
                }
            }
        } else {
            logInFacebookInternal();
        }
    }

    private void logInFacebookInternal() {
        // Only public_profile is requested; the result comes back through mCallbackManager to the
        // handlers registered in initFacebook.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when Google sign-in fails or is cancelled, so both cases reach
     * OnError; OnCancel is called only from the Facebook flow.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "google:onSuccess");
            if (mLogInCallback != null) {
                mLogInCallback.OnSuccess(new LogInUser(account));
            }
        } catch (ApiException e) {
            Log.w(TAG, "google:onFailed code=" + e.getStatusCode());
            if (mLogInCallback != null) {
                mLogInCallback.OnError(e);
            }
        }
    }

    public void setLogInCallback(OnLogInCallback callback) {
        mLogInCallback = callback;
    }

    /**
     * Before Android 13 (API 33) there is no runtime notification permission, so it counts as
     * granted.
     */
    public boolean hasUserAuthorizedNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The callback gets exactly one answer. onIgnored comes at once when no prompt is needed,
     * either because permission is already granted or because the device is older than Android 13.
     * Otherwise onGranted or onDenied arrives later from onRequestPermissionsResult.
     */
    public void requestNotificationPermission(OnPermissionCallback callback) {
        mPermissionCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onIgnored();
                }
            } else {
                requestPermissions(new String[]{
                        android.Manifest.permission.POST_NOTIFICATIONS
                }, RC_PERMISSION_RESULT);
            }
        } else {
            if (mPermissionCallback != null) {
                mPermissionCallback.onIgnored();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION_RESULT) {
            // Only one permission is requested, so only the first entry matters; an empty array,
            // as from a dismissed request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onGranted();
                }
            } else {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onDenied();
                }
            }
        }
    }

    /**
     * A blocking Play services call. Any exception, including the one thrown when this runs on the
     * main thread, is logged and becomes a null return.
     */
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            return idInfo.getId();
        } catch (Exception e) {
            showPayLog(e.getMessage());
            return null;
        }
    }

    /**
     * For any status other than SUCCESS, the Play services error text is logged and false is
     * returned.
     */
    public boolean isGoogleValid() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            showPayLog(availability.getErrorString(result));
            return false;
        }
        return true;
    }

    private void initGooglePay() {
        // Receives the outcome of purchases launched by queryPurchase. On OK, the callback runs
        // once per purchase and passes every purchase on without checking its state. Any other
        // code, such as a user cancel, gives one callback with a null purchase.
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                int status = billingResult.getResponseCode();
                String message = billingResult.getDebugMessage();
                if (status == BillingClient.BillingResponseCode.OK) {
                    showPayLog("onPurchasesUpdated succeed!");
                    if (mGooglePayCallback != null) {
                        for (Purchase purchase : list) {
                            mGooglePayCallback.OnPurchaseCallback(status, message, purchase);
                        }
                    }
                } else {
                    showPayLog(String.format("onPurchasesUpdated other: [%d] %s", status, message));
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.OnPurchaseCallback(status, message, null);
                    }
                }
            }
        };
        // Pending purchases are enabled, so purchases in the pending state can reach the listener
        // above.
        mGoogleBillingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(listener)
                .enablePendingPurchases()
                .build();
    }

    public void setGooglePayCallback(OnGooglePayCallback callback) {
        mGooglePayCallback = callback;
    }

    /**
     * Runs asynchronously, and the result arrives in OnConnectCallback. A later disconnect is only
     * logged and no reconnect is tried, so callers must check isBillingServerReady and connect
     * again themselves.
     */
    public void connectBillingServer() {
        mGoogleBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                showPayLog("billing service disconnect!");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int status = billingResult.getResponseCode();
                showPayLog(String.format("billing service connect: [%d] %s", status, billingResult.getDebugMessage()));
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.OnConnectCallback(status, billingResult.getDebugMessage());
                }
            }
        });
    }

    public void disconnectBillingServer() {
        mGoogleBillingClient.endConnection();
    }

    public boolean isBillingServerReady() {
        return mGoogleBillingClient.isReady();
    }

    /**
     * Tells a connection in progress apart from a closed one, since isBillingServerReady returns
     * false for both.
     */
    public boolean isBillingServerConnecting() {
        return mGoogleBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING;
    }

    /**
     * produceIds is split on commas with no trimming, so "a,b" queries two products and "a, b"
     * queries "a" and " b". All ids in one call share produceType. OnGetProduces receives only
     * this query's list, while the cache keeps every product seen so far.
     */
    public void queryProduces(String produceType, String produceIds) {
        String[] ids = produceIds.split(",");
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>(ids.length);
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(produceType)
                    .setProductId(id)
                    .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products).build();
        mGoogleBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> detailsList) {
                int status = billingResult.getResponseCode();
                String message = billingResult.getDebugMessage();
                if (status == BillingClient.BillingResponseCode.OK) {
                    showPayLog(String.format("queryProductDetailsAsync success! SumCnt: %d", detailsList.size()));
                    if (mProductDetails == null) {
                        mProductDetails = new ArrayMap<>(detailsList.size());
                    }
                    for (ProductDetails details : detailsList) {
                        // The first details stored for an id are kept, and later queries do not
                        // refresh them.
                        if (!mProductDetails.containsKey(details.getProductId())) {
                            mProductDetails.put(details.getProductId(), details);
                        }
                    }
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.OnGetProduces(status, message, detailsList);
                    }
                } else {
                    showPayWarning(String.format("queryProductDetailsAsync error: [%d] %s", status, message));
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.OnGetProduces(status, message, detailsList);
                    }
                }
            }
        });
    }

    /**
     * Needs an earlier successful queryProduces for produceId; without one, it reports
     * ITEM_UNAVAILABLE through OnPurchaseCallback and stops. accountId is attached to the billing
     * flow so the resulting purchase can be tied to that account.
     */
    public void queryPurchase(String userId, String produceId, String accountId) {
        // 根据产品id找出缓存的品详情体类
        ProductDetails productDetail = mProductDetails != null ? mProductDetails.get(produceId) : null;
        if (productDetail == null) {
            showPayWarning(String.format("not found produceDetails [%s], try query first!", produceId));
            if (mGooglePayCallback != null) {
                mGooglePayCallback.OnPurchaseCallback(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                        String.format("Invalid Item! No found produceDetails [%s]", produceId), null);
            }
            return;
        }
        ArrayList<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>(1);
        productList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build()
        );
        // 配置发起支付请求参数
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(accountId) // 用户帐号相关信息，用于标识当前请求对应的用户ID
                .setProductDetailsParamsList(productList)
                .build();
        // 发起支付请求
        BillingResult billingResult = mGoogleBillingClient.launchBillingFlow(this, flowParams);
        // Only the launch is checked here; the purchase result itself arrives later in the
        // PurchasesUpdatedListener built in initGooglePay.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showPayWarning(String.format("billing flow launch error: [%d] %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            if (mGooglePayCallback != null) {
                mGooglePayCallback.OnError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Asynchronously fetches the purchases currently owned for the type and hands them to
     * OnGetPurchases, on success and on error alike.
     */
    public void queryAllPurchases(String produceType) {
        mGoogleBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(produceType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        int status = billingResult.getResponseCode();
                        String message = billingResult.getDebugMessage();
                        if (status == BillingClient.BillingResponseCode.OK) {
                            showPayLog(String.format("queryPurchasesAsync succeed! ProduceType:%s, SumCnt: %d", produceType, purchases.size()));
                        } else {
                            showPayWarning(String.format("queryPurchasesAsync error: [%d] %s", status, message));
                        }
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.OnGetPurchases(status, message, purchases);
                        }
                    }
                }
        );
    }

    /**
     * Asynchronously fetches purchase history for the type and hands it to OnGetHistories, on
     * success and on error alike.
     */
    public void queryAllHistories(String produceType) {
        mGoogleBillingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(produceType).build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        int status = billingResult.getResponseCode();
                        String message = billingResult.getDebugMessage();
                        if (status == BillingClient.BillingResponseCode.OK) {
                            showPayLog(String.format("queryAllHistory succeed! ProduceType:%s, SumCnt: %d", produceType, purchaseHistoryRecordList.size()));
                        } else {
                            showPayWarning(String.format("queryAllHistory error: [%d] %s", status, message));
                        }
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.OnGetHistories(status, message, purchaseHistoryRecordList);
                        }
                    }
                }
        );
    }

    /**
     * Logs at debug level without a toast.
     */
    private void showPayLog(String message) {
        showPayLog(message, false, false);
    }

    /**
     * Logs at warning level without a toast.
     */
    public void showPayWarning(String message) {
        showPayLog(message, true, false);
    }

    /**
     * Every message gets the "[Android GooglePay]" prefix. A requested toast is posted through
     * runOnUiThread, because billing callbacks may run off the UI thread.
     */
    private void showPayLog(String message, boolean isError, boolean isShowDefaultToast) {
        String logMessage = String.format("[Android GooglePay] %s", message);
        if (isError) {
            Log.w(TAG, logMessage);
        } else {
            Log.d(TAG, logMessage);
        }
        if (isShowDefaultToast) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Returns a fixed value, whatever the activity's state.
     */
    public int GetChannelId() {
        return 1000;
    }
}
