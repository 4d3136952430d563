/*
 * A Serializable holder for a shop's product entry, whose upper-case field names are copied into
 * the accessor names. The five-argument constructor sets every field except PRODUCTDES, which
 * stays null until setPRODUCTDES is called. In that constructor the memo comes before the valid
 * flag.
 */
package com.telrilio.jiancai.entity;

import java.io.Serializable;

public class ShopDuctTo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
	 * Change it only when old serialized data should be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String SHOPNAME;
	private String PCLASS;
	private String PRODUCTNAME;
	private String PRODUCTDES;
	private String PRODUCTMEMO;
	private String ISVALID;
	
	public ShopDuctTo( String sHOPNAME, String pCLASS, String pRODUCTNAME,
			String pRODUCTMEMO, String iSVALID) {
		SHOPNAME = sHOPNAME;
		PCLASS = pCLASS;
		PRODUCTNAME = pRODUCTNAME;
		PRODUCTMEMO = pRODUCTMEMO;
		ISVALID = iSVALID;
	}
	public ShopDuctTo() {
	}
	public String getPRODUCTMEMO() {
		return PRODUCTMEMO;
	}
	public void setPRODUCTMEMO(String pRODUCTMEMO) {
		PRODUCTMEMO = pRODUCTMEMO;
	}
	public String getSHOPNAME() {
		return SHOPNAME;
	}
	public void setSHOPNAME(String sHOPNAME) {
		SHOPNAME = sHOPNAME;
	}
	public String getPCLASS() {
		return PCLASS;
	}
	public void setPCLASS(String pCLASS) {
		PCLASS = pCLASS;
	}
	public String getPRODUCTNAME() {
		return PRODUCTNAME;
	}
	public void setPRODUCTNAME(String pRODUCTNAME) {
		PRODUCTNAME = pRODUCTNAME;
	}
	public String getPRODUCTDES() {
		return PRODUCTDES;
	}
	public void setPRODUCTDES(String pRODUCTDES) {
		PRODUCTDES = pRODUCTDES;
	}
	public String getISVALID() {
		return ISVALID;
	}
	public void setISVALID(String iSVALID) {
		ISVALID = iSVALID;
	}

}
