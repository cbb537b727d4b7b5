/*
 * Gives typed access to five views of the view_res_thumb layout (two ImageViews, a RelativeLayout
 * and two TextViews) through public final fields the protected constructor sets once. Instances
 * are created by inflating the layout with an inflate overload or by wrapping an inflated root
 * with bind. Every path passes R.layout.view_res_thumb to ViewDataBinding, which supplies the
 * concrete subclass.
 */
package com.zaldelia.sp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

public abstract class ViewResThumbBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final RelativeLayout rlMedia;

  @NonNull
  public final TextView tvPlanRepeat;

  @NonNull
  public final TextView tvPlanTitle;

  /**
   * ivImage and ivPlay are both ImageView, and the two TextViews share a type too, so a swapped
   * pair in a subclass call compiles and wires the wrong view.
   */
  protected ViewResThumbBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivImage, ImageView ivPlay, RelativeLayout rlMedia, TextView tvPlanRepeat,
      TextView tvPlanTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage = ivImage;
    this.ivPlay = ivPlay;
    this.rlMedia = rlMedia;
    this.tvPlanRepeat = tvPlanRepeat;
    this.tvPlanTitle = tvPlanTitle;
  }

  @NonNull
  public static ViewResThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the new tree to root; false uses root only for layout parameters, and
    // a null root gives none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewResThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewResThumbBinding>inflateInternal(inflater, R.layout.view_res_thumb, root, attachToRoot, component);
  }

  @NonNull
  public static ViewResThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewResThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewResThumbBinding>inflateInternal(inflater, R.layout.view_res_thumb, null, false, component);
  }

  @NonNull
  public static ViewResThumbBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewResThumbBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view is the root of a view_res_thumb tree, since the lookup is keyed
    // by that layout id.
    return (ViewResThumbBinding)bind(component, view, R.layout.view_res_thumb);
  }
}
