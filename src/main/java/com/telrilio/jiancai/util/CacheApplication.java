/*
 * Application subclass that publishes itself through a static field in onCreate, so any code can
 * reach it afterwards. It holds session strings, all initially empty, that the app shares.
 */
package com.telrilio.jiancai.util;

import android.app.Application;

public class CacheApplication extends Application {
    public static CacheApplication jianApplication;
    public String password = "";// 密码
	public String id = "";// id
	public String cuid = "";// cuid
	public String username = "";// 用户名
	public String showname = "";// 昵称
	public String date = "";
	public String num = "";
	public String shopname = "";
	public String string = "";
	public String modifystring = "";
	public String uid = "";

	public String newstring = "";
	public String isControl = "";// 能否控制


	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned only here, so the field is null until the Application has been created.
		jianApplication = this;
	}


}
