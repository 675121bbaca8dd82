/*
 * Stand-in for the billing channel (no billing service is rebuilt here): channel "billing" in
 * the config, loaded by PaymentManager as com.support.billing.Payment. It answers unpaid: every
 * purchase fails and no query reports a purchase.
 */
package com.support.billing;

import android.app.Activity;
import android.content.Intent;

import com.support.google.SdkConfig;
import com.support.google.payment.PaymentChannel;
import com.support.google.payment.PaymentListener;

public class Payment implements PaymentChannel {

    @Override
    public void init(Activity activity, SdkConfig.PaymentConfig config, PaymentListener listener) {
    }

    @Override
    public void queryPayment(int orderId, PaymentListener listener) {
        listener.onPaymentFail(orderId);
    }

    @Override
    public void pay(int orderId, PaymentListener listener) {
        listener.onPaymentFail(orderId);
    }

    @Override
    public void release() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    /**
     * No purchase is known.
     */
    @Override
    public String getPaymentInfo() {
        return "{}";
    }

    /**
     * No product is sold.
     */
    @Override
    public OrderInfo getProductInfo(int orderId) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
