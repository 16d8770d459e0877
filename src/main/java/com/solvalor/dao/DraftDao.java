package com.solvalor.dao;

public class DraftDao {
}
