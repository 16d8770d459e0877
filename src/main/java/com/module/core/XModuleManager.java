package com.module.core;

public class XModuleManager {
}
