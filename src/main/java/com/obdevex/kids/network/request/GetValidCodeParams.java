/*
 * Carries a phone number and country code for the getvalidcode command; the constructor fixes the
 * channel and command.
 */
package com.obdevex.kids.network.request;

public class GetValidCodeParams {

    private String cmd;                 // getvalidcode
    private String channel;
    private String phone;
    private String country;

    public GetValidCodeParams(String phone, String country) {
        channel = "博信股份";
        cmd = "getvalidcode";
        this.phone = phone;
        this.country = country;
    }
}
