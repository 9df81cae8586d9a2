/*
 * Shows the top-level nodes of the document library in a grid and opens a node's sub-list when it
 * is tapped. onCreate wires up the title bar, the grid, the popup menu and back handling, then
 * logs the start of the DOCUMENT_MAIN function through the proxied network manager. The success
 * and fail callbacks branch on requestName: the DOCUMENT_MAIN function code issues the POST for
 * top-level nodes. The "getDocumentNodeTopLevel" reply fills the shared Vector, logs the finish,
 * toggles the empty view and rebuilds the adapter via setData.
 */
package lorravan.com.componentlibrary.ui.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.RootActivity;
import lorravan.com.componentlibrary.client.util.DocumentNodeUtil;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.proxy.pop.ToRightPopMenum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.ui.document.adapter.DocumentGridAdapter;
import lorravan.com.componentlibrary.ui.document.data.DocumentNodeEntity;
import lorravan.com.componentlibrary.ui.document.data.DocumentNodeListEntity;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.Vector;

/**
 * 资料库
 */
public class DocumentMainActivity extends  RootActivity  implements ObserverCallBackType{

    private ImageButton leftBackButton = null;
    private ImageButton rightAddButton = null;
    private Button rightTextButton = null;
    private GridView documentGridView = null;
    private DocumentGridAdapter documentAdapter = null;
    private String appId;
    /**
     * Holds the grid's nodes and stays null until the first top-level reply; the adapter built in
     * setData reads this same Vector.
     */
    private Vector<DocumentNodeEntity>  documentNodeListEntity;
    private static final String TAG = "lorravan.com.componentlibrary.ui.document.DocumentMainActivity";

    private ToRightPopMenum functionPopMenu;
    private ImageView ivMore;
    private LinearLayout linearDocumentEmpty;

    private INetWorkManager netWorkManager;
    /**
     * Read from the "isHome" extra, default false; it decides whether the home button replaces the
     * back button and whether the title buttons go to the main user screen instead of closing.
     */
    private boolean isHome;
    private ImageButton  title_left_button_home;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        DocumentNodeUtil.removeAll();
        // All network and logging calls on this screen go through this proxy instance rather than
        // a direct NetWorkManager object.
        netWorkManager = LogManagerProxy
                .getProxyInstance(NetWorkManager.class);
        documentGridView = (GridView) findViewById(R.id.document_gridview);

        TextView  tv_title_name = (TextView) findViewById(R.id.title_name);
        tv_title_name.setText("资料库");
        ivMore = (ImageView) findViewById(R.id.iv_more);

        appId = this.getIntent().getStringExtra("app_id");
        isHome = this.getIntent().getBooleanExtra("isHome",false);

