/*
 * Shows a centered yes/no dialog with no title and reports the choice to an OnConfirmListener
 * before closing. The buttons are looked up and wired inside setContentView, so the caller must
 * set a layout holding the no and yes ids for the buttons to work.
 */
package com.ralromex.selfie.beautycamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.tool.ScreenUtils;

public class ConfirmDialog extends Dialog {
    private TextView noButton;
    private TextView yesButton;

    private OnConfirmListener listener = null;

    public ConfirmDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context);
        // Must come before any content is set, because Android rejects window features requested
        // after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Ninety percent of the screen width in integer math: a 1080-pixel screen gives 1080 * 9 /
        // 10 = 972.
        params.width = ScreenUtils.getScreenWidth(getContext()) * 9 / 10;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        noButton = (TextView) findViewById(R.id.no);
        yesButton = (TextView) findViewById(R.id.yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs first and then the dialog closes, whether or not a
                    // listener was given.
                    listener.onNo();
                }
                dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYes();
                }
                dismiss();
            }
        });
    }

    public interface OnConfirmListener {
        void onYes();
        void onNo();
    }
}
