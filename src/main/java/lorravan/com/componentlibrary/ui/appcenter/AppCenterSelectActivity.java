/*
 * Lets the user choose which app-center apps to keep as saved shortcuts. onCreate wires the title
 * buttons, asks MXAPI for every app (stored in allOcuList) and asks AppCenterModel for the user's
 * saved list; the model reports back through onSuccess and onFail, which tell requests apart by
 * their type constant. On load, the saved list is decoded from Base64 JSON and matched by app ID
 * against allOcuList to give each app a selected flag for the grid adapter. Save checks the
 * adapter's selection against allOcuList, encodes it the same way and sends it. The grid only
 * lists apps if allOcuList is filled before the saved list arrives.
 */
package lorravan.com.componentlibrary.ui.appcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppInfoCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.AppCenterSelectAdapter;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.RootActivity;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.ui.ActivityResultConstant;
import lorravan.com.componentlibrary.ui.appcenter.data.OcuListEntity;
import lorravan.com.componentlibrary.ui.appcenter.data.OcuSaveEntity;
import lorravan.com.componentlibrary.ui.appcenter.model.task.AppCenterModel;
import lorravan.com.componentlibrary.unit.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives AppCenterModel results through IBaseCallback, with the request type constant telling
 * the load reply from the save reply.
 */
public class AppCenterSelectActivity extends RootActivity implements IBaseCallback {

