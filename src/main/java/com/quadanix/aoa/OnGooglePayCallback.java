package com.quadanix.aoa;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface OnGooglePayCallback {
    /**
     * connect back
     * @param status in {@link com.android.billingclient.api.BillingClient.BillingResponseCode}
     * @param message status message
     */
    void OnConnectCallback(int status, String message);

    /**
     * query product callback
     * @param status in {@link com.android.billingclient.api.BillingClient.BillingResponseCode}
     * @param message status message
     * @param list   update product data list
     */
    void OnGetProduces(int status, String message, List<ProductDetails> list);

    /**
     * buy product callback
     * @param status in {@link com.android.billingclient.api.BillingClient.BillingResponseCode}
     * @param message status message
     * @param purchase   update product data
     */
    void OnPurchaseCallback(int status, String message, Purchase purchase);

    /**
     * Called only when a billing flow fails to launch. Purchase results come through
     * OnPurchaseCallback.
     */
    void OnError(int status, String message);

    /**
     * Receives owned purchases of the queried type, on success or on failure.
     */
    void OnGetPurchases(int status, String message, List<Purchase> list);

    /**
     * The list comes straight from the billing library and may be null.
     */
    void OnGetHistories(int status, String message, List<PurchaseHistoryRecord> list);
}
