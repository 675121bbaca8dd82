/*
 * Stand-in for an ad network behind the SDK's units (no ad network is rebuilt here): platform
 * "placeholder" in the config. A unit loads a plain placeholder on the main thread and shows it;
 * a unit without an id fails to load.
 */
package com.support.placeholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.support.google.SdkConfig;
import com.support.google.ads.AdUnit;

abstract class PlaceholderUnit extends AdUnit {
    private boolean ready;

    PlaceholderUnit(Context context, SdkConfig.AdConfig.AdIdConfig config) {
        super(context, config);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void load(final AdLoadListener listener, boolean parallel) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                ready = config.id != null && !config.id.isEmpty();
                if (ready) {
                    listener.onAdLoadSuccess(PlaceholderUnit.this);
                } else {
                    listener.onAdLoadFails(PlaceholderUnit.this);
                }
            }
        });
    }

    static TextView placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4f));
        return view;
    }

    /**
     * Shows the placeholder over the whole screen; closing it (back, or a tap) ends the ad, and
     * the unit must load again.
     */
    void showFullScreen(final AdShowListener listener, final boolean reward) {
        Activity activity = SdkEnv.getActivity();
        if (!ready || activity == null) {
            listener.onAdShowFails();
            return;
        }
        ready = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = placeholder(activity, "Ad " + config.id + "\n(tap to close)");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (reward) {
                    listener.onAdReward(true);
                }
                listener.onAdClosed();
            }
        });
        dialog.show();
        listener.onAdShow();
    }
}
