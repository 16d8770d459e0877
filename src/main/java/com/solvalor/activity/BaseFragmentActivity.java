package com.solvalor.activity;

/** The base of the middle tree's screens that hold fragments; all of BaseActivity applies. */
public class BaseFragmentActivity extends BaseActivity {
}
