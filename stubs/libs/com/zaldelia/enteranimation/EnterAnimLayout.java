// Stand-in for the maker's enter-animation library (not served): EnterAnimLayout, a FrameLayout
// whose children are drawn only inside the shape of the Anim running on it.
package com.zaldelia.enteranimation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import anim.Anim;

public class EnterAnimLayout extends FrameLayout {
    private Anim anim;

    public EnterAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by Anim.startAnimation: the new animation replaces one still running. */
    public void setAnim(Anim next) {
        if (anim != null && anim != next) {
            anim.cancel();
        }
        anim = next;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (anim == null || anim.isFinished()) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        anim.applyTo(canvas, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
