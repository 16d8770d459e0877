package com.solvalor.activity;

public class MessageActivity {
}
