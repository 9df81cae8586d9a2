/*
 * Lets the user write an approval opinion, or pick one from a server-side list of saved opinions,
 * and returns the chosen text to the caller. Every server call goes through post, which records
 * the parameter and sends it to a path built from URL_PATH plus a request name; success then
 * switches on that same name. Adding, editing or deleting an entry each ends by reloading the
 * list. The reload rebuilds both options and the adapter's strings in the same order, so a list
 * position indexes options directly.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.AddUserOptionsEntity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.GetUserOpintionParameter;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.OpintionDelectOrEditResult;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.OptionsAdd;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.OptionsParametersAdd;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.OptionsParametersEdit;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.UserOption;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见录入：输入意见或从常用意见中选取，确定后以 extra "option" 返回（RESULT_OK）。
 * 常用意见可新增（保存当前输入）、长按修改或删除，均保存在服务器上。extra "textValue" 为初始意见。
 */
public class OpinionInputActivity extends Activity implements ObserverCallBackType {
    /**
     * Joined after the server base URL with one of the request names below. Each name is also the
     * key that success uses to tell responses apart.
     */
    private static final String URL_PATH = "gateway/flowClawController/transmit/";
    private static final String REQUEST_LIST = "getUserOpinions";
    private static final String REQUEST_ADD = "addUserOpinion";
    private static final String REQUEST_EDIT = "editUserOpinion";
    private static final String REQUEST_DELETE = "deleteUserOpinion";

