/*
 * Numeric PIN screen that verifies, sets or changes a password stored through LockUtil under
 * "password". The flow depends on whether a stored PIN exists and on the "from" extra. Any caller
 * other than "setting" gets RESULT_OK once a matching PIN is entered. From "setting", the old PIN
 * is checked first and a new one is then entered twice. With no stored PIN, the first entry
 * becomes an in-memory candidate and a second matching entry confirms it. The completion callback
 * is installed in onResume, which rereads the stored PIN each time.
 */
package com.ralromex.selfie.beautycamera;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralromex.selfie.beautycamera.view.MyTextView;
import com.ralromex.selfie.beautycamera.view.lock.LockUtil;
import com.ralromex.selfie.beautycamera.view.lock.number.NumberLockView;

/**
 * 锁屏
 */

public class LockActivity extends AppCompatActivity {

    /**
     * The "from" intent extra. The value "setting" selects the change-PIN flow.
     */
    private String from;

    private NumberLockView numberLockView = null;
    private LinearLayout numberLockContainer;
    private MyTextView tipText;
    private ImageView backButton;

    /**
     * The stored PIN, or the first entry of a new one. isPasswordSet tells whether the next entry
     * is compared against it or becomes it.
     */
    private String password = null;
    private boolean isPasswordSet = false;

    /**
     * Starts at VERIFY. From "setting", a correct old PIN moves it to RESET, and the next entry
     * sets it to SET.
     */
    private LockUtil.LOCK_ACTION lockAction = LockUtil.LOCK_ACTION.VERIFY;

    /**
     * When true, finishWithResult closes without setting a result.
     */
    private boolean finishWithoutResult = false;

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock);
        initViews();
        // Creates numberLockView before onResume, where setupLockCallback attaches to it.
        initNumberLock();
        from = getIntent().getStringExtra("from");
        Log.e("rqy", "from=" + from);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored PIN on each resume, so isPasswordSet returns to the stored state.
        // lockAction is not reset.
        setupLockCallback();
    }

    private void initViews() {
        numberLockContainer = (LinearLayout) findViewById(R.id.layoutNumLockContainer);
        tipText = (MyTextView) findViewById(R.id.album_lock_tip);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addNumberLockView() {
        // Inflated without a parent, so the layout params are supplied when it is added.
        numberLockView = (NumberLockView) LayoutInflater.from(this).inflate(R.layout.layout_number_lock, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        numberLockContainer.addView(numberLockView, params);
    }

    private void initNumberLock() {
        addNumberLockView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupLockCallback() {
        // 数字锁
        // 密码验证
        password = LockUtil.getPreference(this, "password", null);
        isPasswordSet = !TextUtils.isEmpty(password);
        Log.e("rqy", "handleNumberLockView--isHaveSetPassword=" + isPasswordSet);

        numberLockView.setCallBack(new NumberLockView.OnCompleteListener() {
            @Override
            public void onComplete(String pwdString) {
                Log.e("rqy",
                        "onLockResult--lock_action=" + lockAction
                                + "--isHaveSetPassword=" + isPasswordSet);
                // 已经输入过一次
                if (isPasswordSet) {
                    // 判断输入的密码是否一致
                    if (TextUtils.equals(password, pwdString)) {
                        // For callers other than "setting", a match succeeds whether it verifies a
                        // stored PIN or confirms a first-time candidate. For example, with 1234
                        // stored, entering 1234 stores it again and finishes with RESULT_OK.
                        if (!TextUtils.equals("setting", from)) {// 验证
                            LockUtil.putPreference(LockActivity.this, "password", pwdString);
                            setResult(RESULT_OK, null);
                            finish();
                        } else if (lockAction == LockUtil.LOCK_ACTION.VERIFY) {
                            lockAction = LockUtil.LOCK_ACTION.RESET;
                            // 清空数据
                            numberLockView.clearInput();
                            isPasswordSet = false;
                            showToast(getString(R.string.pwd_right_reset));
                        } else if (lockAction == LockUtil.LOCK_ACTION.RESET) {
                            showToast(getString(R.string.password_right));
                            LockUtil.putPreference(LockActivity.this, "password", pwdString);
                            // 修改成功，重置状态为输入
                            lockAction = LockUtil.LOCK_ACTION.SET;
                            isPasswordSet = false;
                            numberLockView.clearInput();
                        } else {// 设置
                            showToast(getString(R.string.password_right));
                            LockUtil.putPreference(LockActivity.this, "password", pwdString);
                            finishWithResult();
                        }
                    } else {// 不一致
                        // A mismatch leaves all state as it was, so the user retries the same
                        // step.
                        vibrateOnError();
                        showToast(getString(R.string.pwd_error_reput));
                        numberLockView.clearInput();
                    }
                } else {
                    // 输入密码后
                    password = pwdString;
                    // The first entry of a new PIN is kept only in memory until it is confirmed.
                    isPasswordSet = true;
                    numberLockView.clearInput();
                    lockAction = LockUtil.LOCK_ACTION.SET;
                    showToast(getString(R.string.reput_pwd));
                    tipText.setText(R.string.album_lock_tip_again);
                }
            }
        });
    }

    private void vibrateOnError() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms, which requires the VIBRATE permission.
        vibrator.vibrate(200);
    }

    private void finishWithResult() {
        if (finishWithoutResult) {
            finish();
        } else {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED so that callers can tell it apart from a successful entry.
        setResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }
}