        leftBackButton = (ImageButton) findViewById(R.id.title_left_button);
        title_left_button_home = (ImageButton) findViewById(R.id.title_left_button_home);
        // When isHome is false nothing here changes visibility, so both buttons keep whatever the
        // layout gives them.
        if (isHome){
            title_left_button_home.setVisibility(View.VISIBLE);
            leftBackButton.setVisibility(View.GONE);
        }
        // The home and back buttons share the same logic: with isHome set they hand control to the
        // BookInit callback's main user screen, otherwise they close this screen with animation.
        title_left_button_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isHome){
                    BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
                }else{
                    finishWithAnimation();
                }
            }
        });

       leftBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isHome){
                            BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
                        }else{
                            finishWithAnimation();
                        }
                    }
                });

        linearDocumentEmpty= (LinearLayout) findViewById(R.id.ll_doucment_gride_emptey);
        rightTextButton = (Button) findViewById(R.id.title_right_button);
        // The search button is hidden, and its click only shows a toast.
        rightTextButton.setVisibility(View.GONE);
        rightTextButton.setText("搜索");
        rightTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.toast(DocumentMainActivity.this, "搜索", Toast.LENGTH_SHORT);
            }
        });
        documentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DocumentMainActivity.this, DocumentAndNodeListActivity.class);
                // Reads the item through the grid's current adapter, so position indexes the list
                // last passed to setData.
                DocumentGridAdapter gridAdapter = (DocumentGridAdapter) documentGridView
                        .getAdapter();
                DocumentNodeEntity item = gridAdapter.getItem(position);
                intent.putExtra("ParentDocNodeID", item.id);
                intent.putExtra("ParentDocNodeName", item.name);
                // The child screen receives the tapped node's id and name as its parent, plus the
                // DOCUMENT_SUB function code and the same app id.
                intent.putExtra("functionCodeFinish", LogManagerEnum.DOCUMENT_SUB.getFunctionCode());
                intent.putExtra("app_id",appId);
                startActivity(intent);
            }
        });

        functionPopMenu = new ToRightPopMenum(this);
        // Anchors the popup to ivMore for the ZLK tab item.
        functionPopMenu.setView(ApplicationAllEnum.ZLK.tab_item_id,ivMore);
        ivMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips showing when the popup is already open, so repeated taps do not open a
                // second drop-down.
                if (!functionPopMenu.isShowing()){
                    functionPopMenu.showAsDropDown(v);

                }


            }
        });

        // Logs the function start with this activity as the callback; the top-level request is
        // issued from success or fail when their requestName equals this function code.
        netWorkManager.logFunactionStart(this,
                this, LogManagerEnum.DOCUMENT_MAIN);

    }



    /**
     * Builds a fresh adapter over documentNodeListEntity on each call; it runs after every
     * "getDocumentNodeTopLevel" success reply.
     */
    public void setData() {
        documentAdapter = new DocumentGridAdapter(this, documentNodeListEntity);
        documentGridView.setAdapter(documentAdapter);
        documentAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with animation, yet false is returned for every key, so the key
        // is not marked as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
        }
        return false;
    }




    /**
     * 1、获取顶层目录
     */
    @Override
    public void success(String requestValue, int type, String requestName) {
        // 获取顶层目录
        if (requestName.equals(LogManagerEnum.DOCUMENT_MAIN.getFunctionCode())) {
            // Posts an empty body with the token to SERVER_EMPAPI_URL +
            // "fsdocnode/getDocumentNodeTopLevel/" + the current user id; this listener gets the
            // reply under the name "getDocumentNodeTopLevel".
            AnsynHttpRequest.requestByPostWithToken(this, "",
                    ServerUrlConstant.SERVER_EMPAPI_URL() + "fsdocnode/"
                            + "getDocumentNodeTopLevel" + "/"
                            + OAConText.getInstance(this).UserID, CHTTP.POSTWITHTOKEN,
                    this, "getDocumentNodeTopLevel", LogManagerEnum.DOCUMENT_MAIN.getFunctionCode());
        } else if (requestName.equals("getDocumentNodeTopLevel")) {

            if (requestValue != null) {
                // Parses the reply with fastjson into the list entity; its result list supplies
                // the nodes and its message goes into the finish log.
                DocumentNodeListEntity valuesObj = JSONObject.parseObject(
                        requestValue, DocumentNodeListEntity.class);

                if (documentNodeListEntity == null) {
                    documentNodeListEntity = new Vector<>();
                }
                //防止重复添加
                documentNodeListEntity.removeAllElements();
                // A null parse or null result leaves the list empty after the clear above; five
                // stored nodes followed by a reply of three leaves three, not eight.
                if (valuesObj != null && valuesObj.getResult() != null) {
                    for (int i = 0; i < valuesObj.getResult().size(); i++) {
                        documentNodeListEntity.add(valuesObj.getResult().get(i));
                    }
                }
                // Logs success with the reply's message, or with an empty string when the entity
                // or its message is null.
                netWorkManager.logFunactionFinsh(
                        this,
                        this,
                        "documentmainSuccess",
                        LogManagerEnum.DOCUMENT_MAIN.getFunctionCode(),
                        valuesObj != null && valuesObj.getMessage() != null
                                ? valuesObj.getMessage().toString() : "",
                        INetWorkManager.State.SUCCESS);
            }else {
                // A null reply yields an empty list without a finish log, so the empty view is
                // shown below.
                documentNodeListEntity = new Vector<>();
            }

            // An empty list shows the empty-state layout; setData still runs, so the grid is
            // rebuilt from the cleared list.
            if (documentNodeListEntity.size() == 0){
                linearDocumentEmpty.setVisibility(View.VISIBLE);
            }else {
                linearDocumentEmpty.setVisibility(View.GONE);
            }
            setData();
        }
    }




    @Override
    public void fail(String exceptionMessage, int type, String requestName) {

         // A failure of the start log still issues the same top-level request, so loading goes
         // ahead whether or not logging succeeded.
         if(requestName.equals(LogManagerEnum.DOCUMENT_MAIN.getFunctionCode())){

             AnsynHttpRequest.requestByPostWithToken(this, "",
                     ServerUrlConstant.SERVER_EMPAPI_URL() + "fsdocnode/"
                             + "getDocumentNodeTopLevel" + "/"
                             + OAConText.getInstance(this).UserID, CHTTP.POSTWITHTOKEN,
                     this, "getDocumentNodeTopLevel",LogManagerEnum.DOCUMENT_MAIN.getFunctionCode());
         }



        // 获取目录失败
        if (requestName.equals("getDocumentNodeTopLevel")) {

            // A failed fetch shows a toast with the error and logs the function finish as FAIL;
            // the grid keeps its previous data because setData is not called here.
            Utils.toast(DocumentMainActivity.this, "获取顶层目录失败："+exceptionMessage, Toast.LENGTH_SHORT);
            netWorkManager.logFunactionFinsh(
                    this,
                    this,
                    "documentmainSuccess",
                    LogManagerEnum.DOCUMENT_MAIN.getFunctionCode(),
                    exceptionMessage,
                    INetWorkManager.State.FAIL);
        }
        // Only a list that has already been created and is empty shows the empty view here.
        if (documentNodeListEntity!=null&&documentNodeListEntity.size() == 0){
            linearDocumentEmpty.setVisibility(View.VISIBLE);
        }else {
            linearDocumentEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty: this screen does nothing with UI callback messages.
     */
    @Override
    public void callbackMainUI(String callbackMeesage) {

    }

    /**
     * Left empty: no handling is done here when there is no network.
     */
    @Override
    public void notNetwork() {

    }

}
