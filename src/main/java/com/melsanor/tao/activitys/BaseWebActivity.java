/*
 * Sets a black status bar on API 21 and later before normal creation, and ties the subclass's
 * WebView to the activity's resume, pause and destroy callbacks.
 */
package com.melsanor.tao.activitys;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.melsanor.tao.R;

public abstract class BaseWebActivity extends BaseActivity {
    protected WebView webView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // setStatusBarColor exists only from Lollipop, so older devices keep their default
            // bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Override protected void onResume() {
        // webView is dereferenced here without a check, so a subclass must assign it in initViews,
        // which runs during onCreate.
        webView.onResume();
        super.onResume();
    }

    @Override protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override public void onClick(View v) {

    }
}
