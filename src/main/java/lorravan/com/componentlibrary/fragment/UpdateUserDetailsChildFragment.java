/*
 * Shows an organisation contact list that the user drills into one department at a time, with
 * search and pull-down sync. initData builds the root department from local DAOs on a worker
 * thread. Each tapped child department arrives through notifyDataSetChanged, which pushes the
 * shown department onto upSYS_DepartmentList and loads the child. onBackPressed, setBack and the
 * title-right button pop that stack again. Worker threads write currentSYS_Department and
 * userAllList, and onComplete or addUserListCache then rebuild the adapter on the UI thread. A
 * pull-down refresh posts a sync request, downloads and parses a data package, and reloads the
 * current level; indexNumber tracks the drill depth throughout.
 */
package lorravan.com.componentlibrary.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorravan.com.componentlibrary.commonx.pulltorefresh.library.ILoadingLayout;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.Task.DownLoaderTask;
import lorravan.com.componentlibrary.adapter.UserDetailChildAdapter;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.client.widget.CharacterParser;
import lorravan.com.componentlibrary.dao.SYS_DepartmentDAO;
import lorravan.com.componentlibrary.dao.SYS_OrgUserDAO;
import lorravan.com.componentlibrary.dao.SYS_UserDAO;
import lorravan.com.componentlibrary.dao.ViewSYS_OrgUserDAO;
import lorravan.com.componentlibrary.entity.DataCrabSyncDataParameter;
import lorravan.com.componentlibrary.entity.DataCrabSyncDataResultInfo;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.listener.AddressListener;
import lorravan.com.componentlibrary.listener.ChildFragmentListener;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.listener.WatcherBook;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.WaterMarkBg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ChildFragmentListener so the adapter can report department taps and back presses,
 * TextWatcher for the search box, OnClickListener for the three title buttons, and
 * ObserverCallBackType to receive the sync request result.
 */
public class UpdateUserDetailsChildFragment extends BaseFragment implements ChildFragmentListener, TextWatcher, View.OnClickListener, ObserverCallBackType {
    /**
     * Tag passed as the method name with the sync request; the same tag comes back as methodName
     * in success and fail.
     */
    private static final String HTTPSYNCDATA = "syncdata";
    private SYS_DepartmentDAO mSYS_DepartmentDAO;
    private SYS_OrgUserDAO mSYS_OrgUserDAO;
    private ViewSYS_OrgUserDAO mUserDao;
    private LinearLayout ll_no_neirong;
    private TextView tv_no_neirong;

    private BaseApplication myApp;
    private TextView daibantopTabIndicator_bbslist;
    /**
     * Department whose contents are on screen. It starts as an empty department, so the multi-root
     * branches of initData can add to its department and user lists. Single-root branches replace
     * it with DAO results, and onComplete copes with it being null.
     */
    private SYS_Department currentSYS_Department = new SYS_Department();
    private PullToRefreshListView child_list;
    private FrameLayout pro_frame;
    private TextView pro_count;
    private TextView pro_all;
    private ImageButton title_right_new_function;
    private TextView tv_child_name;

    /**
     * Users from the latest search, written on the addUserListCache worker thread and read on the
     * UI thread to choose the empty-state view.
     */
    private ArrayList<SYS_User> userAllList;
    private Map<String, ArrayList<SYS_User>> currentDepartmentAllUserListCache = new HashMap<>();

    /**
     * Stack of parent departments, with the top as the last element. notifyDataSetChanged pushes
     * onto it, back handling pops it, and the title-right button in home mode clears it down to
     * its first entry, the root.
     */
    private ArrayList<SYS_Department> upSYS_DepartmentList;

    private EditText child_search_input;
    private ImageView iv_no_book, bit_back;

