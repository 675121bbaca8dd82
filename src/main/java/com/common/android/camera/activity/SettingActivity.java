/*
 * Each switch and the quality bar take their starting state from AppSettings in initViews and
 * write back on every change, so there is no separate save step. The bar's progress is zero-based
 * and the stored quality is one higher. Besides being stored, the grid switch posts a FlagEvent on
 * the EventBus. The password row opens LockActivity with a "from" extra set to "setting".
 */
package com.common.android.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.android.activity.BaseActivity;
import com.common.android.event.FlagEvent;
import com.common.android.f.AppSettings;
import com.ralromex.selfie.beautycamera.LockActivity;
import com.ralromex.selfie.beautycamera.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Camera settings: the switches that the camera and the album read (grid, location, shutter
 * sound, saving to the private album), the photo quality (1..100) and the private album's
 * change-password flow. The grid switch tells the open camera screen at once.
 */
public class SettingActivity extends BaseActivity {
    private TextView qualityText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in initViews come from this layout.
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        bindSwitch(R.id.setting_grid, "open_grid");
        bindSwitch(R.id.setting_location, "location");
        bindSwitch(R.id.setting_audio, "camera_audio");
        bindSwitch(R.id.setting_security, "auto_security");

        qualityText = findView(R.id.setting_quality_text);
        SeekBar quality = findView(R.id.setting_quality);
        // An unset quality counts as 100, the top of the range.
        int value = AppSettings.getInstance(this).getInt("photo_quality", 100);
        // Progress sits one below the stored quality, so quality 100 shows as progress 99 and
        // quality 1 as progress 0.
        quality.setProgress(value - 1);
        qualityText.setText(getString(R.string.setting_quality_value, value));
        // The listener is attached after setProgress, so restoring the saved position neither
        // writes back nor redraws the label.
        quality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every later move stores progress + 1; for example, progress 79 saves quality 80.
                AppSettings.getInstance(SettingActivity.this).put("photo_quality", progress + 1);
                qualityText.setText(getString(R.string.setting_quality_value, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.setting_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra lets LockActivity tell that it was opened from the settings.
                startActivity(new Intent(SettingActivity.this, LockActivity.class).putExtra("from", "setting"));
            }
        });
    }

    /**
     * Binds one switch to a boolean AppSettings key that counts as off when unset; setChecked runs
     * before the listener is attached, so restoring the state writes nothing and posts no event.
     */
    private void bindSwitch(int id, final String key) {
        CompoundButton button = findView(id);
        button.setChecked(AppSettings.getInstance(this).getBoolean(key, false));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance(SettingActivity.this).put(key, isChecked);
                // Only the grid key notifies other code: a FlagEvent with the new state goes to
                // EventBus subscribers at once, while the other keys are only stored for later
                // reads.
                if ("open_grid".equals(key)) {
                    EventBus.getDefault().post(new FlagEvent(isChecked));
                }
            }
        });
    }
}
