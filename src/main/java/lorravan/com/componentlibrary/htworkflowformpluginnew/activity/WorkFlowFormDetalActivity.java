/*
 * Shows one workflow document and lets the user act on it. loadDocInfo posts the request, success
 * parses the reply into mDocResultInfo, and showDoc builds the tab pages before showActions lays
 * out the action buttons or the floating button. A click sets menuViewTag and leads to
 * functionDetail, which fills mDoActionParameter for doAction to post. Route or user prompts from
 * handleDoActionResult end by adding selectRoutes to that same parameter and posting it again.
 * Each request keeps its URL and parameter in fields for the token-refresh helper, and embedded
 * activities live in localActivityManager, whose lifecycle follows this activity's.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.lorravan.htworkflowformpluginnew.constant.ActivityResultConstant;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.WorkFlowForCollectionAdapter;
import lorravan.com.componentlibrary.adapter.WorkFlowForCollectionAdapter.ChildType;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.ActionInfo;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.DoActionResultInfo;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.RouteInfo;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.TableInfoList;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DoActionParameter;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocInfoParameters;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.SelectRouteInfo;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.myEnum.BottomButtonSlyteEnum;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.ui.detail.DetailActivityLayout;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.SystemUser2SYSUser;
import lorravan.com.componentlibrary.widget.DrawableCenterTextView;
import lorravan.com.componentlibrary.widget.FunctionPopupWindow;
import lorravan.com.componentlibrary.widget.LoadingView;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;
import lorravan.com.componentlibrary.widget.flatingactionButton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程待办详情：按公文id取文档信息，分表单、正文、附件、流程等页显示，底部（或浮动按钮）列出
 * 可办理的动作。办理时提交表单修改和意见；服务器要求选择路由（返回码 2）或人员（返回码 4）时
 * 让用户选择后重新提交，办理成功（返回码 0）以返回码 30 关闭，关注/取消关注以返回码 30 通知列表刷新。
 * 文档的页中有 PDF 签章页时，由签章模块（BookShower）按类名启动显示。
 */
public class WorkFlowFormDetalActivity extends BaseFragmentActivity implements View.OnClickListener, ObserverCallBackType {
    /**
     * Request names passed with each post and matched in success and fail to pick the handler.
     */
    private static final String REQUEST_DOCINFO = "workflowDocInfo";
    private static final String REQUEST_DOACTION = "workflowDoAction";
    private static final String REQUEST_ATTENTION = "workflowAttention";
    /**
     * Request code for the multi-route picker; onActivityResult also expects this same value as
     * the result code.
     */
    private static final int REQUEST_MULITE_ROUTE = 1001;

