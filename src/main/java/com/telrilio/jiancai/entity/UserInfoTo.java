/*
 * A Serializable holder for a user account row. The ten-argument constructor stores values exactly
 * as given and leaves USERROLE and USERMEMO null, but every setter trims surrounding whitespace
 * first. So the same input can end up stored differently depending on the route it takes. Because
 * the setters call trim, each one throws NullPointerException on null input.
 */
package com.telrilio.jiancai.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding or
 * changing members alters that value and stops objects serialized earlier from being read back.
 */
public class UserInfoTo implements Serializable{
	private String USERID;
	private String USERNAME;
	private String USERPWD;
	private String SHOWNAME;
	private String USERSTATUS;
	private String CREATEUSERID;
	private String CREATETIME;
	private String UPDATEUSERID;
	private String UPDATETIME;
	private String SHOPNAME;
	private String USERROLE;
	private String USERMEMO;
	public UserInfoTo() {
		super();
	}
	public UserInfoTo( String uSERID, String uSERNAME, String uSERPWD,
			String sHOWNAME, String uSERSTATUS, String cREATEUSERID,
			String cREATETIME, String uPDATEUSERID, String uPDATETIME,
			String sHOPNAME) {
		super();
		USERID = uSERID;
		USERNAME = uSERNAME;
		USERPWD = uSERPWD;
		SHOWNAME = sHOWNAME;
		USERSTATUS = uSERSTATUS;
		CREATEUSERID = cREATEUSERID;
		CREATETIME = cREATETIME;
		UPDATEUSERID = uPDATEUSERID;
		UPDATETIME = uPDATETIME;
		SHOPNAME = sHOPNAME;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		// trim removes leading and trailing whitespace, so " 42 " is stored as "42"; a null
		// argument throws here.
		USERID = uSERID.trim();
	}
	public String getUSERNAME() {
		return USERNAME;
	}
	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME.trim();
	}
	public String getUSERPWD() {
		return USERPWD;
	}
	public void setUSERPWD(String uSERPWD) {
		USERPWD = uSERPWD.trim();
	}
	public String getSHOWNAME() {
		return SHOWNAME;
	}
	public void setSHOWNAME(String sHOWNAME) {
		SHOWNAME = sHOWNAME.trim();
	}
	public String getUSERSTATUS() {
		return USERSTATUS;
	}
	public void setUSERSTATUS(String uSERSTATUS) {
		USERSTATUS = uSERSTATUS.trim();
	}
	public String getCREATEUSERID() {
		return CREATEUSERID;
	}
	public void setCREATEUSERID(String cREATEUSERID) {
		CREATEUSERID = cREATEUSERID.trim();
	}
	public String getCREATETIME() {
		return CREATETIME;
	}
	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME.trim();
	}
	public String getUPDATEUSERID() {
		return UPDATEUSERID;
	}
	public void setUPDATEUSERID(String uPDATEUSERID) {
		UPDATEUSERID = uPDATEUSERID.trim();
	}
	public String getUPDATETIME() {
		return UPDATETIME;
	}
	public void setUPDATETIME(String uPDATETIME) {
		UPDATETIME = uPDATETIME.trim();
	}
	public String getSHOPNAME() {
		return SHOPNAME;
	}
	public void setSHOPNAME(String sHOPNAME) {
		SHOPNAME = sHOPNAME.trim();
	}
	public String getUSERROLE() {
		return USERROLE;
	}
	public void setUSERROLE(String uSERROLE) {
		USERROLE = uSERROLE.trim();
	}
	public String getUSERMEMO() {
		return USERMEMO;
	}
	public void setUSERMEMO(String uSERMEMO) {
		USERMEMO = uSERMEMO.trim();
	}
}
