/*
 * Reads and writes the organisation tree table of an SQLCipher database and maps its rows onto
 * SYS_Department objects. The query methods fill parent objects that the caller supplies.
 * getSubDepartments loads one level of active children, optionally narrowed to an address-book
 * template through txl_org, while getDepartments walks the whole subtree recursively and attaches
 * each node's users from SYS_UserDAO. Single lookups resolve one org by id, a template's or
 * portal's root org id, or an org's tree code, and selectDepartments matches several orgs by id or
 * name. insert adds any missing columns to the table before replacing rows, and getDepartments and
 * copyDepartment publish a tree to the application object through the shared db handle and myApp
 * field.
 */
package lorravan.com.componentlibrary.dao;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.db.ExtensionField;
import lorravan.com.componentlibrary.db.LorravanDatabaseHelper;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Apart from the running user counter, no query state is kept between calls; every query reads
 * org_org_tree through the db handle set by one of the constructors.
 */
public class SYS_DepartmentDAO {
	/**
	 * Running total of users attached by getDepartments, added to at every node of every call;
	 * nothing shown resets it, so it keeps growing across calls on the same instance.
	 */
	int index = 0;

	/**
	 * Needed by getDepartments to build a SYS_UserDAO for each child; the constructor that takes a
	 * database and an application leaves it unset.
	 */
	private Context context;

	/**
	 * Receives the tree through setSYS_Department_ in getDepartments and copyDepartment;
	 * getDepartments skips publishing when this is null.
	 */
	private BaseApplication myApp;
	/**
	 * Every query method checks or uses this handle; the guarded methods return their default
	 * result when it is not open.
	 */
	private SQLiteDatabase db;
    private LorravanDatabaseHelper mLorravanDatabaseHelper;
    private SYS_OrgUserDAO mSYS_OrgUserDAO;

    // 公司号,公司全称,公司简称，公司编号,父公司号
    private static final String TABLE_NAME = "org_org_tree";
    // 公司号
    private static final String DEPARTMENTCODE = "org_id";
    // 公司全称
    private static final String FULLNAME = "org_name";
    // 公司简称
    private static final String SHORTNAME = "org_shortname";
    // 公司编号
    private static final String ORG_CODE = "org_code";
    //状态
    private static final String ORGSTATUS = "status_flag";
    //公司类型
    private static final String ORGANISETYPE = "org_type";
    // 父公司号
    private static final String PARENTDEPARTMENT = "parent_org_id";

//    7	电话
    private static final String TELEPHONE = "org_phone";
//    8	传真
    private static final String FAX = "org_fax";
//    9	联系地址
    private static final String ADDRESS = "org_address";
//    10	创建人员
    private static final String CREATEDBY = "create_by";
//    11	创建日期
    private static final String CREATEDDATE = "create_time";
//    12	修改人员
    private static final String MODIFIEDBY = "update_by";
//    13	修改日期
    private static final String MODIFIEDDATE = "update_time";
    private static final String TREECODE = "tree_code";
    private static final String PINYIN = "org_pinyin";
    private static final String THIRDDEPARTMENTID = "third_dept_id";
    private static final String DISORDER = "display_order";


	/**
	 * Uses the supplied handle as is, without going through DBCipherManager, and sets neither
	 * context nor the org-user DAO.
	 */
	public SYS_DepartmentDAO(SQLiteDatabase db, BaseApplication myApp) {
		this.db = db;
		this.myApp = myApp;

	}


    /**
     * Takes the database from the DBCipherManager singleton for this context; myApp stays null, so
     * getDepartments fills the tree without publishing it.
     */
    public SYS_DepartmentDAO(Context context) {
        this.context = context;
        mSYS_OrgUserDAO = new SYS_OrgUserDAO(context);
        DBCipherManager cmanager = DBCipherManager.getInstance(context);
        db = cmanager.db;
    }


    /**
     * Same as the context-only constructor, but keeps the application object so the built tree can
     * be published to it.
     */
    public SYS_DepartmentDAO(Context context, BaseApplication application) {
        this.context = context;
        DBCipherManager cmanager = DBCipherManager.getInstance(context);
        db = cmanager.db;
        mSYS_OrgUserDAO = new SYS_OrgUserDAO(context);
        this.myApp = application;
    }


