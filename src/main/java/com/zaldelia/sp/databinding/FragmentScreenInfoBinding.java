/*
 * Gives typed access to the sixteen views of the fragment_screen_info layout (a Button, two
 * LinearLayouts, a ProgressBar, four ResThumbViews, an AppBannerView and seven TextViews), held in
 * public final fields set once by the protected constructor. Callers obtain it by inflating the
 * layout through an inflate overload or by wrapping an existing root with bind. Each path reaches
 * ViewDataBinding with R.layout.fragment_screen_info so the base class can build the concrete
 * subclass, and overloads without a component argument substitute
 * DataBindingUtil.getDefaultComponent().
 */
package com.zaldelia.sp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;
import com.zaldelia.sp.view.common.AppBannerView;
import com.zaldelia.sp.view.common.ResThumbView;

public abstract class FragmentScreenInfoBinding extends ViewDataBinding {
  @NonNull
  public final Button btnStart;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llPlan;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ResThumbView rtvRes1;

  @NonNull
  public final ResThumbView rtvRes2;

  @NonNull
  public final ResThumbView rtvRes3;

  @NonNull
  public final ResThumbView rtvRes4;

  @NonNull
  public final AppBannerView tvAppBanner;

  @NonNull
  public final TextView tvExpireTip;

  @NonNull
  public final TextView tvNoPlanSubtitle;

  @NonNull
  public final TextView tvNoPlanTitle;

  @NonNull
  public final TextView tvPlanResNum;

  @NonNull
  public final TextView tvPlayTitle;

  @NonNull
  public final TextView tvScreenDeviceId;

  @NonNull
  public final TextView tvShopName;

  /**
   * Views arrive in field declaration order, which is alphabetical by name. Seven parameters are
   * TextView and four are ResThumbView, so a swapped pair still compiles and silently wires the
   * wrong view.
   */
  protected FragmentScreenInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnStart, LinearLayout llBottom, LinearLayout llPlan, ProgressBar pbLoading,
      ResThumbView rtvRes1, ResThumbView rtvRes2, ResThumbView rtvRes3, ResThumbView rtvRes4,
      AppBannerView tvAppBanner, TextView tvExpireTip, TextView tvNoPlanSubtitle,
      TextView tvNoPlanTitle, TextView tvPlanResNum, TextView tvPlayTitle,
      TextView tvScreenDeviceId, TextView tvShopName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnStart = btnStart;
    this.llBottom = llBottom;
    this.llPlan = llPlan;
    this.pbLoading = pbLoading;
    this.rtvRes1 = rtvRes1;
    this.rtvRes2 = rtvRes2;
    this.rtvRes3 = rtvRes3;
    this.rtvRes4 = rtvRes4;
    this.tvAppBanner = tvAppBanner;
    this.tvExpireTip = tvExpireTip;
    this.tvNoPlanSubtitle = tvNoPlanSubtitle;
    this.tvNoPlanTitle = tvNoPlanTitle;
    this.tvPlanResNum = tvPlanResNum;
    this.tvPlayTitle = tvPlayTitle;
    this.tvScreenDeviceId = tvScreenDeviceId;
    this.tvShopName = tvShopName;
  }

  @NonNull
  public static FragmentScreenInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the new tree to root; false uses root only for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This four-argument form is the one that inflates; the three-argument overload delegates here
    // with the default component.
    return ViewDataBinding.<FragmentScreenInfoBinding>inflateInternal(inflater, R.layout.fragment_screen_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentScreenInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and no attaching, so the inflated root carries no layout parameters from a
    // parent.
    return ViewDataBinding.<FragmentScreenInfoBinding>inflateInternal(inflater, R.layout.fragment_screen_info, null, false, component);
  }

  @NonNull
  public static FragmentScreenInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScreenInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the lookup being keyed by R.layout.fragment_screen_info, so view must be
    // the root of that layout.
    return (FragmentScreenInfoBinding)bind(component, view, R.layout.fragment_screen_info);
  }
}
