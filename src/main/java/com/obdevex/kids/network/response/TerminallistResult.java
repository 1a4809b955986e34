/*
 * Reply listing Terminal entries; isowner is an int, 1 in the sample, while all four ids stay
 * strings, even the numeric-looking videouserid and videoterminalid.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class TerminallistResult extends BasicResult{

    /**
     * result : [{"userterminalid":"5A793CC887FE7831F0","isowner":1,"terminalid":"367d9698cd87700faf75a521eac05a7b","videouserid":"227222","videoterminalid":"250000"}]
     */

    public List<Terminal> result;

    public static class Terminal {
        /**
         * userterminalid : 5A793CC887FE7831F0
         * isowner : 1
         * terminalid : 367d9698cd87700faf75a521eac05a7b
         * videouserid : 227222
         * videoterminalid : 250000
         */

        public String userterminalid;
        public int isowner;
        public String terminalid;
        public String videouserid;//聚风id
        public String videoterminalid;//聚风终端id

    }
}