    /**
     * Null until the document reply parses; the pages, the actions and the attention handling all
     * read from it.
     */
    public DocResultInfo mDocResultInfo;
    public Map<String, Object> formMap = new HashMap<>();
    public String app_id, app_version_id, docId, docType, docTitle, flowId, iconId, downloadType;
    public String TodoFlag = "0";
    public String comeShare = "-1";
    public String DocviewUrl;
    public int com_workflow_mobileconfig_IM_enabled, isWaterSecurity, isShare, isTextUrl;
    private int com_workflow_mobileconfig_include_options;
    private String docKind;
    /**
     * Opinion text set through setComment and sent as comments with the next action.
     */
    private String comment;
    /**
     * Tag of the last clicked action: its id, or its display name for the attention action.
     */
    private String menuViewTag;
    private DocInfoParameters mDocInfoParameters;
    /**
     * Built anew for each action in functionDetail, then reused with selectRoutes added when the
     * server asks for a route or users.
     */
    private DoActionParameter mDoActionParameter;
    /**
     * Kept so that success can hand each request's own URL back to the refresh helper together
     * with its parameters.
     */
    private String docInfoUrl, doActionUrl, attentionUrl;
    private Map<String, Object> attentionParams;
    private DetailActivityLayout mDetailActivityLayout;
    private LoadingView mLoadingView;
    private EmptyLayout mEmptyLayout;
    private LinearLayout layout_buttom;
    private HorizontalScrollView hs_scrollview;
    private AddFloatingActionButton menuMultipleActions;
    private FunctionPopupWindow mFunctionPopupWindow;
    private BottomButtonSlyteEnum mBottomButtonSlyteEnum;
    /**
     * Hosts the activities embedded in pages; the lifecycle overrides at the end forward resume,
     * pause and destroy to it.
     */
    private LocalActivityManager localActivityManager;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDocKind() {
        return docKind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the pages so the adapter can receive it; dispatchCreate hands it the
        // saved state.
        localActivityManager = new LocalActivityManager(this, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        mDetailActivityLayout = (DetailActivityLayout) LayoutInflater.from(this).inflate(R.layout.activity_detail, null);
        setContentView(mDetailActivityLayout);
        // The two shared singleton lists are cleared, so values from an earlier document do not
        // remain in them.
        EditFieldList.getInstance().Clear();
        TableInfoList.getInstance().Clear();

        Intent intent = getIntent();
        docId = intent.getStringExtra("DocId");
        docType = intent.getStringExtra("DocType");
        docTitle = intent.getStringExtra("DocTitle");
        docKind = intent.getStringExtra("Kind");
        flowId = intent.getStringExtra("flowId");
        iconId = intent.getStringExtra("IconId");
        app_id = intent.getStringExtra("app_id");
        app_version_id = intent.getStringExtra("app_version_id");
        // Missing string extras fall back to "0" and "-1"; missing int extras below default to 0.
        TodoFlag = intent.getStringExtra("TodoFlag") == null ? "0" : intent.getStringExtra("TodoFlag");
        comeShare = intent.getStringExtra("come_share") == null ? "-1" : intent.getStringExtra("come_share");
        downloadType = intent.getStringExtra("com_workflow_mobileconfig_docDownloadType");
        com_workflow_mobileconfig_IM_enabled = intent.getIntExtra("com_workflow_mobileconfig_IM_enabled", 0);
        com_workflow_mobileconfig_include_options = intent.getIntExtra("com_workflow_mobileconfig_include_options", 0);
        isWaterSecurity = intent.getIntExtra("isWaterSecurity", 0);
        isShare = intent.getIntExtra("isShare", 0);
        isTextUrl = intent.getIntExtra("isTextUrl", 0);
        // Style 0 is the default; only DRAG switches showActions to the floating button.
        mBottomButtonSlyteEnum = BottomButtonSlyteEnum.getBottomButtonSlyteEnum(intent.getIntExtra("actionButtonStyle", 0));

        View titleBar = findViewById(R.id.layout_detail_titlebar);
        titleBar.findViewById(R.id.imgview_titlebar_back).setOnClickListener(this);
        ((TextView) titleBar.findViewById(R.id.textview_titlebar_title)).setText(docTitle);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_detail);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        mEmptyLayout.hide();
        layout_buttom = (LinearLayout) findViewById(R.id.layout_buttom);
        hs_scrollview = (HorizontalScrollView) findViewById(R.id.hs_scrollview);
        menuMultipleActions = (AddFloatingActionButton) findViewById(R.id.function);
        menuMultipleActions.setOnClickListener(this);
        // Stays hidden until showActions finds actions and the DRAG style.
        menuMultipleActions.setVisibility(View.GONE);
        loadDocInfo();
    }

    private void loadDocInfo() {
        // The loading view stays up until a non-empty reply, a failure or a no-network callback.
        showLoadingView();
        // Kept in a field because success passes the same object to the refresh helper.
        mDocInfoParameters = new DocInfoParameters();
        mDocInfoParameters.flowId = flowId;
        mDocInfoParameters.docId = docId;
        mDocInfoParameters.appId = app_id;
        mDocInfoParameters.systemCode = docType;
        mDocInfoParameters.appVersionId = app_version_id;
        mDocInfoParameters.userId = OAConText.getInstance(this).UserID;
        docInfoUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/getDocInfo";
        AnsynHttpRequest.requestByPostWithToken(this, mDocInfoParameters, docInfoUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_DOCINFO,
                LogManagerEnum.APP_DOC_INFO.functionCode);
    }

