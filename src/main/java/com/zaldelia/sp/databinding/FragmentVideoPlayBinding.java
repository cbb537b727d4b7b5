/*
 * Gives typed access to the three views of the fragment_video_play layout (two TextViews and a
 * VideoPlayer) through public final fields set once by the protected constructor. Instances come
 * from the inflate overloads or from bind on an inflated root, each reaching ViewDataBinding with
 * R.layout.fragment_video_play.
 */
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
import com.zaldelia.sp.view.play.player.VideoPlayer;

public abstract class FragmentVideoPlayBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvPlayPos;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final VideoPlayer videoPlayer;

  /**
   * tvPlayPos and tvTime are both TextView, so a subclass that swaps them still compiles; argument
   * order must match the parameter list.
   */
  protected FragmentVideoPlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvPlayPos, TextView tvTime, VideoPlayer videoPlayer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvPlayPos = tvPlayPos;
    this.tvTime = tvTime;
    this.videoPlayer = videoPlayer;
  }

  @NonNull
  public static FragmentVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentVideoPlayBinding>inflateInternal(inflater, R.layout.fragment_video_play, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the returned root has no layout parameters from
    // a parent.
    return ViewDataBinding.<FragmentVideoPlayBinding>inflateInternal(inflater, R.layout.fragment_video_play, null, false, component);
  }

  @NonNull
  public static FragmentVideoPlayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPlayBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed by R.layout.fragment_video_play, so view must be that layout's root for
    // the cast to hold.
    return (FragmentVideoPlayBinding)bind(component, view, R.layout.fragment_video_play);
  }
}
