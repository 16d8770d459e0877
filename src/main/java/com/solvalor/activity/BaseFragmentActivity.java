package com.solvalor.activity;

/** The base of the screens that hold fragments; all of BaseActivity applies. */
public class BaseFragmentActivity extends BaseActivity {
}
