/*
 * A Cordova plugin that lets a web page call native features: it reads and stores user, token and
 * device data, opens apps, web views, the dialer and a mail chooser, and logs out. Cordova calls
 * execute, which picks a branch by testing the action name, mostly with substring matches and in a
 * fixed order, and then answers through the CallbackContext. Branches that touch views post work
 * to the UI thread of the activity from ZTActivityUnit. The nested Dictionary enum and success()
 * serve the fallback branch, which turns a comma-separated list of field names into a JSON object
 * of their values. State is shared with other code through PreferenceUtils and the BookInit
 * singleton.
 */
package lorravan.com.componentlibrary.ui.plugin.h5;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.entity.H5RefreshTokeyEntity;
import lorravan.com.componentlibrary.proxy.activity.H5UniversalActivity;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.thread.MyHttp;
import lorravan.com.componentlibrary.unit.ClassUtil;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtil;
import lorravan.com.componentlibrary.unit.ZTActivityUnit;
import lorravan.com.qike.enity.QKUser;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTMICordovaSuport extends CordovaPlugin {

	/**
	 * Log tag used by the fallback branch of execute.
	 */
	private static final String TAG = HTMICordovaSuport.class
			.getCanonicalName();

	/**
	 * Maps each key a page may ask for to a way of reading its value. Plain user and app keys are
	 * read by reflection from ClassUtil.appInfo. The token and account-list keys are read from
	 * preferences instead.
	 */
	public enum Dictionary {
		OA_USER_ID("oa_user_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},

		USER_ID("user_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		USER_NAME("user_name") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		USER_CODE("user_code") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		LOGIN_NAME("login_name") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		GROUP_CORP_ID("group_corp_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		ORG_ID("org_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		ORG_NAME("org_name") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		PARENT_ORG_ID("parent_org_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},

		PORTAL_ID("portal_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		APP_ID("app_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		PARENT_APP_ID("parent_app_id") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},
		APP_NAME("app_name") {
			@Override
			public String getValue(String values) {
				return value(values);
			}
		},

		/**
		 * Wraps the stored account list in a fastjson object under the same key. If reading it
		 * throws, the empty object "{}" is returned.
		 */
		CIS_ACCOUNT_LIST("cisAccountList") {
			@Override
			public String getValue(String values) {
				com.alibaba.fastjson.JSONObject obj=new com.alibaba.fastjson.JSONObject();
				try{
					obj.put("cisAccountList", PreferenceUtils.getCisAccountList());
				}catch(Exception e){
					e.printStackTrace();
				}
				return obj.toJSONString();
			}
		},

		/**
		 * Ignores its argument and returns the stored access token as is.
		 */
		ACCESSTOKEN("accessToken") {
			@Override
			public String getValue(String values) {
				return PreferenceUtils.getAccessToken();
			}
		},

		REFRESHTOKEN("refreshToken") {
			@Override
			public String getValue(String values) {
				return PreferenceUtils.getRefreshToken();
			}
		},

		;

		/**
		 * Key matched against requested names in getDictionary; every declared constant passes
		 * one, so the lookup loop never sees a null here.
		 */
		String value;

		private Dictionary(String value) {
			this.value = value;
		}

		Dictionary() {
		}

		/**
		 * 获取字段值
		 * */
		public String value(String values) {
			// Stays empty when the field is missing or unreadable, so a failed lookup yields ""
			// rather than an exception.
			String resultValue = "";
			try {

				Field declaredField = ClassUtil.appInfo.getClass()
						.getDeclaredField(values);
				declaredField.setAccessible(true);
				// String concatenation turns a null field value into the text "null".
				resultValue = "" + declaredField.get(ClassUtil.appInfo);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultValue;
		}

		/**
		 * 获取字段枚举
		 * */
		public static String getDictionary(String name) {
			// Linear scan comparing keys exactly. A name with no matching constant falls through
			// to the APP_NAME value, so unknown keys still get an answer. For example, "foo" is
			// answered with the app name.
			Dictionary[] dictionaries = Dictionary.values();
			for (final Dictionary dictionary : dictionaries) {
				if (dictionary.value.equals(name)) {
					return dictionary.getValue(name);
				}
			}
			return Dictionary.APP_NAME.getValue(Dictionary.APP_NAME.value);
		}

		public abstract String getValue(String values);
	}

	/**
	 * Returns true for every action handled here, and for all other actions as well, since they
	 * fall through to the last branch. Because most tests use contains, a longer name must be
	 * checked before a shorter one it includes. For example, startHTMIAppWithParams is tested
	 * before startHTMIApp. A JSONException from reading args escapes to Cordova.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// 获取用户信息
		if (action.contains("getUserInfo")) {
			JSONObject jsonObject = new JSONObject();
			// 获取永久accessToken
			String QKAccessToken = PreferenceUtils.getQKAccessToken();
			// 获取永久corpID
			String QKCorpId = PreferenceUtils.getQKCorpId();
			// 获取永久TenantId
			String QKTenantId = PreferenceUtils.getQKTenantId();
			// 获取永久uid
			String QKUid = PreferenceUtils.getQKUid();
			// 获取永久openScrm授权状态
			String QKUser = PreferenceUtils.getQKUser();
			// 获取永久qkSolutionCode
			String QKSoltionCode = PreferenceUtils.getQKSoltionCode();
			// 获取永久qkAppCode
			String QKAppCode = PreferenceUtils.getQKAppCode();

			jsonObject.put("QKAccessToken", QKAccessToken);
			jsonObject.put("QKCorpId", QKCorpId);
			jsonObject.put("QKTenantId", QKTenantId);
			jsonObject.put("QKUid", QKUid);
			// When the stored text parses to null, QKOpenScrm is sent as false, so the page always
			// receives the key.
			QKUser eUser = JSON.parseObject(QKUser, QKUser.class);
			if (eUser != null) {
				jsonObject.put("QKOpenScrm", eUser.getOpenScrm());
			} else {
				jsonObject.put("QKOpenScrm", false);
			}
			jsonObject.put("QKSolutionCode", QKSoltionCode);
			jsonObject.put("QKAppCode", QKAppCode);

			callbackContext.success(jsonObject.toString());
			// 调起应用
		} else if (action.contains("startHTMIAppWithParams")) {
			// The first argument is the app code and the optional second is passed through as
			// content, defaulting to "". isTemplate is cleared before launching, and any failure
			// is shown as a toast rather than sent to the callback.
			ZTActivityUnit.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						BookInit.getInstance().isTemplate = false;
						Log.i("HTMICordovaSuport", "args" + args);
						String appCode = args.getString(0);
						Log.i("HTMICordovaSuport", "cordova.getActivity()"
								+ cordova.getActivity());
						String content = "";
						if (args.length() > 1) {
							content = args.getString(1);
						}
						OpenAppUtil.startAppByAppCode(ZTActivityUnit.getActivity(),
								appCode, null, 0, content);
					} catch (Exception e) {
						ToastUtil.showLong(ZTActivityUnit.getActivity(),
								"HTMICordovaSuport.startHTMIAppWithParams error");
					}
				}
			});
		} else if (action.contains("nativeFinish")) {
			// No callback is sent, because the current activity is closed.
			ZTActivityUnit.finsh();
		} else if (action.contains("getVoteResultDetails")) {
			try {
				// Only the first comma-separated element is used, parsed as the thread id. A
				// non-numeric or empty value throws, is only printed, and the page gets no reply.
				String result = args.getString(0);
				String[] split = result.split(",");
				MessagePO message = new MessagePO();
				MessageItemPO msi = new MessageItemPO();
				msi.setThread_id(Integer.parseInt(split[0]));
				message.setMessageItemPO(msi);
				Intent intent = new Intent(LorravanApplication.getInstance(),
						MessageDetailActivity.class);
				intent.putExtra("message", message);
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LorravanApplication.getInstance().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (action.contains("startVote")) {
			// 调起投票
			MXUIEngine.getInstance().getCircleManager()
					.poll(cordova.getActivity(),
							LorravanApplication.getInstance().getResources().getString(R.string.circle_menu_poll));
		} else if (action.contains("getConfigValue")) {
			// 获取重定向后的配置参数
			String rediectConfigParameter = args.getString(0);
			// Reads the extra named by the page from the intent that started the hosting activity.
			// If that extra is absent, null is passed to success.
			String configValue = cordova.getActivity().getIntent().getStringExtra(rediectConfigParameter);
			callbackContext.success(configValue);
		} else if (TextUtils.equals(action, "openNewWebView")) {// 打开新的web页面
			// An exact match is used because openNewWebViewNoNativeBar contains this name and
			// would otherwise be caught here. A single null argument serialises as "[null]" and is
			// rejected with a toast.
			ZTActivityUnit.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(args.toString().contains("[null]")){
							ToastUtil.showLong(ZTActivityUnit.getActivity(),"url error");
						}else{
							Intent intent = new Intent(ZTActivityUnit.getActivity(),
									InitWebView.class);
							// "0" here and "1" in the NoNativeBar branch are the only difference
							// between the two branches.
							intent.putExtra("native_title_is_showing", "0");
							try {
								intent.putExtra("url", args.getString(0));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZTActivityUnit.getActivity().startActivity(intent);
						}
					} catch (Exception e) {
						ToastUtil.showLong(ZTActivityUnit.getActivity(),"url error");
					}
				}
			});
		} else if (TextUtils.equals(action, "openNewWebViewNoNativeBar")) {// 打开隐去原生标头的webview
			ZTActivityUnit.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(args.toString().contains("[null]")){
							ToastUtil.showLong(ZTActivityUnit.getActivity(),"url error");
						}else {
							Intent intent = new Intent(ZTActivityUnit.getActivity(),
									InitWebView.class);
							intent.putExtra("native_title_is_showing", "1");
							try {
								intent.putExtra("url", args.getString(0));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZTActivityUnit.getActivity().startActivity(intent);
						}
					} catch (Exception e) {
						ToastUtil.showLong(ZTActivityUnit.getActivity(),"url error");
					}
				}
			});
		} else if (action.contains("goBack")) {
			ZTActivityUnit.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Does nothing unless the current activity is an H5UniversalActivity, since
					// only that type exposes appView.
					if (ZTActivityUnit.getActivity() instanceof H5UniversalActivity) {
						((H5UniversalActivity) ZTActivityUnit.getActivity()).appView
								.backHistory();
					}
				}
			});
		} else if (action.contains("webOpenNewWebview")) {
			ZTActivityUnit.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// args[0] must be JSON text with url, title and showNav. Only a missing url is
					// rejected; a null title or showNav is still put into the intent.
					try {
						// 开启下一页webView
						com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject
								.parseObject(args.get(0).toString());
						String url = obj.getString("url");
						String title = obj.getString("title");
						String showNav = obj.getString("showNav");
						if (url == null) {
							ToastUtil.showShort(ZTActivityUnit.getActivity(),
									"url参数为空");
						} else {
							Intent intent = new Intent(ZTActivityUnit
									.getActivity(), InitWebView.class);
							intent.putExtra("appShortName", title);
							intent.putExtra("is_next_page", "1");
							intent.putExtra("com_active_navigation_show",
									showNav);
							intent.putExtra("url", url);
							ZTActivityUnit.getActivity().overridePendingTransition(
									0, 0);
							ZTActivityUnit.getActivity().startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (action.contains("clearAndReload")) {
			// Clears the cache before reloading, so the reload fetches from the network.
			ZTActivityUnit.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((H5UniversalActivity) ZTActivityUnit.getActivity()).appView.clearCache();
					((H5UniversalActivity) ZTActivityUnit.getActivity()).appView.reload();
				}
			});
			// 进入拨打电话界面
		} else if (action.contains("call")) {
			// ACTION_DIAL only fills the number into the dialer without placing the call. A
			// failure is sent back through success with the exception text, so the page sees it as
			// a normal result.
			try {
				String phoneNum = args.getString(0);
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNum));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LorravanApplication.getApplication().startActivity(intent);
			} catch (Exception e) {
				callbackContext.success(e.toString());
			}
			// 进入邮箱界面
		} else if (action.contains("mail")) {
			try {
				String recipient = args.getString(0);
				// A missing recipient, or one whose text contains "null", is replaced by a fixed
				// default address.
				if (recipient == null || recipient.contains("null")) {
					recipient = "support@mail.example";
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL takes an array, so a single recipient is wrapped in a one-element
				// array.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });// 需要注意，email必须以数组形式传入
				intent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECT");
				intent.putExtra(Intent.EXTRA_TEXT, "TEXT");
				intent.setType("text/plain");// 纯文本
				ZTActivityUnit.getActivity().startActivity(Intent.createChooser(
						intent, "选择客户端程序"));
			} catch (Exception e) {
				callbackContext.success(e.toString());
			}
			// 获取设备编号
		} else if (action.contains("getDeviceUUID")) {
			// The device id is returned as produced by DeviceUtils, with no extra checks.
			String uuid = DeviceUtils.getDeviceId(LorravanApplication
					.getApplication());
			callbackContext.success(uuid);
		} else if (action.contains("saveInfo")) {
			// args[0] must be JSON text with "key" and "value". The result of saveInfo is
			// returned, and any parse or save error is returned through success with a failure
			// prefix.
			try {
				// 保存信息
				String JSONString = args.getString(0);
				JSONObject json = new JSONObject(JSONString);
				callbackContext.success(PreferenceUtils.saveInfo(
						json.getString("key"), json.getString("value")));

			} catch (Exception e) {
				callbackContext.success("保存失败" + "\n" + e.toString());
			}
		} else if (action.contains("getInfo")) {
			// 提取保存信息
			callbackContext.success(PreferenceUtils.getInfo(args.getString(0)));
		} else if (action.contains("getNetworkType")) {
			callbackContext.success(Utils.GetNetworkType(LorravanApplication
					.getApplication()));

			// 退出登录
		} else if (action.contains("webLoginOut")) {
			// 清除所有到登录之前的状态
			PreferenceUtils.clearToken();
			// Logout resets stored tokens, user info and the BookInit portal and network fields
			// before navigating, so the next screen starts from a logged-out state.
			PreferenceUtils.resetUserInfo(LorravanApplication
					.getApplication());
			BookInit.getInstance().setPortalId("");
			BookInit.getInstance().setPortalName("");
			BookInit.getInstance().setEmi_network_id("");
			BookInit.getInstance().setMx_appid("");
			BookInit.getInstance().setNetwork_name("");
			BookInit.getInstance().setNetwork_code("");

			// 跳转到ClientTabActivity 并清除其上的Activity

			ComponentName cn = new ComponentName(LorravanApplication
					.getApplication(), "lorravan.com.componentlibrary.activity.ClientTabActivity");
			// CLEAR_TOP brings the existing tab activity forward and closes the activities above
			// it. The "finish" action is passed to that activity, and no callback is sent to the
			// page.
			Intent intent = new Intent();
			intent.setComponent(cn);
			intent.setAction("finish");
			// Started from the application context, so it needs a task of its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			LorravanApplication.getApplication().startActivity(intent);
			ZTActivityUnit.finsh();

			// 提取userinfo接口中的字体大小
		} else if (action.contains("getFontSize")) {
			// Returns the font style from the portal settings loaded into BookInit.
			callbackContext.success(BookInit.getInstance()
					.getmApcUserdefinePortal().getUsing_font_style());
		} else if (action.contains("getColorStyle")) {
			callbackContext.success(BookInit.getInstance()
					.getmApcUserdefinePortal().getUsing_color_style());
		}else if(action.contains("addBehaviorLog")){
			//前后台行为map记录
			callbackContext.success(BehaviorLogsuccess(args.getString(0).split(",")));
		}  else if (action.contains("refreshUserToken")) {
			try {
				// The HTTP post runs on the thread that called execute and blocks it until a reply
				// arrives. A failed request leaves accessToken null, which the check below treats
				// the same as an empty reply.
				String token_url = ServerUrlConstant.SERVER_EMPAPI_URL()
						+ "accesstokencontroller/refreshToken";
				String accessToken=null;

				try {
					accessToken = MyHttp.requestByHttpPostWithToken(
							ZTActivityUnit.getActivity().getApplicationContext(),
							null, token_url,
							LogManagerEnum.GGENERAL.functionCode);

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (accessToken == null || accessToken.equals("")) {

					Log.e("REFRESHTOKEN", "===网络请求失败===");
					callbackContext.error("网络请求失败");

				}else{

					H5RefreshTokeyEntity mAccessThoken = FastJsonUtils
							.getPerson(accessToken, H5RefreshTokeyEntity.class);

					// The early return skips the code switch when the reply is not valid JSON for
					// H5RefreshTokeyEntity.
					if (mAccessThoken == null) {// json解析失败

						Log.e("REFRESHTOKEN", "===网络请求失败===");
						callbackContext.error("网络请求失败");
						return true;

					}

					int code = mAccessThoken.code;
					GetFinalRefreshTokenAfterRequestValue.requestCode value = GetFinalRefreshTokenAfterRequestValue.requestCode.findByCode(code);

					// Any exception while mapping the code or building the reply reaches the outer
					// catch and is sent as an error with the exception text.
					switch (value) {
						case SUCCESS:

							// 判断字段是否为null
							if (mAccessThoken.result.accessToken != null) {
								// Each token is saved only when present, so a reply missing one
								// keeps the stored value.
								PreferenceUtils
										.saveAccessToken(mAccessThoken.result.accessToken);
							}
							if (mAccessThoken.result.refreshToken != null) {
								PreferenceUtils
										.saveRefreshToken(mAccessThoken.result.refreshToken);
							}
							// The whole raw reply is returned to the page, not just the token
							// fields.
							callbackContext.success(new JSONObject(accessToken));
							break;

						case ERROR:
							callbackContext.error(mAccessThoken.message);
							break;

						case TOKEN_TIME_OUT:
							callbackContext.error(mAccessThoken.message);
							// A timeout also shows a toast, besides sending the error to the page.
							Toast.makeText(ZTActivityUnit.getActivity().getApplicationContext(), "Token请求超时：" + mAccessThoken.message,
									Toast.LENGTH_SHORT).show();
							break;

						default:
							callbackContext.error(mAccessThoken.message);
							break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("REFRESHTOKEN", "===ERROR===" + e.toString());
				callbackContext.error(e.toString());
			}
			// 刷新页面
		} else if (action.contains("reloadPage")) {
			// 刷新页面
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads the plugin's own web view, which can differ from the activity
					// reached through ZTActivityUnit in other branches.
					webView.reload();
				}
			});
			// 调起应用
		} else if (action.contains("startHTMIApp")) {
			// The first argument is treated as an app id rather than an app code.
			BookInit.getInstance().isTemplate = false;
			OpenAppUtil.startAppByAppId(ZTActivityUnit.getActivity(), args.get(0)
					.toString(), null, 0);
		} else if (action.contains("getColorHexValue")) {
			// Only style values 1, 2 and 3 map to a fixed hex string. Any other value sends no
			// callback at all.
			int color = BookInit.getInstance().getmApcUserdefinePortal().getUsing_color_style();
			if(color==1){
				callbackContext.success("#FEFEFE");
			}
			if(color==2){
				callbackContext.success("#297BFB");
			}
			if(color==3){
				callbackContext.success("#DC5656");
			}
		} else {
			// Fallback for any unmatched action: args[0] is a comma-separated list of field names,
			// answered by success().
			String argss = args.getString(0);
			String[] parmasStr = argss.split(",");
			Log.d(TAG, argss);
			callbackContext.success(success(parmasStr));
		}
		return true;
	}

	/**
	 * 解析截取后的数据并转换后JSON返回给HTML页面
	 * @param parmasStr
	 * @return
	 */
	public JSONObject success(String[] parmasStr) {
		// Empty items are skipped and every '|' is removed before lookup. For example,
		// "|user_id|,,app_name" gives two keys, user_id and app_name, each with the value resolved
		// by Dictionary. A repeated name overwrites its earlier entry with the same value.
		JSONObject parmas = new JSONObject();
		for (int i = 0; i < parmasStr.length; i++) {
			if (TextUtils.isEmpty(parmasStr[i])) {
				continue;
			}
			String replaceAll = parmasStr[i].replaceAll("\\|", "");

			String dictionary = Dictionary.getDictionary(replaceAll);
			try {
				parmas.put(replaceAll, dictionary);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return parmas;
	}
	/**
	 * 用户行为记录HTML页面
	 * @return
	 */
	public JSONObject BehaviorLogsuccess(String[] parmasStr) {
		// Builds an object whose values equal their keys. For example, "a|,b" gives
		// {"a":"a","b":"b"}.
		JSONObject parmas = new JSONObject();
		for (int i = 0; i < parmasStr.length; i++) {
			if (TextUtils.isEmpty(parmasStr[i])) {
				continue;
			}
			String replaceAll = parmasStr[i].replaceAll("\\|", "");

			try {
				parmas.put(replaceAll, replaceAll);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return parmas;
	}

}
