package com.solvalor.db;

public class DraftDao {
}
