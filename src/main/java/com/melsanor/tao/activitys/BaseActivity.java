/*
 * Gives each screen a fixed creation sequence: the title bar is removed, the subclass's layout is
 * set, and then the subclass's hooks for view setup, data loading and listener binding run. Resume
 * and pause are forwarded to MobclickAgent for session statistics. Private helpers change the
 * status bar in three ways: through window flags, by inserting a colored view, or by calling a
 * method on the window through reflection.
 */
package com.melsanor.tao.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melsanor.tao.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // SETP 逐个初始化Activity <加载内容视图>-><初始化View基本信息>-><初始化用户数据>-><绑定监听对象>
        setContentView(getLayoutId());
        // initViews runs before initData, so data code can use the views and fields it assigned;
        // listeners are bound last, after both are ready.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 设置透明的状态栏
     */
    private void makeStatusBarTransparent() {
        Window window = getWindow();
        // With the translucent flag cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, the
        // window paints the bar itself; the root child fits system windows so it is padded below
        // the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, true);
        }
    }

    /**
     * 设置一块带状态栏的颜色
     */
    private void setStatusBarColorCompat() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        int statusBarHeight = getStatusBarHeight();
        int color = getResources().getColor(R.color.colorPrimary);

        View mChildView = mContentView.getChildAt(0);
        // A first child whose height is exactly the bar height is taken as a bar view from an
        // earlier call, so it is recolored instead of a second bar being stacked on top.
        if (mChildView != null && mChildView.getLayoutParams() != null && mChildView.getLayoutParams().height == statusBarHeight) {
            // 已经有状态栏大小的视图，直接改颜色
            mChildView.setBackgroundColor(color);
        } else {
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
            //// 状态栏高度
            View mStatusBarView = new View(this);
            // Index 0 puts the colored view above the layout, which is padded because it fits
            // system windows.
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            mStatusBarView.setBackgroundColor(color);
            // 添加到内容视图的顶部
            mContentView.addView(mStatusBarView, 0, lParams);
        }
    }

    /**
     * 获取状态栏高度
     * @return 状态栏高度，获取不到时为0
     */
    private int getStatusBarHeight() {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no resource by that name exists, so the result stays 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override protected void onResume() {
        super.onResume();
        // Each onResume is paired with the onPause below so the analytics agent can track the
        // session.
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 通过反射设置状态栏图标为深色（魅族特有的方法）
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    private void setStatusBarDarkIcon(boolean dark) {
        try {
            Window mWindow = getWindow();
            Class<?> clazz = mWindow.getClass();
            // getDeclaredMethod searches only the window's own runtime class; where the method is
            // absent it throws, and the catch prints the error and leaves the icons unchanged.
            Method mMethod = clazz.getDeclaredMethod("setStatusBarIconDark", boolean.class);
            mMethod.invoke(mWindow, dark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    protected abstract void bindListeners();

    protected abstract void initData();
}
