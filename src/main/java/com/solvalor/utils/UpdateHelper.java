package com.solvalor.utils;

public class UpdateHelper {
}
