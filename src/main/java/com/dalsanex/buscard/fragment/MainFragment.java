/*
 * Shows the bus card home screen by inflating its layout without attaching it to container,
 * because the fragment manager adds the returned view itself.
 */
package com.dalsanex.buscard.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsanex.buscard.R;

/**
 * 公交卡首页：提示贴卡读卡
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buss_main, container, false);
    }
}
