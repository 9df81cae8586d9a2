/*
 * Reads a stored form definition for a flow from the SQLCipher database shared through
 * DBCipherManager and turns it into an InfoTab. getTabInfo fetches the raw JSON text, and
 * getTabInfoObject parses it.
 */
package lorravan.com.componentlibrary.form.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.db.LorravanDatabaseHelper;
import lorravan.com.componentlibrary.entity.InfoTab;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/***
 * 表单一些数据的获取
 */
public class FormExtensionDao {
    private Context context;
    private SQLiteDatabase db;
    private LorravanDatabaseHelper mLorravanDatabaseHelper;

    public FormExtensionDao(Context context) {
        DBCipherManager m = DBCipherManager.getInstance(context);
        this.db = m.db;
        this.context = context;
    }


    /**
     * 根据流程ｉｄ获取表单数据
     **/
    public String getTabInfo(String flowId) {
        // Stays this empty string when the database is closed, no row matches or the query fails,
        // which getTabInfoObject turns into null.
        String json = "";
        // Sorting by update_time descending with limit 0,1 picks only the most recently updated
        // definition for the flow.
        String sql = "select tab_define_json from vd_tab_define WHERE flow_id=?"
                + " order by update_time desc limit 0,1";
        Cursor mCursor = null;
        if (this.db.isOpen()) {
            try {
                mCursor = this.db.rawQuery(sql, new String[]{flowId});
                while (mCursor.moveToNext()) {
                    json = mCursor.getString(mCursor
                            .getColumnIndex("tab_define_json"));
                }
                // Nulling the cursor after closing keeps the finally block from closing it twice;
                // the finally block still closes it when the query throws.
                mCursor.close();
                mCursor = null;
            } catch (Exception e) {
                Log.e("SpiderLine", "getTabInfo->Exception->: " + e + "-------------->>>"
                        + e.getMessage());
            }finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return json;
    }


    public InfoTab getTabInfoObject(String flowid) {
        String tabInfo = getTabInfo(flowid);
        if (tabInfo == null || tabInfo.length() == 0) {
            return null;
        }
        // The stored text may be a JSON array of tabs, of which only the first is used, or a
        // single tab object.
        if (tabInfo.startsWith("[")) {
            List<InfoTab> voList = JSON.parseArray(tabInfo, InfoTab.class);
            return voList.get(0);
        } else {
            return JSONObject.parseObject(tabInfo, InfoTab.class);
        }
    }
}
