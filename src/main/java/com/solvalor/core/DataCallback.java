package com.solvalor.core;

/** A ResultCallback. */
public interface DataCallback extends ResultCallback {
}
