/*
 * Shows the launch layout, initializes the login singleton in initData, and in initViews posts a
 * Runnable to a Handler that opens MainActivity2 after one second. That Runnable then finishes
 * this screen, and onDestroy drops anything still queued on the Handler.
 */
package com.melsanor.tao.activitys;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.melsanor.tao.R;

public class LaunchActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    protected void initViews() {
        // The 1000 ms delay is the time the launch layout stays on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(LaunchActivity.this,MainActivity2.class);
                startActivity(i);
                // Finishing right after starting the main screen keeps back navigation from
                // returning here.
                finish();
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay has run cancels the start of the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initData() {
        AlibcLogin.getInstance().init();
    }

    @Override
    public void onClick(View v) {

    }
}