    private ImageView btn_daiban_person;
    private Handler mHandler = new Handler();
    /**
     * Arguments default to -1. Only isContact == 0 brings back the title-right button when
     * drilling down.
     */
    private int isContact = -1;
    private int isFunction = -1;
    /**
     * Drill depth: +1 per tapped department and -1 per back step. It is compared as text with the
     * viewtype1_level setting, and it is also the index into BookInit's upSYS_DepartmentList and
     * currentSYS_DepartmentList.
     */
    private int indexNumber = 0;
    private String appName;
    private String com_addressbook_mobileconfig_templet;
    /**
     * True when hosted as a home tab. Backing out of the root then calls the BookInit main
     * callback instead of finishing the activity, and the title buttons show differently.
     */
    private boolean isHome;
    private CharacterParser characterParser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView and the other methods find their widgets through getView(), so they depend on
        // this inflated layout.
        return inflater.inflate(R.layout.ht_fragment_child_contactlist, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is read without a null check, so callers must always supply one.
        Bundle bundle = getArguments();
        isContact = bundle.getInt("isContact", -1);
        isFunction = bundle.getInt("isFunction", -1);
        appName = bundle.getString("appName");
        com_addressbook_mobileconfig_templet = bundle.getString("com_addressbook_mobileconfig_templet");
        isHome = bundle.getBoolean("isHome", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void initView() {
        FrameLayout content = (FrameLayout) getView().findViewById(R.id.content);
        // When the global watermark flag is "1", the container gets a watermark drawn with the
        // current user's name; the list gets the same drawable again below so the list background
        // carries it too.
        if (Constant.IS_WATER_BACKGROUND.equals("1")) {
            List<String> mText = new ArrayList<>();
            mText.add(BookInit.getInstance().getCurrentUserName());
            WaterMarkBg waterMarkBg = new WaterMarkBg(getActivity(), mText, -35, 16);
            content.setBackgroundDrawable(waterMarkBg);
        }
        iv_no_book = (ImageView) getView().findViewById(R.id.iv_no_book);
        btn_daiban_person = (ImageView) getView().findViewById(R.id.btn_daiban_person);
        bit_back = (ImageView) getView().findViewById(R.id.bit_back);

        title_right_new_function = (ImageButton) getView().findViewById(R.id.title_right_new_function);

        upSYS_DepartmentList = new ArrayList<>();

        progress_ = (ProgressBar) getView().findViewById(R.id.progress_);
        ll_no_neirong = (LinearLayout) getView().findViewById(R.id.ll_no_neirong);
        tv_no_neirong = (TextView) getView().findViewById(R.id.tv_no_neirong);
        daibantopTabIndicator_bbslist = (TextView) getView().findViewById(R.id.daibantopTabIndicator_bbslist);
        pro_count = (TextView) getView().findViewById(R.id.pro_count);
        pro_all = (TextView) getView().findViewById(R.id.pro_all);
        pro_frame = (FrameLayout) getView().findViewById(R.id.pro_frame);
        child_list = (PullToRefreshListView) getView().findViewById(R.id.child_list);
        if (Constant.IS_WATER_BACKGROUND.equals("1")) {
            List<String> mText = new ArrayList<>();
            mText.add(BookInit.getInstance().getCurrentUserName());
            WaterMarkBg waterMarkBg = new WaterMarkBg(getActivity(), mText, -35, 16);
            child_list.setBackgroundDrawable(waterMarkBg);
        }
        // Appending "" turns a null appName into the text "null" instead of failing.
        daibantopTabIndicator_bbslist.setText(appName + "");
        tv_child_name = (TextView) getView().findViewById(R.id.tv_child_name);
        child_search_input = (EditText) getView().findViewById(R.id.child_search_input);

        // Only pull-down is enabled, so the start labels are the ones shown and pulling down
        // triggers pullDownRefresh.
        child_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        ILoadingLayout startLabels = child_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放开始刷新");
        ILoadingLayout endLabels = child_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载");
        endLabels.setReleaseLabel("释放开始加载");

        child_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
    }

    private ProgressBar progress_;

    /**
     * Builds the sync parameter from the user id, group corp id and stored last big-data sync
     * time, plus corpId when one is set. It serializes the parameter to JSON and posts it with the
     * token to getDataSync; the answer arrives in success or fail tagged HTTPSYNCDATA.
     */
    public void pullDownRefresh() {
        DataCrabSyncDataParameter parameter = new DataCrabSyncDataParameter();
        parameter.userId = OAConText.getInstance(getActivity()).UserID;
        String lastTime = PreferenceUtils.getBigDataLastTime();
        parameter.lastSyncTime = lastTime;
        parameter.groupCorpId = OAConText.getInstance(getActivity()).group_corp_id;
        // corpId is sent only when it is non-null and non-blank, so a value of "  " leaves the
        // field unset.
        if (BookInit.getInstance().getCorp_id() != null && !BookInit.getInstance().getCorp_id().trim().equals("")) {
            parameter.corpId = BookInit.getInstance().getCorp_id();
        }
        Gson gson = new Gson();
        // Kept in a field because success hands the same body to
        // GetFinalRefreshTokenAfterRequestValue together with the URL.
        stringToJson = gson.toJson(parameter);
        AnsynHttpRequest.requestByPostWithToken(getActivity(), stringToJson, getDataSync, CHTTP.POSTWITHTOKEN, this, HTTPSYNCDATA, LogManagerEnum.GGENERAL.functionCode);
    }

    @Override
    protected void initData() {
        // Home mode hides title-right and back and shows the person button. Otherwise back is
        // shown, and title-right is hidden only for viewtype "1" with level "0", where the root
        // already lists users directly.
        if (isHome) {
            title_right_new_function.setVisibility(View.GONE);
            btn_daiban_person.setVisibility(View.VISIBLE);
            bit_back.setVisibility(View.GONE);

        } else {
            if (!TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype) && Constant.com_addressbook_mobileconfig_viewtype.equals("1") && !TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype1_level) && Constant.com_addressbook_mobileconfig_viewtype1_level.equals("0")) {
                title_right_new_function.setVisibility(View.GONE);
            } else {
                title_right_new_function.setVisibility(View.VISIBLE);
            }
            bit_back.setVisibility(View.VISIBLE);
            btn_daiban_person.setVisibility(View.GONE);
        }

        // initData also runs again after a sync at depth 0, so these DAOs and listener
        // registrations are set up again on each run.
        mSYS_OrgUserDAO = new SYS_OrgUserDAO(getActivity());
        mUserDao = new ViewSYS_OrgUserDAO(getActivity());
        myApp = BaseApplication.getApplication(getActivity());
        child_search_input.addTextChangedListener(this);
        btn_daiban_person.setOnClickListener(this);
        title_right_new_function.setOnClickListener(this);
        bit_back.setOnClickListener(this);


        characterParser = CharacterParser.getInstance();
        mSYS_DepartmentDAO = new SYS_DepartmentDAO(getActivity(), myApp);
        // All database work runs off the UI thread, and the result reaches the screen only through
        // onComplete, which posts to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The root code is looked up from the templet only while the shared static is
                    // empty, so later instances reuse the first result.
                    if (Constant.ROOTNODE_STRINGID.equals("")) {
                        Constant.ROOTNODE_STRINGID = mSYS_DepartmentDAO.departmentCode(com_addressbook_mobileconfig_templet);
                    }

                    // viewtype "1" with a level set uses the level-based layout; any other
                    // configuration falls to the default branch at the bottom.
                    if (!TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype) && Constant.com_addressbook_mobileconfig_viewtype.equals("1") && !TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype1_level)) {
                        if (Constant.com_addressbook_mobileconfig_viewtype1_level.equals("0")) {
                            // Several root codes may be separated by '|', ';' or a full-width '；'.
                            // Inside the character class '|' is literal, so "A|B;C" splits into A,
                            // B and C.
                            if (Constant.ROOTNODE_STRINGID.contains("|") || Constant.ROOTNODE_STRINGID.contains(";") || Constant.ROOTNODE_STRINGID.contains("；")) {
                                String[] mNode = Constant.ROOTNODE_STRINGID.split("[;|；]");
                                // For level "0" each root's tree code is used to fetch its users.
                                // These are concatenated in node order into the placeholder
                                // department's user list, giving one flat list of people.
                                currentSYS_Department.getSYS_DepartmentList().clear();
                                for (int i = 0; i < mNode.length; i++) {
                                    String tree = mSYS_DepartmentDAO.departmentTreeCode(mNode[i]);
                                    ArrayList<SYS_User> userList = mUserDao.findIdByUser(tree, "", false, com_addressbook_mobileconfig_templet);
                                    SYS_Department info = mSYS_DepartmentDAO.getDepartmentInfo(mNode[i]);
                                    info.setDepartmentCode(mNode[i]);
                                    info.setTreeCode(tree);
                                    info.setSYS_User(new ArrayList<>(userList));
                                    info.setDisOrder(i);

                                    currentSYS_Department.getSYS_User().addAll(new ArrayList<>(userList));
                                }
                            } else {
                                // Single root at level "0": its tree code is stored in the shared
                                // GROUP_TREE_CODE, and a new department holding only code, tree
                                // code and users becomes current.
                                Constant.GROUP_TREE_CODE = mSYS_DepartmentDAO.departmentTreeCode(Constant.ROOTNODE_STRINGID);
                                final ArrayList<SYS_User> userList = mUserDao.findIdByUser(Constant.GROUP_TREE_CODE, "", false, com_addressbook_mobileconfig_templet);
                                SYS_Department info = new SYS_Department();
                                info.setDepartmentCode(Constant.ROOTNODE_STRINGID);
                                info.setTreeCode(Constant.GROUP_TREE_CODE);
                                info.setSYS_User(new ArrayList<>(userList));
                                currentSYS_Department = info;
                            }
                        } else {
                            // Other levels with several roots and no templet: each root becomes a
                            // child department whose display order is its position in the split,
                            // so the screen starts at a list of roots.
                            if ((Constant.ROOTNODE_STRINGID.contains("|") || Constant.ROOTNODE_STRINGID.contains(";") || Constant.ROOTNODE_STRINGID.contains("；")) && TextUtils.isEmpty(com_addressbook_mobileconfig_templet)) {
                                String[] mNode = Constant.ROOTNODE_STRINGID.split("[;|；]");
                                currentSYS_Department.getSYS_DepartmentList().clear();
                                for (int i = 0; i < mNode.length; i++) {
                                    SYS_Department info = mSYS_DepartmentDAO.getDepartmentInfo(mNode[i]);
                                    info.setDisOrder(i);
                                    currentSYS_Department.getSYS_DepartmentList().add(info);
                                }
                            } else {
                                if (TextUtils.isEmpty(com_addressbook_mobileconfig_templet)) {

                                    // Single root without templet: the root's info,
                                    // sub-departments and direct users are loaded with an empty
                                    // templet.
                                    currentSYS_Department = mSYS_DepartmentDAO.getDepartmentInfo(Constant.ROOTNODE_STRINGID);
                                    mSYS_DepartmentDAO.getSubDepartments(Constant.ROOTNODE_STRINGID, currentSYS_Department, "");
                                    final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(Constant.ROOTNODE_STRINGID, currentSYS_Department, "");
                                    if (currentSYS_Department != null) {
                                        currentSYS_Department.setSYS_User(userList);
                                    }
                                } else {
                                    // With a templet, the root code is recomputed from it and
                                    // overwrites the shared value even when one was already set.
                                    Constant.ROOTNODE_STRINGID = mSYS_DepartmentDAO.departmentCode(com_addressbook_mobileconfig_templet);
                                    currentSYS_Department = mSYS_DepartmentDAO.getDepartmentInfo(Constant.ROOTNODE_STRINGID);
                                    mSYS_DepartmentDAO.getSubDepartments(Constant.ROOTNODE_STRINGID, currentSYS_Department, com_addressbook_mobileconfig_templet);
                                    final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(Constant.ROOTNODE_STRINGID, currentSYS_Department, com_addressbook_mobileconfig_templet);
                                    if (currentSYS_Department != null) {
                                        currentSYS_Department.setSYS_User(userList);
                                    }
                                }
                            }
                        }
                    } else {
                        // The default layout splits only on '|' and needs an empty templet. The
                        // escaped "\\|" matters because a bare "|" regex would match the empty
                        // string between characters.
                        if (Constant.ROOTNODE_STRINGID.contains("|") && TextUtils.isEmpty(com_addressbook_mobileconfig_templet)) {
                            String[] mNode = Constant.ROOTNODE_STRINGID.split("\\|");
                            currentSYS_Department.getSYS_DepartmentList().clear();
                            for (int i = 0; i < mNode.length; i++) {
                                SYS_Department info = mSYS_DepartmentDAO.getDepartmentInfo(mNode[i]);
                                info.setDisOrder(i);
                                currentSYS_Department.getSYS_DepartmentList().add(info);
                            }
                        } else {
                            if (TextUtils.isEmpty(com_addressbook_mobileconfig_templet)) {

                                currentSYS_Department = mSYS_DepartmentDAO.getDepartmentInfo(Constant.ROOTNODE_STRINGID);
                                mSYS_DepartmentDAO.getSubDepartments(Constant.ROOTNODE_STRINGID, currentSYS_Department, "");
                                final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(Constant.ROOTNODE_STRINGID, currentSYS_Department, "");
                                if (currentSYS_Department != null) {
                                    currentSYS_Department.setSYS_User(userList);
                                }
                            } else {
                                Constant.ROOTNODE_STRINGID = mSYS_DepartmentDAO.departmentCode(com_addressbook_mobileconfig_templet);
                                currentSYS_Department = mSYS_DepartmentDAO.getDepartmentInfo(Constant.ROOTNODE_STRINGID);
                                // Only this branch catches a failure of getSubDepartments and
                                // still goes on to load the root's users.
                                try {
                                    mSYS_DepartmentDAO.getSubDepartments(Constant.ROOTNODE_STRINGID, currentSYS_Department, com_addressbook_mobileconfig_templet);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(Constant.ROOTNODE_STRINGID, currentSYS_Department, com_addressbook_mobileconfig_templet);
                                if (currentSYS_Department != null) {
                                    currentSYS_Department.setSYS_User(userList);
                                }
                            }
                        }
                    }
                    // Reached from every branch. A ParseException skips it, so the list is not
                    // rebuilt.
                    onComplete();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement AddressListener; otherwise the cast failure is rethrown
        // with a message naming the activity class.
        super.onAttach(activity);
        try {
            mAddressListener = (AddressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implements interface " + "MyListener");
        }
    }

    private AddressListener mAddressListener;

    /**
     * Returns true when it handled the press, either by clearing a non-empty search or by popping
     * one level; returns false at the root so the host can handle it. The depth counter and
     * BookInit's lists shrink before the search check, on every call.
     */
    @Override
    public boolean onBackPressed() {
        indexNumber -= 1;
        // Means indexNumber >= 0. Going from depth 2 to 1 removes entry 1 from both BookInit
        // lists, while at the root the counter drops to -1 and nothing is removed.
        if (indexNumber > 0 || indexNumber == 0) {
            BookInit.getInstance().upSYS_DepartmentList.remove(indexNumber);
            BookInit.getInstance().currentSYS_DepartmentList.remove(indexNumber);
        }
        String str_search_input = child_search_input.getText().toString();
        if (!TextUtils.isEmpty(str_search_input)) {
            child_search_input.setText("");
            return true;
        }

        if (upSYS_DepartmentList.size() > 0) {
            // One stacked entry means the pop returns to the root, so the child name and
            // title-right button are hidden.
            if (upSYS_DepartmentList.size() == 1) {
                tv_child_name.setVisibility(View.GONE);
                title_right_new_function.setVisibility(View.GONE);
                if (isHome) {
                    btn_daiban_person.setVisibility(View.VISIBLE);
                    bit_back.setVisibility(View.GONE);
                }
            } else {
                btn_daiban_person.setVisibility(View.GONE);
                bit_back.setVisibility(View.VISIBLE);
                tv_child_name.setText(upSYS_DepartmentList.get(upSYS_DepartmentList.size() - 1).getFullName() + "");
                tv_child_name.setVisibility(View.VISIBLE);
            }
            iv_no_book.setVisibility(View.GONE);
            child_list.setVisibility(View.VISIBLE);
            ll_no_neirong.setVisibility(View.GONE);
            // The parent is shown again from the object kept on the stack, without a database
            // reload, so it shows the lists it held when it was pushed.
            UserDetailChildAdapter childAdapter = new UserDetailChildAdapter(upSYS_DepartmentList.get(upSYS_DepartmentList.size() - 1), this, false, getActivity());
            child_list.setAdapter(childAdapter);
            currentSYS_Department = upSYS_DepartmentList.get(upSYS_DepartmentList.size() - 1);
            upSYS_DepartmentList.remove(upSYS_DepartmentList.size() - 1);
            return true;
        } else {
            return false;
        }
    }


    /**
     * 点击链接暴露接口
     *
     * @param mSYS_Department
     */
    @Override
    public void notifyDataSetChanged(final SYS_Department up, final SYS_Department mSYS_Department) {
        tv_child_name.setText(mSYS_Department.getFullName() + "");
        tv_child_name.setVisibility(View.VISIBLE);
        upSYS_DepartmentList.add(up);
        if (upSYS_DepartmentList.size() > 0 && isContact == 0) {
            title_right_new_function.setVisibility(View.VISIBLE);
            btn_daiban_person.setVisibility(View.GONE);
            bit_back.setVisibility(View.VISIBLE);
        }
        indexNumber += 1;
        progress_.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype) && Constant.com_addressbook_mobileconfig_viewtype.equals("1")) {
                        // The comparison uses the depth after the increment. With level "2", the
                        // second drill-down lists every user under the tapped department's tree
                        // code via findIdByUser and shows no sub-departments.
                        if (!TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype1_level) && (indexNumber + "").equals(Constant.com_addressbook_mobileconfig_viewtype1_level)) {
                            final ArrayList<SYS_User> userList = mUserDao.findIdByUser(mSYS_Department.getTreeCode(), "", false, com_addressbook_mobileconfig_templet);
                            mSYS_Department.setSYS_User(userList);
                            currentSYS_Department = mSYS_Department;
                        } else {
                            // Otherwise getSubDepartments returns the department filled with its
                            // children, and the users filed directly under its code are attached
                            // to it.
                            currentSYS_Department = mSYS_DepartmentDAO.getSubDepartments(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                            final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                            currentSYS_Department.setSYS_User(userList);
                        }
                    } else {
                        currentSYS_Department = mSYS_DepartmentDAO.getSubDepartments(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                        final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                        currentSYS_Department.setSYS_User(userList);
                    }
                    onComplete();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Reloads a department the same way notifyDataSetChanged does but leaves the stack and depth
     * alone. After a sync it refreshes the level already on screen from the updated database.
     */
    private void refreshChanged(final SYS_Department up, final SYS_Department mSYS_Department) {
        tv_child_name.setText(mSYS_Department.getFullName() + "");
        tv_child_name.setVisibility(View.VISIBLE);
        if (upSYS_DepartmentList.size() > 0 && isContact == 0) {
            title_right_new_function.setVisibility(View.VISIBLE);
            btn_daiban_person.setVisibility(View.GONE);
            bit_back.setVisibility(View.VISIBLE);
        }
        progress_.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype) && Constant.com_addressbook_mobileconfig_viewtype.equals("1")) {
                        if (!TextUtils.isEmpty(Constant.com_addressbook_mobileconfig_viewtype1_level) && (indexNumber + "").equals(Constant.com_addressbook_mobileconfig_viewtype1_level)) {
                            final ArrayList<SYS_User> userList = mUserDao.findIdByUser(mSYS_Department.getTreeCode(), "", false, com_addressbook_mobileconfig_templet);
                            mSYS_Department.setSYS_User(userList);
                            currentSYS_Department = mSYS_Department;
                        } else {
                            currentSYS_Department = mSYS_DepartmentDAO.getSubDepartments(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                            final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                            currentSYS_Department.setSYS_User(userList);
                        }
                    } else {
                        currentSYS_Department = mSYS_DepartmentDAO.getSubDepartments(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                        final ArrayList<SYS_User> userList = new SYS_UserDAO(getActivity()).getSYSUer(mSYS_Department.getDepartmentCode(), mSYS_Department, com_addressbook_mobileconfig_templet);
                        currentSYS_Department.setSYS_User(userList);
                    }
                    onComplete();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Every edit searches again. An emptied box restores the current department's normal view.
        String mSearch = charSequence.toString();
        searchUser(mSearch, userAllList);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * With an empty filter the adapter is rebuilt at once from currentSYS_Department in normal
     * mode; otherwise addUserListCache queries the database under the current department's tree
     * code.
     */
    private void searchUser(final String filterStr, final List<SYS_User> users) {

        List<SYS_User> mSortList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            ll_no_neirong.setVisibility(View.GONE);
            UserDetailChildAdapter childAdapter = new UserDetailChildAdapter(currentSYS_Department, this, false, getActivity());
            child_list.setAdapter(childAdapter);
        } else {
            addUserListCache(currentSYS_Department, filterStr);
        }


    }

    @Override
    public void onClick(View view) {
        // The person and back buttons both take one step back through setBack.
        if (view.getId() == R.id.btn_daiban_person) {
            setBack();
        } else if (view.getId() == R.id.title_right_new_function) {
            // In home mode title-right jumps straight to the root: the first stacked entry is the
            // root, it becomes current and the whole stack is cleared. Outside home mode it closes
            // the activity.
            if(isHome){
                ll_no_neirong.setVisibility(View.GONE);
                tv_child_name.setVisibility(View.GONE);
                title_right_new_function.setVisibility(View.GONE);
                btn_daiban_person.setVisibility(View.VISIBLE);
                bit_back.setVisibility(View.GONE);

                if(upSYS_DepartmentList.size()>0) {
                    UserDetailChildAdapter childAdapter = new UserDetailChildAdapter(upSYS_DepartmentList.get(0), this, false, getActivity());
                    child_list.setAdapter(childAdapter);
                    currentSYS_Department = upSYS_DepartmentList.get(0);
                    upSYS_DepartmentList.clear();
                }
            }else {
                getActivity().finish();
            }
        } else if (view.getId() == R.id.bit_back) {
            setBack();
        }
    }

    /**
     * Steps back one level like onBackPressed, but also clears any search text and still pops in
     * the same call. At the root it finishes the activity outside home mode and calls BookInit's
     * main callback in home mode.
     */
    public void setBack() {
        indexNumber -= 1;
        if (indexNumber > 0 || indexNumber == 0) {
            BookInit.getInstance().upSYS_DepartmentList.remove(indexNumber);
            BookInit.getInstance().currentSYS_DepartmentList.remove(indexNumber);
        }
        String str_search_input = child_search_input.getText().toString();
        if (!TextUtils.isEmpty(str_search_input)) {
            child_search_input.setText("");
        }
        if (upSYS_DepartmentList.size() > 0) {
            // Returning to the root hides the child name, and in home mode also title-right,
            // restoring the person button.
            if (upSYS_DepartmentList.size() == 1) {
                if(isHome){
                    title_right_new_function.setVisibility(View.GONE);
                }
                tv_child_name.setVisibility(View.GONE);
                if(isHome) {
                    btn_daiban_person.setVisibility(View.VISIBLE);
                    bit_back.setVisibility(View.GONE);
                }
            } else {
                // Deeper levels always show title-right and back and name the parent being
                // returned to.
                title_right_new_function.setVisibility(View.VISIBLE);
                btn_daiban_person.setVisibility(View.GONE);
                bit_back.setVisibility(View.VISIBLE);
                tv_child_name.setText(upSYS_DepartmentList.get(upSYS_DepartmentList.size() - 1).getFullName() + "");
                tv_child_name.setVisibility(View.VISIBLE);
            }
            ll_no_neirong.setVisibility(View.GONE);
            iv_no_book.setVisibility(View.GONE);
            child_list.setVisibility(View.VISIBLE);
            UserDetailChildAdapter childAdapter = new UserDetailChildAdapter(upSYS_DepartmentList.get(upSYS_DepartmentList.size() - 1), this, false, getActivity());
            child_list.setAdapter(childAdapter);

            currentSYS_Department = upSYS_DepartmentList.get(upSYS_DepartmentList.size() - 1);
            upSYS_DepartmentList.remove(upSYS_DepartmentList.size() - 1);
        } else {

            if (!isHome) {
                getActivity().finish();
            } else {
                if (isHome) {
                    BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
                } else {
                    mAddressListener.onClickChild(this);
                }
            }
        }
    }

    /**
     * The raw response, URL and request body go to GetFinalRefreshTokenAfterRequestValue, which
     * yields the body to use. Only a non-empty one is parsed, and its result is used as the
     * package download path.
     */
    @Override
    public void success(String value, int type, String methodName) {
        String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(getActivity(), value, type, getDataSync, stringToJson, this, methodName, LogManagerEnum.GGENERAL.functionCode);

            if (finalRequestValue != null && !finalRequestValue.equals("")) {
                Gson gson = new Gson();
                DataCrabSyncDataResultInfo mSyncDataResult = gson.fromJson(finalRequestValue.toString(), DataCrabSyncDataResultInfo.class);
                dowmZip(mSyncDataResult);
            }
    }

    /**
     * 下载zip
     * @param mSyncDataResult
     */
    private void dowmZip(DataCrabSyncDataResultInfo mSyncDataResult) {
        String downLoadPath = mSyncDataResult.getResult();
        new DownLoaderTask(downLoadPath, Constant.SDCARD_PATH, getActivity(), new WatcherBook() {
            private Handler downLoadFail;

            @Override
            public void update(boolean b, String dowm) {
                AnsynHttpRequest.fileParsing(getActivity(), dowm, true, new ObserverCallBack() {
                    @Override
                    public void callbackMainUI(String value) {
                        // The broadcast carries value 1, isSuccess true and from "login" on the
                        // action the address fragment listens for.
                        Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                        mIntent.putExtra("value", 1);
                        mIntent.putExtra("isSuccess", true);
                        mIntent.putExtra("from", "login");
                        getActivity().sendBroadcast(mIntent);
                        // At depth 0 the root is rebuilt by initData. At depth 2, for example, the
                        // entries at index 1 of BookInit's lists, the last pushed pair, are
                        // reloaded through refreshChanged.
                        if (indexNumber == 0) {
                            initData();
                        } else {
                            refreshChanged(BookInit.getInstance().upSYS_DepartmentList.get(indexNumber - 1),BookInit.getInstance().currentSYS_DepartmentList.get(indexNumber - 1));
                        }

                    }

                    @Override
                    public void success(String value) {

                    }

                    @Override
                    public void fail(String value) {

                    }

                    @Override
                    public void notNetwork() {

                    }
                });
            }

            @Override
            public void DownLoadFail() {
                // The handler is created on the main looper on first failure and reused; 1000 * 60
                // makes the delay 60,000 ms.
                if (downLoadFail == null) {
                    downLoadFail = new Handler(Looper.getMainLooper());
                }
                downLoadFail.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 1000 * 60);
            }
        });
    }

    @Override
    public void fail(String value, int type, String methodName) {

    }

    @Override
    public void notNetwork() {

    }

    @Override
    public void callbackMainUI(String value) {

    }

    /**
     * Built once when the class loads, so the server base URL is read at that moment only.
     */
    private static final String getDataSync = ServerUrlConstant.SERVER_EMPAPI_URL() + "syncdatacontroller/getBigSyncData";
    private String stringToJson;

    /**
     * Returns quietly when the fragment is detached, since worker threads call it after the user
     * may have left. On the UI thread it hides the progress bar and shows the "no records" message
     * when the department is null or has neither sub-departments nor users. It then rebuilds the
     * adapter in normal mode and ends the pull-to-refresh animation.
     */
    public void onComplete() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_no_neirong.setVisibility(View.VISIBLE);
                progress_.setVisibility(View.GONE);
                if (currentSYS_Department == null) {
                    ll_no_neirong.setVisibility(View.VISIBLE);
                    tv_no_neirong.setText("暂无记录");
                } else if (currentSYS_Department.getSYS_DepartmentList().size() == 0 && currentSYS_Department.getSYS_User().size() == 0) {
                    ll_no_neirong.setVisibility(View.VISIBLE);
                    tv_no_neirong.setText("暂无记录");
                } else {
                    ll_no_neirong.setVisibility(View.GONE);
                }
                UserDetailChildAdapter childAdapter = new UserDetailChildAdapter(currentSYS_Department, UpdateUserDetailsChildFragment.this, false, getActivity());
                child_list.setAdapter(childAdapter);
                child_list.onRefreshComplete();
            }
        });
    }

    /**
     * The lock covers only starting the thread; each call runs its query on a new thread of its
     * own.
     */
    public synchronized void addUserListCache(final SYS_Department currentNode, final String key) {
        progress_.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Searches users by key under the current tree code, with true selecting
                    // search mode. The result is copied into a new department with the current
                    // node's code, name and parent, then shown through an adapter in search mode.
                    userAllList = mUserDao.findIdByUser(currentNode.getTreeCode(), key, true, com_addressbook_mobileconfig_templet);
                    Log.d("addUserListCache", "------------->");
                    final SYS_Department mSYS_Department = new SYS_Department();
                    mSYS_Department.setDepartmentCode(currentNode.getDepartmentCode());
                    mSYS_Department.setFullName(currentNode.getFullName());
                    mSYS_Department.setParentDepartment(currentNode.getParentDepartment());
                    mSYS_Department.setSYS_User(new ArrayList<>(userAllList));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_.setVisibility(View.GONE);

                            // An empty result shows the empty-state panel, but the list still gets
                            // an adapter with no users.
                            if (userAllList.size() == 0) {
                                ll_no_neirong.setVisibility(View.VISIBLE);
                            } else {
                                ll_no_neirong.setVisibility(View.GONE);
                            }
                            UserDetailChildAdapter childAdapter = new UserDetailChildAdapter(mSYS_Department, UpdateUserDetailsChildFragment.this, true, getActivity());
                            child_list.setAdapter(childAdapter);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
