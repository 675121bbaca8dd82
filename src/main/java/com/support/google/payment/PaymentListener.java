package com.support.google.payment;

/**
 * Hears the answer of a payment channel.
 */
public interface PaymentListener {
    void onPaymentFail(int productId);
}
