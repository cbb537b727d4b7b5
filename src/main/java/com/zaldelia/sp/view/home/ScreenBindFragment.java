/*
 * Shows the device id and check code from the ScreenInfo held in Profile, read once each time the
 * view is created.
 */
package com.zaldelia.sp.view.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.zaldelia.sp.R;
import com.zaldelia.sp.base.BaseFragment;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.common.TicketInfo;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.databinding.FragmentScreenBindBinding;

public class ScreenBindFragment extends BaseFragment {

    private FragmentScreenBindBinding binding;

    private MainActivity.MainCallback mainCallback;

    private TicketInfo ticketInfo;

    public static ScreenBindFragment newInstance(MainActivity.MainCallback callback) {
        ScreenBindFragment fragment = new ScreenBindFragment();
        fragment.mainCallback = callback;

        return fragment;
    }

    public void setTicketInfo(TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container; the returned root is attached
        // by the fragment machinery.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_screen_bind, container, false);

        // initData is empty, so initView does all of the setup.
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
    public void onPause() {
        super.onPause();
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

    /**
     * Accepts key events but ignores all of them, so this page offers no key actions.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    private void initView() {
        // The stored info is read each time the view is built; when none is stored, the two text
        // views keep their layout defaults.
        ScreenInfo screenInfo = Profile.getScreenInfo();
        if (screenInfo != null) {
            binding.tvDeviceId.setText(screenInfo.deviceId);
            binding.tvCheckCode.setText(screenInfo.checkCode);
        }
    }

    private void initData() {

    }
}
