/*
 * Serializable holder of a single public string, secondary, with no behavior.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class SearchSecondaryBean implements Serializable {

    public String secondary ;
}
