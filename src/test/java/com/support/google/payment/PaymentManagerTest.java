/*
 * Checks PaymentManager in Robolectric under three channel settings: the configured one, an
 * unknown name, and a channel whose init throws. Before each test a fresh activity is built. Each
 * test calls create, checks isAvailable and compares the order ids the listener reported as
 * failures. The last two tests first write the channel name into the shared SdkConfig instance.
 */
package com.support.google.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.android.activity.BaseActivityTest;
import com.support.google.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
    private final PaymentManager payment = new PaymentManager();
    private final List<Integer> failed = new ArrayList<>();
    /**
     * PaymentListener's one abstract method takes the order id, so each failure the manager
     * reports appends that id to failed.
     */
    private final PaymentListener listener = failed::add;
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
    }

    @Test
    public void configuredChannelAnswersUnpaid() {
        payment.create(activity, listener);
        assertTrue(payment.isAvailable());

        payment.pay(7, listener);
        payment.queryPayment(7, listener);
        // Pay and query each fail once for order 7, giving [7, 7].
        assertEquals(Arrays.asList(7, 7), failed);
    }

    @Test
    public void unknownChannelLeavesEveryCallFailing() {
        SdkConfig.getInstance().payment.channel = "missing";
        payment.create(activity, listener);
        assertFalse(payment.isAvailable());

        payment.pay(7, listener);
        assertEquals(Arrays.asList(7), failed);
        // With no channel behind it, the manager still answers the info query with an empty JSON
        // object.
        assertEquals("{}", payment.getPaymentInfo());
    }

    @Test
    public void channelWhoseInitThrowsLeavesEveryCallFailing() {
        SdkConfig.getInstance().payment.channel = "broken";
        payment.create(activity, listener);
        assertFalse(payment.isAvailable());

        payment.pay(7, listener);
        payment.queryPayment(8, listener);
        assertEquals(Arrays.asList(7, 8), failed);
    }
}
