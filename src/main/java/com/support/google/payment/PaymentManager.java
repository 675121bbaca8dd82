/*
 * Wraps at most one PaymentChannel chosen by the payment config and forwards calls to it. Without
 * a channel, each method falls back: pay and queryPayment report failure at once, getPaymentInfo
 * returns "{}", getProductInfo null and isAvailable false.
 */
package com.support.google.payment;

import android.app.Activity;
import android.content.Intent;

import com.android.common.SdkLog;
import com.support.google.SdkConfig;

public class PaymentManager {

    private PaymentChannel channel;

    public void create(Activity activity, PaymentListener listener) {
        try {
            // With no channel configured nothing is created and the field keeps whatever it held
            // before.
            if (SdkConfig.getInstance().payment.channel != null) {
                // The channel name fills the package segment, so a channel "xyz" loads
                // com.support.xyz.Payment, which must implement PaymentChannel and have an
                // accessible no-argument constructor.
                String channelClassName = String.format("com.support.%s.Payment", SdkConfig.getInstance().payment.channel);
                SdkLog.log("Payment#create " + channelClassName);
                channel = Class.forName(channelClassName).<PaymentChannel>asSubclass(PaymentChannel.class).newInstance();
                channel.init(activity, SdkConfig.getInstance().payment, listener);
            }
        } catch (Exception e) {
            // Any failure, including one thrown by init after the instance was built, leaves no
            // channel, so later calls take the fallback paths.
            channel = null;
            e.printStackTrace();
            SdkLog.log("Payment#fails " + e.getMessage());
        }
    }

    public void release() {
        if (channel != null) {
            channel.release();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (channel != null) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pay(int productId, PaymentListener listener) {
        if (channel != null) {
            channel.pay(productId, listener);
        } else {
            // listener must be non-null here; the product id is reported back as the failed id.
            listener.onPaymentFail(productId);
        }
    }

    public void queryPayment(int orderId, PaymentListener listener) {
        if (channel != null) {
            channel.queryPayment(orderId, listener);
        } else {
            listener.onPaymentFail(orderId);
        }
    }

    public void onResume(Activity activity) {
        if (channel != null) {
            channel.onResume(activity);
        }
    }

    public String getPaymentInfo() {
        if (channel != null) {
            return channel.getPaymentInfo();
        }
        return "{}";
    }

    public PaymentChannel.OrderInfo getProductInfo(int orderId) {
        if (channel != null) {
            return channel.getProductInfo(orderId);
        }
        return null;
    }

    public boolean isAvailable() {
        return channel != null && channel.isAvailable();
    }
}
