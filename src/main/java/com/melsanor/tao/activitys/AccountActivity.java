/*
 * Shows who is signed in to the trade SDK: the session's nick and avatar when signed in, otherwise
 * a sign-in prompt with a placeholder head. bindListeners uses the views that initViews looked up,
 * so initViews must run first. onResume redraws the user each time the screen comes back. Tapping
 * the prompt opens sign-in through EventTracker, and its success message to the handler redraws
 * the screen again.
 */
package com.melsanor.tao.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.bumptech.glide.Glide;
import com.melsanor.tao.R;
import com.melsanor.tao.util.EventTracker;

/**
 * The account screen: the signed-in nick and avatar, or a sign-in prompt, and the way to settings.
 */
public class AccountActivity extends BaseActivity {
    private ImageView backView;
    private ImageView headImage;
    private TextView nameText;
    private TextView settingsView;
    /**
     * Its only job is to redraw after EventTracker.openLogin reports a sign-in, and the message
     * contents are ignored. It is created as the activity is constructed on the main thread, so
     * showUser runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showUser();
        }
    };

    public static void start(Activity source) {
        source.startActivity(new Intent(source, AccountActivity.class));
    }

    @Override
    protected void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        settingsView = (TextView) findViewById(R.id.tv_settings);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void bindListeners() {
        backView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        settingsView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have signed in or out meanwhile.
        showUser();
    }

    private void showUser() {
        // Both branches set the name and the head, so a redraw after signing out fully replaces
        // the old avatar and nick.
        if (EventTracker.isLoggedIn()) {
            Session session = AlibcLogin.getInstance().getSession();
            nameText.setText(session.nick);
            Glide.with(this).load(session.avatarUrl).centerCrop().into(headImage);
        } else {
            nameText.setText(getString(R.string.click_login));
            headImage.setImageResource(R.drawable.shape_head);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_name:
                // The login sheet opens only when signed out, so tapping the name while signed in
                // does nothing.
                if (!EventTracker.isLoggedIn()) {
                    EventTracker.openLogin(this, handler);
                }
                break;
            case R.id.tv_settings:
                SettingsActivity.start(this);
                break;
        }
    }
}
