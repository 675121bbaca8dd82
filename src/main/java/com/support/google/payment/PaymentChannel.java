/*
 * Contract for a payment provider that PaymentManager builds by reflection: it is initialised with
 * the activity, config and listener, then asked to pay or query by integer id, fed activity
 * results and resumes, and finally released.
 */
package com.support.google.payment;

import android.app.Activity;
import android.content.Intent;

import com.support.google.SdkConfig;

public interface PaymentChannel {

    void init(Activity activity, SdkConfig.PaymentConfig config, PaymentListener listener);

    void queryPayment(int orderId, PaymentListener listener);

    void pay(int orderId, PaymentListener listener);

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getPaymentInfo();

    void onResume(Activity activity);

    OrderInfo getProductInfo(int orderId);

    boolean isAvailable();

    /**
     * Product or order details returned by getProductInfo for one id.
     */
    interface OrderInfo {
        String getProductId();

        String getTitle();

        String getDescription();

        long getPrice();

        String getCurrency();

        String getOrderId();

        String getPayload();

        String getIcon();
    }
}
