package com.solvalor.utils;

public class CropTransform {
}
