package com.solvalor.activity;

public class MoFangListActivity02 {
}
