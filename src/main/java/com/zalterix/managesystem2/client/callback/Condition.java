/*
 * Callback whose check returns a yes-or-no answer chosen by each implementer.
 */
package com.zalterix.managesystem2.client.callback;

public interface Condition {
	public boolean check();
}
