package com.solvalor.core;

/** A ResultCallback. */
public interface RequestCallback extends ResultCallback {
}
