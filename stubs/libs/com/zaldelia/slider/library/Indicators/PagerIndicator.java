// Stand-in for the maker's image slider library (not served): the row of dots under the slides,
// the current one opaque.
package com.zaldelia.slider.library.Indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {
    public enum IndicatorVisibility {Visible, Invisible}

    public PagerIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Shows count dots with the one at current marked. */
    public void update(int count, int current) {
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        while (getChildCount() < count) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFFFFFFF);
            View v = new View(getContext());
            v.setBackground(dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            addView(v, lp);
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).setAlpha(i == current ? 1f : 0.4f);
        }
    }
}
