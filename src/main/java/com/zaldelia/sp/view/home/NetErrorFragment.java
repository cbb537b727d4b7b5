/*
 * Shows a network error page whose retry button and the DPAD center key both hand control back
 * through mainCallback.nextStep(). Creating the view also clears the shared
 * ScreenViewModel.manualPlay flag, and pausing hides the avLoading indicator.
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
import com.zaldelia.sp.common.WeakHandler;
import com.zaldelia.sp.databinding.FragmentNetErrorBinding;
import com.zaldelia.sp.view.common.ScreenViewModel;

public class NetErrorFragment extends BaseFragment {

    private FragmentNetErrorBinding binding;

    /**
     * Set only by newInstance; it stays null when the fragment is created any other way, and then
     * retry clicks and key presses do nothing.
     */
    private MainActivity.MainCallback mainCallback;
    private WeakHandler handler;

    public static NetErrorFragment newInstance(MainActivity.MainCallback callback) {
        NetErrorFragment fragment = new NetErrorFragment();
        fragment.mainCallback = callback;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_net_error, container, false);

        initData();
        initView();
        // Clearing this static flag lets ScreenInfoFragment.startTimer run its automatic countdown
        // again instead of only setting the start label.
        ScreenViewModel.manualPlay = false;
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
        binding.avLoading.hide();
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
     * Only DPAD center is handled, doing the same as the retry button; every other key is ignored.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (mainCallback != null) {
                    mainCallback.nextStep();
                }
                break;
            }
        }
    }

    private void initData() {
        handler = new WeakHandler();
    }

    private void initView() {
        binding.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainCallback != null) {
                    mainCallback.nextStep();
                }
            }
        });
    }
}
