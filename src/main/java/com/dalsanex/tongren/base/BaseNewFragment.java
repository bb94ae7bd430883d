/*
 * Base for fragments. onCreateView inflates the layout from getLayoutId(), binds views with
 * ButterKnife and only then calls initView(), so subclasses can use bound views inside it.
 * onDestroyView releases the bindings. Two helpers start an activity by class or show a short
 * toast.
 */
package com.dalsanex.tongren.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment 基类：加载 getLayoutId() 的布局，ButterKnife 绑定后调用 initView()
 */
public abstract class BaseNewFragment extends Fragment {

    protected View rootView;
    private Unbinder baseUnbinder;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        baseUnbinder = ButterKnife.bind(this, rootView);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Unbinder is null if onCreateView never ran, and it is set to null after unbinding,
        // so a later call does nothing.
        if (baseUnbinder != null) {
            baseUnbinder.unbind();
            baseUnbinder = null;
        }
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected void showToast(String msg) {
        // getActivity() is null once the fragment is detached, so the toast is skipped then and
        // nothing throws.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
