package com.solvalor.utils;

public interface PageLoadListener {
}
