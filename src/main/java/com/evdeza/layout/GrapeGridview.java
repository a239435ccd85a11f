/*
 * GridView that grows to fit all of its cells instead of scrolling.
 */
package com.evdeza.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 描述:显示全部格子、自身不滚动的GridView(放在可滚动的页面中)
 */
public class GrapeGridview extends GridView {

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
		// bits hold the mode. AT_MOST with that size lets the grid measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
