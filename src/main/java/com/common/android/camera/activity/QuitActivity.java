/*
 * Exit prompt that handles every choice in onClick, and every choice except share ends by
 * finishing this activity. layout_gallery and layout_pintu open another screen first,
 * layout_camera and no_quit just close the prompt, and quit posts a new EmptyEvent on
 * EventBus before closing.
 */
package com.common.android.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralromex.selfie.beautycamera.AlbumActivity;
import com.ralromex.selfie.beautycamera.PhotoSelectActivity;
import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.tool.PhotoSelectionHolder;
import com.common.android.activity.BaseActivity;
import com.common.android.event.EmptyEvent;

import org.greenrobot.eventbus.EventBus;

public class QuitActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
    }

    @Override
    public void initViews() {
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.no_quit).setOnClickListener(this);
        findViewById(R.id.layout_gallery).setOnClickListener(this);
        findViewById(R.id.layout_camera).setOnClickListener(this);
        findViewById(R.id.layout_pintu).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
    }

    /**
     * Starts pClass and then closes the prompt, so Back from the new screen skips it.
     */
    public void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_gallery:
                openActivity(AlbumActivity.class);
                break;
            case R.id.layout_camera:
                finish();
                break;
            case R.id.layout_pintu:
                // Selection mode is switched on before PhotoSelectActivity starts; the
                // layout_gallery path leaves it untouched.
                PhotoSelectionHolder.setSelectionMode(true);
                Intent intent = new Intent();
                intent.setClass(QuitActivity.this, PhotoSelectActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_share:
                // Shares the share_app string followed by a store link built from this package's
                // name; unlike the other choices, the prompt stays open.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_app) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
            case R.id.quit:
                // Unlike no_quit, which only closes the prompt, quit first posts a new EmptyEvent,
                // which closes the camera screen.
                EventBus.getDefault().post(new EmptyEvent());
                finish();
                break;
            case R.id.no_quit:
                finish();
                break;
        }
    }
}
