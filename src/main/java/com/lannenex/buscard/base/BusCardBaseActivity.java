/*
 * Sets up each bus card screen in a fixed order: the layout (wrapped in the shared toolbar layout
 * when asked), the toolbar views, a presenter and model created by reflection from the subclass's
 * type arguments, NFC setup, and then the hooks initPresenter, initView, initData and setClick.
 * Foreground dispatch is active only between onResume and onPause.
 */
package com.lannenex.buscard.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.buscard.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 公交卡界面基类(MVP)：按泛型参数创建Presenter和Model；isToolbar()为true时套上标题栏；
 * 界面在前台时，贴卡的nfc intent交给onNewIntent处理
 */
public abstract class BusCardBaseActivity<P extends BusCardBasePresenter, M extends BusCardBaseModel> extends AppCompatActivity {

    /**
     * Null when the subclass gives no type arguments; otherwise it is created before initPresenter
     * runs, so that hook can already use it.
     */
    public P mPresenter;
    public M mModel;
    protected TextView mTopText;
    protected ImageView mTopLeftImage;
    protected ImageView mTopRightImage;
    protected TextView mTopRightText;

    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract boolean isToolbar();

    public abstract void initView();

    public abstract void initData();

    public abstract void setClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isToolbar()) {
            setContentView(R.layout.activity_bus_card_base);
            LayoutInflater.from(this).inflate(getLayoutId(), (ViewGroup) findViewById(R.id.bus_card_base_content), true);
            Toolbar toolbar = (Toolbar) findViewById(R.id.card_base_toolbar);
            setSupportActionBar(toolbar);
        } else {
            setContentView(getLayoutId());
        }
        // Looked up in both branches; without the toolbar layout these are null unless the
        // subclass layout has views with the same ids.
        mTopText = (TextView) findViewById(R.id.base_toolbar_tv);
        mTopLeftImage = (ImageView) findViewById(R.id.base_toolbar_left_icon);
        mTopRightImage = (ImageView) findViewById(R.id.base_toolbar_right_icon);
        mTopRightText = (TextView) findViewById(R.id.base_toolbar_right_tv);
        // Must run before initPresenter and the other hooks, which may use mPresenter and mModel.
        createPresenter();

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // SINGLE_TOP lets a tag seen while this screen is on top reach the running instance
            // instead of starting a new one.
            nfcPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

        initPresenter();
        initView();
        initData();
        setClick();
    }

    /**
     * 子类声明了泛型参数时，创建对应的Presenter和Model
     */
    @SuppressWarnings("unchecked")
    private void createPresenter() {
        // Only the direct superclass is read; a subclass that extends a non-generic subclass gets
        // a plain Class here, so nothing is created and both fields stay null.
        Type type = getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return;
        }
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        try {
            // A type argument that is not a plain class, or a class without an accessible
            // no-argument constructor, ends in the IllegalStateException below.
            mPresenter = ((Class<P>) args[0]).newInstance();
            mModel = ((Class<M>) args[1]).newInstance();
            mPresenter.mContext = this;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the presenter of " + getClass().getName(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // Null filters and tech lists send every tag to this activity while it is in front.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
}
