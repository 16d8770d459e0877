package com.solvalor.fragment;

public class CategoryFragmentHelper {
}
