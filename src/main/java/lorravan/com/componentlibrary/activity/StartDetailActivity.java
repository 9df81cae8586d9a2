/*
 * Loads an application's start form, shows each form tab as a pager page, and turns the server's
 * actions into bottom buttons. A button click checks the shared EditFieldList for empty values. It
 * then builds a DoActionParameterStart from the loaded DocResultInfo, the comment and the table
 * regions, and posts it. Both requests answer through success and fail, which tell them apart by
 * request name. The start reply may lead to a route list or a people picker; either choice fills
 * in the same parameter object and posts it again through start.
 */
package lorravan.com.componentlibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SuperEditText;
import lorravan.com.componentlibrary.adapter.WorkFlowForCollectionAdapter;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.ActionInfo;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.DoActionResultInfo;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.RouteInfo;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.StartDocFlowParameterBuild;
import lorravan.com.componentlibrary.entity.TableInfoList;
import lorravan.com.componentlibrary.htnativestartformplugin.entity.DoActionParameterStart;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.ui.detail.DetailActivityLayout;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.SystemUser2SYSUser;
import lorravan.com.componentlibrary.widget.DrawableCenterTextView;
import lorravan.com.componentlibrary.widget.LoadingView;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起流程：按应用取发起表单，每个表单页由 StartFormFragment 填写；点击底部动作（默认“提交”）
 * 把填写的字段、子表和意见提交发起。服务器要求选择路由（2）或人员（4）时让用户选择后重新提交，
 * 成功（0）后以 RESULT_OK 关闭。
 */
public class StartDetailActivity extends BaseFragmentActivity implements ObserverCallBackType, View.OnClickListener {
    /**
     * Request names sent with each post and returned in the callbacks. success and fail branch on
     * them to pick the matching url, parameter and handling.
     */
    private static final String REQUEST_FORM = "startFormInfo";
    private static final String REQUEST_START = "startDocFlow";

    public Map<String, Object> formMap = new HashMap<>();
    public DocResultInfo mDocResultInfo;
    public EditField photoField = new EditField();
    /**
     * parentAppId is the app id sent on start and falls back to app_id when the intent has none.
     * app_id itself is used to load the form.
     */
    public String app_id, app_version_id, parentAppId, comeShare = "0";
    public int isWaterSecurity, com_workflow_mobileconfig_IM_enabled;
    /**
     * Set from outside through setComment and sent as the start comment; it stays null if never
     * set.
     */
    private String comment;
    private String actionId;
    /**
     * Both parameter objects and both urls are kept because success hands the pair that answered
     * back to GetFinalRefreshTokenAfterRequestValue.
     */
    private StartDocFlowParameterBuild mFormParameter;
    /**
     * Rebuilt on each button click. Route and people choices are written into the current object
     * before it is posted again.
     */
    private DoActionParameterStart mStartParameter;
    private String formUrl, startUrl;
    private LoadingView mLoadingView;
    private EmptyLayout mEmptyLayout;
    private LinearLayout layout_buttom;

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DetailActivityLayout layout = (DetailActivityLayout) LayoutInflater.from(this).inflate(R.layout.activity_detail, null);
        setContentView(layout);
        // Both lists are process-wide singletons. Clearing them drops fields left by an earlier
        // form, since submit checks every field in EditFieldList.
        EditFieldList.getInstance().Clear();
        TableInfoList.getInstance().Clear();
        Intent intent = getIntent();
        app_id = intent.getStringExtra("app_id");
        parentAppId = intent.getStringExtra("parentAppId") == null ? app_id : intent.getStringExtra("parentAppId");
        app_version_id = intent.getStringExtra("app_version_id");
        // A missing or empty flag counts as 0.
        isWaterSecurity = parseInt(intent.getStringExtra("com_workflow_mobileconfig_include_security"));
        com_workflow_mobileconfig_IM_enabled = parseInt(intent.getStringExtra("com_workflow_mobileconfig_IM_enabled"));

