/*
 * Reads every row of the "txl_org" and "txl_user" tables from the SQLCipher database supplied by
 * DBCipherManager and turns each row into a Txl_org or Txl_user object. The constructor fetches
 * the database handle once, and both query methods reuse it. Each method scans its whole table and
 * returns a raw List. Row values pass through this object's instance fields before each item is
 * built, so the two methods share and overwrite the same scratch state.
 */
package lorravan.com.componentlibrary.addressbook;

import android.content.Context;
import android.database.Cursor;

import lorravan.com.componentlibrary.db.DBCipherManager;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MyAddressBookDao {

    private Context context;

    /**
     * These per-row fields are scratch space: each query method overwrites them for every row, so
     * after a call they hold only the last row read.
     */
    private int create_by;

    private String create_time;

    private int group_corp_id;

    private int org_id;

    private int parent_org_id;

    private int status_flag;

    private int templet_id;

    private int to_id;

    private int tu_id;

    private int update_by;

    private String update_time;

    private int user_id;

    /**
     * Obtained once in the constructor and reused by every query, so a DAO instance is tied to the
     * database that DBCipherManager held when the DAO was built.
     */
    private final SQLiteDatabase db;


    public MyAddressBookDao( Context context) {

        this.context = context;

        DBCipherManager dbCipherManager = DBCipherManager.getInstance(context);

        db = dbCipherManager.getDb();

    }


    /**
     * 通讯录组织信息副本表
     * */
    public List query_all_txl_org(){

        List list = new ArrayList();

        // Passing null for every clause selects all columns of all rows, with no filter and no
        // ORDER BY; an empty table yields an empty list.
        Cursor cursor = db.query("txl_org", null, null, null, null, null, null);

        while (cursor.moveToNext()) {

            // Columns are looked up by name, so the table's column order does not matter, but each
            // named column must exist in the table.
            to_id = cursor.getInt(cursor.getColumnIndex("to_id"));

            templet_id = cursor.getInt(cursor.getColumnIndex("templet_id"));

            org_id = cursor.getInt(cursor.getColumnIndex("org_id"));

            parent_org_id = cursor.getInt(cursor.getColumnIndex("parent_org_id"));

            group_corp_id = cursor.getInt(cursor.getColumnIndex("group_corp_id"));

            status_flag = cursor.getInt(cursor.getColumnIndex("status_flag"));

            create_by = cursor.getInt(cursor.getColumnIndex("create_by"));

            create_time = cursor.getString(cursor.getColumnIndex("create_time"));

            update_by = cursor.getInt(cursor.getColumnIndex("update_by"));

            update_time = cursor.getString(cursor.getColumnIndex("update_time"));


            // The arguments must follow the Txl_org constructor's order; most are ints, so a
            // swapped pair would still compile.
            Txl_org item = new Txl_org(to_id,templet_id,org_id,parent_org_id,group_corp_id,status_flag,create_by,create_time,update_by,update_time);

            list.add(item);
        }

        return list;

    }

    /**
     *
     * 通讯录人员信息副本表
     * */
    public List query_all_txl_user(){

        List list = new ArrayList();

        // Same full-table scan as above, against "txl_user"; no filter or ordering is applied.
        Cursor cursor = db.query("txl_user", null, null, null, null, null, null);

        while (cursor.moveToNext()) {

            tu_id = cursor.getInt(cursor.getColumnIndex("tu_id"));

            templet_id = cursor.getInt(cursor.getColumnIndex("templet_id"));

            user_id = cursor.getInt(cursor.getColumnIndex("user_id"));

            org_id = cursor.getInt(cursor.getColumnIndex("org_id"));

            group_corp_id = cursor.getInt(cursor.getColumnIndex("group_corp_id"));

            status_flag = cursor.getInt(cursor.getColumnIndex("status_flag"));

            create_by = cursor.getInt(cursor.getColumnIndex("create_by"));

            create_time = cursor.getString(cursor.getColumnIndex("create_time"));

            update_by = cursor.getInt(cursor.getColumnIndex("update_by"));

            update_time = cursor.getString(cursor.getColumnIndex("update_time"));


            // The arguments must follow the Txl_user constructor's order, which puts user_id third
            // and has no parent_org_id.
            Txl_user item = new Txl_user(tu_id,templet_id,user_id,org_id,group_corp_id,status_flag,create_by,create_time,update_by,update_time);

            list.add(item);
        }

        return list;

    }



}
