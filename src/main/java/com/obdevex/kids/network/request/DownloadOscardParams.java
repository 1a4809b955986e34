/*
 * Request body asking for the payment address of a product type, with fixed command and channel
 * values.
 */
package com.obdevex.kids.network.request;

/**
 * 功能描述：获取OS 平台终端的支付网址 <br>
 */
public class DownloadOscardParams {

	/**
	 * 命令字
	 */
	private String cmd = "productpaygeturl";

	/**
	 * 渠道号
	 */
	private String channel = "博信股份";

	/**
	 * 产品型号
	 */
	private String producttype;

	public DownloadOscardParams(String producttype) {
		super();
		this.producttype = producttype;
	}

	

}
