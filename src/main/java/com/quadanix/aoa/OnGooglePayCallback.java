package com.quadanix.aoa;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface OnGooglePayCallback {
    /**
     * connect back
     * @param integerStatus in {@link com.android.billingclient.api.BillingClient.BillingResponseCode}
     * @param status       status message
     */
    void OnConnectCallback(int integerStatus, String status);

    /**
     * query product callback
     * @param integerStatus in {@link com.android.billingclient.api.BillingClient.BillingResponseCode}
     * @param status    status message
     * @param list   update product data list
     */
    void OnGetProduces(int integerStatus, String status, List<ProductDetails> list);

    /**
     * buy product callback
     * @param integerStatus in {@link com.android.billingclient.api.BillingClient.BillingResponseCode}
     * @param status    status message
     * @param purchase   update product data
     */
    void OnPurchaseCallback(int integerStatus, String status, Purchase purchase);

    /**
     * Called only when a billing flow fails to launch. Purchase results come through
     * OnPurchaseCallback.
     */
    void OnError(int integerStatus, String status);

    /**
     * Receives owned purchases of the queried type, on success or on failure.
     */
    void OnGetPurchases(int integerStatus, String status, List<Purchase> list);

    /**
     * The list comes straight from the billing library and may be null.
     */
    void OnGetHistories(int integerStatus, String status, List<PurchaseHistoryRecord> list);
}
