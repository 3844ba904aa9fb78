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

    public void OnError(Exception e) {
        out.accept("OnError " + e);
    }

    public void OnConnectCallback(int integerStatus, String status) {
        out.accept("OnConnectCallback " + integerStatus + " " + status);
    }

    public void OnGetProduces(int integerStatus, String status, List<ProductDetails> list) {
        out.accept("OnGetProduces " + integerStatus + " " + status + " " + list);
    }

    public void OnPurchaseCallback(int integerStatus, String status, Purchase purchase) {
        out.accept("OnPurchaseCallback " + integerStatus + " " + status + " " + purchase);
    }

    public void OnError(int integerStatus, String status) {
        out.accept("OnError " + integerStatus + " " + status);
    }

    public void OnGetPurchases(int integerStatus, String status, List<Purchase> list) {
        out.accept("OnGetPurchases " + integerStatus + " " + status + " " + list);
    }

    public void OnGetHistories(int integerStatus, String status, List<PurchaseHistoryRecord> list) {
        out.accept("OnGetHistories " + integerStatus + " " + status + " " + list);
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
