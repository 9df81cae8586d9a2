/*
 * Renders one tab of a workflow form and sends the user's edits back to the host activity and to
 * the server. initViews wires FormContainerView to the host's formMap and to this fragment's
 * collections, registers the cell listeners, then renders the tab. Opinion, photo and picker
 * results come back through onActivityResult or the picker callback. Each change goes through
 * addEditFields, which keeps EditFileds, the host's document result and the shared EditFieldList
 * in step. Fields that carry an event call sendEvent, and success applies the returned changed
 * fields to the form and records them the same way.
 */
package lorravan.com.componentlibrary.fragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.ChangedFieldsInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.EventApiResultInfo;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.form.FormContainerView;
import lorravan.com.componentlibrary.form.SelectPhoto6001_6002_6101_6102;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.htcommonformplugin.entity.OtherValues;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.EventApiParameters;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.CallbackFormListener;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.FileSizeUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.ObservableScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程详情的表单页：按 InfoTab 渲染动态表单（宿主须为 WorkFlowFormDetalActivity）。意见项打开
 * OpinionInputActivity，人员/部门项打开通讯录选择，图片项拍照；字段带事件时调用表单事件接口，
 * 并按返回的变更字段刷新表单。所有修改写入宿主的 mDocResultInfo，随办理动作提交。
 */
public class WorkFlowFormDetailFragment extends MyBaseFragment implements CallbackFormListener, ObserverCallBackType {
    /**
     * Request codes that let onActivityResult tell the opinion screen apart from the camera.
     */
    private static final int REQUEST_OPINION = 0;
    private static final int REQUEST_CAMERA = 10003;
    /**
     * Request name that success and fail compare against, so replies for other requests are
     * ignored.
     */
    private static final String HTTPEVENTAPI = "httpeventapi";

    /**
     * Tab rendered by this page. Its formKey is the identity check in onFormClick, and its flowId,
     * formKey and dataId go into every event request.
     */
    private final InfoTab tab;
    private final String app_id;
    /**
     * Passed unchanged to OpinionInputActivity each time the opinion screen opens.
     */
    private final int com_workflow_mobileconfig_include_options;
    private FormContainerView mLinearlayout_formdetail;
    /**
     * Fields changed on this page, with at most one entry per key (compared without case); only
     * addEditFields adds to it.
     */
    private final List<EditField> EditFileds = new ArrayList<>();
    /**
     * Field key to FieldItem. It is handed to the form container in initViews, and onFormClick,
     * sendEvent and success read FieldItem values from it by key.
     */
    private final Map<String, Object> fieldMap = new HashMap<>();
    private final List<TextView> list_tvsize = new ArrayList<>();
    private final List<EditText> list_etsize = new ArrayList<>();
    private final List<RadioButton> list_rbsize = new ArrayList<>();
    private final List<CheckBox> list_cbsize = new ArrayList<>();
    private final List<ComboBox> list_comboboxsize = new ArrayList<>();
    /**
     * Cell whose opinion screen was opened last; onActivityResult writes the returned opinion into
     * it.
     */
    private View mClickView;
    private TextView currentEditTextView;
    /**
     * Field being photographed and the file the camera writes to; both are read again when the
     * camera returns.
     */
    private FieldItem photoItem;
    private String imageFilePath;
    /**
     * Replaced for each event so that values from an earlier event do not carry over; sendEvent
     * fills in the remaining fields.
     */
    private EventApiParameters mEventApiParameters;
    private final String event_api_url = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/eventResponse";

    public WorkFlowFormDetailFragment(InfoTab tab, String app_id, int com_workflow_mobileconfig_include_options) {
        this.tab = tab;
        this.app_id = app_id;
        this.com_workflow_mobileconfig_include_options = com_workflow_mobileconfig_include_options;
    }

