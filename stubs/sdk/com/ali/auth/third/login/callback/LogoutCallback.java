// Stand-in for the sign-in SDK's LogoutCallback: told when a sign-out finishes or fails.
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
