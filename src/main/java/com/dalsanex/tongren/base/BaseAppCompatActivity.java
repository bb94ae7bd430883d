package com.dalsanex.tongren.base;

import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat 界面的基类
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
}