    /**
     * Casts without checking, so any host other than WorkFlowFormDetalActivity throws
     * ClassCastException here.
     */
    private WorkFlowFormDetalActivity host() {
        return (WorkFlowFormDetalActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_form_start;
    }

    @Override
    protected void initViews() {
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.sc_freement);
        mLinearlayout_formdetail = (FormContainerView) findViewById(R.id.linearlayout_formdetail);
        mLinearlayout_formdetail.setScrollView(scrollView);
        // The form shares the host's formMap, which takePhoto and onActivityResult later use to
        // find a field's photo control.
        mLinearlayout_formdetail.setFormMap(host().formMap);
        mLinearlayout_formdetail.setList_tvsize(list_tvsize);
        mLinearlayout_formdetail.setList_etsize(list_etsize);
        mLinearlayout_formdetail.setList_rbsize(list_rbsize);
        mLinearlayout_formdetail.setList_cbsize(list_cbsize);
        mLinearlayout_formdetail.setList_comboboxsize(list_comboboxsize);
        // Registers this fragment with ComponentInit as the form callback; onFormClick compares
        // formKey and ignores calls for other tabs' forms.
        ComponentInit.getInstance().setmCallbackFormListener(this);

        // 2001 意见：打开意见录入页，返回值写回点击的单元格
        YiJianOnclickLisener opinionListener = new YiJianOnclickLisener() {
            @Override
            public void onClick(View v) {
                openOpinion(v, null);
            }
        };
        // The same listener serves plain cells and opinion cells, and both open the opinion screen
        // with no preset text.
        mLinearlayout_formdetail.setmCellOnclickLisener(opinionListener);
        mLinearlayout_formdetail.setmYiJianOnclickLisener(opinionListener);
        // 2004 cells pass their current text as t, which then presets the opinion screen.
        mLinearlayout_formdetail.setmCellOnclickLisener2004(new ICellOnclick6102() {
            @Override
            public void onClick(View v) {
            }

            @Override
            public <T> void onClick(View v, T t) {
                openOpinion(v, (String) t);
            }
        });
        // Photo cells pass their FieldItem as t.
        mLinearlayout_formdetail.setmCellOnclickLisener6001_6002_6101_6102(new ICellOnclick6102() {
            @Override
            public void onClick(View v) {
            }

            @Override
            public <T> void onClick(View v, T t) {
                takePhoto((FieldItem) t);
            }
        });
        mLinearlayout_formdetail.setICallCheckUserListener(new ICallCheckUserListener() {
            @Override
            public void getCheckUserListener(View view, IChooseWay mChooseWay, Choose mChoose) {
                chooseUser((TextView) view, mChooseWay, mChoose);
            }
        });
        // The listeners are already set when this check runs; bad data only skips rendering.
        if (tab == null || tab.regions == null) {
            Toast.makeText(getActivity(), "数据异常，请重新进入。", Toast.LENGTH_SHORT).show();
            return;
        }
        mLinearlayout_formdetail.initData(false, true, !"1".equals(host().TodoFlag), tab, host().mDocResultInfo, currentEditTextView,
                EditFileds, fieldMap, host().comeShare, host().com_workflow_mobileconfig_IM_enabled, host().isWaterSecurity, null);
    }

    private void openOpinion(View v, String textValue) {
        // Set before the comeShare check; when comeShare is "1" nothing opens and the method
        // returns.
        mClickView = v;
        if ("1".equals(host().comeShare)) {
            return;
        }
        Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
        intent.putExtra("app_id", app_id);
        intent.putExtra("com_workflow_mobileconfig_include_options", com_workflow_mobileconfig_include_options);
        // Only the 2004 path supplies textValue; plain opinion clicks send no preset.
        if (textValue != null) {
            intent.putExtra("textValue", textValue);
        }
        startActivityForResult(intent, REQUEST_OPINION);
    }

