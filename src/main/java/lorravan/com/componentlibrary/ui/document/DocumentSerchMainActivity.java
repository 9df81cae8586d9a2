/*
 * Shows a grid of top-level document directories picked by a comma-separated id extra, or forwards
 * straight to the node list when only one id is given. onCreate reads the intent extras and wires
 * the title buttons. For several ids it starts a function log through the network manager, passing
 * this activity as the callback. success and fail react to that log's DOCUMENT_MAIN code by
 * posting the directory screening request. The response, tagged "getDocumentNodeTopLevel", refills
 * the shared node vector and then goes through setData. When isDocumentTop is false, both
 * callbacks do nothing.
 */
package lorravan.com.componentlibrary.ui.document;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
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
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.ui.document.adapter.DocumentGridAdapter;
import lorravan.com.componentlibrary.ui.document.data.DocumentNodeEntity;
import lorravan.com.componentlibrary.ui.document.data.DocumentNodeListEntity;
import lorravan.com.componentlibrary.ui.document.data.DocumentSerachParmarsEntity;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.Vector;

/**
 * Description : 电子文档主页面(目录形式)
 */

public class DocumentSerchMainActivity extends RootActivity implements ObserverCallBackType {
	private static final String TAG = DocumentMainActivity.class.getName();
	private ImageButton leftBackButton = null;

	private ImageButton title_left_button_home;
	private ImageButton rightAddButton = null;
	private Button rightTextButton = null;

	private DocumentGridAdapter documentAdapter = null;
	private GridView documentGridView = null;
	private boolean isHome;
	private LinearLayout linearDocumentEmpty;

