/*
 * Refreshes the stored profile of the logged-in user. It reads the saved userid and key, asks
 * UserInfoService, and saves a non-null answer in the UserDefault for that userid.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

public class GetMinorData implements Runnable {

    private Terminal[] terminals;

    public GetMinorData(Terminal[] terminals) {
        this.terminals = terminals;
    }

    @Override
    public void run() {

        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userkey = appDefault.getUserkey();

        String userinfo = UserInfoService.query(userid, userkey);
        // A null answer leaves any previously stored profile as it was.
        if (userinfo != null) {
            new UserDefault(userid).setuserInfo(userinfo);
        }
    }
}
