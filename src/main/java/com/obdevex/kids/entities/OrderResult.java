/*
 * Plain holder of three public order strings, each null until assigned.
 */
package com.obdevex.kids.entities;

public class OrderResult {

	public String orderid;
	public String money;
	public String title;
}
