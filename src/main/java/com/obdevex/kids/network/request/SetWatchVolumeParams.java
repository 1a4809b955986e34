/*
 * Request body with cmd "setvolume". The constructor's ringVolume and callVolume arguments are
 * stored as the integer fields ring and call, with no range check.
 */
package com.obdevex.kids.network.request;

public class SetWatchVolumeParams {

    private String cmd = "setvolume";
    private String userkey;
    private String userid;
    private String terminalid;
    private int ring;
    private int call;

    public SetWatchVolumeParams(String userkey, String userid, String terminalid, int ringVolume, int callVolume) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.ring = ringVolume;
        this.call = callVolume;

    }
}