    /**
     * 按文档信息建立各页：表单页（无字段的表单跳过）、网页表单、正文、附件和流程
     */
    private void showDoc() {
        // The three lists are filled together through addPage, so index i in each describes page i
        // for the adapter and the indicator.
        List<ChildType> childTypes = new ArrayList<>();
        List<InfoTab> tabs = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // In a shared view only form tabs are added, so a document with two form tabs shows just
        // those two pages.
        boolean notShare = !"1".equals(comeShare);
        ArrayList<InfoTab> tabItems = mDocResultInfo.getResult().getTabItems();
        if (tabItems != null) {
            for (InfoTab tab : tabItems) {
                if (tab.tabName == null) {
                    continue;
                }
                if (tab.tabType == 1) {
                    InfoRegion[] regions = tab.regions;
                    // A form tab is dropped when it has no regions, or a single region without
                    // fields; two empty regions still produce a page.
                    if (regions == null || (regions.length == 1 && (regions[0].getFieldItems() == null || regions[0].getFieldItems().length == 0))) {
                        continue;
                    }
                    addPage(childTypes, tabs, titles, ChildType.TAB_FORM, tab, tab.tabName);
                } else if (tab.tabType == 2 && notShare) {
                    addPage(childTypes, tabs, titles, ChildType.TAB_PDF_SIGN, tab, tab.tabName);
                } else if (tab.tabType == 3 && notShare) {
                    addPage(childTypes, tabs, titles, ChildType.TAB_URL, tab, tab.tabName);
                }
            }
        }
        DocviewUrl = mDocResultInfo.getResult().getDocviewUrl();
        String attachmentId = mDocResultInfo.getResult().getDocAttachmentID();
        // The text page is added only when no page titled 正文 exists yet. isTextUrl 1 shows it as a
        // web page; otherwise it is shown as a text page.
        if (notShare && !TextUtils.isEmpty(attachmentId) && !titles.contains("正文")) {
            addPage(childTypes, tabs, titles, isTextUrl == 1 ? ChildType.TAB_URL : ChildType.TAB_TEXT, null, "正文");
        }
        if (notShare && mDocResultInfo.getResult().getListAttInfo() != null && mDocResultInfo.getResult().getListAttInfo().size() > 0) {
            addPage(childTypes, tabs, titles, ChildType.TAB_ATTACHMENT, null, "附件");
        }
        if (notShare) {
            InfoTab flowTab = new InfoTab();
            // The flow page uses the reply's flowId, or the intent's when the reply has none.
            flowTab.flowId = TextUtils.isEmpty(mDocResultInfo.getResult().getFlowId()) ? flowId : mDocResultInfo.getResult().getFlowId();
            addPage(childTypes, tabs, titles, ChildType.TAB_FLOW, flowTab, "流程");
        }
        MainViewPager viewPager = (MainViewPager) findViewById(R.id.viewPager_qarank);
        // Keeps up to four pages on each side of the current one loaded, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(4);
        WorkFlowForCollectionAdapter adapter = new WorkFlowForCollectionAdapter(getApplicationContext(), getSupportFragmentManager(),
                childTypes, docId, tabs, app_id, com_workflow_mobileconfig_include_options, localActivityManager);
        viewPager.setAdapter(adapter);
        viewPager.setNoScroll(true);
        NewTopTabIndicator indicator = (NewTopTabIndicator) findViewById(R.id.topTabIndicator_detail);
        indicator.setCommonData2(viewPager, titles.toArray(new String[titles.size()]), R.color.color_title, R.color.color_ff888888);
        // Buttons are laid out only after the pages exist and mDocResultInfo is set.
        showActions();
    }

    private void addPage(List<ChildType> childTypes, List<InfoTab> tabs, List<String> titles, ChildType type, InfoTab tab, String title) {
        childTypes.add(type);
        tabs.add(tab);
        titles.add(title);
    }