    /**
     *
     * getSubDepartments:(获取下级部门). <br/>
     *
     * @param DepartmentCode
     * @param mSYS_Department
     * @param templetId  模板ID（通讯录模板ID）
     * @return
     * @throws ParseException
     */
    public SYS_Department getSubDepartments(String DepartmentCode,
                                                 SYS_Department mSYS_Department,String templetId) throws ParseException {
        Cursor cur = null;
        // id stays null when templetId is null or not a number, e.g. "abc"; the caught exception
        // is only printed and the plain parent query is used instead of the template one.
        Long id = null;
        try {
            id = Long.parseLong(templetId);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Clearing first means a second call on the same object replaces the children rather than
        // appending to them.
        if(mSYS_Department!=null&&mSYS_Department.getSYS_DepartmentList()!=null){
            mSYS_Department.getSYS_DepartmentList().clear();
        }
        // Accepts '|', ';' or ',' as separators, e.g. "12|34;56" becomes "12,34,56".
        DepartmentCode = DepartmentCode.replace('|', ',').replace(';', ',');
        if (db.isOpen()) {
            ArrayList<String> codeArgs = new ArrayList<String>();
            StringBuilder placeholders = new StringBuilder();
            // Builds one '?' per non-blank code and binds the trimmed code to it, so "12, ,34"
            // yields "?,?" with args ["12","34"].
            for (String code : DepartmentCode.split(",")) {
                if (code.trim().length() == 0) {
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
                codeArgs.add(code.trim());
            }
            String[] args = codeArgs.toArray(new String[codeArgs.size()]);
            // The last condition compares two columns, parent_org_id and org_id, so a row that
            // names itself as its parent is never returned as its own child; only rows with status
            // 1 are kept.
            String sql = "select * from " + TABLE_NAME+ " where " + PARENTDEPARTMENT+ " in (" + placeholders + ") and "+ORGSTATUS+" = 1 and "+ PARENTDEPARTMENT + " != " + DEPARTMENTCODE;
                if (id!=null){
                    String templetSql = "select * from txl_org txl join  " + TABLE_NAME + " org_tree on txl.org_id = org_tree.org_id where templet_id=" + id + " AND tree_level = 2 ORDER BY tree_level";
                    // With a template, rows must also appear in txl_org under the same parent and
                    // template, with both status flags above zero, and they come out ordered by
                    // display_order.
                    sql = "SELECT * FROM " + TABLE_NAME +" INNER JOIN txl_org ON org_org_tree.org_id = txl_org.org_id WHERE org_org_tree.parent_org_id = ?" +
                            " AND org_org_tree.status_flag > 0 AND org_org_tree.parent_org_id <> org_org_tree.org_id  AND txl_org.status_flag > 0" +
                            " AND txl_org.parent_org_id = ?" +
                            " AND txl_org.templet_id = "+id +
                            " ORDER BY display_order ASC";
                    // These args replace the per-code ones: the whole normalized string is bound
                    // to both placeholders, so this branch looks up a single parent code.
                    args = new String[]{DepartmentCode.trim(), DepartmentCode.trim()};
            }
            try {
                cur = db.rawQuery(sql, args);
                // When no rows match, mSYS_Department comes back with its children list already
                // cleared.
                if (cur != null && cur.getCount() > 0) {

                    while (cur.moveToNext()) {
                        SYS_Department ch_org = new SYS_Department();
                        ch_org.setDepartmentCode(cur.getString(cur
                                .getColumnIndex(DEPARTMENTCODE)));
                        ch_org.setShortName(cur.getString(cur
                                .getColumnIndex(SHORTNAME)));
                        ch_org.setFullName(cur.getString(cur
                                .getColumnIndex(FULLNAME)));
                        String OrganiseType = cur.getString(cur
                                .getColumnIndex(ORGANISETYPE));
                        String ParentDepartment = cur.getString(cur
                                .getColumnIndex(PARENTDEPARTMENT));
                        Short OrgStatus = cur.getShort(cur
                                .getColumnIndex(ORGSTATUS));
                        ch_org.setParentDepartment(ParentDepartment);
                        ch_org.setTelephone(cur.getString(cur
                                .getColumnIndex(TELEPHONE)));
                        ch_org.setOrgCode(cur.getString(cur
                                .getColumnIndex(ORG_CODE)));
                        ch_org.setTreeCode(cur.getString(cur
                                .getColumnIndex(TREECODE)));
                        ch_org.setFax(cur.getString(cur
                                .getColumnIndex(FAX)));
                        ch_org.setAddress(cur.getString(cur
                                .getColumnIndex(ADDRESS)));
                        ch_org.setCreatedBy(cur.getString(cur
                                .getColumnIndex(CREATEDBY)));

                        // tree_level is looked up by a literal column name rather than a constant,
                        // so the selected rows must carry that column.
                        ch_org.setTree_level(cur.getString(cur.getColumnIndex("tree_level")));
                        ch_org.setCreatedDate(cur.getString(cur
                                .getColumnIndex(CREATEDDATE)));
                        ch_org.setModifiedBy(cur.getString(cur
                                .getColumnIndex(MODIFIEDBY)));
                        ch_org.setModifiedDate(cur.getString(cur
                                .getColumnIndex(MODIFIEDDATE)));
                        ch_org.setOrgStatus(OrgStatus);
                        ch_org.setOrganiseType(OrganiseType);
                        // The same pinyin column feeds both the pinyin and the suoxie setters.
                        String pinyin = cur
                                .getString(cur.getColumnIndex(PINYIN));
                        try {
                            ch_org.setPinyin(pinyin);
                            ch_org.setSuoxie(pinyin);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        ch_org.setThirdDepartmentId(cur
                                .getString(cur
                                        .getColumnIndex(THIRDDEPARTMENTID)));
                        ch_org.setDisOrder(cur.getInt(cur.getColumnIndex(DISORDER)));

                        // Children are appended to the caller's object, whose list is not created
                        // here, so the caller must pass a department that already has a list.
                        mSYS_Department.getSYS_DepartmentList().add(ch_org);


                    }
                    return mSYS_Department;
                }
            } catch (Exception e1) {
                // Query or mapping errors are only printed; the method then returns the caller's
                // object with whatever children were added before the failure.
                e1.printStackTrace();

            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
        }
        return mSYS_Department;
    }

    /**
     * Recursively fills mSYS_Department with every active descendant of DepartmentCode. Each child
     * row becomes a SYS_Department, gets its users from SYS_UserDAO.getSYSUer with the same
     * templetId, and is passed back into this method to load its own children before it is added
     * to the parent's list. Unlike getSubDepartments, the list is not cleared first and templetId
     * does not filter the departments themselves.
     */
    public SYS_Department getDepartments(String DepartmentCode,
            SYS_Department mSYS_Department, String templetId) throws ParseException {
        Cursor cur = null;

        if (db.isOpen()) {
            try {
                // Selects the direct active children of one parent; as in getSubDepartments, the
                // last condition compares the two columns and drops self-parented rows.
                cur = db.query(TABLE_NAME, null, PARENTDEPARTMENT + "=? and " + ORGSTATUS+" = 1 and " + PARENTDEPARTMENT + " != " + DEPARTMENTCODE, new String[]{DepartmentCode}, null, null,
                        null);
                if (cur != null && cur.getCount() > 0) {

                    while (cur.moveToNext()) {
                        SYS_Department ch_org = new SYS_Department();
                        String departmentcode = cur.getString(cur
                                .getColumnIndex(DEPARTMENTCODE));
                        ch_org.setDepartmentCode(departmentcode);
                        ch_org.setShortName(cur.getString(cur
                                .getColumnIndex(SHORTNAME)));
                        ch_org.setFullName(cur.getString(cur
                                .getColumnIndex(FULLNAME)));
                        Short orgStatus = cur.getShort(cur
                                .getColumnIndex(ORGSTATUS));
                        ch_org.setOrgCode(cur.getString(cur
                                .getColumnIndex(ORG_CODE)));
                        ch_org.setTreeCode(cur.getString(cur
                                .getColumnIndex(TREECODE)));
                        ch_org.setOrgStatus(orgStatus);
                        ch_org.setOrganiseType(cur.getString(cur
                                .getColumnIndex(ORGANISETYPE)));
                        ch_org.setParentDepartment(cur.getString(cur
                                .getColumnIndex(PARENTDEPARTMENT)));
                        ch_org.setTelephone(cur.getString(cur
                                .getColumnIndex(TELEPHONE)));
                        ch_org.setFax(cur.getString(cur.getColumnIndex(FAX)));
                        ch_org.setAddress(cur.getString(cur
                                .getColumnIndex(ADDRESS)));
                        ch_org.setCreatedBy(cur.getString(cur
                                .getColumnIndex(CREATEDBY)));
                        ch_org.setCreatedDate(cur.getString(cur
                                .getColumnIndex(CREATEDDATE)));
                        ch_org.setModifiedBy(cur.getString(cur
                                .getColumnIndex(MODIFIEDBY)));
                        ch_org
                                .setModifiedDate(cur.getString(cur
                                        .getColumnIndex(MODIFIEDDATE)));
                        String pinyin = cur
                                .getString(cur.getColumnIndex(PINYIN));
                        try {
                            ch_org.setPinyin(pinyin);
                            ch_org.setSuoxie(pinyin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ch_org
                                .setThirdDepartmentId(cur
                                        .getString(cur
                                                .getColumnIndex(THIRDDEPARTMENTID)));
                        ch_org.setDisOrder(cur.getInt(cur.getColumnIndex(DISORDER)));

                        SYS_UserDAO mSYS_UserDAO = new SYS_UserDAO(context);
                        ArrayList<SYS_User> SYS_Userlist = mSYS_UserDAO
                                .getSYSUer(departmentcode, ch_org,templetId);
                        // Adds this node's direct user count to the instance counter; e.g. two
                        // children with 3 and 4 users add 7, plus whatever their own descendants
                        // add.
                        index += SYS_Userlist.size();
                        ch_org.setSYS_User(SYS_Userlist);
                        // The recursive result is discarded because ch_org is filled in place; for
                        // a leaf the inner query finds no rows and ch_org's children are left
                        // untouched.
                        getDepartments(departmentcode, ch_org,templetId);
                        mSYS_Department.getSYS_DepartmentList().add(ch_org);

                    }
                    // Every level that has children publishes its own node, but the outermost call
                    // finishes last, so the application ends up holding the root passed in by the
                    // original caller.
                    if (myApp != null) {
                        myApp.setSYS_Department_(mSYS_Department);
                    }
                    return mSYS_Department;
                }
                // A parent with no active children yields null, while a closed database or a
                // caught error falls through to return the caller's object.
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
        }
        return mSYS_Department;
    }

    public SYS_Department getDepartmentInfo(String strOrg_id)
            throws ParseException {
        // Returned empty when the database is closed or the query throws, null when no row has
        // this id, and filled on a match; no status filter applies here.
        SYS_Department ch_org = new SYS_Department();

        if (db.isOpen()) {
            Cursor cur = null;
            try {
                cur = db.query(TABLE_NAME, null, DEPARTMENTCODE + "=?",
                        new String[]{strOrg_id}, null, null, null);
                if (cur != null && cur.getCount() > 0) {
                    // If several rows share the id, each overwrites the same object, so the last
                    // row wins; this lookup does not read the third-party id, display order or
                    // tree level.
                    while (cur.moveToNext()) {
                        String departmentcode = cur.getString(cur
                                .getColumnIndex(DEPARTMENTCODE));
                        ch_org.setDepartmentCode(departmentcode);
                        ch_org.setShortName(cur.getString(cur
                                .getColumnIndex(SHORTNAME)));
                        ch_org.setFullName(cur.getString(cur
                                .getColumnIndex(FULLNAME)));
                        Short orgStatus = cur.getShort(cur
                                .getColumnIndex(ORGSTATUS));
                        ch_org.setOrgCode(cur.getString(cur
                                .getColumnIndex(ORG_CODE)));
                        ch_org.setTreeCode(cur.getString(cur
                                .getColumnIndex(TREECODE)));
                        ch_org.setOrgStatus(orgStatus);
                        ch_org.setOrganiseType(cur.getString(cur
                                .getColumnIndex(ORGANISETYPE)));
                        ch_org.setParentDepartment(cur.getString(cur
                                .getColumnIndex(PARENTDEPARTMENT)));
                        ch_org.setTelephone(cur.getString(cur
                                .getColumnIndex(TELEPHONE)));
                        ch_org.setFax(cur.getString(cur.getColumnIndex(FAX)));
                        ch_org.setAddress(cur.getString(cur
                                .getColumnIndex(ADDRESS)));
                        ch_org.setCreatedBy(cur.getString(cur
                                .getColumnIndex(CREATEDBY)));
                        ch_org.setCreatedDate(cur.getString(cur
                                .getColumnIndex(CREATEDDATE)));
                        ch_org.setModifiedBy(cur.getString(cur
                                .getColumnIndex(MODIFIEDBY)));
                        ch_org
                                .setModifiedDate(cur.getString(cur
                                        .getColumnIndex(MODIFIEDDATE)));
                        String pinyin = cur
                                .getString(cur.getColumnIndex(PINYIN));
                        try {
                            ch_org.setPinyin(pinyin);
                            ch_org.setSuoxie(pinyin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    return ch_org;
                }
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
        }
        return ch_org;
    }

	
	/**
	 * 递归查询部门下是否包含要查询的部门
	 */
	public SYS_Department searchDepartmentIsContains(SYS_Department mSYS_DepartmentupAll , SYS_Department mSYS_Departmentup){
		
		// Starting at mSYS_DepartmentupAll, only the first child of each node is visited. If the
		// current node's code equals the new department's parent code, the new department is
		// appended to that node's children and returned; otherwise the walk recurses into that
		// first child. null is returned once a node with no children is reached.
		SYS_Department mSYS_Department = null;
		
		for (Iterator<SYS_Department> tr = mSYS_DepartmentupAll.getSYS_DepartmentList().iterator(); tr.hasNext();) { 
			mSYS_Department = tr.next(); 
			if(mSYS_DepartmentupAll.getDepartmentCode().equals(mSYS_Departmentup.getParentDepartment())){
				mSYS_DepartmentupAll.getSYS_DepartmentList().add(mSYS_Departmentup);
				return mSYS_Departmentup;
			}else{
				return  searchDepartmentIsContains(mSYS_Department, mSYS_Departmentup);
			}
		}
		return null;
	}
    /**
     * Fills the caller's ch_org from the active, non-self-parented row with this id. moveToLast
     * picks the last row if several match, and ch_org is left untouched when none match or the
     * database is closed.
     */
    public void selectDepartment(String strDepartmentCode,
                                 SYS_Department ch_org) {

        if (db.isOpen()) {
            Cursor cur = null;
            try {
                cur = db.query(TABLE_NAME, null, DEPARTMENTCODE + "=? and " + ORGSTATUS+" = 1 and " + PARENTDEPARTMENT + " != " + DEPARTMENTCODE, new String[]{strDepartmentCode}, null, null,
                        null);
                if (cur.moveToLast()) {
                    ch_org.setDepartmentCode(cur.getString(cur
                            .getColumnIndex(DEPARTMENTCODE)));
                    ch_org.setShortName(cur.getString(cur
                            .getColumnIndex(SHORTNAME)));
                    ch_org.setFullName(cur.getString(cur
                            .getColumnIndex(FULLNAME)));
                    String OrganiseType = cur.getString(cur
                            .getColumnIndex(ORGANISETYPE));
                    ch_org.setOrgCode(cur.getString(cur
                            .getColumnIndex(ORG_CODE)));
                    ch_org.setTreeCode(cur.getString(cur
                            .getColumnIndex(TREECODE)));
                    Short OrgStatus = cur.getShort(cur
                            .getColumnIndex(ORGSTATUS));
                    ch_org.setOrganiseType(OrganiseType);
                    ch_org.setParentDepartment(cur.getString(cur
                            .getColumnIndex(PARENTDEPARTMENT)));
                    ch_org.setTelephone(cur.getString(cur
                            .getColumnIndex(TELEPHONE)));
                    ch_org.setFax(cur.getString(cur
                            .getColumnIndex(FAX)));
                    ch_org.setAddress(cur.getString(cur
                            .getColumnIndex(ADDRESS)));
                    ch_org.setCreatedBy(cur.getString(cur
                            .getColumnIndex(CREATEDBY)));
                    ch_org.setCreatedDate(cur.getString(cur
                            .getColumnIndex(CREATEDDATE)));
                    ch_org.setModifiedBy(cur.getString(cur
                            .getColumnIndex(MODIFIEDBY)));
                    ch_org.setModifiedDate(cur.getString(cur
                            .getColumnIndex(MODIFIEDDATE)));
                    String pinyin = cur.getString(cur
                            .getColumnIndex(PINYIN));
                    try {
                        ch_org.setPinyin(pinyin);
                        ch_org.setSuoxie(pinyin);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ch_org.setOrgStatus(OrgStatus);
                    ch_org.setThirdDepartmentId(cur
                            .getString(cur
                                    .getColumnIndex(THIRDDEPARTMENTID)));
                    ch_org.setDisOrder(cur.getInt(cur.getColumnIndex(DISORDER)));

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
        }
    }

    /**
     * 根据templetID查取模板下的根组织机构org_id
     * @param templetId
     * @return
     */
    public String departmentCode(String templetId) {
        String returnId = "";
        // A template's root is its txl_org row with parent 0 and a positive status.
        String org_id_sql = "select org_id from txl_org where parent_org_id = 0  AND status_flag > 0 and templet_id = ?";
        String[] sqlArgs = new String[]{String.valueOf(templetId)};
//        templetId为空时默认读取当前门户的公司根机构
        if (TextUtils.isEmpty(templetId)){
            // Without a template id, the root is the first active org of type 3 that belongs to
            // the corporation linked to the current portal id from BookInit.
            org_id_sql =  "SELECT t.org_id FROM emp_corp_portal cp JOIN org_org_tree t ON t.org_type = 3 AND t.corp_id = cp.corp_id AND t.status_flag = 1 WHERE cp.portal_id = ? LIMIT 1;";
            sqlArgs = new String[]{String.valueOf(BookInit.getInstance().getPortalId())};
        }

        Cursor cursor = db.rawQuery(org_id_sql, sqlArgs);

        // Only the first row is read; "" is returned when nothing matches.
        if (cursor.moveToFirst()) {

            String  orgId  = cursor.getString(cursor.getColumnIndex("org_id"));

            returnId = orgId;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return returnId;
    }

    /**
     * 根据org_id查询tree_code
     * @param org_id
     * @return
     */
    public String departmentTreeCode(String org_id) {
        // A blank or null id returns "" without touching the database.
        if (TextUtils.isEmpty(org_id)){
            return  "";
        }
        String tree_code = "";
        String tree_code_sql = "SELECT * FROM org_org_tree WHERE org_id = ?";

        // The id is trimmed before binding, so " 12 " finds org 12.
        Cursor cursor = db.rawQuery(tree_code_sql, new String[]{org_id.trim()});

        // tree_code stays "" when no row has this id.
        if (cursor.moveToFirst()) {
            tree_code = cursor.getString(cursor.getColumnIndex("tree_code"));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return tree_code;
    }

    /*
     * 向别的类传递数据
     */
    public void copyDepartment(SYS_Department parentSYS_Department) {
        // Builds a fresh department from the parent's code, parent code and names, plus new lists
        // holding the same child and user objects, and hands it to the application object; no
        // other fields of the source are carried over.
        SYS_Department mSYS_Department = new SYS_Department();
        ArrayList<SYS_Department> arrSYS_DepartmentList = new ArrayList<SYS_Department>();
        arrSYS_DepartmentList.addAll(parentSYS_Department
                .getSYS_DepartmentList());

        ArrayList<SYS_User> sys_UserList = new ArrayList<SYS_User>();
        sys_UserList.addAll(parentSYS_Department.getSYS_User());

        // new String copies the text of each field, while the child departments and users
        // themselves are shared with the source; only the list containers are new.
        String parentDepartCode = new String(parentSYS_Department
                .getDepartmentCode());
        String departParentCode = new String(parentSYS_Department
                .getParentDepartment());
        String parentDepartShortName = new String(parentSYS_Department
                .getShortName());
        String parentDepartFullName = new String(parentSYS_Department
                .getFullName());

        mSYS_Department.setDepartmentCode(parentDepartCode);
        mSYS_Department.setParentDepartment(departParentCode);
        mSYS_Department.setShortName(parentDepartShortName);
        mSYS_Department.setFullName(parentDepartFullName);
        mSYS_Department.setSYS_User(sys_UserList);
        mSYS_Department.setSYS_DepartmentList(arrSYS_DepartmentList);
        myApp.setSYS_Department_(mSYS_Department);
    }

    /**
     * Writes rows into the org table: culumn names the columns, and each array in culumnValueArray
     * holds values in that same order, so a value array shorter than culumn throws
     * ArrayIndexOutOfBoundsException.
     */
    public void insert(String[] culumn, ArrayList<String[]> culumnValueArray, String updateType){

        // Any column the table lacks is added as VARCHAR(200) first, so the later puts never name
        // a missing column.
        for (String str :culumn){
            //检查机构表中字段是否存在，不存在就新增
            if (!ExtensionField.checkColumnExist(db, str, TABLE_NAME)){
                String upgradeSql = "ALTER TABLE " + TABLE_NAME + "  ADD COLUMN "+str+" VARCHAR(200)";
                db.execSQL(upgradeSql);
            }
        }

        //updateType为1时先清空表再写入
        if (culumnValueArray.size()>0&&updateType.equals("1")){
            String delSql = "DELETE FROM " + TABLE_NAME;
            db.execSQL(delSql);
        }


        for (String[] str : culumnValueArray) {
            ContentValues value = new ContentValues();
            for (int row = 0; row<culumn.length; row++){
                value.put(culumn[row], str[row]);
            }

            // replace removes any existing row that conflicts on a unique or primary key before
            // inserting, so with such a key on org_id a resent org overwrites its old row instead
            // of adding a copy.
            db.replace(TABLE_NAME, null, value);
        }

    }

    /**
     * Finds active orgs whose id, full name or short name equals any entry of a separated list;
     * the list is empty when nothing matches, the database is closed or the query fails.
     */
    public ArrayList<SYS_Department> selectDepartments(String departments) {
        ArrayList<SYS_Department>list = new ArrayList<>();
        // Single quotes are doubled for the SQL literal, then '|', ';' and the full-width
        // semicolon become commas, and each comma becomes "','". So "A|B;C" turns into A','B','C
        // and the query reads in ('A','B','C'). Entries are not trimmed, so "A, B" looks for " B".
        departments = departments.replace("'", "''").replace('|', ',').replace(";", ",").replace("\uff1b", ",")
                .replace(",","','");
        if (db.isOpen()) {
            String sql = "select * from " + TABLE_NAME +" where ("+DEPARTMENTCODE+" in ('" + departments + "')  OR "+FULLNAME+"" +
                    " in ('" + departments + "')    OR   "
                    + SHORTNAME + " in  ('" + departments + "')) and "+ORGSTATUS+" = 1 ";
            Cursor cur = null;
            try {
                // No bind arguments are passed because the values are already inlined as quoted
                // literals in the SQL text.
                cur = db.rawQuery(sql,null);
                if (cur != null && cur.getCount() > 0) {

                    while (cur.moveToNext()) {
                        SYS_Department ch_org = new SYS_Department();
                        ch_org.setDepartmentCode(cur.getString(cur
                                .getColumnIndex(DEPARTMENTCODE)));
                        ch_org.setShortName(cur.getString(cur
                                .getColumnIndex(SHORTNAME)));
                        ch_org.setFullName(cur.getString(cur
                                .getColumnIndex(FULLNAME)));
                        String OrganiseType = cur.getString(cur
                                .getColumnIndex(ORGANISETYPE));
                        String ParentDepartment = cur.getString(cur
                                .getColumnIndex(PARENTDEPARTMENT));
                        Short OrgStatus = cur.getShort(cur
                                .getColumnIndex(ORGSTATUS));
                        ch_org.setParentDepartment(ParentDepartment);
                        ch_org.setTelephone(cur.getString(cur
                                .getColumnIndex(TELEPHONE)));
                        ch_org.setOrgCode(cur.getString(cur
                                .getColumnIndex(ORG_CODE)));
                        ch_org.setTreeCode(cur.getString(cur
                                .getColumnIndex(TREECODE)));
                        ch_org.setFax(cur.getString(cur
                                .getColumnIndex(FAX)));
                        ch_org.setAddress(cur.getString(cur
                                .getColumnIndex(ADDRESS)));
                        ch_org.setCreatedBy(cur.getString(cur
                                .getColumnIndex(CREATEDBY)));

                        ch_org.setTree_level(cur.getString(cur.getColumnIndex("tree_level")));
                        ch_org.setCreatedDate(cur.getString(cur
                                .getColumnIndex(CREATEDDATE)));
                        ch_org.setModifiedBy(cur.getString(cur
                                .getColumnIndex(MODIFIEDBY)));
                        ch_org.setModifiedDate(cur.getString(cur
                                .getColumnIndex(MODIFIEDDATE)));
                        ch_org.setOrgStatus(OrgStatus);
                        ch_org.setOrganiseType(OrganiseType);
                        String pinyin = cur
                                .getString(cur.getColumnIndex(PINYIN));
                        try {
                            ch_org.setPinyin(pinyin);
                            ch_org.setSuoxie(pinyin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ch_org.setThirdDepartmentId(cur
                                .getString(cur
                                        .getColumnIndex(THIRDDEPARTMENTID)));
                        ch_org.setDisOrder(cur.getInt(cur.getColumnIndex(DISORDER)));
                        // Rows are returned in whatever order the query yields, since no ORDER BY
                        // is applied.
                        list.add(ch_org);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
        }
        return list;
    }



}
