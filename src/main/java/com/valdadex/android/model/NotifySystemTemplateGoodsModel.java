/*
 * Holds one goods entry attached to a system notification, with every field kept as a string.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class NotifySystemTemplateGoodsModel implements Serializable {
    public String ctid;
    public String ctsubject;
    public String ctpic;
    public String ctstarttime;
    public String ctendtime;
    public String ctnumber;
    public String timestate;
    public String lotterytime;
    public String cid;
    public String cname;
    public String rank;
    public String cpicurl;
    public String cprice;
    public String pic500;
    public String pic180;

    /**
     * Only ctid, ctsubject, cid, cname and pic500 get an empty-string default; the other fields
     * can still be null after fix().
     */
    public void fix() {
        if (ctid == null) {
            ctid = "";
        }
        if (ctsubject == null) {
            ctsubject = "";
        }
        if (cid == null) {
            cid = "";
        }
        if (cname == null) {
            cname = "";
        }
        if (pic500 == null) {
            pic500 = "";
        }
    }
}
