package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EventPailist implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String classid;
    public String parentid;
    public String subject;
    public String type;
    /**
     * Null until assigned. Check it before iterating.
     */
    public ArrayList<PaiItemData> returnData;

}
