// Stand-in for the maker's image slider library (not served): ViewPagerEx, of which the app only
// uses the page change listener that SliderLayout calls.
package com.zaldelia.slider.library.Tricks;

public final class ViewPagerEx {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    private ViewPagerEx() {
    }

    public interface OnPageChangeListener {
        /** During a page change: the page left, how far the change has got (0..1), and in pixels. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