    private List<ActionInfo> getActions() {
        // Builds a fresh filtered list on each call, so the buttons, the popup and the actionName
        // lookup all see the same filter.
        List<ActionInfo> actions = new ArrayList<>();
        if (mDocResultInfo.getResult().getListActionInfo() != null) {
            for (ActionInfo action : mDocResultInfo.getResult().getListActionInfo()) {
                // 未开启分享时不显示分享动作
                if (isShare == 0 && "Share".equalsIgnoreCase(action.getActionID())) {
                    continue;
                }
                actions.add(action);
            }
        }
        return actions;
    }

    private void showActions() {
        List<ActionInfo> actions = getActions();
        // No actions, or a shared view, hides every action control.
        if (actions.isEmpty() || "1".equals(comeShare)) {
            layout_buttom.setVisibility(View.GONE);
            hs_scrollview.setVisibility(View.GONE);
            menuMultipleActions.setVisibility(View.GONE);
            return;
        }
        if (mBottomButtonSlyteEnum == BottomButtonSlyteEnum.DRAG) {
            layout_buttom.setVisibility(View.GONE);
            hs_scrollview.setVisibility(View.GONE);
            menuMultipleActions.setVisibility(View.VISIBLE);
            return;
        }
        menuMultipleActions.setVisibility(View.GONE);
        layout_buttom.setVisibility(View.VISIBLE);
        hs_scrollview.setVisibility(View.VISIBLE);
        // Cleared first, because showActions runs again after an attention change and would
        // otherwise add a second set of buttons.
        layout_buttom.removeAllViews();
        for (ActionInfo action : actions) {
            DrawableCenterTextView textView = new DrawableCenterTextView(this);
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.buttom_color));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            Drawable drawable = getResources().getDrawable(actionIcon(action.getActionID()));
            // Icons are drawn at half their minimum size; for example, a 96 by 96 drawable shows
            // at 48 by 48.
            drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(DeviceUtils.dip2px(this, 8));
            textView.setText(action.getActionName());
            // 关注按钮以名称（添加关注/取消关注）为标记，其他以动作id为标记
            textView.setTag("Attention".equals(action.getActionID()) ? action.getActionName() : action.getActionID());
            textView.setBackgroundResource(R.drawable.buttom_message);
            textView.setOnClickListener(new MenuOnClickListener());
            // Each button wraps its content with weight 1, so the spare width of the row is shared
            // among them.
            layout_buttom.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private int actionIcon(String actionId) {
        // Matches ignore case; any id not listed, such as submit, gets the submit icon.
        if ("readed".equalsIgnoreCase(actionId)) {
            return R.drawable.btn_action_read;
        } else if ("addreader".equalsIgnoreCase(actionId)) {
            return R.drawable.btn_action_yuezhi;
        } else if ("getback".equalsIgnoreCase(actionId)) {
            return R.drawable.btn_action_takeback;
        } else if ("Share".equalsIgnoreCase(actionId)) {
            return R.drawable.btn_action_share;
        } else if ("save".equalsIgnoreCase(actionId) || "reject".equalsIgnoreCase(actionId)) {
            return R.drawable.btn_action_save;
        } else if ("Attention".equalsIgnoreCase(actionId)) {
            return R.drawable.btn_action_attention;
        }
        return R.drawable.btn_action_submit;
    }

