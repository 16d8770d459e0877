package com.solvalor.activity;

/** The event detail screen under the name its callers start it by (intent extra "id"). */
public class ActivityDetailsNew extends ActivityDetails {
}
