package com.solvalor.utils;

public class ViewUtils {
}
