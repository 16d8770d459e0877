/*
 * One goods item inside a system notification, holding name, price, pictures and campaign timing
 * as strings.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class NotifySystemTemplateGoodsModle implements Serializable {
	public String cid;
	public String cname;
	public String cpicurl;
	public String cprice;
	public String pic180;
	public String pic500;
	public String rank;
	public String ctendtime;
	public String ctpic;
	public String ctstarttime;
	public String ctsubject;
	public String ctid;

	public String timestate;
	public String lotterytime;
	public String ctnumber;





	/**
	 * Only ctid, ctsubject, cid, cname and pic500 get "" in place of null; the other fields may
	 * stay null.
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
