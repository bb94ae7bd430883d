package com.dalsanex.tongren.activity;

import com.dalsanex.tongren.base.BaseActivity;

/**
 * The older name of the main screen. HomeActivity is the one main screen and extends this, so
 * the JS bridges can cast their context to MainActivity; the manifest maps the name
 * MainActivity to HomeActivity with an activity-alias.
 */
public abstract class MainActivity extends BaseActivity {

    /** The running main screen; set by HomeActivity. */
    public static MainActivity mainActivity;

    /** Share result for the page that asked for it: 0 shared, 1 cancelled or failed. */
    public abstract void setShereStates(int states);
}
