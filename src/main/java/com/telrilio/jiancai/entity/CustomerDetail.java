/*
 * Holds one customer record as fourteen String fields, each with a getter and setter that store
 * and return the value unchanged. Nothing is validated, trimmed or defaulted, so every field is
 * null until it is set. The accessor names follow the mixed-case field names, including getcMemo,
 * getfTime and getCustomId, so callers must use those exact spellings.
 */
package com.telrilio.jiancai.entity;

public class CustomerDetail {
	
	/**
	 * The field is CustomId, not CustomerId, and its accessors are getCustomId and setCustomId.
	 */
	private String CustomId;
	private String CustomerClass;
	private String CustomerName;
	private String customerTel;
	private String CustomerAddr;
	private String CustomerAr;
	private String CreateUserId;
	private String fTime;
	private String IntTime;
	private String SalesUserId;
	private String IntProduct;
	private String cMemo;
	private String ShopName;
	private String IdCard;
	
	public String getCustomerClass() {
		return CustomerClass;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the plain
	 * assignment reaches the field without this.
	 */
	public void setCustomerClass(String customerClass) {
		CustomerClass = customerClass;
	}
	public String getCustomId() {
		return CustomId;
	}
	public void setCustomId(String customId) {
		CustomId = customId;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	public String getCustomerTel() {
		return customerTel;
	}
	/**
	 * Here the parameter has the same name as the field, so this. is required; without it the
	 * value would only be assigned to the parameter.
	 */
	public void setCustomerTel(String customerTel) {
		this.customerTel = customerTel;
	}
	public String getCustomerAddr() {
		return CustomerAddr;
	}
	public void setCustomerAddr(String customerAddr) {
		CustomerAddr = customerAddr;
	}
	public String getCustomerAr() {
		return CustomerAr;
	}
	public void setCustomerAr(String customerAr) {
		CustomerAr = customerAr;
	}
	public String getSalesUserId() {
		return SalesUserId;
	}
	public void setSalesUserId(String salesUserId) {
		SalesUserId = salesUserId;
	}
	public String getIntProduct() {
		return IntProduct;
	}
	public void setIntProduct(String intProduct) {
		IntProduct = intProduct;
	}
	/**
	 * The lower-case c after get follows the field name cMemo. getfTime below follows the same
	 * pattern.
	 */
	public String getcMemo() {
		return cMemo;
	}
	public void setcMemo(String cMemo) {
		this.cMemo = cMemo;
	}
	public String getCreateUserId() {
		return CreateUserId;
	}
	public void setCreateUserId(String createUserId) {
		CreateUserId = createUserId;
	}
	public String getfTime() {
		return fTime;
	}
	public void setfTime(String fTime) {
		this.fTime = fTime;
	}
	public String getIntTime() {
		return IntTime;
	}
	public void setIntTime(String intTime) {
		IntTime = intTime;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String shopName) {
		ShopName = shopName;
	}
	public String getIdCard() {
		return IdCard;
	}
	public void setIdCard(String idCard) {
		IdCard = idCard;
	}
	
	
	
}
