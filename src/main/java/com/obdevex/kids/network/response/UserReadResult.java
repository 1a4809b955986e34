/*
 * For one terminal, holds the same four lists that UserReadParams' comment says the userread
 * command asks for: authpass, authphone, kickuser and ownerchange.
 */
package com.obdevex.kids.network.response;

import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;

import java.util.List;

public class UserReadResult extends BasicResult {

    public Result result;

    public static class Result {
        public String terminalid;
        public List<AuthPass> authpass;
        public List<AuthPhone> authphone;
        public List<KickUser> kickuser;
        public List<OwnerChange> ownerchange;
    }
}
