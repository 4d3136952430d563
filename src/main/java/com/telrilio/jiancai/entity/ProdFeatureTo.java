/*
 * Holds one product feature: shop name, pclass, product name, feature name and feature
 * description, all as Strings. An instance is built empty and filled through the setters, or built
 * in one step by the five-argument constructor, whose parameters follow the field order. Every
 * accessor stores or returns its value unchanged.
 */
package com.telrilio.jiancai.entity;

public class ProdFeatureTo {
	
	private String shopname;
	private String pclass;
	private String prodname;
	private String featurename;
	private String featuredesc;
	/**
	 * Leaves all five fields null.
	 */
	public ProdFeatureTo() {
		
	}
	public ProdFeatureTo(String shopname, String pclass, String prodname,
			String featurename, String featuredesc) {
		this.shopname = shopname;
		this.pclass = pclass;
		this.prodname = prodname;
		this.featurename = featurename;
		this.featuredesc = featuredesc;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public String getPclass() {
		return pclass;
	}
	public void setPclass(String pclass) {
		this.pclass = pclass;
	}
	public String getProdname() {
		return prodname;
	}
	public void setProdname(String prodname) {
		this.prodname = prodname;
	}
	public String getFeaturename() {
		return featurename;
	}
	public void setFeaturename(String featurename) {
		this.featurename = featurename;
	}
	public String getFeaturedesc() {
		return featuredesc;
	}
	public void setFeaturedesc(String featuredesc) {
		this.featuredesc = featuredesc;
	}
	
	
	
}
