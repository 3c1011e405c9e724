/*
 * Lets the signed-in user set a payment password after confirming a verification code sent to
 * their stored phone number. The phone field is filled from the application's user info and
 * locked, so GetCode always asks for a code for that number. A successful request starts a MyTask
 * on a Timer. The task lowers the shared time counter once a second and posts to handler, which
 * rewrites the getcode button on the main thread. Submitting checks the fields in order and sends
 * the code and both password entries through NetworkController, closing the screen once the server
 * reports success.
 */
package com.velvinex.hrtdoctor;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class PaypasswordActivity extends BaseNewActivity {
    private Timer timer;
    private MyTask timerTask;
    /**
     * Message code posted by MyTask; handleMessage never reads msg.what, so the value only labels
     * the message.
     */
    private final static int HANDLER_TIMER = 100;
    /**
     * Seconds of lockout after a code is sent; loaded into time on each successful request.
     */
    private final static int MAX_RESEND_TIME = 60;
    /**
     * Remaining seconds: set on the main thread in GetCode's callback and lowered on the timer
     * thread, so it is volatile to let each thread see the other's latest write.
     */
    private volatile int time;
    /**
     * Built with the activity on the main thread, so handleMessage runs there and may touch
     * getcode. Any time below 1 restores the enabled button; otherwise it shows the seconds left
     * and keeps it disabled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (time < 1) {
                getcode.setEnabled(true);
                getcode.setText("获取验证码");
                getcode.setTextColor(Color.parseColor("#333333"));

            } else {
                getcode.setText(String.format("%d秒", time));
                getcode.setEnabled(false);
                getcode.setTextColor(Color.parseColor("#999999"));
            }
            return true;
        }

    });
    /**
     * Runs once a second. Starting from 60, the first run makes 59, so the button counts 59 down
     * to 1. The run that reaches 0 still posts, letting handler re-enable the button, and the next
     * run reaches -1 and cancels the task.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            time--;
            if (time < 0) {
                cancel();
            }else{
                handler.sendEmptyMessage(HANDLER_TIMER);// 每隔一段时间向handler发一个empty消息
            }

        }

    }
    private TextView getcode;
    private EditText mobile;
    private EditText code;
    private EditText user_pass;
    private EditText confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("支付密码");
        setContentView(R.layout.activity_paypassword);
        getcode = findViewById(R.id.getcode);
        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        user_pass = findViewById(R.id.user_pass);
        confirm_password = findViewById(R.id.confirm_password);
        Button submit = findViewById(R.id.submit);
        // These three calls make the phone field read-only, so the number always comes from the
        // stored user info.
        mobile.setFocusable(false);
        mobile.setClickable(false);
        mobile.setFocusableInTouchMode(false);
        mobile.setText(HrtApplication.getUserinfo().getMobile());
        getcode.setOnClickListener(v -> {
            GetCode();
        });

        submit.setOnClickListener(v -> {
            HideKeyboard(mobile);
            HideKeyboard(code);
            HideKeyboard(user_pass);
            HideKeyboard(confirm_password);

            // Checks stop at the first failure with one toast. Because the password must be
            // nonempty, the equality check also rules out an empty confirmation.
            if (TextUtils.isEmpty(mobile.getText())) {
                showToast("请填写手机号码");
                return;
            }
            if (TextUtils.isEmpty(code.getText())) {
                showToast("请填写验证码");
                return;
            }
            if (TextUtils.isEmpty(user_pass.getText())) {
                showToast("请填写密码");
                return;
            }
            if (!TextUtils.equals(user_pass.getText(), confirm_password.getText())) {
                showToast("两次密码不一致");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            // Only the code and both password entries are sent. Each callback dismisses the
            // progress dialog before showing anything.
            NetworkController.EditPaypasword(code.getText().toString(), user_pass.getText().toString(), confirm_password.getText().toString(),
                    new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            showToast(getString(R.string.networkerror));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressDialog();
                            BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                            }.getType());
                            // Success shows the server's message and closes the screen; failure
                            // shows the message and keeps the entries for another try.
                            if (result.isResult()) {
                                showToast(result.getMessage());
                                finish();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });

        });
    }

    /**
     * Asks for a code for the locked phone number. Only a successful response starts the
     * countdown, so a failed request leaves the button usable.
     */
    private void GetCode() {
        HideKeyboard(mobile);
        HideKeyboard(code);
        HideKeyboard(user_pass);
        HideKeyboard(confirm_password);
        String mphone = mobile.getText().toString();
        if (mphone.length() == 0) {
            showToast("请填写手机号码");
            return;
        }
        showProgressDialog(getString(R.string.getcoding));
        NetworkController.getCode(mphone, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                }.getType());
                if (result.isResult()) {
                    showToast(result.getMessage());
                    time = MAX_RESEND_TIME;
                    timerTask = new MyTask();
                    // Cancelling any earlier timer keeps a single countdown running when codes are
                    // requested again. A cancelled Timer can't be rescheduled, so a new daemon
                    // Timer is made each time.
                    if (timer != null) timer.cancel();
                    timer = new Timer(true);
                    timer.schedule(timerTask, 0, 1000);// 每隔一段时间执行TimerTask对象内的代码
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (timer != null) timer.cancel();
    }
}
