/*
 * Moves data from an older storage layout into the current one. `start` checks a marker value in
 * `AppDefault`, then `copySp` rewrites stored login fields into a `UserDefault`, and `copyDb`
 * reads each table of the old push.db SQLite file and bulk-inserts converted rows through the
 * matching DAO of the application's default `DaoSession`. Every table copier has the same shape:
 * query all rows, map columns by position into a new entity, close the cursor, then insert the
 * whole list in one transaction. The marker is cleared last, after both copy steps.
 */
package com.obdevex.kids.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.AuthPassDao;
import com.obdevex.kids.dao.AuthPhoneDao;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dao.IsChagerDao;
import com.obdevex.kids.dao.IsDetachedDao;
import com.obdevex.kids.dao.IsLowbatDao;
import com.obdevex.kids.dao.KickUserDao;
import com.obdevex.kids.dao.OwnerChangeDao;
import com.obdevex.kids.dao.PushFencingDao;
import com.obdevex.kids.dao.SosMsgDao;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.UserDefault;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CopyDataToNewDb {
    public void start() {
        // `AppDefault` supplies both the migration marker and the old login values read by
        // `copySp`.
        AppDefault sp = new AppDefault();
        // The legacy key is cleared once migration has run
        if (sp.get("10023") == null) {
            return;
        }
        // `copySp` runs before `copyDb`, and both run before the marker is cleared. `copyDb`
        // catches every exception itself, so the marker is cleared even when a table copy fails,
        // and a later `start` call returns early instead of retrying.
        copySp(sp);
        copyDb();
        sp.set("10023", null);
    }


    private void copySp(AppDefault sp) {
        // Nothing is copied without a stored user id. The boolean under key 10020 picks the
        // branch: auth type 1 when true, auth type 0 otherwise.
        if (sp.getUserid() != null) {
            boolean isWxLogin = sp.getBoolean("10020");
            if (isWxLogin) {
                String wxOpenId = sp.get("10018");
                String wxOpenKey = sp.get("10019");
                // Both values must be non-null. If either is missing, no `UserDefault` is touched
                // and the head-image and nickname values are not written either.
                if (wxOpenId != null && wxOpenKey != null) {
                    UserDefault userDefault = new UserDefault(sp.getUserid());
                    userDefault.setAuthType(1);
                    // The value from 10018 goes into the login-password slot. The value from 10019
                    // goes into the display username and is also stored as the nickname on `sp`.
                    userDefault.setLoginPassword(wxOpenId);
                    userDefault.setDisplayUsername(wxOpenKey);
                    String wxHeadImgUrl = sp.get("10021");
                    sp.setWXUserHeadUrl(wxHeadImgUrl);
                    sp.setWXNickName(wxOpenKey);
                }
            } else {
                String phone = sp.get("10005");
                String password = sp.get("10006");
                String country = sp.get("10016");
                // Phone, password and country must all be non-null. If any one is null, nothing is
                // written for this branch.
                if (phone != null && password != null && country != null) {
                    UserDefault userDefault = new UserDefault(sp.getUserid());
                    userDefault.setAuthType(0);
                    userDefault.setLoginUsername(phone);
                    userDefault.setLoginPassword(password);
                    userDefault.setLoginCountry(country);
                }
            }
        }
    }

    private void copyDb() {
        MyApplication application = MyApplication.getInstance();
        // The old file is resolved inside the application's database directory. When it does not
        // exist, `copyDb` does nothing and the new store is left as it was.
        File dbPath = application.getDatabasePath("push.db");
        if (dbPath.exists()) {
            SQLiteDatabase source = null;
            try {
                // A null cursor factory selects the default one, and flags 0 equal
                // `SQLiteDatabase.OPEN_READWRITE`.
                source = SQLiteDatabase.openDatabase(dbPath.getPath(), null, 0);
                DaoSession daoSession = application.getDefaultSession();
                // Tables are copied in this fixed order. An exception in any copier skips every
                // later one. Tables already inserted stay in the new store, because each copier
                // commits its own `insertInTx`.
                copyAuthPass(source, daoSession.getAuthPassDao());
                copyAuthPhone(source, daoSession.getAuthPhoneDao());
                copyOwnerChange(source, daoSession.getOwnerChangeDao());
                copyKickUser(source, daoSession.getKickUserDao());
                copyIsChager(source, daoSession.getIsChagerDao());
                copyIsLowbat(source, daoSession.getIsLowbatDao());
                copyPushFencing(source, daoSession.getPushFencingDao());
                copySosMsg(source, daoSession.getSosMsgDao());
                copyChat(source, daoSession.getChatMessageDao());
                copyDetachNotice(source, daoSession.getIsDetachedDao());
                Logger.i("数据迁移成功");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The `finally` block closes the source database whether copying succeeded or
                // threw. Cursors are closed inside each copier instead.
                if (source != null) {
                    source.close();
                }
            }
        }
    }

    private void copyChat(SQLiteDatabase source, ChatMessageDao dao) {
        // Each copier queries every column and row with no ordering and reads columns by index, so
        // the mapping depends on the old table's column order. Column 0 is not read by any copier.
        Cursor cursor = source.query("chat", null, null, null, null, null, null);
        if (cursor != null) {
            // One formatter is built per call and reused for every row. It formats with the
            // device's default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ArrayList<ChatMessage> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                ChatMessage item = new ChatMessage();
                String from = cursor.getString(1);
                // Old sender ids may carry a trailing "@@" marker
                if (from.endsWith("@@")) {
                    from = from.substring(0, from.length() - 2);
                }
                item.setFrom(from);
                item.setTo(cursor.getString(2));
                // Column 3 holds epoch milliseconds as text, which are parsed to a long and
                // formatted with the pattern above. The other tables copy their time strings
                // verbatim. A non-numeric value throws `NumberFormatException`, which ends up in
                // `copyDb`'s catch and stops the remaining tables.
                item.setTime(dateFormat.format(new Date(Long.parseLong(cursor.getString(3)))));
                item.setContent(cursor.getString(4));
                item.setStatus(cursor.getInt(5));
                // Every migrated message is marked read, whatever its old state was.
                item.setIsRead(true);
                item.setIsProcessed(cursor.getInt(6) == 1);
                item.setExtraInfo(cursor.getInt(7));
                int type = cursor.getInt(8);
                // Old type codes collapse: 0 and 2 both become 0, and 3 becomes 1. Any other code,
                // such as 1, leaves `setType` uncalled, so the entity keeps whatever default it
                // has.
                if (type == 0) {
                    item.setType(0);
                } else if (type == 2) {
                    item.setType(0);
                } else if (type == 3) {
                    item.setType(1);
                }
                list.add(item);
            }
            cursor.close();
            // All rows go in one transaction. An empty table results in an empty list being
            // inserted.
            dao.insertInTx(list);
        }
    }

    private void copyDetachNotice(SQLiteDatabase source, IsDetachedDao dao) {
        Cursor cursor = source.query("detachnotice", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<IsDetached> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                IsDetached item = new IsDetached();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                // Only a stored value of exactly 1 counts as read. Any other integer becomes
                // false, the same rule the other copiers use for their flags.
                item.setIsRead(cursor.getInt(3) == 1);
                item.setUserterminalname(cursor.getString(4));
                item.setIsdetached(cursor.getInt(5));
                item.setTime(cursor.getString(6));
                // Coordinates come from columns 8 and 9 as ints. Column 7 is not read.
                item.setGaodelng(cursor.getInt(8));
                item.setGaodelat(cursor.getInt(9));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copySosMsg(SQLiteDatabase source, SosMsgDao dao) {
        Cursor cursor = source.query("sosmsg", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<SosMsg> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                SosMsg item = new SosMsg();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                item.setUserterminalname(cursor.getString(4));
                // In this table the coordinates sit at columns 5 and 6, before the description and
                // time. `detachnotice` and `pushfencing` place them elsewhere, so each copier
                // keeps its own index map.
                item.setGaodelng(cursor.getInt(5));
                item.setGaodelat(cursor.getInt(6));
                item.setPushdesc(cursor.getString(7));
                item.setTime(cursor.getString(8));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copyPushFencing(SQLiteDatabase source, PushFencingDao dao) {
        Cursor cursor = source.query("pushfencing", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<PushFencing> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                PushFencing item = new PushFencing();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                // In `pushfencing` the coordinates come before the terminal name. The table also
                // adds a notice integer and the fence id and name at columns 10 and 11.
                item.setGaodelng(cursor.getInt(4));
                item.setGaodelat(cursor.getInt(5));
                item.setUserterminalname(cursor.getString(6));
                item.setNotice(cursor.getInt(7));
                item.setTime(cursor.getString(8));
                item.setPushdesc(cursor.getString(9));
                item.setFencingid(cursor.getString(10));
                item.setFencingname(cursor.getString(11));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copyIsLowbat(SQLiteDatabase source, IsLowbatDao dao) {
        Cursor cursor = source.query("islowbat", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<IsLowbat> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                IsLowbat item = new IsLowbat();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                item.setUserterminalname(cursor.getString(4));
                // The low-battery flag is true only when the column equals 1, so values such as 2
                // or -1 become false.
                item.setIslowbat(cursor.getInt(5) == 1);
                item.setTime(cursor.getString(6));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copyIsChager(SQLiteDatabase source, IsChagerDao dao) {
        Cursor cursor = source.query("ischager", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<IsChager> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                IsChager item = new IsChager();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                item.setUserterminalname(cursor.getString(4));
                // The same exactly-1 rule decides the charging flag.
                item.setIschager(cursor.getInt(5) == 1);
                item.setTime(cursor.getString(6));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copyKickUser(SQLiteDatabase source, KickUserDao dao) {
        Cursor cursor = source.query("kickuser", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<KickUser> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                KickUser item = new KickUser();
                // `kickuser` and `ownerchange` share the same five-column layout, and their
                // copiers map it identically: user id, terminal id, read flag, imei, time.
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                item.setImei(cursor.getString(4));
                item.setTime(cursor.getString(5));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copyOwnerChange(SQLiteDatabase source, OwnerChangeDao dao) {
        Cursor cursor = source.query("ownerchange", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<OwnerChange> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                OwnerChange item = new OwnerChange();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                item.setImei(cursor.getString(4));
                item.setTime(cursor.getString(5));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copyAuthPhone(SQLiteDatabase source, AuthPhoneDao dao) {
        Cursor cursor = source.query("authphone", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<AuthPhone> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                AuthPhone item = new AuthPhone();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                // 0: pending, 2: rejected, anything else: approved
                int isAuth = cursor.getInt(4);
                // Worked cases: 0 gives processed false and auth false; 2 gives processed true and
                // auth false; 1, or any other value such as 5, gives processed true and auth true.
                if (isAuth == 0) {
                    item.setIsProcessed(false);
                    item.setIsauth(false);
                } else if (isAuth == 2) {
                    item.setIsProcessed(true);
                    item.setIsauth(false);
                } else {
                    item.setIsProcessed(true);
                    item.setIsauth(true);
                }
                // After the status column, the old layout continues with imei, time, log id and
                // phone at columns 5 to 8.
                item.setImei(cursor.getString(5));
                item.setTime(cursor.getString(6));
                item.setLogid(cursor.getString(7));
                item.setPhone(cursor.getString(8));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }

    private void copyAuthPass(SQLiteDatabase source, AuthPassDao dao) {
        Cursor cursor = source.query("authpass", null, null, null, null, null, null);
        if (cursor != null) {
            ArrayList<AuthPass> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                AuthPass item = new AuthPass();
                item.setUserid(cursor.getString(1));
                item.setTerminalid(cursor.getString(2));
                item.setIsRead(cursor.getInt(3) == 1);
                // The pass flag is true only when column 4 equals 1. Any other stored integer
                // becomes false.
                item.setIspass(cursor.getInt(4) == 1);
                item.setImei(cursor.getString(5));
                item.setTime(cursor.getString(6));
                list.add(item);
            }
            cursor.close();
            dao.insertInTx(list);
        }
    }
}
