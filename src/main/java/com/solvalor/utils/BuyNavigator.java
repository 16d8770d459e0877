package com.solvalor.utils;

public class BuyNavigator {
}
