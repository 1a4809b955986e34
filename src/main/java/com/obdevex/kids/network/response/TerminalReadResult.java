/*
 * Reply for one terminal: its terminalid and userterminalname plus five entity lists, namely
 * isdetached, islowbat, sosmsg, ischager and pushfencing.
 */
package com.obdevex.kids.network.response;

import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;

import java.util.List;

public class TerminalReadResult extends BasicResult {

    public Result result;

    public static class Result {
        public String terminalid;
        public String userterminalname;
        public List<IsDetached> isdetached;
        public List<IsLowbat> islowbat;
        public List<SosMsg> sosmsg;
        public List<IsChager> ischager;
        public List<PushFencing> pushfencing;
    }
}
