package com.solvalor.utils;

public class ActivityGuard {
}
