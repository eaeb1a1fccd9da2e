/*
 * Switches which fragment is shown in a container by hiding the current one and showing or adding
 * the target, all in one transaction. The two shorter overloads delegate to the full one with the
 * default slide animation resources; the first also forces animation on. The target is tagged with
 * its class's simple name, and that tag is looked up first when choosing what to show.
 */
package com.melsanor.tao.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsanor.tao.R;

public class FragmentSwitcher
{
	/**
	 * 切换Frgment
	 * @param showFragment
	 */
	public static void replaceFragment(FragmentManager fm, int parent, @NonNull Fragment showFragment, Fragment hideFragment, boolean isBack){
		replaceFragment(fm,parent,showFragment,hideFragment,isBack,true, R.anim.in_rightleft,R.anim.out_rightleft,R.anim.in_leftright , R.anim.out_leftright);
	}
	
	/**
	 * 切换Frgment
	 * @param showFragment
	 */
	public static void replaceFragment(FragmentManager fm, int parent, @NonNull Fragment showFragment, Fragment hideFragment, boolean isBack,boolean isAnim){
		// The default slide animations, applied when isAnim is true.
		replaceFragment(fm,parent,showFragment,hideFragment,isBack,isAnim, R.anim.in_rightleft,R.anim.out_rightleft,R.anim.in_leftright , R.anim.out_leftright);
	}
	
	/**
	 * 切换Frgment
	 * @param showFragment
	 */
	public static void replaceFragment(FragmentManager fm, int parent, @NonNull Fragment showFragment, Fragment hideFragment, boolean isBack,boolean isAnim,
									   int in, int out, int backIn, int backOut){
		if(showFragment == hideFragment){
			return;
		}
		
		FragmentTransaction ft = fm.beginTransaction();
		if(isAnim){
			ft.setCustomAnimations(in, out, backIn, backOut);
		}
		if(isBack){
			ft.addToBackStack(null);
		}
		
		if(hideFragment != null){
			ft.hide(hideFragment);
		}else{
			// With no explicit fragment to hide, whatever currently sits in the parent container
			// is hidden; an empty container hides nothing.
			Fragment fragment = fm.findFragmentById(parent);
			if(fragment != null){
				ft.hide(fragment);
			}
		}
		
		String showTag = showFragment.getClass().getSimpleName();
		// A fragment already added under this tag is shown instead of the passed instance, so a
		// second instance of the same class is not added and showFragment is left unused.
		Fragment hasFragment = fm.findFragmentByTag(showTag);
		
		if(hasFragment != null){
			ft.show(hasFragment);
			ft.commit();
			return;
		}
		
		if(showFragment.isAdded()){
			ft.show(showFragment);
            ft.commit();
		}else{
			ft.add(parent, showFragment, showTag);
            ft.commit();
		}
		
	}

}
