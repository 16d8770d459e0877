package com.solvalor.utils;

public class ActionMenuHelper {
}
