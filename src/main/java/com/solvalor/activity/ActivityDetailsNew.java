package com.solvalor.activity;

/** The event detail screen (intent extra "id"). */
public class ActivityDetailsNew extends ActivityDetails {
}
