// Stand-in for Google Play Billing (not served here): one product of the stand-in's catalog
// with its one-time price.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Unlike Play Billing, which gets the shown price from the store, this stub formats the micros
 * itself in US style: 1990000 in USD gives "$1.99".
 */
public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, long priceMicros, String currencyCode) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(priceMicros, currencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceMicros;
        private final String currencyCode;

        OneTimePurchaseOfferDetails(long priceMicros, String currencyCode) {
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }

        /** The price as shown to a user, e.g. "$1.99". */
        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currencyCode));
            return format.format(priceMicros / 1_000_000.0);
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }
    }
}
