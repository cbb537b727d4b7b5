package com.zaldelia.sp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

/**
 * Holds the id-bearing views of activity_play: the container the play fragments go into and the
 * dev and notice labels over it. Each is set once and is non-null, and no variables are declared.
 */
public abstract class ActivityPlayBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final TextView tvDev;

  @NonNull
  public final TextView tvNotice;

  /**
   * Values are matched by position. tvDev and tvNotice are both TextViews, so swapping them here
   * or in the subclass swaps views without error.
   */
  protected ActivityPlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flContainer, TextView tvDev, TextView tvNotice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContainer = flContainer;
    this.tvDev = tvDev;
    this.tvNotice = tvNotice;
  }

  /**
   * Use attachToRoot false when the caller attaches the view itself.
   */
  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPlayBinding>inflateInternal(inflater, R.layout.activity_play, root, attachToRoot, component);
  }

  /**
   * With no parent, the XML root's layout params are not resolved until the view is added.
   */
  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPlayBinding>inflateInternal(inflater, R.layout.activity_play, null, false, component);
  }

  /**
   * The view must be the root of an activity_play layout.
   */
  @NonNull
  public static ActivityPlayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlayBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityPlayBinding)bind(component, view, R.layout.activity_play);
  }
}
