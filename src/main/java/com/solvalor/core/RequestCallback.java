package com.solvalor.core;

/** A ResultCallback under the name some screens use. */
public interface RequestCallback extends ResultCallback {
}
