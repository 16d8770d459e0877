package com.solvalor.utils;

public class SoftKeyboardWatcher {
}
