/*
 * Checks the one-time move of a legacy phone login from app-wide preferences into the per-user
 * store. With the flag key "10023" set, start copies the username, password and country into
 * UserDefault for the stored user id, sets auth type 0 and removes the flag. A second start, run
 * after the old username key is changed, leaves the user's copy as it was.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CopyDataToNewDbTest {

    @Test
    public void legacyPhoneLoginMovesToTheUsersPreferencesOnce() {
        AppDefault app = new AppDefault();
        app.setUserid("10001");
        app.set("10023", "1");
        app.set("10005", "13800138000");
        app.set("10006", "123456");
        app.set("10016", "86");

        new CopyDataToNewDb().start();

        UserDefault user = new UserDefault("10001");
        assertEquals(0, user.getAuthType());
        assertEquals("13800138000", user.getLoginUsername());
        assertEquals("123456", user.getLoginPassword());
        assertEquals("86", user.getLoginCountry());
        assertNull(app.get("10023"));

        // a second start finds the key cleared and changes nothing
        app.set("10005", "13900000000");
        new CopyDataToNewDb().start();
        assertEquals("13800138000", new UserDefault("10001").getLoginUsername());
    }
}
