/*
 * Holds one customer record as fifteen String fields with lower-case names. An instance is either
 * built empty and filled through the setters, or filled in one step by the fifteen-argument
 * constructor. Every getter and setter passes its value through unchanged, so any field can be
 * null. Unlike CustomerDetail, this class also holds a creation time, creattime.
 */
package com.telrilio.jiancai.entity;

public class CustomerTo {
	 
	private String customerID;                  //客户编号//*//
	private String cusclass;                    //客户级别//
	private String cusname;                    //客户名称//
	private String custel;   	                    //客户电话//
	private String cusaddr;                   //客户地址//
	private String cusrar;                  //客户面积//
	private String salesUserid;          //业务员ID//
	private String intproduct;        //意向产品//
	private String cmemo;             //客户备注//
	private String creattime;	           //创建时间//
	private String creatuserid;          //创建用户//
	private String ftime;			   //最近跟踪时间//
	private String inttime;             //录入时间//
	private String shopname;//店名//*//
	private String idcard;//客户ID//
 
	
	/**
	 * Leaves every field null, so the setters must fill in whatever the caller needs.
	 */
	public CustomerTo() {
		
	}
	
	/**
	 * Every parameter is a String, so the compiler cannot catch swapped arguments. The order must
	 * be: customerID, cusclass, cusname, custel, cusaddr, cusrar, salesUserid, intproduct, cmemo,
	 * creattime, creatuserid, ftime, inttime, shopname, idcard.
	 */
	public CustomerTo(String customerID, String cusclass, String cusname,
			String custel, String cusaddr, String cusrar, String salesUserid,
			String intproduct, String cmemo, String creattime,
			String creatuserid, String ftime, String inttime, String shopname,
			String idcard) {
		// This only runs Object's constructor, which would happen implicitly anyway.
		super();
		this.customerID = customerID;
		this.cusclass = cusclass;
		this.cusname = cusname;
		this.custel = custel;
		this.cusaddr = cusaddr;
		this.cusrar = cusrar;
		this.salesUserid = salesUserid;
		this.intproduct = intproduct;
		this.cmemo = cmemo;
		this.creattime = creattime;
		this.creatuserid = creatuserid;
		this.ftime = ftime;
		this.inttime = inttime;
		this.shopname = shopname;
		this.idcard = idcard;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCusclass() {
		return cusclass;
	}

	public void setCusclass(String cusclass) {
		this.cusclass = cusclass;
	}

	

	public String getCusname() {
		return cusname;
	}

	public void setCusname(String cusname) {
		this.cusname = cusname;
	}

	public String getCustel() {
		return custel;
	}

	public void setCustel(String custel) {
		this.custel = custel;
	}

	public String getCusaddr() {
		return cusaddr;
	}

	public void setCusaddr(String cusaddr) {
		this.cusaddr = cusaddr;
	}

	/**
	 * The area is stored as text, so it has no unit and is not checked as a number.
	 */
	public String getCusrar() {
		return cusrar;
	}

	public void setCusrar(String cusrar) {
		this.cusrar = cusrar;
	}

	public String getSalesUserid() {
		return salesUserid;
	}

	public void setSalesUserid(String salesUserid) {
		this.salesUserid = salesUserid;
	}

	public String getIntproduct() {
		return intproduct;
	}

	public void setIntproduct(String intproduct) {
		this.intproduct = intproduct;
	}

	public String getCmemo() {
		return cmemo;
	}

	public void setCmemo(String cmemo) {
		this.cmemo = cmemo;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public String getCreatuserid() {
		return creatuserid;
	}

	public void setCreatuserid(String creatuserid) {
		this.creatuserid = creatuserid;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public String getInttime() {
		return inttime;
	}

	public void setInttime(String inttime) {
		this.inttime = inttime;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	
	
	
}
