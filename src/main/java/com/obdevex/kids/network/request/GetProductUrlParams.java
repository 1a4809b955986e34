/*
 * Wraps one product type for the productpaygeturl command; field initializers fix the command and
 * channel.
 */
package com.obdevex.kids.network.request;

public class GetProductUrlParams {

    private String cmd = "productpaygeturl";
    private String channel = "博信股份";
    private String producttype;

    public GetProductUrlParams(String producttype) {
        this.producttype = producttype;
    }

}
