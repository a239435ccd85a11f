/*
 * Stand-in for the DecoratorViewPager of the taptwo widget package (a library no registry serves):
 * the goods screen's tab pager, a plain support ViewPager.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DecoratorViewPager extends ViewPager {

    public DecoratorViewPager(Context context) {
        super(context);
    }

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
