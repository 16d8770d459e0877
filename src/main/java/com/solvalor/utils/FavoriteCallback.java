package com.solvalor.utils;

public interface FavoriteCallback {
}