	/**
	 * Nodes shown in the grid. Created on the first directory response, then cleared and refilled
	 * on each later one, and handed to a new adapter in setData.
	 */
	private Vector<DocumentNodeEntity> documentNodeListEntity;
	/**
	 * Set to true only when the extra holds more than one id; success and fail act only while it
	 * is true.
	 */
	private boolean isDocumentTop = false;// 是否包含顶层目录
	private INetWorkManager netWorkManager;
	private String appId;
	/**
	 * Comma-separated directory ids from the selector extra; if it is null or empty, the empty
	 * view is shown and no request is made.
	 */
	private String nodeIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);
		DocumentNodeUtil.removeAll();
		netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
		// 显示条目Grid区域
		documentGridView = (GridView) findViewById(R.id.document_gridview);
		String titleAppname = getIntent().getStringExtra("appShortName");
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(titleAppname);
		appId = getIntent().getStringExtra("app_id");
		isHome = getIntent().getBooleanExtra("isHome", false);
		nodeIds = getIntent().getStringExtra("com_filescenter_plugin_selector_directories");
		leftBackButton = (ImageButton) findViewById(R.id.title_left_button); // 左侧返回
		title_left_button_home = (ImageButton) findViewById(R.id.title_left_button_home);
		// In home mode the home button replaces the back button. Both listeners run the same
		// branch, so whichever button is visible either returns to the host main screen or
		// finishes with animation.
		if (isHome) {
			title_left_button_home.setVisibility(View.VISIBLE);
			leftBackButton.setVisibility(View.GONE);
		}
		title_left_button_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHome) {
					BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
				} else {
					finishWithAnimation();
				}
			}
		});
		leftBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHome) {
					BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
				} else {
					finishWithAnimation();
				}
			}
		});
		linearDocumentEmpty = (LinearLayout) findViewById(R.id.ll_doucment_gride_emptey);
		rightTextButton = (Button) findViewById(R.id.title_right_button);
		// The search button stays hidden, and its click only shows a toast.
		rightTextButton.setVisibility(View.GONE);
		rightTextButton.setText("搜索");
		rightTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.toast(DocumentSerchMainActivity.this, "搜索", Toast.LENGTH_SHORT);
			}
		});
		if (TextUtils.isEmpty(nodeIds)) {
			linearDocumentEmpty.setVisibility(View.VISIBLE);
		} else {
			// Example: "12" gives one id, so this activity forwards to the node list with isSerach
			// true and finishes, and back will not return here. "12,34" gives two ids, so the grid
			// mode is used.
			String[] nodeIDs = nodeIds.split(",");
			if (1 == nodeIDs.length) {
				isDocumentTop = false;
				linearDocumentEmpty.setVisibility(View.GONE);
				Intent intent = new Intent(DocumentSerchMainActivity.this, DocumentAndNodeListActivity.class);
				intent.putExtra("nodeIds", nodeIds);
				intent.putExtra("app_id", DocumentSerchMainActivity.this.appId);
				intent.putExtra("isSerach", true);
				intent.putExtra("appShortName", titleAppname);
				startActivity(intent);
				finish();
			} else {
				isDocumentTop = true;
				linearDocumentEmpty.setVisibility(View.GONE);
				// A tapped grid item passes its id and name as the parent node, along with the
				// DOCUMENT_SUB code that the next screen uses for its finish log.
				documentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(DocumentSerchMainActivity.this, DocumentAndNodeListActivity.class);
						DocumentNodeEntity documentNodeEntity = (DocumentNodeEntity) documentGridView.getAdapter().getItem(position);
						intent.putExtra("ParentDocNodeID", documentNodeEntity.id);
						intent.putExtra("ParentDocNodeName", documentNodeEntity.name);
						intent.putExtra("functionCodeFinish", LogManagerEnum.DOCUMENT_SUB.getFunctionCode());
						intent.putExtra("app_id", appId);
						startActivity(intent);
					}
				});
				// The directory list is not requested here. It is sent from success or fail once
				// this DOCUMENT_MAIN log call reports back.
				netWorkManager.logFunactionStart(this, this, LogManagerEnum.DOCUMENT_MAIN);
			}
		}
	}


	/**
	 * Builds a fresh adapter over the shared vector on every directory response, including an
	 * empty one, so the grid never keeps stale items.
	 */
	public void setData() {
		documentAdapter = new DocumentGridAdapter(this, documentNodeListEntity);
		documentGridView.setAdapter(documentAdapter);
		documentAdapter.notifyDataSetChanged();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				finishWithAnimation();
			}
			break;
		}
		return false;
	}


	@Override
	public void callbackMainUI(String str) {

	}

	@Override
	public void success(String value, int enumObject, String functioncode) {
		if (isDocumentTop) {// 判断是否包含顶层目录
			if (functioncode.equals(LogManagerEnum.DOCUMENT_MAIN.getFunctionCode())) {
				// Screening request with an empty name, the selected ids, page number and size
				// "0", and the current user id. The "getDocumentNodeTopLevel" tag routes its
				// result to the next branch.
				final String url = ServerUrlConstant.SERVER_EMPAPI_URL() + "fsdocnode/screeningDocumentNode";
				DocumentSerachParmarsEntity parmarsEntity = new DocumentSerachParmarsEntity();
				parmarsEntity.name = "";
				parmarsEntity.nodeIds = nodeIds;
				parmarsEntity.pageNum = "0";
				parmarsEntity.pageSize = "0";
				parmarsEntity.userId = OAConText.getInstance(DocumentSerchMainActivity.this).UserID;
				AnsynHttpRequest.requestByPostWithToken(DocumentSerchMainActivity.this,
						parmarsEntity, url, CHTTP.POSTWITHTOKEN, this, "getDocumentNodeTopLevel", LogManagerEnum.DOCUMENT_MAIN.getFunctionCode());
			} else if (functioncode.equals("getDocumentNodeTopLevel")) {
				if (value != null) {
					// This local parse result shadows the field, so the field is reached through
					// this.
					DocumentNodeListEntity documentNodeListEntity = JSONObject.parseObject(value, DocumentNodeListEntity.class);
					if (this.documentNodeListEntity == null) {
						this.documentNodeListEntity = new Vector<DocumentNodeEntity>();
					}
					// Clearing before copying keeps repeated responses from duplicating entries.
					// If parsing gives null or a null result list, the vector is left empty.
					this.documentNodeListEntity.removeAllElements();
					if (null != documentNodeListEntity && null != documentNodeListEntity.getResult()) {
						for (int i = 0; i < documentNodeListEntity.getResult().size(); i++) {
							this.documentNodeListEntity.add(documentNodeListEntity.getResult().get(i));
						}
					}
					// Logs the finish as SUCCESS, using the server message or "" when there is
					// none.
					String message = (null != documentNodeListEntity && null != documentNodeListEntity.getMessage()) ? documentNodeListEntity.getMessage().toString() : "";
					netWorkManager.logFunactionFinsh(this, this, "documentmainSuccess", LogManagerEnum.DOCUMENT_MAIN.getFunctionCode(), message, INetWorkManager.State.SUCCESS);
				} else {
					// A null response body yields an empty vector, which leads to the empty view
					// and an empty adapter below.
					this.documentNodeListEntity = new Vector<DocumentNodeEntity>();
				}
				// The empty view follows the vector size, and setData runs in both cases so the
				// grid matches it.
				if (this.documentNodeListEntity.size() == 0) {
					linearDocumentEmpty.setVisibility(View.VISIBLE);
				} else {
					linearDocumentEmpty.setVisibility(View.GONE);
				}
				setData();
			}
		} else {
			if (functioncode.equals(LogManagerEnum.DOCUMENT_MAIN.getFunctionCode())) {
			}
		}
	}

	@Override
	public void fail(String msg, int enumObject, String functioncode) {
		if (isDocumentTop) {// 判断是否包含顶层目录
			// A failed start log still triggers the directory request, so the grid can load even
			// when logging fails.
			if (functioncode.equals(LogManagerEnum.DOCUMENT_MAIN.getFunctionCode())) {
				final String url = ServerUrlConstant.SERVER_EMPAPI_URL() + "fsdocnode/screeningDocumentNode";
				DocumentSerachParmarsEntity parmarsEntity = new DocumentSerachParmarsEntity();
				parmarsEntity.name = "";
				parmarsEntity.nodeIds = nodeIds;
				parmarsEntity.pageNum = "0";
				parmarsEntity.pageSize = "0";
				parmarsEntity.userId = OAConText.getInstance(DocumentSerchMainActivity.this).UserID;
				AnsynHttpRequest.requestByPostWithToken(DocumentSerchMainActivity.this, parmarsEntity, url, CHTTP.POSTWITHTOKEN, this, "getDocumentNodeTopLevel", LogManagerEnum.DOCUMENT_MAIN.getFunctionCode());
			}
			if (functioncode.equals("getDocumentNodeTopLevel")) {
				// When the directory request itself fails, the user sees a toast and a FAIL finish
				// is logged with the error message.
				Utils.toast(this, "获取顶层目录失败：" + msg, Toast.LENGTH_SHORT);
				netWorkManager.logFunactionFinsh(this, this, "documentmainSuccess", LogManagerEnum.DOCUMENT_MAIN.getFunctionCode(), msg, INetWorkManager.State.FAIL);
			}
			// Data from an earlier successful load stays visible. The empty view is shown only if
			// nothing has loaded or the list is empty.
			if (this.documentNodeListEntity == null || this.documentNodeListEntity.size() == 0) {
				linearDocumentEmpty.setVisibility(View.VISIBLE);
			} else {
				linearDocumentEmpty.setVisibility(View.GONE);
			}
		} else {
			if (functioncode.equals(LogManagerEnum.DOCUMENT_MAIN.getFunctionCode())) {
			}
		}
	}

	@Override
	public void notNetwork() {

	}

}
