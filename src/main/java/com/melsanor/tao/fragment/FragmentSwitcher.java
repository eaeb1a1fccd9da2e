package com.melsanor.tao.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsanor.tao.R;

/**
 * Puts a fragment into the parent container, looking fragments up by their simple class name as
 * tag.
 */
public class FragmentSwitcher
{
	/**
	 * 切换Frgment
	 * @param showFragment
	 */
	public static void replaceFragment(FragmentManager fm, int parent, @NonNull Fragment showFragment, Fragment hideFragment, boolean isBack){
		// Default slide animations; backIn and backOut are the ones used when the entry is popped.
		replaceFragment(fm,parent,showFragment,hideFragment,isBack,true, R.anim.in_rightleft,R.anim.out_rightleft,R.anim.in_leftright , R.anim.out_leftright);
	}
	
	/**
	 * 切换Frgment
	 * @param showFragment
	 */
	public static void replaceFragment(FragmentManager fm, int parent, @NonNull Fragment showFragment, Fragment hideFragment, boolean isBack,boolean isAnim){
		// The zeros mean no animation resources.
		replaceFragment(fm,parent,showFragment,hideFragment,isBack,isAnim, 0,0,0 , 0);
	}
	
	/**
	 * 切换Frgment
	 * @param showFragment
	 */
	public static void replaceFragment(FragmentManager fm, int parent, @NonNull Fragment showFragment, Fragment hideFragment, boolean isBack,boolean isAnim,
									   int in, int out, int backIn, int backOut){
		// Nothing happens when show and hide are the same instance.
		if(showFragment == hideFragment){
			return;
		}
		
		FragmentTransaction ft = fm.a();
		if(isAnim){
			ft.setCustomAnimations(in, out, backIn, backOut);
		}
		if(isBack){
			ft.addToBackStack(null);
		}
		
		if(hideFragment != null){
			ft.b(hideFragment);
		}else{
			Fragment fragment = fm.a(parent);
			if(fragment != null){
				ft.b(fragment);
			}
		}
		
		String showTag = showFragment.getClass().getSimpleName();
		Fragment hasFragment = fm.a(showTag);
		
		// An existing fragment with this tag is used in place of showFragment, even if it is a
		// different instance of the same class.
		if(hasFragment != null){
			ft.c(hasFragment);
			ft.h();
			return;
		}
		
		if(showFragment.v()){
			ft.c(showFragment);
            ft.h();
		}else{
			ft.a(parent, showFragment, showTag);
            ft.h();
		}
		
	}

}
