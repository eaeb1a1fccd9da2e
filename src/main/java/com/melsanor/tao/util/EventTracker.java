/*
 * A thin static bridge between screens and two SDKs. Sign-in state and the login sheet come from
 * the trade SDK's AlibcLogin singleton, while events and sign-ins go to the analytics agent.
 * openLogin ties the two together: it reports the new session, then messages the caller's handler.
 * share uses the system chooser rather than either SDK.
 */
package com.melsanor.tao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Hands the app's events and sign-ins to the analytics SDK, and opens sign-in and the share sheet.
 */
public class EventTracker {

    public static boolean isLoggedIn() {
        return AlibcLogin.getInstance().isLogin();
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void onUserSignIn(Context context, Session session) {
        // Only the session's openId is sent as the profile id.
        MobclickAgent.onProfileSignIn(session.openId);
    }

    /**
     * Opens sign-in; once signed in, the handler gets an empty message so its owner can refresh.
     */
    public static void openLogin(final Activity activity, final Handler handler) {
        AlibcLogin.getInstance().showLogin(activity, new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                onUserSignIn(activity, AlibcLogin.getInstance().getSession());
                // Sent after the sign-in is reported, so the owner redraws with the session
                // already recorded; AccountActivity's handler ignores the what value 0.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed or cancelled sign-in only logs; the handler gets no message, so the
                // screen keeps its signed-out look.
                AppUtils.log("测试登录失败", code + " " + msg);
            }
        });
    }

    public static void share(Activity activity, String imageUrl, String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The image goes as a link on the last line of the text, not as an attachment, because the
        // intent carries plain text only.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url + "\n" + imageUrl);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
