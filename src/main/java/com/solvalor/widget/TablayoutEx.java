/*
 * Subclasses the design library TabLayout, passing both XML-inflation constructors straight to it
 * with no added behavior.
 */
package com.solvalor.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class TablayoutEx extends TabLayout {

    public TablayoutEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TablayoutEx(Context context, AttributeSet attrs,int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
