package com.obdevex.kids.network.response;

/**
 * Reply of productpaygeturl: the web address of a product type.
 */
public class ProductUrlResult extends BasicResult {
    public String result;
}
