package com.solvalor.utils;

public class ThirdPartyLogin {
}