    public class MenuOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both the bottom buttons and the popup use this listener, so the tag is the only link
            // to the chosen action.
            if (v.getTag() == null || TextUtils.isEmpty(v.getTag().toString())) {
                return;
            }
            menuViewTag = v.getTag().toString();
            if (mFunctionPopupWindow != null && mFunctionPopupWindow.isShowing()) {
                mFunctionPopupWindow.dismiss();
            }
            // Attention buttons are tagged with their name, which contains 关注, so such a tag goes
            // to attention instead of the workflow action path.
            if (menuViewTag.contains("关注")) {
                attention(menuViewTag.trim());
            } else {
                functionDetail();
            }
        }
    }

    /**
     * 办理当前动作（网页表单提交时动作为空，按提交处理）：带上表单修改、意见和已选路由
     */
    public void functionDetail() {
        if (mDocResultInfo == null || mDocResultInfo.getResult() == null) {
            return;
        }
        // Example: tag "reject" sends actionId reject, while a null or empty tag sends submit.
        String actionId = TextUtils.isEmpty(menuViewTag) ? "submit" : menuViewTag;
        // A new parameter object drops any selectRoutes left from an earlier attempt.
        mDoActionParameter = new DoActionParameter();
        mDoActionParameter.flowId = mDocResultInfo.getResult().getFlowId();
        mDoActionParameter.flowName = mDocResultInfo.getResult().getFlowName();
        mDoActionParameter.docId = docId;
        mDoActionParameter.appId = app_id;
        mDoActionParameter.systemCode = docType;
        mDoActionParameter.userId = OAConText.getInstance(this).UserID;
        mDoActionParameter.currentNodeId = mDocResultInfo.getResult().getCurrentNodeID();
        mDoActionParameter.currentTrackId = mDocResultInfo.getResult().getCurrentTrackId();
        mDoActionParameter.actionId = actionId;
        // actionName comes from the action whose id matches exactly; with no match it stays unset,
        // and with several matches the last one wins.
        for (ActionInfo action : getActions()) {
            if (actionId.equals(action.getActionID())) {
                mDoActionParameter.actionName = action.getActionName();
            }
        }
        mDoActionParameter.comments = comment;
        List<EditField> editFields = mDocResultInfo.getResult().getEditFields();
        if (editFields != null) {
            // The document's edit fields are copied into an array for the request.
            mDoActionParameter.editFields = editFields.toArray(new EditField[editFields.size()]);
        }
        doAction();
    }

    private void doAction() {
        // Shared by the first submit and by every resubmission after a route or user choice; the
        // URL field is kept for the refresh helper.
        showLoadingView();
        doActionUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/doAction";
        AnsynHttpRequest.requestByPostWithToken(this, mDoActionParameter, doActionUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_DOACTION,
                LogManagerEnum.APP_DO_ACTION.functionCode);
    }

    private void attention(String actionName) {
        attentionParams = new HashMap<>();
        attentionParams.put("docId", docId);
        attentionParams.put("flowId", flowId);
        attentionParams.put("appId", app_id);
        attentionParams.put("systemCode", docType);
        attentionParams.put("docTitle", docTitle);
        attentionParams.put("userId", OAConText.getInstance(this).UserID);
        // Only the exact name 添加关注 sets flag 1; any other attention name, such as 取消关注, sets 0.
        attentionParams.put("attentionFlag", "添加关注".equals(actionName) ? "1" : "0");
        attentionUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/attention";
        AnsynHttpRequest.requestByPostWithToken(this, attentionParams, attentionUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_ATTENTION,
                LogManagerEnum.APP_DO_ACTION.functionCode);
    }

    @Override
    public void success(String result, int type, String requestName) {
        if (REQUEST_DOCINFO.equals(requestName)) {
            String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, result, type, docInfoUrl,
                    mDocInfoParameters, this, requestName, LogManagerEnum.APP_DOC_INFO.functionCode);
            if (TextUtils.isEmpty(json)) {
                // An empty value from the helper returns here with the loading view still shown.
                return;
            }
            hideLoadingView();
            DocResultInfo info = new DocResultInfo();
            try {
                // A parse exception is treated like a missing result: the error layout appears,
                // and its button finishes the activity through onClick.
                info.parseJson(json);
            } catch (Exception e) {
                info = null;
            }
            if (info == null || info.getResult() == null) {
                mEmptyLayout.setErrorButtonClickListener(this);
                mEmptyLayout.showError();
                return;
            }
            mDocResultInfo = info;
            // docType and kind from the intent are copied into the result before the pages are
            // built from it.
            mDocResultInfo.getResult().setDocType(docType);
            mDocResultInfo.getResult().setKind(docKind);
            showDoc();
        } else if (REQUEST_DOACTION.equals(requestName)) {
            String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, result, type, doActionUrl,
                    mDoActionParameter, this, requestName, LogManagerEnum.APP_DO_ACTION.functionCode);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            hideLoadingView();
            handleDoActionResult(JSONObject.parseObject(json, DoActionResultInfo.class));
        } else if (REQUEST_ATTENTION.equals(requestName)) {
            String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, result, type, attentionUrl,
                    attentionParams, this, requestName, LogManagerEnum.APP_DO_ACTION.functionCode);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // The flag that was sent decides the toast and the new name: after adding, Attention
            // actions are renamed 取消关注, and after removing, 添加关注.
            boolean add = "1".equals(attentionParams.get("attentionFlag"));
            Toast.makeText(this, add ? "添加关注成功" : "取消关注成功", Toast.LENGTH_SHORT).show();
            for (ActionInfo action : mDocResultInfo.getResult().getListActionInfo()) {
                if ("Attention".equals(action.getActionID())) {
                    action.setActionName(add ? "取消关注" : "添加关注");
                }
            }
            // Rebuilding the buttons gives them the new name as their tag, so the next click sends
            // the opposite flag.
            showActions();
            // The result tells the caller the document changed, while the activity stays open.
            setResult(ActivityResultConstant.DOACTION_RESULT_OK, getIntent().putExtra("kind", docKind));
        }
    }

    /**
     * 办理结果：0 成功；2 选择路由；4 选择人员；其他显示服务器说明
     */
    private void handleDoActionResult(DoActionResultInfo info) {
        if (info == null || info.getResult() == null) {
            // A null info shows a generic failure; an info without a result shows the server's
            // message.
            Toast.makeText(this, info == null ? "办理失败" : "" + info.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        final DoActionResultInfo.DoActionResult result = info.getResult();
        String code = result.getResultCode();
        if ("0".equals(code)) {
            Toast.makeText(this, result.getResultInfo(), Toast.LENGTH_LONG).show();
            setResult(ActivityResultConstant.DOACTION_RESULT_OK, getIntent().putExtra("kind", docKind));
            finish();
        } else if ("2".equals(code) && result.getListRouteInfo() != null) {
            if (result.isIsMultiSelectRoute()) {
                // Multi-select routes go to a separate screen, and its answer comes back in
                // onActivityResult.
                Intent intent = new Intent(this, MuliteRouteSelectPeopleActivity.class);
                intent.putExtra("ListRouteInfo", new ArrayList<>(Arrays.asList(result.getListRouteInfo())));
                startActivityForResult(intent, REQUEST_MULITE_ROUTE);
            } else {
                chooseRoute(result.getResultInfo(), result.getListRouteInfo());
            }
        } else if ("4".equals(code)) {
            // Code 4 reuses the route the server already selected, or an empty one, and copies in
            // the user-selection flags and candidates.
            RouteInfo route = result.getHasSelectedRoute();
            if (route == null) {
                route = new RouteInfo();
            }
            route.isMultiSelectUser = result.isIsMultiSelectUser();
            route.isFreeSelectUser = result.isIsFreeSelectUser();
            route.routeAuthors = result.getListAuthorInfo();
            chooseUsers(result.getResultInfo(), route);
        } else {
            new AlertDialog.Builder(this).setMessage(result.getResultInfo()).setPositiveButton("确定", null).show();
        }
    }

    private void chooseRoute(String title, final RouteInfo[] routes) {
        // Dialog rows follow the array order, so which indexes routes directly.
        String[] names = new String[routes.length];
        for (int i = 0; i < routes.length; i++) {
            names[i] = routes[i].getRouteName();
        }
        new AlertDialog.Builder(this).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RouteInfo route = routes[which];
                // Routes that let the user pick people open the picker; other routes submit with
                // the route's own authors.
                if (route.isAllowSelectUser()) {
                    chooseUsers(route.getRouteName(), route);
                } else {
                    submitWithRoute(route, route.routeAuthors);
                }
            }
        }).show();
    }

    private void chooseUsers(String title, final RouteInfo route) {
        // Candidates are converted to SYS_User for the picker; a null list becomes an empty one.
        ArrayList<SYS_User> users = SystemUser2SYSUser.system2SysUser(route.routeAuthors == null ? new ArrayList<AuthorInfo>() : route.routeAuthors);
        BookInit.getInstance().setCallCheckUserListener(this, ChooseWayEnum.PEOPLECHOOSE,
                route.isMultiSelectUser ? ChooseWay.MORE_CHOOSE : ChooseWay.SINGLE_CHOOSE, ChooseTreeHierarchy.HIERARCHY,
                ChooseSystemBook.SYSTEM, title, route.isFreeSelectUser, users, null, new CallCheckAllUserListener() {
                    @Override
                    public void checkAll(ArrayList<SYS_User> checkAllUser, ArrayList<SYS_Department> departments) {
                        // An empty pick submits nothing, and the document stays as it is.
                        if (checkAllUser == null || checkAllUser.isEmpty()) {
                            return;
                        }
                        ArrayList<AuthorInfo> authors = new ArrayList<>();
                        for (SYS_User user : checkAllUser) {
                            AuthorInfo author = new AuthorInfo();
                            author.setUserId(user.getUserId());
                            author.setUserName(user.getFullName());
                            authors.add(author);
                        }
                        submitWithRoute(route, authors);
                    }
                });
    }

    private void submitWithRoute(RouteInfo route, List<AuthorInfo> authors) {
        SelectRouteInfo selectRoute = new SelectRouteInfo();
        selectRoute.routeId = route.getRouteID();
        selectRoute.routeName = route.getRouteName();
        // The boolean flags are sent as 1 or 0.
        selectRoute.isAllowSelectUser = route.isAllowSelectUser() ? 1 : 0;
        selectRoute.isMultiSelectUser = route.isMultiSelectUser ? 1 : 0;
        selectRoute.isFreeSelectUser = route.isFreeSelectUser ? 1 : 0;
        selectRoute.routeAuthors = authors;
        List<SelectRouteInfo> routes = new ArrayList<>();
        routes.add(selectRoute);
        // Replaces any earlier selection with this single route before posting the same action
        // again.
        mDoActionParameter.selectRoutes = routes;
        doAction();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1001 and the action parameter must exist, so a cancelled picker or a
        // null data intent sends nothing.
        if (requestCode == REQUEST_MULITE_ROUTE && resultCode == 1001 && data != null && mDoActionParameter != null) {
            mDoActionParameter.selectRoutes = (List<SelectRouteInfo>) data.getSerializableExtra("SelectRoutes");
            doAction();
        }
    }

    @Override
    public void fail(String result, int type, String requestName) {
        // A failed document load shows the error layout; failed actions and attention changes only
        // show a toast.
        hideLoadingView();
        if (REQUEST_DOCINFO.equals(requestName)) {
            mEmptyLayout.setErrorButtonClickListener(this);
            mEmptyLayout.showError();
        } else {
            Toast.makeText(this, "服务不可用请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void notNetwork() {
        hideLoadingView();
        // Retry reloads the document, whichever request hit the offline state.
        mEmptyLayout.setNoWifiButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.hide();
                loadDocInfo();
            }
        });
        mEmptyLayout.showNowifi();
    }

    @Override
    public void callbackMainUI(String value) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title back button and the error layout's button both close the screen.
        if (id == R.id.imgview_titlebar_back || id == R.id.buttonError) {
            finish();
        } else if (id == R.id.function && mDocResultInfo != null) {
            // Tapping the floating button again while the popup is open just closes the popup.
            if (mFunctionPopupWindow != null && mFunctionPopupWindow.isShowing()) {
                mFunctionPopupWindow.dismiss();
                return;
            }
            List<ActionInfo> actions = getActions();
            mFunctionPopupWindow = new FunctionPopupWindow(this, new MenuOnClickListener(), actions.size());
            mFunctionPopupWindow.initArcMenu(actions, TodoFlag);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int popupWidth = mFunctionPopupWindow.mMenuView.getMeasuredWidth() + DeviceUtils.dip2px(this, 55);
            // The popup opens to the left of the button and above it. For a button at x 900, a 300
            // px menu and 55 dp equal to 165 px, the popup starts at x 435.
            mFunctionPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWidth, location[1] - mFunctionPopupWindow.getHeight());
        }
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.startLoading();
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        // Embedded activities are paused and destroyed before this activity, and isFinishing tells
        // them whether this activity is finishing.
        localActivityManager.dispatchPause(isFinishing());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        localActivityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }
}
