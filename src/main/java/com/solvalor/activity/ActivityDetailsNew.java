package com.solvalor.activity;

public class ActivityDetailsNew {
}
