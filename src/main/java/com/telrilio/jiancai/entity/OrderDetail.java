/*
 * Holds one order as public String fields with getters and setters, and several getters reformat
 * what they return. getOPrice turns the text "anyType{}" into "0.00", getOrderStatus turns the
 * codes "0" to "3" into status labels, and the four date getters cut values to ten characters.
 * Apart from getOrderStatus, these getters write the changed value back into the field, so later
 * reads see it, including direct reads of the public field.
 */
package com.telrilio.jiancai.entity;

public class OrderDetail {

	 public String OrderId;//id
	 public String  CustomerId;
	 public String CustomerName;
	 public String  SalesUserId;
	 public String SalesUserName;
	 public String  Designer;
	 public String  DesignerTel;
	 public String CreateTime;
	 public String ContactName;
	 public String ContactTel;
	 public String OrderMemo;//订单备注
	 public String OrderStatus;//订单状态：0已下单;1已测量;2部分安装;3全部完成 
	 public String UpdateTime ;//更新时间
	 public String OPrice ;//订单总金额
	 public String getOPrice() {
		 // Comparing from the literal means a null OPrice is returned as null instead of throwing.
		 // Once replaced, the stored value is "0.00", so later calls return the same result.
		 if("anyType{}".equals(this.OPrice)){
			this.OPrice="0.00";
		 }
		return OPrice;
	}
	public void setOPrice(String oPrice) {
		this.OPrice = oPrice;
	}
	public String ShopName ; //商店名
	 public String OrderSerial ;//订单编号 
	 public String OrderDate ;//下单日期
	 public String InstallDate ;//安装日期
	 public String InstallAddr ;//安装地址
	 public String InstallAr ;//面积
	 public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	public String getSalesUserName() {
		return SalesUserName;
	}
	public void setSalesUserName(String salesUserName) {
		SalesUserName = salesUserName;
	}
	public String getDesigner() {
		return Designer;
	}
	public void setDesigner(String designer) {
		Designer = designer;
	}
	public String getDesignerTel() {
		return DesignerTel;
	}
	public void setDesignerTel(String designerTel) {
		DesignerTel = designerTel;
	}
	public String getCreateTime() {
		// There is no null or length check here, so CreateTime must be non-null and at least ten
		// characters long or substring throws. A repeated call is harmless because a ten-character
		// value cuts to itself.
		this.CreateTime = this.CreateTime.substring(0, 10);
		return CreateTime;
	}
	public void setCreateTime(String createTime) {		
		this.CreateTime = createTime;		
	}
	public String getContactName() {
		return ContactName;
	}
	public void setContactName(String contactName) {
		ContactName = contactName;
	}
	public String getContactTel() {
		return ContactTel;
	}
	public void setContactTel(String contactTel) {
		ContactTel = contactTel;
	}
	public String getOrderMemo() {
		
		return OrderMemo;
	}
	public void setOrderMemo(String orderMemo) {
		OrderMemo = orderMemo;
	}
	public String getUpdateTime() {
		
		// Unlike getCreateTime, this getter returns a null or shorter value unchanged instead of
		// throwing.
		if (this.UpdateTime != null && this.UpdateTime.length() >= 10) {
			this.UpdateTime = this.UpdateTime.substring(0, 10);
		}
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getOrderStatus() {
		String str="";
		// A switch on a String throws NullPointerException when OrderStatus is null. Any code
		// other than "0" to "3" falls through and returns the empty string. The stored code itself
		// is never changed.
		switch(this.OrderStatus){
		case "0":
			return str="已下单";

		case "1":
			return str="已测量";
	
		case "2":
			return str="部分安装";
	
		case "3":
			return str="全部完成";
		}
		
		return str;
	}
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String shopName) {
		ShopName = shopName;
	}
	public String getOrderSerial() {
		return OrderSerial;
	}
	public void setOrderSerial(String orderSerial) {
		OrderSerial = orderSerial;
	}
	public String getOrderDate() {
		// As in getCreateTime, a null OrderDate or one shorter than ten characters makes this
		// throw.
		this.OrderDate = this.OrderDate.substring(0,10);
		return OrderDate;
	}
	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}
	public String getInstallDate() {
		// The same guard as getUpdateTime, so a missing install date is returned as is.
		if (this.InstallDate != null && this.InstallDate.length() >= 10) {
			this.InstallDate = this.InstallDate.substring(0,10);
		}
		return InstallDate;
	}
	public void setInstallDate(String installDate) {
		InstallDate = installDate;
	}
	public String getInstallAddr() {
		return InstallAddr;
	}
	public void setInstallAddr(String installAddr) {
		InstallAddr = installAddr;
	}
	public String getInstallAr() {
		return InstallAr;
	}
	public void setInstallAr(String installAr) {
		InstallAr = installAr;
	}
	public String getSalesUserId() {
		return SalesUserId;
	}
	public void setSalesUserId(String salesUserId) {
		SalesUserId = salesUserId;
	}
	 
	
}
