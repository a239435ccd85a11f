package com.evdeza.vpager.frag;

import android.widget.ImageButton;

import com.zalreza.R;

/**
 * The wait-evaluate tab (orderStatus "3"), shown like the all-orders tab through the page's
 * shared adapter. While it is in view, Constant.ISMARKING tells the page that its delete bar
 * follows this tab's orders.
 */
public class FragmentWaitEvaluate extends FragmentAll {
	/** The page's action-bar delete button. */
	private ImageButton del_IBtn;

	public FragmentWaitEvaluate() {
	}

	public FragmentWaitEvaluate(ImageButton del_IBtn) {
		this.del_IBtn = del_IBtn;
	}

	@Override
	int getLayout() {
		return R.layout.frag_waitevaluate;
	}

	@Override
	int getListId() {
		return R.id.lvWaitEvaluate;
	}

	@Override
	String getOrderStatus() {
		return "3";
	}
}
