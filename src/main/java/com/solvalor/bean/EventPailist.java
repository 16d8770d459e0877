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
    public ArrayList<? extends PaiItemData> returnData;


    /** One topic (pai) of an event's list, as the event's detail screen reads it: a PaiItemData. */
    public static class PaiInfo extends PaiItemData {
    }
}
