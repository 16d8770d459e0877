/*
 * Serializable holder of three public String fields, with no behavior.
 */
package com.solvalor.bean;

import java.io.Serializable;

/**
 * 极光推送标签
 */
public class JPushGroupBean implements Serializable {

        public String msg;
        public String groupname;
        public String expired_time;
}
