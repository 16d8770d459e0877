package com.solvalor.utils;

public class ChoosePictureUtils {
}
