/*
 * Implements the login, Google Pay and permission callback interfaces. Each call becomes one line,
 * the method name and then its arguments joined by spaces, which goes to a single Consumer. Tests
 * compare these exact strings, so changing the format changes their expected values. Objects and
 * lists print through toString, and a null argument prints as "null".
 */
package com.quadanix.aoa;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;
import java.util.function.Consumer;

/** The game's callbacks: each call is told to the consumer as one line. */
public class Callbacks implements OnLogInCallback, OnGooglePayCallback, OnPermissionCallback {
    private final Consumer<String> out;

    public Callbacks(Consumer<String> out) {
        this.out = out;
    }

    public void OnSuccess(LogInUser user) {
        out.accept("OnSuccess " + user.getProviderId() + " " + user.getUserId() + " " + user.getToken());
    }

    public void OnCancel() {
        out.accept("OnCancel");
    }

    /**
     * Overload for sign-in failures. An exception's toString starts with its class name, and the
     * Google sign-in test matches on that.
     */
    public void OnError(Exception e) {
        out.accept("OnError " + e);
    }

    public void OnConnectCallback(int status, String message) {
        out.accept("OnConnectCallback " + status + " " + message);
    }

    public void OnGetProduces(int status, String message, List<ProductDetails> list) {
        out.accept("OnGetProduces " + status + " " + message + " " + list);
    }

    public void OnPurchaseCallback(int status, String message, Purchase purchase) {
        out.accept("OnPurchaseCallback " + status + " " + message + " " + purchase);
    }

    /**
     * The status-and-message overload uses the same "OnError" prefix, so only what follows it
     * tells the two apart.
     */
    public void OnError(int status, String message) {
        out.accept("OnError " + status + " " + message);
    }

    public void OnGetPurchases(int status, String message, List<Purchase> list) {
        out.accept("OnGetPurchases " + status + " " + message + " " + list);
    }

    public void OnGetHistories(int status, String message, List<PurchaseHistoryRecord> list) {
        out.accept("OnGetHistories " + status + " " + message + " " + list);
    }

    public void onGranted() {
        out.accept("onGranted");
    }

    public void onDenied() {
        out.accept("onDenied");
    }

    public void onIgnored() {
        out.accept("onIgnored");
    }
}
