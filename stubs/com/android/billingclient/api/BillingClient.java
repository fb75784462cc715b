// Stand-in for Google Play Billing (not served here). It always answers unpaid: the connection
// succeeds, product details come from a small local catalog, every purchase flow ends with
// USER_CANCELED and no purchase, and consuming a given token succeeds. Answers reach the
// listeners on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    // The local catalog: product id and price in micros, all in CATALOG_CURRENCY.
    static final String CATALOG_CURRENCY = "USD";
    private static final Object[][] CATALOG = {
            {"appblock_1", 990_000L}, {"appblock_2", 1_990_000L}, {"appblock_3", 2_990_000L},
            {"appblock_4", 4_990_000L}, {"appblock_5", 9_990_000L}, {"appblock_6", 19_990_000L},
            {"android.test.purchased", 990_000L}, {"lantalor2kcoinspack", 1_990_000L},
            {"lantalor6kcoinspack", 5_990_000L}};

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (Object[] item : CATALOG) {
                if (item[0].equals(product.productId) && ProductType.INAPP.equals(product.productType)) {
                    found.add(new ProductDetails((String) item[0], (Long) item[1], CATALOG_CURRENCY));
                }
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** No payment can be made here: the flow "opens" and the user is reported to have cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final int code = TextUtils.isEmpty(token) ? BillingResponseCode.DEVELOPER_ERROR : BillingResponseCode.OK;
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), token));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
