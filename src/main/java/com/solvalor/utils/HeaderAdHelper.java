package com.solvalor.utils;

public class HeaderAdHelper {
}
