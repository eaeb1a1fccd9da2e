// Stand-in for the trade SDK's AlibcLogin: a local, in-process sign-in session (no network).
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

import java.util.Random;
import java.util.UUID;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private final Random random = new Random();
    private Session session = new Session();
    private boolean loggedIn;

    private AlibcLogin() {
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    /** The current session; an empty Session when signed out. */
    public synchronized Session getSession() {
        return session;
    }

    public synchronized boolean isLogin() {
        return loggedIn;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        // Signs in at once with a made-up nick, random open id and the app icon as avatar; the
        // real SDK shows a Taobao sign-in page first.
        Session s = new Session();
        s.nick = "淘友" + (1000 + random.nextInt(9000));
        s.openId = UUID.randomUUID().toString().replace("-", "");
        s.avatarUrl = "android.resource://" + activity.getPackageName() + "/"
                + activity.getApplicationInfo().icon;
        synchronized (this) {
            session = s;
            loggedIn = true;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(Activity activity, LogoutCallback callback) {
        synchronized (this) {
            session = new Session();
            loggedIn = false;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
