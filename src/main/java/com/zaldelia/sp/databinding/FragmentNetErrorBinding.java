package com.zaldelia.sp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.R;

/**
 * Holds the id-bearing views of fragment_net_error: the retry spinner and the retry button. Both
 * are set once and are non-null, and no variables are declared.
 */
public abstract class FragmentNetErrorBinding extends ViewDataBinding {
  @NonNull
  public final ContentLoadingProgressBar avLoading;

  @NonNull
  public final Button btnRetry;

  /**
   * Values are matched by position; the two views differ in type, so a swap fails the cast.
   */
  protected FragmentNetErrorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ContentLoadingProgressBar avLoading, Button btnRetry) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avLoading = avLoading;
    this.btnRetry = btnRetry;
  }

  /**
   * Use attachToRoot false when the caller attaches the view itself.
   */
  @NonNull
  public static FragmentNetErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNetErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentNetErrorBinding>inflateInternal(inflater, R.layout.fragment_net_error, root, attachToRoot, component);
  }

  /**
   * With no parent, the XML root's layout params are not resolved until the view is added.
   */
  @NonNull
  public static FragmentNetErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNetErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNetErrorBinding>inflateInternal(inflater, R.layout.fragment_net_error, null, false, component);
  }

  /**
   * The view must be the root of a fragment_net_error layout.
   */
  @NonNull
  public static FragmentNetErrorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNetErrorBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentNetErrorBinding)bind(component, view, R.layout.fragment_net_error);
  }
}
