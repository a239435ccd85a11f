/*
 * ListView that grows to fit all of its rows instead of scrolling.
 */
package com.evdeza.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 描述:显示全部行、自身不滚动的ListView(放在可滚动的页面中)
 */
public class GrapeListview extends ListView {

	public GrapeListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
		// bits hold the mode. AT_MOST with that size lets the list measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
