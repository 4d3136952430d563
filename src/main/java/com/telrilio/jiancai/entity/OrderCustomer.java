/*
 * Holds a name, an area, a total and a recent time as strings. setRecentTime shortens any
 * non-empty time to its first ten characters.
 */
package com.telrilio.jiancai.entity;

public class OrderCustomer {

	private String Name;
	private String Ar;
	private String total;
	private String recentTime;
	public String getName() {		
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getAr() {		
		return Ar;
	}
	public void setAr(String ar) {
		Ar = ar;
	}
	public String getTotal() {
		
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getRecentTime() {		
		return recentTime;
	}
	public void setRecentTime(String recentTime) {
		// A null argument throws at equals. A non-empty value shorter than ten characters makes
		// substring throw. A 19-character timestamp keeps characters 0 to 9.
		if(!recentTime.equals("")){
			this.recentTime = recentTime.substring(0,10);
		}else{
			this.recentTime = recentTime;
		}
		
	}
	
	
	
}
