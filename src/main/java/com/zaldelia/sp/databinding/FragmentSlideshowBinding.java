/*
 * Gives typed access to six views of the fragment_slideshow layout (an EnterAnimLayout, two
 * ImageViews, a SliderLayout and two TextViews) through public final fields the protected
 * constructor sets once. Instances come from the inflate overloads or from bind on an inflated
 * root. Each path hands R.layout.fragment_slideshow to ViewDataBinding, which builds the concrete
 * subclass.
 */
package com.zaldelia.sp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.enteranimation.EnterAnimLayout;
import com.zaldelia.slider.library.SliderLayout;
import com.zaldelia.sp.R;

public abstract class FragmentSlideshowBinding extends ViewDataBinding {
  @NonNull
  public final EnterAnimLayout animFg;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivImageFg;

  @NonNull
  public final SliderLayout slider;

  @NonNull
  public final TextView tvPlayPos;

  @NonNull
  public final TextView tvTime;

  /**
   * ivImage and ivImageFg share type ImageView, as do tvPlayPos and tvTime, so swapping either
   * pair in a subclass call compiles and wires the wrong view.
   */
  protected FragmentSlideshowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EnterAnimLayout animFg, ImageView ivImage, ImageView ivImageFg, SliderLayout slider,
      TextView tvPlayPos, TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animFg = animFg;
    this.ivImage = ivImage;
    this.ivImageFg = ivImageFg;
    this.slider = slider;
    this.tvPlayPos = tvPlayPos;
    this.tvTime = tvTime;
  }

  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the tree to root; false keeps it detached and uses root only for
    // layout parameters.
    return ViewDataBinding.<FragmentSlideshowBinding>inflateInternal(inflater, R.layout.fragment_slideshow, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSlideshowBinding>inflateInternal(inflater, R.layout.fragment_slideshow, null, false, component);
  }

  @NonNull
  public static FragmentSlideshowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSlideshowBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a fragment_slideshow tree, since the lookup is keyed by that layout
    // id before the cast.
    return (FragmentSlideshowBinding)bind(component, view, R.layout.fragment_slideshow);
  }
}
