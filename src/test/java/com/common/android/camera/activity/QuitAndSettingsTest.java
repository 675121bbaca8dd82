/*
 * Drives the camera's quit prompt and its settings screen under Robolectric, checking for each
 * control what activity it starts, whether the screen finishes, and what it posts on the default
 * EventBus. The class subscribes itself to the bus only in the tests that count posts, collecting
 * each delivered Event into a list. The settings test writes through the switches and the seek
 * bar, reads the values back from AppSettings, and then builds a second screen to prove it
 * restores what was stored. setUp clears the AppSettings singleton field so each test starts
 * without an instance cached by an earlier one.
 */
package com.common.android.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.common.android.event.Event;
import com.common.android.event.FlagEvent;
import com.common.android.f.AppSettings;
import com.ralromex.selfie.beautycamera.AlbumActivity;
import com.ralromex.selfie.beautycamera.LockActivity;
import com.ralromex.selfie.beautycamera.PhotoSelectActivity;
import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The quit prompt and the settings screen that the camera screen opens. */
@RunWith(RobolectricTestRunner.class)
public class QuitAndSettingsTest {
    /**
     * Filled only while the test object is registered on the bus, so its size is the number of
     * posts a click made.
     */
    private final List<Event> events = new ArrayList<>();

    /**
     * EventBus delivers to this method any posted Event, including subclasses such as EmptyEvent
     * and FlagEvent.
     */
    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Drops any AppSettings instance an earlier test left in its static field, so getInstance
        // below builds one for this test's context.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /**
     * Each call builds a fresh prompt through the full lifecycle and clicks one control. It then
     * idles the main looper so work the click posted there has run before the caller asserts.
     */
    private QuitActivity quit(int id) {
        QuitActivity prompt = Robolectric.buildActivity(QuitActivity.class).setup().get();
        prompt.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return prompt;
    }

    private static String started(Activity activity) {
        // Takes the next started intent off the shadow's queue, so a second call sees the
        // following one; an implicit intent or no start at all makes this throw.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void quitClosesTheCameraAndStayOnlyThePrompt() {
        // Registered before the click so the quit post is caught.
        EventBus.getDefault().register(this);
        QuitActivity prompt = quit(R.id.quit);
        assertTrue(prompt.isFinishing());
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof com.common.android.event.EmptyEvent);
        // Dismissing also finishes the prompt but posts nothing, so the count stays at the one
        // event from quitting.
        prompt = quit(R.id.no_quit);
        assertTrue(prompt.isFinishing());
        assertEquals(1, events.size());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void thePromptOpensTheAlbumTheCollageAndSharesTheApp() {
        QuitActivity prompt = quit(R.id.layout_gallery);
        assertEquals(AlbumActivity.class.getName(), started(prompt));
        assertTrue(prompt.isFinishing());

        prompt = quit(R.id.layout_pintu);
        assertEquals(PhotoSelectActivity.class.getName(), started(prompt));
        assertTrue(PhotoSelectionHolder.isSelectionMode());

        prompt = quit(R.id.layout_share);
        Intent share = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's own package id and carries an https link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + prompt.getPackageName()));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(": https://"));
        // Unlike the album button, sharing leaves the prompt open behind the chooser.
        assertFalse(prompt.isFinishing());
    }

    @Test
    public void settingsSwitchesAreStoredAndTheGridIsTold() {
        EventBus.getDefault().register(this);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.setting_grid)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.setting_location)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.setting_audio)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.setting_security)).setChecked(true);
        ((SeekBar) settings.findViewById(R.id.setting_quality)).setProgress(79);
        AppSettings prefs = AppSettings.getInstance(settings);
        assertTrue(prefs.getBoolean("open_grid", false));
        assertTrue(prefs.getBoolean("location", false));
        assertTrue(prefs.getBoolean("camera_audio", false));
        assertTrue(prefs.getBoolean("auto_security", false));
        assertEquals(80, prefs.getInt("photo_quality", 100));
        // Of the four switches and the seek bar, exactly one post arrives, a FlagEvent carrying
        // true for the grid.
        assertEquals(1, events.size());
        assertTrue(((FlagEvent) events.get(0)).flag);
        EventBus.getDefault().unregister(this);

        settings.findViewById(R.id.setting_password).performClick();
        Intent lock = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen is told it was opened from settings through the "from" extra.
        assertEquals("setting", lock.getStringExtra("from"));

        // a new screen shows what is stored
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.setting_grid)).isChecked());
        assertEquals(79, ((SeekBar) settings.findViewById(R.id.setting_quality)).getProgress());
    }

    @Test
    public void theAlbumsSettingsActionOpensTheSettings() {
        Intent action = new Intent("com.ralromex.selfie.beautycamera");
        // Resolving a bare action string goes through the manifest's intent filters; this proves
        // the album's action lands on SettingActivity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(action, 0);
        assertEquals(SettingActivity.class.getName(), info.activityInfo.name);
    }
}
