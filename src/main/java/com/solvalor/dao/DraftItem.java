package com.solvalor.dao;

public class DraftItem {
}
