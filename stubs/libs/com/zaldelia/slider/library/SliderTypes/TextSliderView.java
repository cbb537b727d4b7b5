// Stand-in for the maker's image slider library (not served): a slide showing an image with its
// description (if any) along the bottom.
package com.zaldelia.slider.library.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {
    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindImage(image);
        if (!TextUtils.isEmpty(description)) {
            TextView text = new TextView(context);
            text.setText(description);
            text.setTextColor(0xFFFFFFFF);
            text.setBackgroundColor(0x77000000);
            root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return root;
    }
}
