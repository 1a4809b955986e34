/*
 * Static helpers for device identifiers, image type codes and group member lookups; each works
 * only on its arguments.
 */
package com.obdevex.kids.logic;

import android.net.Uri;
import android.text.TextUtils;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.utils.ImageUris;

import java.util.List;

public class Controller {

    /**
     * Sex 1 picks a boy icon, 2 a girl icon and any other value the neutral one, each with a
     * separate variant for old devices.
     */
    public static int getDefaultIcon(String imei, int sex) {

        boolean isOldCid = isOldCid(imei);

        if (sex == 1) {
            return isOldCid ? R.drawable.default_icon_boy_old : R.drawable.default_icon_boy;
        } else if (sex == 2) {
            return isOldCid ? R.drawable.default_icon_girl_old : R.drawable.default_icon_girl;
        } else {
            return isOldCid ? R.drawable.default_icon_old : R.drawable.default_icon;
        }
    }

    /**
     * Example: a 16-character imei ending in "1" counts as old, while a 15-character one never
     * does.
     */
    public static boolean isOldCid(String imei) {
        // length = 16, endsWith = 1
        return imei.length() == 16 && imei.endsWith("1");
    }

    public static boolean isPetCid(String imei) {
        // Unlike isOldCid, the suffix test ignores case, so "a" and "A" both match.
        return imei.length() == 16 && imei.toUpperCase().endsWith("A");
    }


    /**
     * The match is case-sensitive, so "PNG" gives 0, and a null extName throws
     * NullPointerException because a String switch dereferences it. type2ExtName reverses the
     * mapping and returns "unknown" for codes outside 1 to 3.
     */
    public static int extName2Type(String extName) {
        switch (extName) {
            case "png":
                return 1;
            case "jpg":
                return 2;
            case "bmp":
                return 3;
            default:
                return 0;
        }
    }

    public static String type2ExtName(int ext) {
        switch (ext) {
            case 1:
                return "png";
            case 2:
                return "jpg";
            case 3:
                return "bmp";
            default:
                return "unknown";
        }
    }

    /**
     * Returns the member whose openuserid matches, or the first member when none does. An empty
     * list gives a new placeholder with empty id, key, terminal id and relation. A member with a
     * null openuserid throws.
     */
    public static QueryGroupInfoResult.Data findByOpenId(List<QueryGroupInfoResult.Data> groupInfos, String openUserId) {
        QueryGroupInfoResult.Data data;
        if (groupInfos.size() != 0) {
            for (QueryGroupInfoResult.Data groupInfo : groupInfos) {
                if (groupInfo.openuserid.equals(openUserId)) {
                    return groupInfo;
                }
            }
            data = groupInfos.get(0);
        } else {
            data = new QueryGroupInfoResult.Data();
            data.openuserid = "";
            data.openuserkey = "";
            data.openuserterminalid = "";
            data.relation = "";
        }
        return data;
    }

    public static Uri getUserIcon(QueryGroupInfoResult.Data data) {
        // A null or empty URL falls back to the bundled mmales drawable.
        return TextUtils.isEmpty(data.openuserimageurl) ? ImageUris.getResUri(R.drawable.mmales) : Uri.parse(data.openuserimageurl);
    }
}
