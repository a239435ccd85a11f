/*
 * Lets a fragment tell its host that it is the selected one; the overloads take either of two
 * fragment types.
 */
package com.evdeza.util;

import com.evdeza.BackHandledFragment;
import com.evdeza.BackHandledFragment_Location;

public interface BackHandledInterface {
	/**
	 * 设置当前选中的Fragment
	 * @param selectedFragment
	 */
	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);

	public abstract void setSelectedFragment(BackHandledFragment_Location selectedFragment);
}
