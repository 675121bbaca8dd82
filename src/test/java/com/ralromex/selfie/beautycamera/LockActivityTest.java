/*
 * Checks the PIN screen through its digit buttons, reading the stored PIN from LockUtil's
 * "password" preference. Without an extra, a first visit takes the PIN twice and stores it, and
 * later visits check it; "from"="setting" checks the old PIN and then takes a new one twice.
 * Toasts, the tip text, the vibrator and the finish result show each outcome.
 */
package com.ralromex.selfie.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.common.android.Host;
import com.ralromex.selfie.beautycamera.view.lock.LockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The PIN screen as the private album (no extra) and the settings screen ("from"="setting") start it. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    /**
     * Ordered by digit, so type can map '0'..'9' straight to their buttons.
     */
    private static final int[] KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    static LockActivity open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class);
        // A null from starts the screen with no extra, as the private album does.
        if (from != null) {
            intent.putExtra("from", from);
        }
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    static void type(Activity lock, String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' turns each character into its digit's index; a non-digit would fall outside
            // KEYS. The screen responds after four digits with no confirm key.
            lock.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String stored() {
        // The null default lets assertNull show that no PIN was stored.
        return LockUtil.getPreference(RuntimeEnvironment.getApplication(), "password", null);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void pinIsSetOnFirstVisitCheckedLaterAndChangedFromSettings() {
        LockActivity lock = open(null);
        Host.assertWorded(lock.findViewById(R.id.back), lock.findViewById(R.id.delete));
        type(lock, "1234");
        assertEquals(text(R.string.reput_pwd), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.album_lock_tip_again), ((TextView) lock.findViewById(R.id.album_lock_tip)).getText().toString());
        // The first entry is only held; nothing is stored until the second matches.
        assertNull(stored());
        type(lock, "1234");
        assertEquals("1234", stored());
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        lock = open(null);
        type(lock, "9999");
        assertEquals(text(R.string.pwd_error_reput), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertFalse(lock.isFinishing());
        // Typing the right PIN straight after shows the wrong four digits were cleared rather than
        // kept as a prefix.
        type(lock, "1234"); // the wrong entry was cleared
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        lock = open("setting");
        type(lock, "1234");
        // The old PIN is checked first; only then are two matching entries of the new one stored.
        assertEquals(text(R.string.pwd_right_reset), ShadowToast.getTextOfLatestToast());
        type(lock, "5678");
        type(lock, "5678");
        assertEquals(text(R.string.password_right), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", stored());
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void aMismatchedSecondEntryStoresNothingAndKeepsTheFirst() {
        LockActivity lock = open(null);
        type(lock, "1234");
        type(lock, "4321");
        assertEquals(text(R.string.pwd_error_reput), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertNull(stored());
        assertFalse(lock.isFinishing());
        // A third entry matching the first completes the pair, so the mismatch kept the first
        // entry.
        type(lock, "1234");
        assertEquals("1234", stored());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aWrongOldPinChangesNothing() {
        LockUtil.putPreference(RuntimeEnvironment.getApplication(), "password", "1234");
        LockActivity lock = open("setting");
        type(lock, "0000");
        assertEquals(text(R.string.pwd_error_reput), ShadowToast.getTextOfLatestToast());
        // After a wrong old PIN the screen still waits for the old one, so these entries store
        // nothing.
        type(lock, "5678");
        type(lock, "5678");
        assertEquals("1234", stored());
        assertFalse(lock.isFinishing());
    }
}
