/*
 * Holds one text string, which is reachable through the public field or the getter and setter.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class PaiTipsInputObject implements Serializable {
    public String text;
    public String getObjectText(){
        return text;
    }
    public void setObjectText(String text){
        this.text = text;
    }
}