    private EditText etOpinion;
    private ArrayAdapter<String> adapter;
    /**
     * Entries from the last list load, in the same order as the adapter's strings; item clicks use
     * the row position to index it.
     */
    private final List<UserOption> options = new ArrayList<>();
    private String app_id;
    /**
     * Parameter of the most recent post, handed to the token-refresh helper in success; each later
     * post overwrites it.
     */
    private Object lastParameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("填写意见");
        // app_id is sent with every request this screen makes; a missing extra leaves it null.
        app_id = getIntent().getStringExtra("app_id");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        etOpinion = new EditText(this);
        etOpinion.setHint("请输入您的意见");
        etOpinion.setMinLines(3);
        if (getIntent().getStringExtra("textValue") != null) {
            etOpinion.setText(getIntent().getStringExtra("textValue"));
        }
        root.addView(etOpinion);
        LinearLayout buttons = new LinearLayout(this);
        Button btnSave = new Button(this);
        btnSave.setText("存为常用意见");
        Button btnOk = new Button(this);
        btnOk.setText("确定");
        buttons.addView(btnSave, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        ListView listView = new ListView(this);
        // The adapter starts empty and is filled only when the list request succeeds.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take the space left below the input and the
        // buttons.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opinion is trimmed; blank input keeps the screen open with a prompt instead
                // of returning.
                String opinion = etOpinion.getText().toString().trim();
                if (TextUtils.isEmpty(opinion)) {
                    Toast.makeText(OpinionInputActivity.this, "请输入意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("option", opinion));
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored silently here, unlike the confirm button, which shows a
                // prompt.
                String opinion = etOpinion.getText().toString().trim();
                if (TextUtils.isEmpty(opinion)) {
                    return;
                }
                OptionsParametersAdd parameter = new OptionsParametersAdd();
                parameter.appId = app_id;
                parameter.userId = userId();
                parameter.option = new OptionsAdd();
                parameter.option.opinionText = opinion;
                post(REQUEST_ADD, parameter);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the saved text into the input and puts the cursor after it, ready for
                // editing before confirming.
                etOpinion.setText(options.get(position).opinionText);
                etOpinion.setSelection(etOpinion.getText().length());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                manageOption(options.get(position));
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        // Loaded last, after the adapter and listeners exist, so the response has a list to fill.
        loadOptions();
    }

    private String userId() {
        return OAConText.getInstance(this).UserID;
    }

    private void loadOptions() {
        GetUserOpintionParameter parameter = new GetUserOpintionParameter();
        parameter.appId = app_id;
        parameter.userId = userId();
        post(REQUEST_LIST, parameter);
    }

    /**
     * 长按常用意见：修改（以当前输入替换）或删除
     */
    private void manageOption(final UserOption option) {
        new AlertDialog.Builder(this).setTitle(option.opinionText).setItems(new String[]{"用输入内容修改", "删除"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 edits and item 1 deletes; both send an OptionsParametersEdit
                        // carrying the entry's optionId.
                        OptionsParametersEdit parameter = new OptionsParametersEdit();
                        parameter.appId = app_id;
                        parameter.userId = userId();
                        parameter.option = new UserOption();
                        parameter.option.optionId = option.optionId;
                        // An edit sends the current trimmed input as the new text, while a delete
                        // resends the stored text. For example, choosing delete on "Agree" posts
                        // deleteUserOpinion with the text "Agree".
                        parameter.option.opinionText = which == 0 ? etOpinion.getText().toString().trim() : option.opinionText;
                        // An edit with blank input is dropped without a request, so the dialog
                        // closes and the entry keeps its text.
                        if (which == 0 && TextUtils.isEmpty(parameter.option.opinionText)) {
                            return;
                        }
                        post(which == 0 ? REQUEST_EDIT : REQUEST_DELETE, parameter);
                    }
                }).show();
    }

    private void post(String requestName, Object parameter) {
        // Stored before sending so that success can hand the same parameter to
        // GetFinalRefreshTokenAfterRequestValue. The URL is the server base, then
        // gateway/flowClawController/transmit/, then the name, for example ending in
        // transmit/addUserOpinion.
        lastParameter = parameter;
        AnsynHttpRequest.requestByPostWithToken(this, parameter, ServerUrlConstant.SERVER_EMPAPI_URL() + URL_PATH + requestName,
                CHTTP.POSTWITHTOKEN, this, requestName, LogManagerEnum.GGENERAL.functionCode);
    }

    @Override
    public void success(String result, int type, String requestName) {
        // The raw response passes through the helper with the same URL, parameter and request name
        // used to send it; an empty value from the helper ends handling.
        String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, result, type,
                ServerUrlConstant.SERVER_EMPAPI_URL() + URL_PATH + requestName, lastParameter, this, requestName,
                LogManagerEnum.GGENERAL.functionCode);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (REQUEST_LIST.equals(requestName)) {
            JSONObject object = JSONObject.parseObject(json);
            // A reply without a result array leaves options empty, and the adapter is then rebuilt
            // from options so its positions match.
            JSONArray array = object.getJSONArray("result");
            options.clear();
            if (array != null) {
                options.addAll(array.toJavaList(UserOption.class));
            }
            adapter.clear();
            for (UserOption option : options) {
                adapter.add(option.opinionText);
            }
            adapter.notifyDataSetChanged();
        } else if (REQUEST_ADD.equals(requestName)) {
            AddUserOptionsEntity entity = JSONObject.parseObject(json, AddUserOptionsEntity.class);
            // Code 200 shows a confirmation; any other code shows the server's message. The list
            // is reloaded in both cases.
            Toast.makeText(this, entity.code == 200 ? "已存为常用意见" : entity.message, Toast.LENGTH_SHORT).show();
            loadOptions();
        } else {
            // Any other request name here is an edit or delete reply. A message appears only when
            // the code is not 200 or Result is false, and the list is reloaded either way.
            OpintionDelectOrEditResult entity = JSONObject.parseObject(json, OpintionDelectOrEditResult.class);
            if (entity.code != 200 || !entity.Result) {
                Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show();
            }
            loadOptions();
        }
    }

    @Override
    public void fail(String result, int type, String requestName) {
        // One message covers every request, including the list load.
        Toast.makeText(this, "常用意见操作失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notNetwork() {
        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callbackMainUI(String value) {
    }
}
