/*
 * Shows the shop name and device id of a screen from a ScreenDetail, which is either passed in
 * through setScreenDetail before the view is built or else loaded from Profile.
 */
package com.zaldelia.sp.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.zaldelia.sp.R;
import com.zaldelia.sp.base.BaseFragment;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.databinding.FragmentScreenExpireBinding;

public class ScreenExpireFragment extends BaseFragment {

    private FragmentScreenExpireBinding binding;

    private MainActivity.MainCallback mainCallback;

    /**
     * Supplied by setScreenDetail or filled from Profile in initData; whichever is present first
     * is used.
     */
    private ScreenDetail screenDetail;

    public static ScreenExpireFragment newInstance(MainActivity.MainCallback callback) {
        ScreenExpireFragment fragment = new ScreenExpireFragment();
        fragment.mainCallback = callback;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_screen_expire, container, false);

        initData();
        initView();
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean needRegisterNetworkChangeObserver() {
        return true;
    }

    @Override
    public void onNetConnected(int type) {

    }

    @Override
    public void onNetDisconnected() {

    }

    private void initData() {
        // Falls back to Profile only when nothing was set, so a detail passed in before
        // onCreateView takes precedence over the stored one.
        if (screenDetail == null) {
            screenDetail = Profile.getScreenDetail();
        }
    }

    private void initView() {
        // Both texts are set only when a shop is present; otherwise the layout's defaults stay
        // shown.
        if (screenDetail != null && screenDetail.shop != null) {
            binding.tvShopName.setText(screenDetail.shop.shopName);
            binding.tvScreenDeviceId.setText(screenDetail.screen.deviceId);
        }
    }

    /**
     * Must be called before onCreateView to affect the display; a later call only updates the
     * field, because the views are not refreshed.
     */
    public void setScreenDetail(ScreenDetail screenDetail) {
        this.screenDetail = screenDetail;
    }
}
