package com.solvalor.utils;

public class TextViewHelper {
}
