/*
 * Loads and lists the handling history of one workflow document. initViews is called directly from
 * onCreateView. It builds the request from the flowId argument, the current user and, when the
 * host is WorkFlowFormDetalActivity, the host's document identifiers, then posts the request with
 * a token. The reply arrives in success, which passes it through
 * GetFinalRefreshTokenAfterRequestValue together with the same URL and parameters. It then
 * replaces the loading tip with one card per step, or leaves the tip showing an empty or failure
 * message. flowUrl and mParameters are kept as fields because success hands them to that call.
 */
package lorravan.com.componentlibrary.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocInfoParameters;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

/**
 * 流程详情的流程页：按 flowId 取办理记录，每一步显示节点、办理人、动作、意见和时间。
 * 记录顺序按 Constant.com_workflow_mobileconfig_flowhistory_display_order，"1" 为倒序。
 */
public class WorkFlowFlowFragment extends MyBaseFragment implements ObserverCallBackType {
    /**
     * Request name that success and fail compare against, so replies tagged for any other request
     * are ignored.
     */
    private static final String REQUEST_FLOW = "workflowDocFlow";
    private String flowId;
    private LinearLayout stepContainer;
    private TextView tvTip;
    private DocInfoParameters mParameters;
    private String flowUrl;

    /**
     * The system re-creates the fragment through this one, for example when the screen turns; flowId
     * then comes back from the arguments.
     */
    public WorkFlowFlowFragment() {
    }

    /**
     * flowId goes into the arguments rather than a field, so a fragment re-created through the
     * no-argument constructor still finds it in initViews.
     */
    public WorkFlowFlowFragment(String flowId) {
        Bundle args = new Bundle();
        args.putString("flowId", flowId);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0; the view for this page is built in code by onCreateView below.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        stepContainer = new LinearLayout(inflater.getContext());
        stepContainer.setOrientation(LinearLayout.VERTICAL);
        // 10 dp converted to pixels for the current screen density.
        int padding = DensityUtil.dip2px(inflater.getContext(), 10);
        stepContainer.setPadding(padding, padding, padding, padding);
        tvTip = new TextView(inflater.getContext());
        // Stays in place until success lays out the steps; fail, notNetwork and the empty case
        // write their messages into this same view.
        tvTip.setText("正在加载...");
        stepContainer.addView(tvTip);
        scrollView.addView(stepContainer);
        mView = scrollView;
        // Called inside onCreateView, so every view creation sends a new request.
        initViews();
        return scrollView;
    }

    @Override
    protected void initViews() {
        // With no arguments flowId is null, and it is sent as null.
        flowId = getArguments() == null ? null : getArguments().getString("flowId");
        mParameters = new DocInfoParameters();
        mParameters.flowId = flowId;
        mParameters.userId = OAConText.getInstance(getActivity()).UserID;
        // Any other host leaves docId, appId, systemCode and appVersionId unset in the request.
        if (getActivity() instanceof WorkFlowFormDetalActivity) {
            WorkFlowFormDetalActivity host = (WorkFlowFormDetalActivity) getActivity();
            mParameters.docId = host.docId;
            mParameters.appId = host.app_id;
            mParameters.systemCode = host.docType;
            mParameters.appVersionId = host.app_version_id;
        }
        flowUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/getDocFlow";
        // The reply comes back to this fragment's success, fail or notNetwork, tagged with
        // REQUEST_FLOW.
        AnsynHttpRequest.requestByPostWithToken(getActivity(), mParameters, flowUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_FLOW,
                LogManagerEnum.GGENERAL.functionCode);
    }

    @Override
    public void success(String result, int type, String requestName) {
        // Skips replies for other requests, and replies that arrive after the fragment has left
        // its activity, when getActivity() returns null.
        if (!REQUEST_FLOW.equals(requestName) || getActivity() == null) {
            return;
        }
        // When this returns an empty value, the method stops without touching the tip, so the
        // loading text stays shown.
        String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(getActivity(), result, type, flowUrl,
                mParameters, this, requestName, LogManagerEnum.GGENERAL.functionCode);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject object = JSONObject.parseObject(json);
        // A code other than 200 is handled like a missing list, so both cases reach the message
        // below.
        JSONArray steps = object.getIntValue("code") == 200 ? object.getJSONArray("result") : null;
        if (steps == null || steps.isEmpty()) {
            // Example: code 200 with [] shows the no-records text, while code 500 shows the
            // load-failed text.
            tvTip.setText(object.getIntValue("code") == 200 ? "暂无流程记录" : "流程记录加载失败");
            return;
        }
        // Removes the loading tip and any earlier cards before the new cards are added.
        stepContainer.removeAllViews();
        // With the setting "1" the loop reads from the end: for 3 steps, i = 0, 1, 2 reads indices
        // 2, 1, 0.
        boolean reverse = "1".equals(Constant.com_workflow_mobileconfig_flowhistory_display_order);
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(reverse ? steps.size() - 1 - i : i);
            TextView tvStep = new TextView(getActivity());
            StringBuilder text = new StringBuilder();
            // Node name and user name share the first line. Missing values become empty strings,
            // so StringBuilder never prints "null".
            text.append(step.getString("nodeName") == null ? "" : step.getString("nodeName"))
                    .append("  ").append(step.getString("userName") == null ? "" : step.getString("userName"));
            // Action, opinion and time each get their own line, and only when they are present and
            // non-empty.
            if (!TextUtils.isEmpty(step.getString("actionName"))) {
                text.append("\n").append(step.getString("actionName"));
            }
            if (!TextUtils.isEmpty(step.getString("opinion"))) {
                text.append("\n").append(step.getString("opinion"));
            }
            if (!TextUtils.isEmpty(step.getString("time"))) {
                text.append("\n").append(step.getString("time"));
            }
            tvStep.setText(text.toString());
            tvStep.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);
            // 8 dp is used both as the inner padding of each card and as the gap below it.
            int padding = DensityUtil.dip2px(getActivity(), 8);
            tvStep.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = padding;
            stepContainer.addView(tvStep, params);
        }
    }

    @Override
    public void fail(String result, int type, String requestName) {
        if (REQUEST_FLOW.equals(requestName) && getActivity() != null) {
            tvTip.setText("流程记录加载失败");
        }
    }

    @Override
    public void notNetwork() {
        if (getActivity() != null) {
            tvTip.setText("网络不可用");
        }
    }

    @Override
    public void callbackMainUI(String value) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
