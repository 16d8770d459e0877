package com.solvalor.utils;

public class ImagePicker {
}
