// Stand-in for the maker's image slider library (not served): SliderLayout, a small slider. Its
// slides lie on top of each other; a page change runs the chosen Transformer (a property animation
// of the outgoing and incoming slide) over getTransformerSpan() ms, and while auto-cycling it moves
// to the next slide every duration ms, wrapping. Timing runs on the main looper.
package com.zaldelia.slider.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldelia.slider.library.Indicators.PagerIndicator;
import com.zaldelia.slider.library.SliderTypes.BaseSliderView;
import com.zaldelia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides change here only through the auto cycle or setCurrentPosition, because this stub has no
 * touch handling. The library's slider also lets the user swipe between slides.
 */
public class SliderLayout extends FrameLayout {
    public enum Transformer {
        Default, Accordion, Background2Foreground, CubeIn, DepthPage, Fade, FlipHorizontal, FlipPage,
        Foreground2Background, RotateDown, RotateUp, Stack, Tablet, ZoomIn, ZoomOutSlide, ZoomOut
    }

    public enum PresetIndicators {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final int gravity;

        PresetIndicators(int gravity) {
            this.gravity = gravity;
        }
    }

    private static final int TRANSFORMER_SPAN = 1000;
    private final List<View> pages = new ArrayList<>();
    private final List<ViewPagerEx.OnPageChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PagerIndicator indicator;
    private Transformer transformer = Transformer.Default;
    private long duration = 4000;
    private int current;
    private ValueAnimator animator;
    private boolean cycling;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                moveTo((current + 1) % pages.size());
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new PagerIndicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                PresetIndicators.Center_Bottom.gravity));
    }

    public void addSlider(BaseSliderView slider) {
        View v = slider.getView();
        v.setVisibility(pages.isEmpty() ? VISIBLE : INVISIBLE);
        pages.add(v);
        addView(v, getChildCount() - 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.update(pages.size(), current);
    }

    public void removeAllSliders() {
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
        for (View v : pages) {
            removeView(v);
        }
        pages.clear();
        current = 0;
        indicator.update(0, 0);
    }

    /** The time from one page change to the next while cycling. */
    public void setDuration(long ms) {
        duration = ms;
        if (cycling) {
            startAutoCycle();
        }
    }

    public void setPresetIndicator(PresetIndicators preset) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = preset.gravity;
        indicator.requestLayout();
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        indicator.setVisibility(visibility == PagerIndicator.IndicatorVisibility.Visible ? VISIBLE : INVISIBLE);
    }

    public void setPresetTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    /** How long one page change takes, in ms. */
    public int getTransformerSpan() {
        return TRANSFORMER_SPAN;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, duration);
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycle);
    }

    public int getCurrentPosition() {
        return current;
    }

    public void setCurrentPosition(int position) {
        moveTo(position);
    }

    private void moveTo(int to) {
        if (to < 0 || to >= pages.size() || to == current) {
            return;
        }
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
        final int from = current;
        final View out = pages.get(from), in = pages.get(to);
        // Forward (the incoming page comes from the right) unless going back to a lower index.
        final float dir = (to > from || to == 0 && from == pages.size() - 1) ? 1 : -1;
        current = to;
        in.setVisibility(VISIBLE);
        // Mostly the page coming from the right lies on top; these leave the left one on top.
        boolean leftOnTop = transformer == Transformer.Background2Foreground
                || transformer == Transformer.DepthPage || transformer == Transformer.FlipPage;
        (leftOnTop == dir > 0 ? out : in).bringToFront();
        indicator.bringToFront();
        indicator.update(pages.size(), to);
        transform(in, dir);
        for (ViewPagerEx.OnPageChangeListener l : listeners) {
            l.onPageScrollStateChanged(ViewPagerEx.SCROLL_STATE_SETTLING);
            l.onPageSelected(to);
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(TRANSFORMER_SPAN);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            transform(out, -dir * f);
            transform(in, dir * (1 - f));
            for (ViewPagerEx.OnPageChangeListener l : listeners) {
                l.onPageScrolled(from, f, (int) (f * getWidth()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                out.setVisibility(INVISIBLE);
                transform(out, 0);
                transform(in, 0);
                for (ViewPagerEx.OnPageChangeListener l : listeners) {
                    l.onPageScrollStateChanged(ViewPagerEx.SCROLL_STATE_IDLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Places a page at position p: 0 is fully shown, -1 is gone to the left and 1 waits on the
     * right. Sliding transformers move the page by p widths.
     */
    private void transform(View v, float p) {
        float w = getWidth(), h = getHeight(), a = Math.abs(p);
        float tx = 0, sx = 1, sy = 1, rot = 0, ry = 0, alpha = 1, px = w / 2, py = h / 2;
        switch (transformer) {
            case Default: tx = p * w; break;
            case Accordion: px = p < 0 ? 0 : w; sx = 1 - a; break;
            case Background2Foreground:
                if (p < 0) tx = p * w; else { sx = sy = alpha = 1 - a; }
                break;
            case CubeIn: tx = p * w; px = p < 0 ? w : 0; ry = 90 * p; break;
            case DepthPage:
                if (p <= 0) tx = p * w; else { alpha = 1 - a; sx = sy = 0.75f + 0.25f * (1 - a); }
                break;
            case Fade: alpha = 1 - a; break;
            case FlipHorizontal: ry = 180 * p; alpha = a < 0.5f ? 1 : 0; break;
            case FlipPage: if (p < 0) { px = 0; ry = 90 * p; } break;
            case Foreground2Background:
                if (p > 0) tx = p * w; else { sx = sy = 1 - 0.5f * a; alpha = 1 - a; }
                break;
            case RotateDown: tx = p * w; py = h; rot = 20 * p; break;
            case RotateUp: tx = p * w; py = 0; rot = -20 * p; break;
            case Stack: if (p > 0) tx = p * w; break;
            case Tablet: tx = p * w; ry = -30 * p; break;
            case ZoomIn: sx = sy = 1 - p; alpha = 1 - a; break;
            case ZoomOutSlide: tx = p * w; sx = sy = 1 - 0.3f * a; alpha = 1 - 0.5f * a; break;
            case ZoomOut: sx = sy = 1 + p; alpha = 1 - a; break;
        }
        v.setPivotX(px);
        v.setPivotY(py);
        v.setTranslationX(tx);
        v.setScaleX(sx);
        v.setScaleY(sy);
        v.setRotation(rot);
        v.setRotationY(ry);
        v.setAlpha(alpha);
    }
}