    private void takePhoto(FieldItem item) {
        // Finds the field's photo control in the host's formMap by field id, to count the images
        // already added.
        SelectPhoto6001_6002_6101_6102 photo = (SelectPhoto6001_6002_6101_6102) host().formMap.get(item.getFieldId());
        String input = item.getInput().trim();
        // Inputs 6101 and 6102 allow 9 images and every other input allows 1. For example, a 6001
        // field that already holds one image is refused with the single-choice message.
        int max = "6101".equals(input) || "6102".equals(input) ? 9 : 1;
        // A missing control skips the limit check, and the camera still opens.
        if (photo != null && photo.listImgs.size() >= max) {
            Toast.makeText(getActivity(), max == 1 ? "此处为单选，如要更换请先删除已选" : "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in fields because the camera result arrives later in onActivityResult, which needs
        // both the field and the file path.
        photoItem = item;
        imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(), app_id);
        // The camera app writes to a content URI from the app's FileProvider, whose authority is
        // the package name followed by ".fileProvider".
        Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", new File(imageFilePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void chooseUser(final TextView view, ICallCheckUserListener.IChooseWay chooseWay, ICallCheckUserListener.Choose choose) {
        // Kept as the field the picker is working on; the picker callback writes into the same
        // view.
        currentEditTextView = view;
        boolean isPeople = chooseWay == ICallCheckUserListener.IChooseWay.PEOPLECHOOSE;
        // The picker type and title follow isPeople, single or multiple choice follows choose, and
        // the view's current text is passed along as well.
        BookInit.getInstance().setCallCheckUserListener(getActivity(), isPeople ? ChooseWayEnum.PEOPLECHOOSE : ChooseWayEnum.DEPARTMENTCHOOSE,
                choose == ICallCheckUserListener.Choose.SINGLE_CHOOSE ? ChooseWay.SINGLE_CHOOSE : ChooseWay.MORE_CHOOSE,
                ChooseTreeHierarchy.HIERARCHY, ChooseSystemBook.ADDRESSBOOK, isPeople ? "人员选择" : "部门选择", true, null,
                view.getText().toString(), new CallCheckAllUserListener() {
                    @Override
                    public void checkAll(ArrayList<SYS_User> users, ArrayList<SYS_Department> departments) {
                        ArrayList<AuthorInfo> authors = new ArrayList<>();
                        // Users take precedence: departments are used only when no users came
                        // back.
                        if (users != null && users.size() > 0) {
                            for (SYS_User user : users) {
                                AuthorInfo author = new AuthorInfo();
                                author.setUserId(user.getUserId());
                                author.setUserName(user.getFullName());
                                author.setLoginName(user.getLogin_name());
                                authors.add(author);
                            }
                        } else if (departments != null && departments.size() > 0) {
                            for (SYS_Department department : departments) {
                                AuthorInfo author = new AuthorInfo();
                                // A department's code goes into the userId slot, and its login
                                // name stays unset.
                                author.setUserId(department.getDepartmentCode());
                                author.setUserName(department.getFullName());
                                authors.add(author);
                            }
                        }
                        // An empty selection leaves the field unchanged.
                        if (!authors.isEmpty()) {
                            mLinearlayout_formdetail.callHandle_doAction_hasAuthor(authors, view);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch returns early, so its result is never handled as an opinion.
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled capture, or no remembered photoItem, changes nothing.
            if (resultCode == android.app.Activity.RESULT_OK && photoItem != null) {
                PhotoModel photo = new PhotoModel();
                photo.setOriginalPath(imageFilePath);
                photo.setItem_workflow(photoItem);
                List<PhotoModel> list = new ArrayList<>();
                list.add(photo);
                Object control = host().formMap.get(photoItem.getFieldId());
                if (control instanceof SelectPhoto6001_6002_6101_6102) {
                    ((SelectPhoto6001_6002_6101_6102) control).updateImg(getActivity(), list, 0);
                }
            }
            return;
        }
        // Needs a non-empty "option" extra and a remembered cell; a screen closed without data
        // does nothing.
        if (requestCode == REQUEST_OPINION && data != null && !TextUtils.isEmpty(data.getStringExtra("option")) && mClickView != null) {
            String opinion = data.getStringExtra("option");
            // The clicked view is either the text view itself or a cell that contains
            // form_fielditem_option.
            TextView textView = mClickView instanceof TextView ? (TextView) mClickView
                    : (TextView) mClickView.findViewById(R.id.form_fielditem_option);
            textView.setText(opinion);
            // The opinion also goes to the host as its comment.
            host().setComment(opinion);
            // When the cell's tag is an EditField, the opinion is stored in it, recorded, and then
            // passed to onFormClick so that any event on that field fires.
            EditField tag = (EditField) mClickView.getTag();
            if (tag != null) {
                tag.setValue(opinion);
                tag.tempValue = opinion;
                addEditFields(tag);
                onFormClick(tag, tab);
            }
        }
    }

    /**
     * 记录一个修改的字段，同步到宿主的文档结果和全局编辑字段列表
     */
    private void addEditFields(EditField editField) {
        boolean isFind = false;
        // Keys compare without case, so "Title" and "title" update the same entry instead of
        // adding a second one.
        for (EditField field : EditFileds) {
            if (field.getKey().equalsIgnoreCase(editField.getKey())) {
                field.setValue(editField.getValue());
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            EditFileds.add(editField);
        }
        // Skipped while the host has no document result; EditFileds and the shared list still take
        // the change.
        if (host().mDocResultInfo != null && host().mDocResultInfo.getResult() != null) {
            host().mDocResultInfo.getResult().setEditFields(EditFileds, tab.dataId);
        }
        EditFieldList editFieldList = EditFieldList.getInstance();
        // Every entry in the shared list with a matching key is updated, not only the first.
        for (int i = 0; i < editFieldList.getList().size(); i++) {
            if (editFieldList.getList().get(i).getKey().equalsIgnoreCase(editField.getKey())) {
                editFieldList.getList().get(i).tempValue = editField.getValue();
                editFieldList.getList().get(i).setValue(editField.getValue());
            }
        }
    }

    /**
     * 字段或表单事件：只处理本页表单，字段须带事件（eventType 不为 -1）才调用事件接口
     */
    @Override
    public void onFormClick(EditField edit, InfoTab input) {
        // Ignored after detach, when there is no tab, or when the event belongs to a form whose
        // formKey differs from this tab's.
        if (getActivity() == null || input == null || tab == null || !TextUtils.equals(tab.formKey, input.formKey)) {
            return;
        }
        mEventApiParameters = new EventApiParameters();
        // A null edit is a form-level event: it uses the tab's event type and sends no field key
        // or value.
        if (edit == null) {
            if (tab.tabEvent == null || tab.tabEvent.eventType == -1) {
                return;
            }
            mEventApiParameters.eventType = "" + tab.tabEvent.eventType;
        } else {
            // The field is looked up by the edited key; a key that is missing from fieldMap sends
            // no event.
            FieldItem item = (FieldItem) fieldMap.get(edit.getKey());
            if (item == null || item.getAjaxEvent() == null || item.getAjaxEvent().eventType == -1) {
                return;
            }
            // The event type is sent as a string, so 3 becomes "3".
            mEventApiParameters.eventType = "" + item.getAjaxEvent().eventType;
            mEventApiParameters.fieldKey = edit.getKey();
            mEventApiParameters.fieldValue = edit.getValue();
        }
        sendEvent();
    }

    /**
     * 子表行内容变化：带上该子表的数据发送字段事件
     */
    @Override
    public void onSubTableContentChanged(InfoRegion subTable, FieldItem item) {
        // No formKey check is made here; any sub-table change whose field carries an event is
        // sent.
        if (getActivity() == null || item == null || item.getAjaxEvent() == null || item.getAjaxEvent().eventType == -1) {
            return;
        }
        mEventApiParameters = new EventApiParameters();
        mEventApiParameters.eventType = "" + item.getAjaxEvent().eventType;
        mEventApiParameters.fieldKey = item.getKey();
        mEventApiParameters.fieldValue = item.getValue();
        // Only this sub-table's data is added to EditSubForms.
        mEventApiParameters.EditSubForms.add(subTable.getSubmitValidTableData());
        sendEvent();
    }

    /**
     * 补全表单标识和当前各字段的值（已修改的取修改后的值），发送表单事件
     */
    private void sendEvent() {
        // formId and formKey both receive the tab's formKey.
        mEventApiParameters.appId = app_id;
        mEventApiParameters.appVersionId = host().app_version_id;
        mEventApiParameters.userId = OAConText.getInstance(getActivity()).UserID;
        mEventApiParameters.flowId = tab.flowId;
        mEventApiParameters.formKey = tab.formKey;
        mEventApiParameters.formId = tab.formKey;
        mEventApiParameters.dataId = tab.dataId;
        List<OtherValues> otherValues = new ArrayList<>();
        // Every field in fieldMap is sent; for a field that also appears in EditFileds, the edited
        // value replaces the original.
        for (Object value : fieldMap.values()) {
            FieldItem field = (FieldItem) value;
            OtherValues other = new OtherValues();
            other.fieldKey = field.getKey();
            other.fieldValue = field.getValue();
            // Exact key match here; if several entries match, the last one wins.
            for (EditField editField : EditFileds) {
                if (editField.getKey().equals(field.getKey())) {
                    other.fieldValue = editField.getValue();
                }
            }
            otherValues.add(other);
        }
        mEventApiParameters.otherValues = otherValues;
        // Posted with POST_LOG and no token; the reply returns to success or fail tagged
        // HTTPEVENTAPI.
        AnsynHttpRequest.requestByPost(getActivity(), mEventApiParameters, event_api_url, CHTTP.POST_LOG, this, HTTPEVENTAPI,
                LogManagerEnum.EVENT_API.functionCode);
    }

    @Override
    public void success(String result, int type, String requestName) {
        if (!HTTPEVENTAPI.equals(requestName) || result == null || getActivity() == null) {
            return;
        }
        // Parses the raw result directly into EventApiResultInfo.
        EventApiResultInfo info = JSONObject.parseObject(result, EventApiResultInfo.class);
        // Replies with a code other than 200 are dropped without a message.
        if (info.getCode() != 200) {
            return;
        }
        // Status 1 shows the result message as a toast and applies no changes.
        if (info.getResultStatus() == 1) {
            Toast.makeText(getActivity(), info.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (info.getResult() == null || info.getResult().getChangedFields() == null) {
            return;
        }
        for (ChangedFieldsInfo changed : info.getResult().getChangedFields()) {
            // Changed keys that are not in fieldMap are skipped. An EditField returned by
            // applyChangedField is recorded like a user edit, so a later event sends the new
            // value; a null return records nothing.
            FieldItem item = changed.getFieldKey() == null ? null : (FieldItem) fieldMap.get(changed.getFieldKey());
            EditField field = item == null ? null : mLinearlayout_formdetail.applyChangedField(changed, item, tab.formKey);
            if (field != null) {
                addEditFields(field);
            }
        }
    }

    @Override
    public void fail(String result, int type, String requestName) {
        if (HTTPEVENTAPI.equals(requestName) && getActivity() != null) {
            Toast.makeText(getActivity(), "表单事件处理失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void notNetwork() {
    }

    @Override
    public void callbackMainUI(String value) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
