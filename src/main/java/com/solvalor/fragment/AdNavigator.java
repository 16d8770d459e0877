package com.solvalor.fragment;

public class AdNavigator {
}
