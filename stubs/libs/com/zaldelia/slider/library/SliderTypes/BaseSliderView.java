// Stand-in for the maker's image slider library (not served): one slide, its image loaded with Glide.
package com.zaldelia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {
    public enum ScaleType {
        Fit(ImageView.ScaleType.FIT_XY);

        final ImageView.ScaleType imageScale;

        ScaleType(ImageView.ScaleType imageScale) {
            this.imageScale = imageScale;
        }
    }

    protected final Context context;
    protected String description;
    private String url;
    private ScaleType scaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /** The slide's view, made when the slide is added to a SliderLayout. */
    public abstract View getView();

    protected void bindImage(ImageView target) {
        target.setScaleType(scaleType.imageScale);
        Glide.with(context).load(url).into(target);
    }
}
