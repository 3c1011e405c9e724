/*
 * Shows a splash layout full screen, then after a short countdown opens either the login screen or
 * the main screen and closes itself. A background timer only decrements the shared countdown and
 * posts to a main-thread handler, which does the navigation once the count has dropped below 1.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.velvinex.hrtdoctor.utils.StatusBarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    private static final int HANDLER_TIMER = 100;

    // 最大倒计时，秒
    private static final int COUNTDOWN_SECONDS = 3;
    private final Handler handler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // With a countdown of 3, the first tick runs at once and sets time to 2, then
                    // 1. About two seconds in it reaches 0, which triggers the jump; a tick at -1
                    // would cancel the task.
                    if (time < 1) {
                        jumpToMain();
                    }
                    return true;
                }
            }
    );
    private volatile int time;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏顶部条
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        super.onCreate(savedInstanceState);

        StatusBarUtils.color(this, R.color.white);

        setContentView(R.layout.activity_splash);

        time = COUNTDOWN_SECONDS;
        MyTask task = new MyTask();
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
    }

    private void jumpToMain() {
        Intent intent;
        // A user id of zero or less counts as not logged in.
        if (HrtApplication.getInstance().getUserid() <= 0) {  // 没有登录就去登录
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    class MyTask extends TimerTask {
        @Override
        public void run() {
            time--;
            if (time < 0) {
                cancel();
            } else {
                handler.sendEmptyMessage(HANDLER_TIMER);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash with back ends the countdown, so no screen follows.
        timer.cancel();
    }
}
