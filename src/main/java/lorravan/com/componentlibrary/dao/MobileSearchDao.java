/*
 * Stores and reads a user's recent dictionary picks in the encrypted mobile_search table. Each row
 * is keyed by portal, logged-in user, app and field name. The portal and user are looked up again
 * on every call, so rows follow whoever is logged in at that moment. The row cap and bulk delete
 * act on the whole table, not on one user's rows.
 */
package lorravan.com.componentlibrary.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.Dics;
import lorravan.com.componentlibrary.entity.Others;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class  MobileSearchDao {

    /**
     * Shared database handle from the DBCipherManager singleton; this class never opens or closes
     * it.
     */
    private SQLiteDatabase db;
    /**
     * Kept so that each call can read the current user ID from OAConText.
     */
    private Context context;
    public MobileSearchDao(Context ct) {
        db = DBCipherManager.getInstance(ct).db;
         context=ct;
    }

    /**
     *  保存一条搜索记录，超过五条时删去最老的一条
     *
     */
    public void saveSearch(Dics dics ,String appId, String fileName) {
        String portalId= BookInit.getInstance().getPortalId();
        String loginUser= OAConText.getInstance(context).UserID;
        long time=System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("portal_id", portalId);
        values.put("app_id", appId);
        values.put("user_id",loginUser);
        values.put("field_name",fileName);
        values.put("dics_id", dics.id);
        values.put("dics_name", dics.name);
        values.put("dics_value", dics.value);
        // Others is stored as a JSON string, and getListSearch parses it back into a list of
        // Others.
        values.put("dics_others", JSON.toJSONString(dics.getOthers()));
        // The count covers every user and app. With 5 rows stored, the oldest is deleted, leaving
        // 4, and the replace brings the total back to 5.
        if (allCaseNum() > 4) {
            deleteMinRowId();
        }

        // replace returns the new row ID, or -1 on failure; it is only logged.
        String result=db.replace("mobile_search",null, values)+"";
        Log.e("saveSearch:",result);
    }

    public List<Dics> getListSearch(String appId, String fileName) {
        String portalId= BookInit.getInstance().getPortalId();
        String loginUser= OAConText.getInstance(context).UserID;
        // Newest first by the saved millisecond time.
        String sql = "select * from mobile_search where portal_id = ? and user_id = ? and app_id = ? and field_name = ?   ORDER BY time DESC";
        List<Dics> dicsList=new ArrayList();
        Cursor cursor=null;
        // If the database is closed, an empty list is returned.
        if(db.isOpen()){
           try {
               cursor = db.rawQuery(sql, new String[]{portalId, loginUser, appId, fileName});
               while (cursor.moveToNext()) {
                   Dics dics=new Dics();
                   String dics_id = cursor.getString(cursor.getColumnIndex("dics_id"));
                   String dics_name = cursor.getString(cursor.getColumnIndex("dics_name"));
                   String dics_value = cursor.getString(cursor.getColumnIndex("dics_value"));
                   String dics_others = cursor.getString(cursor.getColumnIndex("dics_others"));
                   dics.id=dics_id;
                   dics.name=dics_name;
                   dics.value=dics_value;
                   dics.setOthers(JSONArray.parseArray(dics_others,Others.class));
                   dicsList.add(dics);
               }
           }catch (Exception e){
               e.printStackTrace();
           }finally {
               if(cursor!=null){
                   cursor.close();
               }
           }
        }
        return dicsList;
    }

    /**
     * 删除某一条
     */
    public void deleteSearch(String appId, String fileName,String id) {
        String portalId= BookInit.getInstance().getPortalId();
        String loginUser= OAConText.getInstance(context).UserID;
        String sql = "DELETE FROM mobile_search WHERE portal_id = ? and user_id = ? and field_name = ? and app_id = ? and dics_id = ?";
        // The argument order follows the placeholders, with field_name before app_id, unlike the
        // query in getListSearch.
        db.execSQL(sql, new Object[]{portalId, loginUser, fileName, appId, id});
    }
    /**
     * 删除所有
     */
    public void deleteAllSearch() {
        // Clears the rows of every portal, user and app.
        String sql = "DELETE FROM mobile_search";
        db.execSQL(sql);
    }

    /**
     * 删去最老的一条
     */
    public void deleteMinRowId(){
        // Removes the single row with the smallest rowid across the whole table, whatever its user
        // or app.
        String sql = "DELETE FROM mobile_search WHERE rowid = (SELECT MIN(rowid) FROM mobile_search)";
        db.execSQL(sql);
    }


    /**
     * 返回记录总数
     * @return
     */
    public int allCaseNum() {
        String sql = "select count(*) from mobile_search";
        // count(*) yields exactly one row, so moveToFirst always has a row to read.
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int num = cursor.getInt(0);
        cursor.close();
        return num;
    }
}
