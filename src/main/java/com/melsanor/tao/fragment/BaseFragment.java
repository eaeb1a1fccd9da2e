package com.melsanor.tao.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsanor.tao.util.AppUtils;

/**
 * Subclasses supply the layout and the data load; loadData runs at most once per instance, guarded
 * by isLoaded.
 */
public abstract class BaseFragment extends Fragment {


    /**
     * Set after the first loadData call and never reset, so later calls to lazyLoad do nothing.
     */
    private boolean isLoaded;

    protected abstract int getLayoutId();

    public abstract void loadData();

    public void finishActivity() {
        getActivity().finish();
    }

    public void showFragment(int viewById, @NonNull Fragment showFragment,
                             boolean isBack) {
        FragmentSwitcher.replaceFragment(getFragmentManager(), viewById,
                showFragment, null, isBack);
    }

    public void showFragment(int viewById, @NonNull Fragment showFragment,
                             boolean isBack, boolean isAnim) {

        FragmentSwitcher.replaceFragment(getFragmentManager(), viewById,
                showFragment, null, isBack, isAnim);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both onActivityCreated and setUserVisibleHint call lazyLoad, so whichever first finds getUserVisibleHint() true starts the load and the
        // other finds isLoaded set.
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    /**
     * Fragment 的懒加载
     */
    protected void lazyLoad() {
        //只加载一次
        if (getUserVisibleHint() && !isLoaded) {
            loadData();
            isLoaded = true;
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the layout's root element are not
        // applied against a container.
        return inflater.inflate(getLayoutId(), null);
    }


    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
        // onPageStart and onPageEnd are passed the same name, the simple name of the runtime class, so each subclass
        // is passed under its own name.
        com.umeng.analytics.MobclickAgent.onPageStart(AppUtils.getSimpleClassName(getClass()));

    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(AppUtils.getSimpleClassName(getClass()));
    }

}
