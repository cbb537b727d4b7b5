/*
 * Gives typed access to the views of the fragment_screen_expire layout (one LinearLayout, one
 * AppBannerView and four TextViews) through public final fields that the protected constructor
 * sets once. Instances come from the inflate overloads, which build the view tree, or from bind,
 * which wraps a tree that is already inflated. Both paths go through ViewDataBinding, which
 * creates the concrete subclass that fills the fields.
 */
package com.zaldelia.sp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;
import com.zaldelia.sp.view.common.AppBannerView;

public abstract class FragmentScreenExpireBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final AppBannerView tvAppBanner;

  @NonNull
  public final TextView tvExpireTitle;

  @NonNull
  public final TextView tvScreenDeviceId;

  @NonNull
  public final TextView tvShopName;

  @NonNull
  public final TextView tvSubtitle;

  /**
   * Only a subclass calls this, passing views it has already found in the inflated tree;
   * _localFieldCount is how many observable fields the base class must watch.
   */
  protected FragmentScreenExpireBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llBottom, AppBannerView tvAppBanner, TextView tvExpireTitle,
      TextView tvScreenDeviceId, TextView tvShopName, TextView tvSubtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llBottom = llBottom;
    this.tvAppBanner = tvAppBanner;
    this.tvExpireTitle = tvExpireTitle;
    this.tvScreenDeviceId = tvScreenDeviceId;
    this.tvShopName = tvShopName;
    this.tvSubtitle = tvSubtitle;
  }

  @NonNull
  public static FragmentScreenExpireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root; with false, root only supplies layout
    // parameters, and a null root supplies none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenExpireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentScreenExpireBinding>inflateInternal(inflater, R.layout.fragment_screen_expire, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentScreenExpireBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenExpireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentScreenExpireBinding>inflateInternal(inflater, R.layout.fragment_screen_expire, null, false, component);
  }

  @NonNull
  public static FragmentScreenExpireBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenExpireBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_screen_expire tree, because the lookup is keyed by
    // that layout id before the cast.
    return (FragmentScreenExpireBinding)bind(component, view, R.layout.fragment_screen_expire);
  }
}
