/*
 * A four-digit keypad. Each digit button appends to an input string and makes one more of four dot
 * images visible. The delete button removes the last digit and hides the dots past the new length.
 * The listener gets the input once its length reaches passwordLength, and further digits are
 * ignored until deleteLastDigit or clearInput shortens it. Views are bound in onFinishInflate, so
 * the inflated layout must hold the dot, digit and delete ids. The delete button fades in on the
 * first digit and fades out when the input empties.
 */
package com.ralromex.selfie.beautycamera.view.lock.number;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralromex.selfie.beautycamera.R;
import com.common.android.f.Logger;

import java.util.ArrayList;

/**
 * 数字键盘
 */
public class NumberLockView extends LinearLayout implements View.OnClickListener {
    private ImageView dotOne;
    private ImageView dotTwo;
    private ImageView dotThree;
    private ImageView dotFour;
    private ImageView deleteButton;
    /**
     * Dots in display order, where index i lights once digit i+1 is entered; it must hold at least
     * passwordLength views, since appendDigit indexes up to input.length() - 1.
     */
    private ArrayList<ImageView> dots = new ArrayList<>();
    private String input = "";
    /**
     * Digit count that completes entry; with four dots bound it must stay at four or below.
     */
    private int passwordLength = 4;
    private String password = null;

    public NumberLockView(Context context) {
        super(context);
    }

    public NumberLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberLockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done here because child views exist only after inflation finishes; findViewById earlier
        // would return null.
        bindDots();
        bindButtons();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private OnCompleteListener callback = null;

    public void setCallBack(OnCompleteListener callBack) {
        this.callback = callBack;
    }

    private void bindDots() {
        dotOne = (ImageView) findViewById(R.id.dot_one);
        dotTwo = (ImageView) findViewById(R.id.dot_two);
        dotThree = (ImageView) findViewById(R.id.dot_three);
        dotFour = (ImageView) findViewById(R.id.dot_four);
        // Adding order decides which dot lights for which digit position.
        dots.add(dotOne);
        dots.add(dotTwo);
        dots.add(dotThree);
        dots.add(dotFour);
    }

    private void bindButtons() {
        findViewById(R.id.num_1).setOnClickListener(this);
        findViewById(R.id.num_2).setOnClickListener(this);
        findViewById(R.id.num_3).setOnClickListener(this);
        findViewById(R.id.num_4).setOnClickListener(this);
        findViewById(R.id.num_5).setOnClickListener(this);
        findViewById(R.id.num_6).setOnClickListener(this);
        findViewById(R.id.num_7).setOnClickListener(this);
        findViewById(R.id.num_8).setOnClickListener(this);
        findViewById(R.id.num_9).setOnClickListener(this);
        findViewById(R.id.num_0).setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the ten digits and delete fall through and are ignored.
        int id = v.getId();
        if (id == R.id.num_0) {
            appendDigit("0");
        } else if (id == R.id.num_1) {
            appendDigit("1");
        } else if (id == R.id.num_2) {
            appendDigit("2");
        } else if (id == R.id.num_3) {
            appendDigit("3");
        } else if (id == R.id.num_4) {
            appendDigit("4");
        } else if (id == R.id.num_5) {
            appendDigit("5");
        } else if (id == R.id.num_6) {
            appendDigit("6");
        } else if (id == R.id.num_7) {
            appendDigit("7");
        } else if (id == R.id.num_8) {
            appendDigit("8");
        } else if (id == R.id.num_9) {
            appendDigit("9");
        } else if (id == R.id.delete) {
            deleteLastDigit();
        }
    }

    private void appendDigit(String digit) {
        final int length = input.length();
        Logger.log("==========", "updateCurrentEnter length=" + length);
        // A full input drops further digits; for example, a fifth press at length 4 does nothing,
        // so the callback fires once per fill.
        if (length < passwordLength) {
            input += digit;
            for (int i = 0; i < input.length(); i++) {
                dots.get(i).setVisibility(View.VISIBLE);
            }
            // Fading in only on the move from empty to one digit avoids restarting the animation
            // on every press.
            if (input.length() == 1) {
                setDeleteVisibilityWithAnimation(true);
            }
            // The input is passed on but kept; the caller must clear or delete digits before a new
            // entry can be typed.
            if (input.length() == passwordLength) {
                if (callback != null) {
                    callback.onComplete(input);
                }
            }
        }
    }

    /**
     * For example, "123" becomes "12": all dots are hidden, then the first two are shown again. An
     * empty input leaves everything unchanged.
     */
    public void deleteLastDigit() {
        int length = input.length();
        Logger.log("==========", "deleteCurrentEnterItem length=" + length);
        if (length > 0) {
            input = input.substring(0, length - 1);
            for (ImageView dot : dots) {
                dot.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < input.length(); i++) {
                dots.get(i).setVisibility(View.VISIBLE);
            }
            // Fades out only when the last digit is removed, matching the fade-in on the first.
            if (input.length() <= 0) {
                setDeleteVisibilityWithAnimation(false);
            }
        }
    }

    /**
     * Empties the input and hides every dot without notifying the listener.
     */
    public void clearInput() {
        for (ImageView dot : dots) {
            dot.setVisibility(View.INVISIBLE);
            setDeleteVisibilityWithAnimation(false);
        }
        input = "";
    }

    /**
     * Both fades take 300 ms. When hiding, the button is set invisible only when the fade ends, so
     * it stays visible while fading.
     */
    private void setDeleteVisibilityWithAnimation(boolean visible) {
        if (visible) {
            deleteButton.setVisibility(VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setDuration(300);
            deleteButton.startAnimation(alpha);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
            alpha.setDuration(300);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE keeps the button's layout space, so the keypad does not shift when
                    // it hides.
                    deleteButton.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            deleteButton.startAnimation(alpha);
        }
    }

    public interface OnCompleteListener {
        void onComplete(String password);
    }
}
