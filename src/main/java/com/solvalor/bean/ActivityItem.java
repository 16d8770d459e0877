package com.solvalor.bean;

public class ActivityItem {
}
