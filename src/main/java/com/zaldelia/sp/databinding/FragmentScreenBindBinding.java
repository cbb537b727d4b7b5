package com.zaldelia.sp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

/**
 * Holds the id-bearing views of fragment_screen_bind: the device id and check code texts. The
 * labels around them carry no ids. No variables are declared.
 */
public abstract class FragmentScreenBindBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvCheckCode;

  @NonNull
  public final TextView tvDeviceId;

  /**
   * Both are TextViews and matched by position, so swapping them shows the check code where the
   * device id belongs without any cast error.
   */
  protected FragmentScreenBindBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvCheckCode, TextView tvDeviceId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCheckCode = tvCheckCode;
    this.tvDeviceId = tvDeviceId;
  }

  /**
   * Use attachToRoot false when the caller attaches the view itself.
   */
  @NonNull
  public static FragmentScreenBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentScreenBindBinding>inflateInternal(inflater, R.layout.fragment_screen_bind, root, attachToRoot, component);
  }

  /**
   * With no parent, the XML root's layout params are not resolved until the view is added.
   */
  @NonNull
  public static FragmentScreenBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentScreenBindBinding>inflateInternal(inflater, R.layout.fragment_screen_bind, null, false, component);
  }

  /**
   * The view must be the root of a fragment_screen_bind layout.
   */
  @NonNull
  public static FragmentScreenBindBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenBindBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentScreenBindBinding)bind(component, view, R.layout.fragment_screen_bind);
  }
}
