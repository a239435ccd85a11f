/*
 * Abstract header fragment that keeps its host activity, cast to BackHandledInterface, once it is
 * created. Subclasses answer through onBackPressed whether they consumed the back key.
 */
package com.evdeza;

import android.os.Bundle;

import com.evdeza.util.BackHandledInterface;

/**
 * 描述:能处理返回键的Fragment(带头部)。启动时向宿主Activity登记自己,宿主先问它是否处理返回键
 */
public abstract class BackHandledFragment extends HeaderFragment {

	protected BackHandledInterface mBackHandledInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement BackHandledInterface.
		mBackHandledInterface = (BackHandledInterface) getActivity();
	}

	/** 返回true表示已处理返回键 */
	protected abstract boolean onBackPressed();
}
