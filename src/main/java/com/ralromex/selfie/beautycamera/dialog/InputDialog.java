/*
 * Shows a dialog with no title and one text field, and passes the typed text to an OnInputListener
 * when OK is tapped; Cancel only closes it. The field and buttons are found in setContentView,
 * which must get a layout holding editText, cancel and ok.
 */
package com.ralromex.selfie.beautycamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.tool.ScreenUtils;

public class InputDialog extends Dialog {

    private EditText input;
    private TextView cancelButton;
    private TextView okButton;

    private OnInputListener listener = null;

    public InputDialog(Context context, OnInputListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing this flag and asking for an always-visible soft input state lets the keyboard
        // open with the dialog, ready for typing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.listener = listener;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The width is the screen width less 48 dp: on a 1080-pixel screen at density 3 that is
        // 1080 - 144 = 936 pixels. The height wraps the content.
        getWindow().setLayout(ScreenUtils.getScreenWidth(getContext()) - com.hisham.jazzyviewpagerlib.Util.dpToPx(getContext().getResources(), 48), ViewGroup.LayoutParams.WRAP_CONTENT);
        input = (EditText) findViewById(R.id.editText);
        cancelButton = (TextView) findViewById(R.id.cancel);
        okButton = (TextView) findViewById(R.id.ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the dialog closes before the listener gets the text, which may be empty.
                dismiss();
                if (listener != null) {
                    listener.onInput(input.getText().toString());
                }
            }
        });
    }

    public interface OnInputListener {
        void onInput(String inputText);
    }
}
