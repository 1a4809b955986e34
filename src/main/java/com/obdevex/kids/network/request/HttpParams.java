/*
 * Lets a request object report its command name through cmd().
 */
package com.obdevex.kids.network.request;

public interface HttpParams {
	public abstract String cmd();
}
