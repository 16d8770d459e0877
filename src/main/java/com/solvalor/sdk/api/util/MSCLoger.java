package com.solvalor.sdk.api.util;

public class MSCLoger {
}