        View titleBar = findViewById(R.id.layout_detail_titlebar);
        titleBar.findViewById(R.id.imgview_titlebar_back).setOnClickListener(this);
        ((TextView) titleBar.findViewById(R.id.textview_titlebar_title)).setText(intent.getStringExtra("appName"));
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_detail);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        // Stays hidden until a load failure or a missing network shows it.
        mEmptyLayout.hide();
        layout_buttom = (LinearLayout) findViewById(R.id.layout_buttom);
        findViewById(R.id.function).setVisibility(View.GONE);
        loadForm();
    }

    private static int parseInt(String value) {
        // A non-numeric value still throws NumberFormatException from Integer.parseInt.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    private void loadForm() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.startLoading();
        mFormParameter = new StartDocFlowParameterBuild();
        mFormParameter.appId = app_id;
        mFormParameter.userId = OAConText.getInstance(this).UserID;
        mFormParameter.appVersionId = app_version_id;
        formUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/getStartForm";
        // The reply arrives in success or fail under REQUEST_FORM, and the loading view stays up
        // until then.
        AnsynHttpRequest.requestByPostWithToken(this, mFormParameter, formUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_FORM, LogManagerEnum.APP_DOC_INFO.functionCode);
    }

    private void showForm() {
        List<WorkFlowForCollectionAdapter.ChildType> childTypes = new ArrayList<>();
        List<InfoTab> tabs = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (mDocResultInfo.getResult().getTabItems() != null) {
            for (InfoTab tab : mDocResultInfo.getResult().getTabItems()) {
                // Only tabs of type 1 with regions become pages, so the adapter's child types, the
                // page tabs and the titles stay index-aligned.
                if (tab.tabType == 1 && tab.regions != null) {
                    childTypes.add(WorkFlowForCollectionAdapter.ChildType.TAB_START_FORM);
                    tabs.add(tab);
                    titles.add(tab.tabName == null ? "新建表单" : tab.tabName);
                }
            }
        }
        MainViewPager viewPager = (MainViewPager) findViewById(R.id.viewPager_qarank);
        // Keeps up to four pages on each side of the current one alive instead of destroying their
        // fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new WorkFlowForCollectionAdapter(getApplicationContext(), getSupportFragmentManager(), childTypes,
                mDocResultInfo.getResult().getDocID(), tabs, app_id, 0));
        // A single page gets no tab indicator; titles are attached only when there are two or more
        // pages.
        if (titles.size() > 1) {
            ((NewTopTabIndicator) findViewById(R.id.topTabIndicator_detail)).setCommonData2(viewPager,
                    titles.toArray(new String[titles.size()]), R.color.color_title, R.color.color_ff888888);
        }
        List<ActionInfo> actions = mDocResultInfo.getResult().getListActionInfo();
        // When the server sends no actions, one default submit action is created so the form can
        // still be sent.
        if (actions == null || actions.isEmpty()) {
            actions = new ArrayList<>();
            ActionInfo submit = new ActionInfo();
            submit.setActionID("submit");
            submit.setActionName("提交");
            actions.add(submit);
        }
        layout_buttom.setVisibility(View.VISIBLE);
        ((HorizontalScrollView) findViewById(R.id.hs_scrollview)).setVisibility(View.VISIBLE);
        // Cleared first so a repeated showForm does not stack a second row of buttons.
        layout_buttom.removeAllViews();
        for (final ActionInfo action : actions) {
            DrawableCenterTextView textView = new DrawableCenterTextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(action.getActionName());
            textView.setTextColor(getResources().getColor(R.color.buttom_color));
            textView.setBackgroundResource(R.drawable.buttom_message);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buttons share equal width. Each click records its action id and submits with
                    // that action.
                    actionId = action.getActionID();
                    submit(action);
                }
            });
            layout_buttom.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * 提交发起：必填字段都已填写时，带上所有填写的字段、各表单页的子表数据和意见
     */
    private void submit(ActionInfo action) {
        EditFieldList mEditFieldList = EditFieldList.getInstance();
        for (EditField field : mEditFieldList.getList()) {
            // Java's && binds tighter than ||. A field therefore fails when its value is null or
            // blank, or when its input code is one of the three listed and its tempValue is empty.
            if (field.getValue() == null || field.getValue().trim().equals("")
                    || ("2001".equals(field.getInput()) || "2002".equals(field.getInput()) || "2003".equals(field.getInput()))
                    && field.tempValue.equals("")) {
                // The first failing field sets the static SuperEditText.isChecked flag, names
                // itself in a toast and stops the submit; nothing is posted.
                SuperEditText.isChecked = true;
                Toast.makeText(this, "必填字段 " + field.getNameDesc() + "尚未填写！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A fresh object on every click, so nextNodeId and SelectAuthorID from an earlier reply
        // are not carried over.
        mStartParameter = new DoActionParameterStart();
        mStartParameter.userId = OAConText.getInstance(this).UserID;
        mStartParameter.appId = parentAppId;
        mStartParameter.docId = mDocResultInfo.getResult().getDocID();
        mStartParameter.flowId = mDocResultInfo.getResult().getFlowId();
        mStartParameter.flowName = mDocResultInfo.getResult().getFlowName();
        mStartParameter.currentNodeId = mDocResultInfo.getResult().getCurrentNodeID();
        mStartParameter.currentTrackId = mDocResultInfo.getResult().getCurrentTrackId();
        mStartParameter.actionId = action.getActionID();
        mStartParameter.actionName = action.getActionName();
        mStartParameter.Comments = comment;
        mStartParameter.DocType = getIntent().getStringExtra("com_workflow_plugin_startor_paramter");
        // Field values are taken from the loaded result's edit fields, not from EditFieldList,
        // which serves only the check above. A null list leaves editFields unset.
        List<EditField> editFields = mDocResultInfo.getResult().getEditFields();
        if (editFields != null) {
            mStartParameter.editFields = editFields.toArray(new EditField[editFields.size()]);
        }
        List<EditSubForm> subForms = new ArrayList<>();
        for (InfoTab tab : mDocResultInfo.getResult().getTabItems()) {
            if (tab.regions == null) {
                continue;
            }
            for (InfoRegion region : tab.regions) {
                // Every table region with data in any tab adds one entry, whatever the tab's type.
                if (region.isTable() && region.getTableData() != null) {
                    subForms.add(region.getSubmitValidTableData());
                }
            }
        }
        mStartParameter.EditSubForms = subForms;
        start();
    }

    private void start() {
        // Used by the first submit and by every resubmission after a route or people choice. Each
        // call posts the current mStartParameter.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.startLoading();
        startUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/startDocFlow";
        AnsynHttpRequest.requestByPostWithToken(this, mStartParameter, startUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_START, LogManagerEnum.APP_DO_ACTION.functionCode);
    }

    @Override
    public void success(String result, int type, String requestName) {
        boolean isForm = REQUEST_FORM.equals(requestName);
        // Chooses the url, parameter and function code of the request that answered, so the helper
        // gets the same values that were posted.
        String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, result, type, isForm ? formUrl : startUrl,
                isForm ? mFormParameter : mStartParameter, this, requestName,
                isForm ? LogManagerEnum.APP_DOC_INFO.functionCode : LogManagerEnum.APP_DO_ACTION.functionCode);
        // On an empty value, handling stops here and the loading view stays shown.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
        if (isForm) {
            DocResultInfo info = new DocResultInfo();
            try {
                // A parse exception is treated like a missing result and shows the error layout.
                info.parseJson(json);
            } catch (Exception e) {
                info = null;
            }
            if (info == null || info.getResult() == null) {
                // The error button goes to onClick, which closes the screen.
                mEmptyLayout.setErrorButtonClickListener(this);
                mEmptyLayout.showError();
                return;
            }
            mDocResultInfo = info;
            showForm();
            return;
        }
        DoActionResultInfo info = JSONObject.parseObject(json, DoActionResultInfo.class);
        if (info == null || info.getResult() == null) {
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final DoActionResultInfo.DoActionResult actionResult = info.getResult();
        // Result code 0 shows the server's message, returns RESULT_OK to the caller and closes the
        // screen.
        if ("0".equals(actionResult.getResultCode())) {
            Toast.makeText(this, actionResult.getResultInfo(), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        } else if ("2".equals(actionResult.getResultCode()) && actionResult.getListRouteInfo() != null) {
            // A code 2 reply without a route list falls through to the plain message dialog at the
            // end.
            final RouteInfo[] routes = actionResult.getListRouteInfo();
            // Route names are listed in server order, so the chosen index maps straight back into
            // routes.
            String[] names = new String[routes.length];
            for (int i = 0; i < routes.length; i++) {
                names[i] = routes[i].getRouteName();
            }
            new AlertDialog.Builder(this).setTitle(actionResult.getResultInfo()).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen route becomes nextNodeId, and the same parameters are posted
                    // again.
                    mStartParameter.nextNodeId = routes[which].getRouteID();
                    start();
                }
            }).show();
        } else if ("4".equals(actionResult.getResultCode())) {
            chooseAuthors(actionResult);
        } else {
            new AlertDialog.Builder(this).setMessage(actionResult.getResultInfo()).setPositiveButton("确定", null).show();
        }
    }

    private void chooseAuthors(DoActionResultInfo.DoActionResult actionResult) {
        // A route the server has already chosen is kept as nextNodeId for the post that follows
        // the people selection.
        if (actionResult.getHasSelectedRoute() != null) {
            mStartParameter.nextNodeId = actionResult.getHasSelectedRoute().getRouteID();
        }
        ArrayList<SYS_User> users = SystemUser2SYSUser.system2SysUser(
                actionResult.getListAuthorInfo() == null ? new ArrayList<AuthorInfo>() : actionResult.getListAuthorInfo());
        BookInit.getInstance().setCallCheckUserListener(this, ChooseWayEnum.PEOPLECHOOSE,
                actionResult.isIsMultiSelectUser() ? ChooseWay.MORE_CHOOSE : ChooseWay.SINGLE_CHOOSE, ChooseTreeHierarchy.HIERARCHY,
                ChooseSystemBook.SYSTEM, actionResult.getResultInfo(), actionResult.isIsFreeSelectUser(), users, null,
                new CallCheckAllUserListener() {
                    @Override
                    public void checkAll(ArrayList<SYS_User> checkAllUser, ArrayList<SYS_Department> departments) {
                        // An empty or null selection does nothing: no request is sent, and the
                        // loading view is already hidden.
                        if (checkAllUser == null || checkAllUser.isEmpty()) {
                            return;
                        }
                        // User ids are joined with '|'; for example, ids 12 and 34 give "12|34".
                        StringBuilder ids = new StringBuilder();
                        for (SYS_User user : checkAllUser) {
                            if (ids.length() > 0) {
                                ids.append("|");
                            }
                            ids.append(user.getUserId());
                        }
                        mStartParameter.SelectAuthorID = ids.toString();
                        start();
                    }
                });
    }

    @Override
    public void fail(String result, int type, String requestName) {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
        // Form failures show the error layout. Start failures only toast, which leaves the filled
        // form in place.
        if (REQUEST_FORM.equals(requestName)) {
            mEmptyLayout.setErrorButtonClickListener(this);
            mEmptyLayout.showError();
        } else {
            Toast.makeText(this, "服务不可用请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void notNetwork() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
        mEmptyLayout.showNowifi();
    }

    @Override
    public void callbackMainUI(String value) {
    }

    @Override
    public void onClick(View v) {
        // Handles both the title-bar back button and the error layout's button, and in both cases
        // just closes the screen.
        finish();
    }
}
