/*
 * Plain holder for a payable product: its id, which is passed to the pay handlers, a name, and a
 * money string shown as the price.
 */
package com.obdevex.kids.logic.call;

public class PayInfo {
    public String productpayid;
    public String productname;
    public String money;

    public PayInfo(String productpayid, String productname, String money) {
        this.productpayid = productpayid;
        this.productname = productname;
        this.money = money;
    }
}
