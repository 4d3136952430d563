/*
 * Holds one permission menu entry: a numeric menu id and its display text, both set through
 * setters.
 */
package com.telrilio.jiancai.entity;

/**
 * 权限菜单项（权限设置中的一个勾选项）
 *
 */
public class CheckMenuTo {

	private int menuid;
	private String menuText;

	public void setMenuid(int menuid) {
		this.menuid = menuid;
	}

	public String getMenuText() {
		return menuText;
	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}
}
