package com.solvalor.utils;

public class StatusBarUtils {
}
