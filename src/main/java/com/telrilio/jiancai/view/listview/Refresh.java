/*
 * Callback that the list view invokes when more data should be loaded.
 */
package com.telrilio.jiancai.view.listview;

public interface Refresh {
	public void RefreshData();
}
