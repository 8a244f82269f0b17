/*
 * Callback that is handed a single int value through onChanged.
 */
package com.zalterix.managesystem2.client.callback;

public interface ValueListener {
	public void onChanged(int value);
}
