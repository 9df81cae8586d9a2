/*
 * Shows a department tree with its users so the person can pick people or departments, and reports
 * each pick to the host activity. initData loads the root department on a worker thread, and
 * onComplete then shows it on the UI thread and builds the flattened search pools. The fragment
 * hands itself to every adapter as its listener. Through that listener notifyDataSetChanged drills
 * into a department by pushing the parent onto upSYS_DepartmentList, and onBackPressed pops it.
 * Typing re-queries users and filters them on a worker thread according to the choose mode.
 */
package lorravan.com.componentlibrary.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.UserDetailChooseChildAdapter;
import lorravan.com.componentlibrary.addressbook.ChooseGeneralActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.client.widget.CharacterParser;
import lorravan.com.componentlibrary.dao.SYS_DepartmentDAO;
import lorravan.com.componentlibrary.dao.SYS_UserDAO;
import lorravan.com.componentlibrary.dao.ViewSYS_OrgUserDAO;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.listener.CallBackChoosePeople;
import lorravan.com.componentlibrary.listener.CallCheckUserListener;
import lorravan.com.componentlibrary.listener.ChildFragmentListener;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.unit.DensityUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's listener for navigation and checks, and as the search box's TextWatcher.
 * currentSYS_Department is the node on screen, and every search is scoped to it.
 */
public class UserChooseChildFragment extends BaseFragment implements ChildFragmentListener, TextWatcher, View.OnClickListener, CallCheckUserListener {
    private ListView child_list;
    private ViewSYS_OrgUserDAO mUserDao;
    private CallBackChoosePeople mCallBackChoosePeople;
    private EditText child_search_input;
    private TextView pro_count, tv_child_name, pro_all;
    private FrameLayout pro_frame;
    /**
     * Stack of parent departments. Each drill-in appends the parent and each back press removes
     * the last entry. For example, going root → A → B leaves [root, A]; one back press shows A and
     * leaves [root].
     */
    private ArrayList<SYS_Department> upSYS_DepartmentList;
    /**
     * Flattened users for the current department. addUserListCache rebuilds it and every search
     * keystroke replaces it with a fresh DAO result.
     */
    private ArrayList<SYS_User> userAllList;
    private SYS_Department currentSYS_Department;
    private CharacterParser characterParser;

