/*
 * Stores an injected core object, then calls an empty hook that subclasses override.
 */
package com.c35.eq.fragment;

import android.support.v4.app.Fragment;

import com.c35.eq.modules.EqCore;

public class BaseFragment extends Fragment {

	protected EqCore mCore;
	
	public void setEqCore(EqCore core){
		mCore = core;
		onGetEqCoreDone();
	}
	
	protected void onGetEqCoreDone(){
		
	}
}
