package com.solvalor.utils;

public class PaiTypeHelper {
}