	private static final String TAG = AppCenterSelectActivity.class.getName();
	private ImageButton leftBackButton = null;
	private ImageButton rightAddButton = null;
	private Button rightTextButton = null;
	private GridView appCenterSelectGridView = null;
	/**
	 * Saved shortcuts decoded from the load reply; stays null until a non-blank saved value
	 * arrives.
	 */
	private List<MXAppInfo> selectOcuList = null;
	/**
	 * Every app the app center reports, set by the MXAPI callback; null until then, and used both
	 * to build the grid and to check selections on save.
	 */
	private List<MXAppInfo> allOcuList = null;
	/**
	 * Created only when the load reply arrives; until then it is null, which makes the save button
	 * return without doing anything.
	 */
	private AppCenterSelectAdapter appCenterSelectAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appcenterselect);
		appCenterSelectGridView = (GridView) findViewById(R.id.center_gridview);
		leftBackButton = (ImageButton) findViewById(R.id.title_left_button);

		leftBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});

		rightAddButton = (ImageButton) findViewById(R.id.title_right_image_button);
		rightAddButton.setVisibility(View.GONE);
		rightAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		rightTextButton = (Button) findViewById(R.id.title_right_button);
		rightTextButton.setText("保存");
		rightTextButton.setVisibility(View.VISIBLE);
		rightTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new model per save; its reply comes back to onSuccess as
				// TYPE_SAVE_CURRENTOCU_LIST.
				AppCenterModel appCenterModel = new AppCenterModel(AppCenterSelectActivity.this);
				OcuSaveEntity ocuSaveEntity = new OcuSaveEntity();
				ocuSaveEntity.Context = OAConText.getInstance(AppCenterSelectActivity.this);

				List<MXAppInfo> selectList = null;
				// Until the saved shortcuts have been loaded there is no choice to save.
				if (appCenterSelectAdapter == null) {
					return;
				}
				selectList = appCenterSelectAdapter.getSelectList();
				if (selectList != null && selectList.size() != 0) {
					// Without the full app list nothing can be checked, so the selection is
					// cleared and an empty value is saved.
					if (allOcuList == null || allOcuList.size() <= 0) {
						selectList.clear();
					} else {
						// Each selected entry is matched by app ID, ignoring case, and on a match
						// takes its name, ID and avatar from the full list; a selected "abc"
						// matching "ABC" takes that entry's name and the "ABC" casing. The inner
						// loop does not stop at a match, so the last app with that ID wins.
						for (int i = 0; i < selectList.size(); i++) {
							boolean isValide = false;
							for (int j = 0; j < allOcuList.size(); j++) {
								if (!TextUtils.isEmpty(selectList.get(i).getAppID())
										&& selectList.get(i).getAppID().equalsIgnoreCase(allOcuList.get(j).getAppID())) {
									selectList.get(i).setName(allOcuList.get(j).getName());
									selectList.get(i).setAppID(allOcuList.get(j).getAppID());
									selectList.get(i).setAvatarUrl(allOcuList.get(j).getAvatarUrl());

									isValide = true;
								}

							}

							// drop shortcuts that no longer exist in the app center
							if (!isValide) {
								selectList.remove(i);
								// Stepping back after the removal keeps the entry that shifted
								// into this index from being skipped.
								i--;
							}
						}
					}

				}

				// An empty selection is sent as an empty string rather than as an encoded empty
				// array.
				if (selectList == null || selectList.size() == 0) {
					ocuSaveEntity.Shortoucs = "";
				} else {
					byte[] ocuAfterEncode = null;
					try {
						// JSON, then UTF-8 bytes, then Base64: the same format onSuccess decodes
						// when loading.
						ocuAfterEncode = JSON.toJSONString(selectList).getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String ocuendcode = Base64.encodeBytes(ocuAfterEncode);

					ocuSaveEntity.Shortoucs = ocuendcode.toString();
				}
				// On success onSuccess shows a toast, sets SAVEOCUS_RESULT_OK and closes the
				// screen; on failure onFail shows the error.
				appCenterModel.getDataFromServerByType(AppCenterModel.TYPE_SAVE_CURRENTOCU_LIST, ocuSaveEntity);
			}
		});

		// 获取所有快捷键
		MXAPI.getInstance(this).getAppCenterInfos(new AppInfoCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onLoading() {

			}

			@Override
			public void onResult(List<MXAppInfo> list) {
				// Only onResult keeps data; the other callbacks ignore their events.
				allOcuList = list;

			}

			@Override
			public void onFail(MXError mxError) {

			}
		});

		// Requests the user's saved list by user ID; the reply builds the grid in onSuccess.
		AppCenterModel appCenterModel = new AppCenterModel(this);
		appCenterModel.getDataFromServerByType(AppCenterModel.TYPE_GET_CURRENTOCU_LIST,
				OAConText.getInstance(this).UserID);

	}

	@Override
	public void onSuccess(int requestTypeId, Object result) {
		Log.d(TAG, "onSuccess");
		if (requestTypeId == AppCenterModel.TYPE_GET_CURRENTOCU_LIST) {

			if (result != null) {
				OcuListEntity ocuSelectEntity = (OcuListEntity) result;
				// sumCount is the number of grid entries; it stays 0 if the app list has not
				// arrived yet, which leaves the grid empty.
				int sumCount = 0;
				if (this.allOcuList != null) {
					sumCount = this.allOcuList.size();
				}
				int selectCount = 0;
				ArrayList<HashMap<MXAppInfo, Boolean>> listMap;
				// A blank saved value counts as no saved list, so every app starts unselected.
				if (ocuSelectEntity.getResult() != null && !ocuSelectEntity.getResult().trim().equals("")
						&& ocuSelectEntity.getResult().length() > 0) {

					byte[] imbytes = null;
					String temOcuStr = "";

					try {
						// Decode failures are only logged and leave temOcuStr as an empty string.
						imbytes = Base64.decode(ocuSelectEntity.getResult().getBytes("UTF-8"));
						temOcuStr = new String(imbytes);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException | IllegalArgumentException e) {
						e.printStackTrace();
					}

					// The decoded text is read as a JSON array of MXAppInfo, the format the save
					// button writes.
					selectOcuList = JSON.parseArray(temOcuStr, MXAppInfo.class);

					listMap = new ArrayList<HashMap<MXAppInfo, Boolean>>();
					selectCount = selectOcuList != null ? selectOcuList.size() : 0;

					// Builds one single-entry map per app, in allOcuList order; with apps [A, B,
					// C] and saved [b], the result is [{A:false}, {B:true}, {C:false}].
					for (int i = 0; i < sumCount; i++) {
						HashMap<MXAppInfo, Boolean> hashMap = new HashMap<MXAppInfo, Boolean>();
						boolean isValide = false;
						for (int j = 0; j < selectCount; j++) {
							if (!TextUtils.isEmpty(selectOcuList.get(j).getAppID())
									&& selectOcuList.get(j).getAppID().equalsIgnoreCase(allOcuList.get(i).getAppID())) {
								hashMap.put(allOcuList.get(i), true);
								isValide = true;
								break;
							}

						}
						if (!isValide) {
							hashMap.put(allOcuList.get(i), false);
						}
						listMap.add(hashMap);
					}
				} else {
					// With no saved list, every app maps to false.
					listMap = new ArrayList<HashMap<MXAppInfo, Boolean>>();
					for (int i = 0; i < sumCount; i++) {
						HashMap<MXAppInfo, Boolean> hashMap = new HashMap<MXAppInfo, Boolean>();
						hashMap.put(allOcuList.get(i), false);
						listMap.add(hashMap);
					}
				}
				this.appCenterSelectAdapter = new AppCenterSelectAdapter(this, listMap);

				// The adapter gets the saved list as its starting selection only when that list
				// has entries.
				if (this.selectOcuList != null && this.selectOcuList.size() != 0) {
					appCenterSelectAdapter.setSelectList(selectOcuList);
				}

				appCenterSelectGridView.setAdapter(appCenterSelectAdapter);

			}

		} else if (requestTypeId == AppCenterModel.TYPE_SAVE_CURRENTOCU_LIST) {
			// The caller receives SAVEOCUS_RESULT_OK with this activity's own intent, then the
			// screen closes.
			Utils.toast(this, "保存成功", Toast.LENGTH_SHORT);
			this.setResult(ActivityResultConstant.SAVEOCUS_RESULT_OK, this.getIntent());
			this.finish();
		}
	}

	@Override
	public void onFail(int requestTypeId, int statusCode, String errorMsg, Object result) {
		// Failures only show a toast with the server message; after a failed load the adapter
		// stays null, so save does nothing.
		if (requestTypeId == AppCenterModel.TYPE_GET_CURRENTOCU_LIST) {
			Utils.toast(this, "获取所有快捷键失败：" + errorMsg, Toast.LENGTH_SHORT);
		} else if (requestTypeId == AppCenterModel.TYPE_SAVE_CURRENTOCU_LIST) {
			Utils.toast(this, "保存所有快捷键失败：" + errorMsg, Toast.LENGTH_SHORT);
		}

	}
}
