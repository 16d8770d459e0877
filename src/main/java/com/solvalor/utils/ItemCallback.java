package com.solvalor.utils;

public interface ItemCallback {
}