    /**
     * Maps a department code to its flattened user list. When a department is opened again, its
     * users come from here without walking the tree or querying again.
     */
    private Map<String, ArrayList<SYS_User>> currentDepartmentAllUserListCache = new HashMap<String, ArrayList<SYS_User>>();
    /**
     * Every descendant department of the current node; department searches match against it.
     * Callers reset it to empty before refilling it, otherwise entries from earlier nodes would
     * pile up.
     */
    ArrayList<SYS_Department> departmentAll;
    private ImageView btn_daiban_person;
    private ImageButton title_right_new_function;
    private ProgressBar progress_;
    private Handler mHandler = new Handler();
    /**
     * Row height in pixels that is passed to the host with each pick. It starts at 50dp and is
     * replaced by the measured height of the first row once loading ends.
     */
    private int itemHight;
    private ChooseWayEnum mChooseWayEnum;
    private ImageView iv_no_book;
    private LinearLayout ll_no_neirong;
    private TextView tv_no_neirong;
    private BaseApplication myApp;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ht_fragment_choose_contactlist, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        itemHight= DensityUtil.dip2px(getActivity(),50);
        // The choose mode comes from the BookInit singleton and decides the search hint, which
        // fields are filtered and when the no-results panel appears.
        mChooseWayEnum= BookInit.getInstance().getChooseWayEnum();
        iv_no_book=getView().findViewById(R.id.iv_no_book);
        btn_daiban_person = (ImageView) getView().findViewById(R.id.btn_daiban_person);
        title_right_new_function = (ImageButton) getView().findViewById(R.id.title_right_new_function);
        upSYS_DepartmentList = new ArrayList<>();
        progress_ = (ProgressBar) getView().findViewById(R.id.progress_);
        pro_count = (TextView) getView().findViewById(R.id.pro_count);
        pro_all = (TextView) getView().findViewById(R.id.pro_all);
        pro_frame = (FrameLayout) getView().findViewById(R.id.pro_frame);
        child_list = (ListView) getView().findViewById(R.id.child_list);
        tv_child_name = (TextView) getView().findViewById(R.id.tv_child_name);
        child_search_input = (EditText) getView().findViewById(R.id.child_search_input);
        ll_no_neirong= (LinearLayout) getView().findViewById(R.id.ll_no_neirong);
        tv_no_neirong= (TextView) getView().findViewById(R.id.tv_no_neirong);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getArguments();
        super.onActivityCreated(savedInstanceState);
        }


    @Override
    protected void initData() {
        mUserDao = new ViewSYS_OrgUserDAO(getActivity());
        progress_.setVisibility(View.GONE);
        myApp= BaseApplication.getApplication(getActivity());
        child_search_input.addTextChangedListener(this);
        btn_daiban_person.setOnClickListener(this);
        title_right_new_function.setOnClickListener(this);
        characterParser = CharacterParser.getInstance();
        userAllList = new ArrayList<>();
        departmentAll = new ArrayList<>();
        // Only department mode changes the search hint.
        switch (mChooseWayEnum){
            case DEPARTMENTCHOOSE:
                child_search_input.setHint("按部门/拼音");
                break;
            default:
                break;
        }
        // Search stays disabled until onComplete. onTextChanged dereferences
        // currentSYS_Department, which is still null while the load runs.
        child_search_input.setEnabled(false);
        final SYS_DepartmentDAO mSYS_DepartmentDAO = new SYS_DepartmentDAO(getActivity(), myApp);
        // Database work runs off the UI thread, and onComplete posts the result back. If a
        // ParseException is thrown, onComplete never runs, so search stays disabled and the host
        // is never told to hide its progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The root code is resolved once and kept in the static Constant field, so
                    // later loads skip this lookup.
                    if (Constant.ROOTNODE_STRINGID.equals("")) {
                        Constant.ROOTNODE_STRINGID = mSYS_DepartmentDAO.departmentCode("");
                    }
                    currentSYS_Department = mSYS_DepartmentDAO.getDepartmentInfo(Constant.ROOTNODE_STRINGID);
                        mSYS_DepartmentDAO.getSubDepartments(Constant.ROOTNODE_STRINGID, currentSYS_Department,"");
                        ArrayList<SYS_User> mList = new SYS_UserDAO(getActivity()).getSYSUer(Constant.ROOTNODE_STRINGID, currentSYS_Department,"");
                        // Guards the case where no department info is found for the root code;
                        // onComplete still runs.
                        if (currentSYS_Department != null)
                            currentSYS_Department.setSYS_User(mList);
                    onComplete();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public UserChooseChildFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CallBackChoosePeople. A failed cast is rethrown
            // with the activity's class name in the message.
            this.mCallBackChoosePeople = ((CallBackChoosePeople) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implements interface MyListener");
        }
    }

    /**
     * Returns true when the press was consumed and false when nothing is left to undo, so the host
     * can handle it. Clearing the search text takes priority over leaving the department.
     */
    @Override
    public boolean onBackPressed() {
        if(child_search_input==null){
            return false;
        }
        if (!TextUtils.isEmpty(child_search_input.getText().toString())) {
                child_search_input.setText("");
                return true;
        }
        if(upSYS_DepartmentList.size()>0){
            // With one entry left, the department being restored is the top level, so the title is
            // hidden and the host is told through setGone. Otherwise the title shows the restored
            // department's name.
            if(upSYS_DepartmentList.size()==1){
                    tv_child_name.setVisibility(View.GONE);
                ((ChooseGeneralActivity)getActivity()).setGone();
            }else{
                tv_child_name.setText(""+upSYS_DepartmentList.get(upSYS_DepartmentList.size()-1).getFullName());
                tv_child_name.setVisibility(View.VISIBLE);
            }
            iv_no_book.setVisibility(View.GONE);
            child_list.setVisibility(View.VISIBLE);
            // The restored department object still holds the subtree loaded when it was first
            // opened, so no query is needed here.
            UserDetailChooseChildAdapter adapter = new UserDetailChooseChildAdapter(upSYS_DepartmentList.get(upSYS_DepartmentList.size() - 1), this, false, getActivity(),this);
            child_list.setAdapter(adapter);
            // Both pools are reset before addUserListCache refills departmentAll and takes users
            // from the cache or a fresh walk.
            userAllList = new ArrayList<>();
            departmentAll = new ArrayList<>();
            // The assignment inside the argument moves currentSYS_Department back to the parent
            // before caching, so later searches are scoped to it.
            addUserListCache(currentSYS_Department=upSYS_DepartmentList.get(upSYS_DepartmentList.size()-1));
            upSYS_DepartmentList.remove(upSYS_DepartmentList.size() - 1);
            return true;
        }
        return false;
    }
    /**
     * Jumps straight to the level where navigation began. Entry 0 is the first parent pushed, and
     * the whole stack is then cleared.
     */
    public void onAKeyBackPressed() {
        if(upSYS_DepartmentList.size()>0){
            tv_child_name.setVisibility(View.GONE);
            iv_no_book.setVisibility(View.GONE);
            child_list.setVisibility(View.VISIBLE);
            UserDetailChooseChildAdapter adapter = new UserDetailChooseChildAdapter(upSYS_DepartmentList.get(0), this, false, getActivity(),this);
            child_list.setAdapter(adapter);
            userAllList = new ArrayList<>();
            departmentAll = new ArrayList<>();
            addUserListCache(currentSYS_Department=upSYS_DepartmentList.get(0));
            upSYS_DepartmentList.clear();
    }
}

    @Override
    public void notifyDataSetChanged(SYS_Department upSYS_Department, SYS_Department mSYS_Department) {
        currentSYS_Department = mSYS_Department;
        tv_child_name.setText(""+mSYS_Department.getFullName());
        tv_child_name.setVisibility(View.VISIBLE);
        upSYS_DepartmentList.add(upSYS_Department);
        SYS_DepartmentDAO dao = new SYS_DepartmentDAO(getActivity(), myApp);
        try {
            // On a ParseException, currentSYS_Department keeps the value assigned at the top of
            // this method.
            currentSYS_Department = dao.getSubDepartments(mSYS_Department.getDepartmentCode(), mSYS_Department,"");
            ArrayList<SYS_User> mList = new SYS_UserDAO(getActivity()).getSYSUer(mSYS_Department.getDepartmentCode(), mSYS_Department,"");
            currentSYS_Department.setSYS_User(mList);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The empty placeholder shows when either list is null or both sizes add up to zero; for
        // example, 0 sub-departments plus 0 users shows it.
        if(currentSYS_Department.getSYS_DepartmentList() != null && currentSYS_Department.getSYS_User() != null
                && currentSYS_Department.getSYS_DepartmentList().size()+currentSYS_Department.getSYS_User().size() != 0) {
            iv_no_book.setVisibility(View.GONE);
            child_list.setVisibility(View.VISIBLE);
        }else{
            iv_no_book.setVisibility(View.VISIBLE);
            child_list.setVisibility(View.GONE);
    }


        // Each navigation gets a new adapter, and the search pools are rebuilt for the new node.
        UserDetailChooseChildAdapter adapter = new UserDetailChooseChildAdapter(mSYS_Department, this, false, getActivity(),this);
        child_list.setAdapter(adapter);
        userAllList = new ArrayList<>();
        departmentAll = new ArrayList<>();
        addUserListCache(currentSYS_Department);
        ((ChooseGeneralActivity)getActivity()).setVisible();
    }

    /**
     * A null department returns and leaves both pools as they are. departmentAll is refilled on
     * every call, but users come from the cache when the department code is already there. The
     * list stored in the cache is the same object as userAllList at that moment.
     */
    public void addUserListCache(SYS_Department currentSYS_Department) {
        if(currentSYS_Department==null){
            return;
        }
        getAllDepartment(currentSYS_Department);
        if (currentDepartmentAllUserListCache.get(currentSYS_Department.getDepartmentCode()) == null) {
            getAllUser(currentSYS_Department);
            currentDepartmentAllUserListCache.put(currentSYS_Department.getDepartmentCode(), userAllList);
        } else {
            userAllList = currentDepartmentAllUserListCache.get(currentSYS_Department.getDepartmentCode());
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Runs on every keystroke, including deletions. The DAO result for the current node's tree
        // code replaces userAllList before filtering, so the cached pool is not what gets
        // searched.
        userAllList = mUserDao.findIdByUser(currentSYS_Department.getTreeCode(), arg0.toString(), true,"");
        searchUser(arg0.toString(), userAllList);
    }

    /**
     * True while the search text is non-empty. A worker result that arrives after the text was
     * cleared checks this flag and does not overwrite the restored tree view.
     */
    boolean isSoso=false;
    /**
     * Empty text restores the normal adapter at once on the UI thread. Otherwise matching runs on
     * a worker thread and the result is shown in a synthetic department that holds only the
     * matches.
     */
    private void searchUser(final String filterStr, final List<SYS_User> list) {
        final List<SYS_User> filterDateList = new ArrayList<>();
        final List<SYS_Department> departmentSearch = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            ll_no_neirong.setVisibility(View.GONE);
            isSoso=false;
            UserDetailChooseChildAdapter adapter = new UserDetailChooseChildAdapter(currentSYS_Department, this, false, getActivity(),this);
            adapter.setSoso(false);
            child_list.setAdapter(adapter);
        } else {
            isSoso=true;
            filterDateList.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The synthetic node copies the code, name and parent of the current
                    // department so the adapter can show it like the real one. The real tree is
                    // never changed by a search.
                    final SYS_Department mSYS_Department = new SYS_Department();
                    mSYS_Department.setDepartmentCode(currentSYS_Department.getDepartmentCode());
                    mSYS_Department.setFullName(currentSYS_Department.getFullName());
                    mSYS_Department.setParentDepartment(currentSYS_Department.getParentDepartment());
                    switch (mChooseWayEnum){
                        case DEPARTMENTCHOOSE:
                            for (SYS_Department m : departmentAll) {
                                String name = m.getFullName();
                                String suoxie = m.getSuoxie();
                                // In department mode a department matches when the text occurs in
                                // its name or in its suoxie, as is or lowercased, or anywhere in
                                // getSelling(name). The other modes require getSelling(name) to
                                // start with the text.
                                if (name.indexOf(filterStr.toString()) != -1
                                        || suoxie.indexOf(filterStr.toString()) != -1
                                        || suoxie.toLowerCase().indexOf(filterStr.toString()) != -1
                                        || characterParser.getSelling(name).
                                        contains(filterStr.toString())) {
                                    departmentSearch.add(m);
                                }
                            }
                            mSYS_Department.setSYS_DepartmentList(departmentSearch);
                            break;
                        case PEOPLECHOOSE:
                            for (SYS_User m : list) {
                                String name = m.getFullName();
                                String suoxie = m.getSuoxie();
                                String mobile = m.getMobile();
                                // The mobile number is tested only when the name tests fail, so
                                // each user is added at most once. Typing digits of a phone number
                                // therefore still finds the person.
                                if (name.indexOf(filterStr.toString()) != -1
                                        || suoxie.indexOf(filterStr.toString()) != -1
                                        || suoxie.toLowerCase().indexOf(filterStr.toString()) != -1
                                        || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                                    filterDateList.add(m);
                                }else if (mobile.contains(filterStr)) {
                                    filterDateList.add(m);
                                }
                            }
                            // Matches are ordered by their header's first letter and handed to the
                            // adapter as a new list.
                            Collections.sort(filterDateList, new PinyinComparators());
                            mSYS_Department.setSYS_User(new ArrayList<>(filterDateList));;
                            break;
                        // Free mode filters users and departments together and sets both lists on
                        // the synthetic node.
                        case FREECHOOSE:
                            for (SYS_User m : list) {
                                String name = m.getFullName();
                                String suoxie = m.getSuoxie();
                                String mobile = m.getMobile();
                                if (name.indexOf(filterStr.toString()) != -1
                                        || suoxie.indexOf(filterStr.toString()) != -1
                                        || suoxie.toLowerCase().indexOf(filterStr.toString()) != -1
                                        || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                                    filterDateList.add(m);
                                }else if (mobile.contains(filterStr)) {
                                    filterDateList.add(m);
                                }
                            }
                            Collections.sort(filterDateList, new PinyinComparators());
                            mSYS_Department.setSYS_User(new ArrayList<>(filterDateList));;
                            for (SYS_Department m : departmentAll) {
                                String name = m.getFullName();
                                String suoxie = m.getSuoxie();
                                if (name.indexOf(filterStr.toString()) != -1
                                        || suoxie.indexOf(filterStr.toString()) != -1
                                        || suoxie.toLowerCase().indexOf(filterStr.toString()) != -1
                                        || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                                    departmentSearch.add(m);
                                }
                            }
                            mSYS_Department.setSYS_DepartmentList(departmentSearch);
                            break;
                        default:
                            break;
                    }
                    // Views may only be touched on the UI thread, so the result is posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isSoso){
                                return;
                            }
                            // Free mode never shows the no-results panel, even when both lists are
                            // empty.
                            switch (mChooseWayEnum){
                                case DEPARTMENTCHOOSE:
                                    if(mSYS_Department.getSYS_DepartmentList()==null||mSYS_Department.getSYS_DepartmentList().size()==0){
                                        ll_no_neirong.setVisibility(View.VISIBLE);
                                    }else{
                                        ll_no_neirong.setVisibility(View.GONE);
                                    }
                                    break;
                                case PEOPLECHOOSE:
                                    if(mSYS_Department.getSYS_User()==null||mSYS_Department.getSYS_User().size()==0){
                                        ll_no_neirong.setVisibility(View.VISIBLE);
                                    }else{
                                        ll_no_neirong.setVisibility(View.GONE);
                                    }
                                    break;
                                case FREECHOOSE:
                                    break;
                                default:
                                    break;
                            }
                            // The adapter is built in search mode; passing true and setSoso(true)
                            // set it apart from the tree view.
                            UserDetailChooseChildAdapter adapter = new UserDetailChooseChildAdapter(mSYS_Department, UserChooseChildFragment.this, true, getActivity(),UserChooseChildFragment.this);
                            adapter.setSoso(true);
                            child_list.setAdapter(adapter);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Orders users by the first character of their header, uppercased; blank headers sort first.
     * For example, "bob" against "Ann" compares "B" with "A" and returns a positive value, so Ann
     * comes first. Only one character is compared, so ties keep their input order under
     * Collections.sort.
     */
    public class PinyinComparators implements Comparator<SYS_User> {
        public int compare(SYS_User o1, SYS_User o2) {
            String header1 = o1.getHeader();
            String header2 = o2.getHeader();
            if (isEmpty(header1) && isEmpty(header2)) {
                return 0;
            }
            if (isEmpty(header1)) {
                return -1;
            }
            if (isEmpty(header2)) {
                return 1;
            }
            String str1 = "";
            String str2 = "";
            try {
                str1 = o1.getHeader().toUpperCase().substring(0, 1);
                str2 = o2.getHeader().toUpperCase().substring(0, 1);
            } catch (Exception e) {
            }
            return str1.compareTo(str2);
        }
        private boolean isEmpty(String str) {
            return "".equals(str.trim());
        }
    }

    /**
     * Depth-first collection that adds a node's direct children before recursing into each one.
     * For A with children B and C, where B has child D, it appends [B, C, D]. Every node's
     * department list must be non-null.
     */
    public void getAllDepartment(SYS_Department mSYS_Department) {
        departmentAll.addAll(mSYS_Department.getSYS_DepartmentList());
        for (SYS_Department mmm : mSYS_Department.getSYS_DepartmentList()) {
            getAllDepartment(mmm);
        }
    }

    /**
     * When getQueryBook is TRUE, users are taken from the already loaded tree, recursing into
     * every sub-department. Otherwise one DAO call is made for the given department with no
     * recursion, and its result is also stored back on the department.
     */
    public void getAllUser(SYS_Department currentSYS_Department) {
        if (Boolean.TRUE.equals(BookInit.getInstance().getQueryBook())) {
        userAllList.addAll(currentSYS_Department.getSYS_User());
        for (SYS_Department mmm : currentSYS_Department.getSYS_DepartmentList()) {
            getAllUser(mmm);
        }
        }else{
            SYS_UserDAO dao = new SYS_UserDAO(getActivity());
            ArrayList<SYS_User> list = null;
            try {
                list = dao.getSYSUer(currentSYS_Department.getDepartmentCode(), currentSYS_Department,"");
                userAllList.addAll(list);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentSYS_Department.setSYS_User(list);
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.btn_daiban_person) {
            onBackPressed();
        } else if (viewID == R.id.title_right_new_function) {
            BookInit.getInstance().getmCallbackMX().callAddBook();
        }
    }

    @Override
    public void checkUser(SYS_User mUser, ArrayList<SYS_User>  checkAllUser, boolean isCheck, ImageView ivAvatar, CheckBox cbPeople, TextView default_tv, boolean isImage) {
        Bitmap bmp=null;
        if(isCheck) {
            checkAllUser.add(mUser);
            // The drawing cache is switched on only around the bitmap creation and switched off
            // again right after it.
            ivAvatar.setDrawingCacheEnabled(true);
            bmp = Bitmap.createBitmap(ivAvatar.getDrawingCache());
            ivAvatar.setDrawingCacheEnabled(false);
            mUser.setBitmap(bmp);
        }
        mCallBackChoosePeople.callBackChoosePeopleMessage(checkAllUser,checkAllUser.size(),bmp,ivAvatar,default_tv,isImage,mUser.getColor(),itemHight,isCheck,cbPeople);
    }

    @Override
    public void checkDepartment(SYS_Department crrentDepartment, ArrayList<SYS_Department> checkDepartment, boolean isCheck, ImageView finalIvAvatar, CheckBox cb) {
        Bitmap bmp=null;
        if(isCheck) {
            checkDepartment.add(crrentDepartment);
            finalIvAvatar.setDrawingCacheEnabled(true);
            bmp = Bitmap.createBitmap(finalIvAvatar.getDrawingCache());
            finalIvAvatar.setDrawingCacheEnabled(false);
        }
        for(SYS_Department n:checkDepartment){
            getCheckAllUser(n);
        }
        mCallBackChoosePeople.callBackChooseDepartment(checkDepartment,checkDepartment.size(),bmp,finalIvAvatar,itemHight,isCheck,cb);
    }
    public void getCheckAllUser(SYS_Department mSYS_Department) {
        for (SYS_Department mmm : mSYS_Department.getSYS_DepartmentList()) {
            getCheckAllUser(mmm);
        }
    }


    /**
     * Returns quietly when the fragment is no longer attached. Otherwise it enables search, tells
     * the host to hide its progress, shows the current node, fills the search pools, publishes the
     * flattened user list to the application and measures a row.
     */
    public void onComplete() {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                child_search_input.setEnabled(true);
                mCallBackChoosePeople.callBackProGone();
                progress_.setVisibility(View.GONE);
                UserDetailChooseChildAdapter adapter = new UserDetailChooseChildAdapter(currentSYS_Department, UserChooseChildFragment.this, false, getActivity(),UserChooseChildFragment.this);
                adapter.setSoso(false);
                child_list.setAdapter(adapter);
                addUserListCache(currentSYS_Department);
                BaseApplication.getApplication(getActivity()).setUserListAll(userAllList);
                    ListAdapter listAdapter = child_list.getAdapter();
                    // With no rows there is nothing to measure, so itemHight keeps the 50dp
                    // fallback.
                    if (listAdapter == null || listAdapter.getCount() == 0) {
                        return;
                    }
                    // measure the first row to get the real item height
                    View listItem = listAdapter.getView(0, null, child_list);
                    if (listItem != null) {
                        try {
                            // Passing 0 for both specs measures without limits
                            // (MeasureSpec.UNSPECIFIED). If measuring throws, the earlier
                            // itemHight value is kept.
                            listItem.measure(0, 0);
                            itemHight = listItem.getMeasuredHeight();
                        } catch (Exception e) {
                        }
                    }
             }
        });
    }

}
