package com.solvalor.db;

public class DraftItem {
}
