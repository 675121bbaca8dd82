package com.support.broken;

import android.app.Activity;

import com.support.google.SdkConfig;
import com.support.google.payment.PaymentListener;

/**
 * A billing channel (channel "broken") whose service cannot be set up: init throws and, once
 * half set up, it answers no call.
 */
public class Payment extends com.support.billing.Payment {

    @Override
    public void init(Activity activity, SdkConfig.PaymentConfig config, PaymentListener listener) {
        throw new IllegalStateException("billing service unavailable");
    }

    @Override
    public void pay(int orderId, PaymentListener listener) {
    }

    @Override
    public void queryPayment(int orderId, PaymentListener listener) {
    }
}
