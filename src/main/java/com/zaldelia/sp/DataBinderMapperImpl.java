/*
 * Turns an Android layout resource id into a new generated binding for that layout. The static
 * block fills a SparseIntArray that maps each R.layout id to a small local constant. getDataBinder
 * looks the incoming id up in that table and switches on the result to choose which binding class
 * to build around the given view. The table and the switch must stay in step: a layout added to
 * the switch but not to the lookup is never reached.
 */
package com.zaldelia.sp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaldelia.sp.databinding.ActivityMainBindingImpl;
import com.zaldelia.sp.databinding.ActivityPlayBindingImpl;
import com.zaldelia.sp.databinding.FragmentNetErrorBindingImpl;
import com.zaldelia.sp.databinding.FragmentScreenBindBindingImpl;
import com.zaldelia.sp.databinding.FragmentScreenExpireBindingImpl;
import com.zaldelia.sp.databinding.FragmentScreenInfoBindingImpl;
import com.zaldelia.sp.databinding.FragmentSlideshowBindingImpl;
import com.zaldelia.sp.databinding.FragmentVideoPlayBindingImpl;
import com.zaldelia.sp.databinding.ViewResThumbBindingImpl;

/**
 * Maps each data-binding layout of the app to its generated binding. Layouts not listed here
 * (plain layouts) answer null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can stand for "not a binding layout" without clashing with any case.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYPLAY = 2;

  private static final int LAYOUT_FRAGMENTNETERROR = 3;

  private static final int LAYOUT_FRAGMENTSCREENBIND = 4;

  private static final int LAYOUT_FRAGMENTSCREENEXPIRE = 5;

  private static final int LAYOUT_FRAGMENTSCREENINFO = 6;

  private static final int LAYOUT_FRAGMENTSLIDESHOW = 7;

  private static final int LAYOUT_FRAGMENTVIDEOPLAY = 8;

  private static final int LAYOUT_VIEWRESTHUMB = 9;

  /**
   * The capacity of 9 matches the nine entries put below; it is only the starting size, and the
   * array grows if more entries are added.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.activity_play, LAYOUT_ACTIVITYPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.fragment_net_error, LAYOUT_FRAGMENTNETERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.fragment_screen_bind, LAYOUT_FRAGMENTSCREENBIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.fragment_screen_expire, LAYOUT_FRAGMENTSCREENEXPIRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.fragment_screen_info, LAYOUT_FRAGMENTSCREENINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.fragment_slideshow, LAYOUT_FRAGMENTSLIDESHOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.fragment_video_play, LAYOUT_FRAGMENTVIDEOPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldelia.sp.R.layout.view_res_thumb, LAYOUT_VIEWRESTHUMB);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id looks up as 0, which matches no case and falls through to the null
    // return; for example, a plain layout's id gives 0 and then null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    switch(localizedLayoutId) {
      case  LAYOUT_ACTIVITYMAIN:
        return new ActivityMainBindingImpl(component, view);
      case  LAYOUT_ACTIVITYPLAY:
        return new ActivityPlayBindingImpl(component, view);
      case  LAYOUT_FRAGMENTNETERROR:
        return new FragmentNetErrorBindingImpl(component, view);
      case  LAYOUT_FRAGMENTSCREENBIND:
        return new FragmentScreenBindBindingImpl(component, view);
      case  LAYOUT_FRAGMENTSCREENEXPIRE:
        return new FragmentScreenExpireBindingImpl(component, view);
      case  LAYOUT_FRAGMENTSCREENINFO:
        return new FragmentScreenInfoBindingImpl(component, view);
      case  LAYOUT_FRAGMENTSLIDESHOW:
        return new FragmentSlideshowBindingImpl(component, view);
      case  LAYOUT_FRAGMENTVIDEOPLAY:
        return new FragmentVideoPlayBindingImpl(component, view);
      case  LAYOUT_VIEWRESTHUMB:
        return new ViewResThumbBindingImpl(component, view);
    }
    return null;
  }
}
