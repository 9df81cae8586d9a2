/*
 * Shows one web page inside the app's tab screen and lets the page call native code. onCreate
 * reads the intent extras (url, appCode, SSO_APP_URL, navigation flags), builds the final address
 * by filling in user placeholders, sets up the WebView and the title-bar buttons, and then loads
 * either that address or a portal template address fetched from the server. Pages reach native
 * code through JSNativeInterface, which opens further instances of this activity with chosen
 * extras, reads and saves user settings, and starts other apps. The navigation flags and appName
 * are kept in fields that the WebViewClient, the back handling and the bridge all read. EventBus
 * registration in onCreate is undone in onDestroy, which also tears down the WebView and nulls the
 * field that the later callbacks check.
 */
package lorravan.com.componentlibrary.addressbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.CurrentPortalTemplateCallback;
import lorravan.com.componentlibrary.client.LoadingActivity;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.CurrentPortalTemplateRoot;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.entity.UploadCallRecordInfoBean;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.proxy.pop.ToRightPopMenum;
import lorravan.com.componentlibrary.recordVideo.RecordVideoActivity;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.BackgroundDetector;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtil;
import lorravan.com.componentlibrary.video.utils.DisplayUtils;
import lorravan.com.componentlibrary.widget.PortalSwitchPopwindow;
import lorravan.com.qike.WXPayUtils;
import lorravan.com.qike.dialog.EasyDialog;
import lorravan.com.qike.dto.RecordDTO;
import lorravan.com.qike.enity.Configs;
import lorravan.com.qike.enity.QKUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class InitWebView extends BaseFragmentActivity {

	private static final int PERMISSION_REQUEST_CODE = 0x01;
	private WebView webView;
	private ProgressBar bar;
	private String appCode;
	private TextView daibantopTabIndicator_bbslist;
	private ImageView btn_daiban_person,btn_home_person;

	private ImageView bt_finish;
	private RelativeLayout layout_daiban_titlebar;
	private String url;
	private RelativeLayout relativeLayoutTitle;

	private int downX;
	private int downY;
	private ImageView functionButton;
	private ToRightPopMenum functionPopMenu;
	private ItemLongClickedPopWindow itemLongClickedPopWindow;
	/**
	 * Image address captured when an image is long-pressed; both popup actions (view and save)
	 * read it. It starts empty and keeps the last long-pressed image.
	 */
	private String saveImgUrl = "";
	/**
	 * Set to "1" when the extra is absent, otherwise to the extra's value. On sub-pages it decides
	 * on each link navigation whether the navigation bar is hidden ("0") or shown (anything else).
	 */
	private String com_active_next_navigation_show;
	private String app_id;
	private String appName;
	/**
	 * "1" marks an instance opened by another page. It makes back finish the activity instead of
	 * leaving the app, and it enables the bar re-check on link navigation.
	 */
	private String is_next_page;
	private PortalSwitchPopwindow mPortalSwitchPopwindow;
	/**
	 * From the "isHome" extra, false by default. When true, the back, close and person buttons are
	 * hidden, and back with no history sends the user to the launcher instead of finishing.
	 */
	private boolean isHome;
	private AppliationCenterDao mAppliationCenterDao;
	private static final String TAG = ""+ InitWebView.class.getSimpleName();
	private Uri imageUri;
	private static final int VIDEO_REQUEST = 120;
	/**
	 * Created and started by the bridge's showInfo for the reload countdown.
	 */
	private CountDownTimer countDownTimer;

	// 记录按下位置，用于长按弹窗的显示坐标
	View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			downX = (int) event.getX();
			downY = (int) event.getY();
			return false;
		}
	};

	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       Utils.setStatusQK(this);
		setContentView(R.layout.activity_webview);
		// Subscribes this instance to ClassEvent posts. onDestroy unregisters it, so the pairing
		// must be kept if either method changes.
		EventBus.getDefault().register(this);

		// This is the default address. A non-empty SSO_APP_URL extra replaces it below, and for
		// the "muban" app code it is replaced by the template address.
		url = getIntent().getStringExtra("url");
		Log.e("initWebView,url:",url);

		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.myWebView);
		relativeLayoutTitle = (RelativeLayout) findViewById(R.id.layout_home_titlebar);
		ImageView portal_flag = (ImageView) findViewById(R.id.portal_flag);
		mPortalSwitchPopwindow = new PortalSwitchPopwindow(this);
		mAppliationCenterDao = new AppliationCenterDao(this);

		// The home title comes from the stored portal, or a fixed default text when no portal is
		// stored.
		EmpPortal empPortal =  mAppliationCenterDao.getPortalId();
		TextView textViewTitle = (TextView) findViewById(R.id.text_home_title);
		textViewTitle.setText(empPortal != null ? empPortal.getPortal_name() : "首页");
		// The cast assumes this activity runs embedded in ClientTabActivity. If it is started any
		// other way, getParent() is not that type and the click throws.
		findViewById(R.id.btn_home_person1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClientTabActivity) getParent()).callUserMeesageMain();
			}
		});

		//功能菜单
		functionButton = (ImageView) findViewById(R.id.imageview_home_more);
		functionPopMenu = new ToRightPopMenum(this);

		// Portal switching is offered only when more than one portal is stored. With zero or one
		// portal, the flag keeps its layout visibility and the title is not clickable.
		if(mAppliationCenterDao.getPortalAll().size() > 1){

			portal_flag.setVisibility(View.VISIBLE);
			portal_flag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The isShowing guard stops a second tap from showing the popup twice. setView
					// rebuilds its content before each show, so it reflects the current portal
					// list.
					if (!mPortalSwitchPopwindow.isShowing()) {
						mPortalSwitchPopwindow.setView();
						mPortalSwitchPopwindow.showAsDropDown(relativeLayoutTitle);
					}
				}
			});

			textViewTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mPortalSwitchPopwindow.isShowing()) {
						mPortalSwitchPopwindow.setView();
						mPortalSwitchPopwindow.showAsDropDown(relativeLayoutTitle);
					}
				}
			});
		}


		// Builds the function menu for the ZY tab item, anchored to the more button.
		functionPopMenu.setView(ApplicationAllEnum.ZY.tab_item_id, functionButton);

		functionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!functionPopMenu.isShowing()) {
					functionPopMenu.showAsDropDown(v);
				}
			}
		});


		// Passing true also clears the disk cache, so the first load is fetched again instead of
		// served from an earlier session.
		webView.clearCache(true);
		
		layout_daiban_titlebar = (RelativeLayout) findViewById(R.id.layout_daiban_titlebar);
		daibantopTabIndicator_bbslist = (TextView) findViewById(R.id.daibantopTabIndicator_bbslist);
		btn_daiban_person = (ImageView) findViewById(R.id.btn_daiban_person);
		bt_finish = (ImageView) findViewById(R.id.btn_finish);
		btn_home_person = (ImageView) findViewById(R.id.btn_home_person);


		// Pages opened from the bridge put "app_code" rather than "appCode", so those instances
		// take the BookInit fallback below.
		appCode = getIntent().getStringExtra("appCode");

		if (TextUtils.isEmpty(appCode)) {
			appCode = BookInit.getInstance().getBottom_appCode();
		}

		// Only the "scancard" app code uses addUrl, and it is appended to the SSO address.
		final String urlDec = getIntent().getStringExtra("addUrl");
		String com_active_navigation_show = getIntent().getStringExtra("com_active_navigation_show");
		String com_active_navigation_close_show = getIntent().getStringExtra("com_active_navigation_close_show");

		// A missing SSO_APP_URL becomes "", so the checks below never see null. Each literal
		// "?ssotoken=" is removed, and whatever followed it is joined to the text before it.
		String intentStr = getIntent().getStringExtra("SSO_APP_URL") == null ? "" : getIntent().getStringExtra("SSO_APP_URL");
		if (intentStr.contains("?ssotoken=")) {
			intentStr = intentStr.replace("?ssotoken=", "");
		}

		StringBuffer sb = new StringBuffer();

		// A non-empty SSO address overrides the "url" extra. The StringBuffer here only copies
		// intentStr, so for other app codes the address is the SSO string alone.
		if (!TextUtils.isEmpty(intentStr)) {
			if (TextUtils.equals(appCode,"scancard")) {
				url = intentStr+urlDec;
			} else {
				url = sb.append(intentStr).toString();
			}
		}

		// Placeholders are filled and HTML entities decoded. If anything fails, url becomes "".
		url = onReplace(url);



		// For "muban" the page is loaded asynchronously by loadTemeUrl, and the plain loadUrl
		// further down is skipped.
		if (TextUtils.equals(appCode,"muban")){
			loadTemeUrl();
		}

		// Both branches give "1" when the extra is absent; otherwise the extra's value is kept as
		// is.
		String flag = "1";
		if (getIntent().getStringExtra("com_active_next_navigation_show") == null){
			flag = "1";
		} else {
			flag = getIntent().getStringExtra("com_active_next_navigation_show");
		}
		com_active_next_navigation_show = flag;
		isHome = getIntent().getBooleanExtra("isHome",false);
		app_id = getIntent().getStringExtra("app_id");

		// The home title bar appears only for app codes starting with "home_" or equal to "muban";
		// for all others it keeps its layout visibility.
		if(appCode.startsWith("home_") || TextUtils.equals(appCode,"muban")) {
			relativeLayoutTitle.setVisibility(View.VISIBLE);
		}

		// When appShortName is present it is shown in the secondary title. The WebViewClient and
		// chrome client write it back on page finish and title receipt, so it stays the visible
		// title.
		appName = getIntent().getStringExtra("appShortName");
		if (!TextUtils.isEmpty(appName)){
			daibantopTabIndicator_bbslist.setText(appName);
		}

		is_next_page = getIntent().getStringExtra("is_next_page");
		// Navigation bar rule: "1" shows it, any other non-empty value hides it, and an absent or
		// empty value shows it. Example: "0" gives GONE, and a missing extra gives VISIBLE.
		if(!TextUtils.isEmpty(com_active_navigation_show) ){
			if("1".equals(com_active_navigation_show)){
				Log.d(TAG,"com_active_navigation_show ->"+com_active_navigation_show +System.currentTimeMillis());
				layout_daiban_titlebar.setVisibility(View.VISIBLE);
			}else{
				layout_daiban_titlebar.setVisibility(View.GONE);
			}
		} else {
			Log.d(TAG,"com_active_navigation_show ->"+com_active_navigation_show +System.currentTimeMillis());
			layout_daiban_titlebar.setVisibility(View.VISIBLE);
		}
		// The chrome client drives the progress bar and keeps the title.
		webView.setWebChromeClient(new MyChromeWebClient());
		// 返回
		btn_daiban_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Goes back in page history when there is any, otherwise closes the activity. Both
				// non-history branches behave the same.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}else if (webView != null && !webView.canGoBack()) {
					InitWebView.this.finish();
				} else {
					InitWebView.this.finish();
				}
			}
		});
		// Closes the activity at once, whatever the page history holds.
		bt_finish.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				InitWebView.this.finish();
			}
		});
		WebViewClient mWebViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only non-home sub-pages re-check the bar on each link click. With
				// com_active_next_navigation_show "0" the bar hides, with any other value it
				// shows.
				if(!isHome){
					if("1".equals(is_next_page)){
						if("0".equals(com_active_next_navigation_show)){
							layout_daiban_titlebar.setVisibility(View.GONE);
						}else{
							layout_daiban_titlebar.setVisibility(View.VISIBLE);
						}
					}
				}
				/**
				 * 解决点击链接，弹出选择浏览器页面
				 */
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					// Before Android O the link is loaded into this WebView and true is returned.
					// From O on, returning false lets the WebView load it itself; both keep
					// navigation inside the view.
					Log.e("initWebView",url);
					view.loadUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Writes appName back after each page load, when it is set.
				if (!TextUtils.isEmpty(appName)) {
					daibantopTabIndicator_bbslist.setText(appName);
				}
			}


		};
		webView.setWebViewClient(mWebViewClient);
		WebSettings webSettings = webView.getSettings();

		// JavaScript must be on for the bridge objects below to be reachable from pages.
		webView.getSettings().setJavaScriptEnabled(true);

		// The same bridge class is registered as two separate instances under two names. Its
		// fields (mUrl, title, configCode and so on) are therefore kept per JavaScript name, not
		// shared.
		webView.addJavascriptInterface(new JSNativeInterface(), "JSUserInfoInterface");
		webView.addJavascriptInterface(new JSNativeInterface(), "JSNativeInterface");

		// Overview mode off, with wide viewport and initial scale 100, makes pages start at 100%
		// instead of zoomed out to fit. Pinch zoom stays available without the on-screen zoom
		// buttons.
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setSaveFormData(true);//将保存的用户名和密码等信息记录下来
		webSettings.setSupportZoom(true);//设置是否支持缩放
		webSettings.setBuiltInZoomControls(true);//设置是否使用内置的缩放机制
		webSettings.setDisplayZoomControls(false);//隐藏原声的缩放控件
		// 启用应用缓存能力
		webSettings.setAppCacheEnabled(true);
		// LOAD_DEFAULT uses cached responses according to their HTTP cache headers.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		//viewport的HTML标签的支持
		webSettings.setUseWideViewPort(true);
		webView.setInitialScale(100);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //网页自适应屏幕变化（hidpi为streach,lodpi为single column)
		//开启多窗口等特性支持
		webSettings.setSupportMultipleWindows(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 兼容https和http，在Lallipop之前的版本，WebView（基于Chromium）是允许Mixed Content，即Https请求中嵌套Http请求的。而从Lallipop开始，WebView默认不允许加载Mixed Content！（无论是DisplayMode的Mixed Content还是RunningMode的Mixed Content）
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}




		// Fixes text at 100% so the system font size does not rescale page text.
		webSettings.setTextZoom(100);
		// "muban" pages are loaded by loadTemeUrl instead.
		if (!TextUtils.equals(appCode,"muban")){
			webView.loadUrl(url);
		}

		// Home instances hide all three buttons. Other instances always show back, hide person,
		// and show close only when close_show is non-empty and not "0" (for example "1" shows it,
		// "" hides it).
		if(isHome){
			bt_finish.setVisibility(View.GONE);
			btn_daiban_person.setVisibility(View.GONE);
			btn_home_person .setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(com_active_navigation_close_show) || "0".equals(com_active_navigation_close_show)) {
				bt_finish.setVisibility(View.GONE);
			} else {
				bt_finish.setVisibility(View.VISIBLE);
			}
			btn_daiban_person.setVisibility(View.VISIBLE);
			btn_home_person .setVisibility(View.GONE);
		}

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The non-cancelable dialog is handed to NetRequestUtil.download along with the
				// address and file name.
				final LoadingDialog loadingDialog = new LoadingDialog(InitWebView.this);
				loadingDialog.setValue("正在下载中");
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				String type = null; // 获取MimeType
				// A generic octet-stream type is dropped, so guessFileName relies on the address
				// and the disposition header for the extension.
				if (!mimetype.equalsIgnoreCase("application/octet-stream")) {
					type = mimetype;
				}
				if (!TextUtils.isEmpty(contentDisposition)) {
					// Each pair of single quotes in the header becomes a slash before the name is
					// guessed.
					contentDisposition = contentDisposition.replace("''", "/");
				}
				String filename = URLUtil.guessFileName(url, contentDisposition, type); // 获取文件名
				// Decodes percent-encoded names, so "a%20b.pdf" becomes "a b.pdf", using the
				// platform default charset.
				filename = URLDecoder.decode(filename);
				NetRequestUtil.download(InitWebView.this,url,filename,loadingDialog);
			}
		});

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                // Returning false for a missing or unknown hit, or for editable text, leaves the
                // default long-press behaviour, such as text selection, in place.
                if (null == result) return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) return false;

                if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    return false;
                } else {
                    //弹出保存图片的对话框
                    itemLongClickedPopWindow = new ItemLongClickedPopWindow(InitWebView.this, 5, DisplayUtils.dp2px(InitWebView.this, 120), DisplayUtils.dp2px(InitWebView.this,90));
                    // A popup is built for every other hit type, but it is shown only for images.
                    // Any other type, for example a link, is consumed without a visible popup.
                    if (type == WebView.HitTestResult.IMAGE_TYPE) {
                        // For IMAGE_TYPE, getExtra holds the image's address.
                        saveImgUrl = result.getExtra();
                        itemLongClickedPopWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT, downX, downY + 10);
                    }
                    itemLongClickedPopWindow.getView(R.id.item_longclicked_viewImage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            itemLongClickedPopWindow.dismiss();
                            // Opens the image viewer with the captured address under the "info"
                            // key.
                            Intent intent = new Intent(InitWebView.this, ShowImgActivity.class);
                            intent.putExtra("info",saveImgUrl);
                            startActivity(intent);

                        }
                    });

                    itemLongClickedPopWindow.getView(R.id.item_longclicked_saveImage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemLongClickedPopWindow.dismiss();
                            // Glide decodes the image into a bitmap and calls onResourceReady on
                            // the main thread.
                            Glide.with(InitWebView.this)
                                    .asBitmap()
                                    .load(saveImgUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resouce, Transition<? super Bitmap> glideAnimation) {
                                            try {
                                                // The extension comes from the last dot. ".../b.png"
                                                // gives "<millis>.png", and "b.png?v=2" gives
                                                // "<millis>.png?v=2". An address with no dot makes
                                                // substring(-1) throw, and the catch below absorbs
                                                // it, so nothing is saved.
                                                int index = saveImgUrl.lastIndexOf(".");
                                                String flag = saveImgUrl.substring(index);
                                                String filename = System.currentTimeMillis()+flag;
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                // Always re-encoded as JPEG at quality 100, whatever
                                                // extension the file name carries.
                                                resouce.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                                savaFileToSD(filename, baos.toByteArray());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                        }
                    });
                }
                return true;
            }
        });

	}



	/**
	 * Clears isTemplate first so onResume does not load the template a second time. A template
	 * address already cached in BookInit is reused without a request; otherwise it is fetched once
	 * per process.
	 */
	private void loadTemeUrl() {
		BookInit.getInstance().isTemplate = false;
//		获取门户模板地址
		if (TextUtils.isEmpty(BookInit.getInstance().templateUrl)){
			// The request sends the current user id, with portalDeviceType "0".
			Map<String, Object> map = new HashMap<>();
			map.put("userId", OAConText.getInstance(this).UserID);
			map.put("portalDeviceType", "0");
			String urls = ServerUrlConstant.SERVER_EMPAPI_URL() + "section/getUserCurrentPortalTheme";
			NetRequestUtil.postString(urls, map, new CurrentPortalTemplateCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					// Failures are only logged, with the current address, so the WebView stays on
					// whatever it showed before.
					Log.e("getUrl_error", url);
				}

				@Override
				public void onResponse(final CurrentPortalTemplateRoot response, int id) {
					// Only a code of 200 is accepted. The address and theme id are cached in
					// BookInit so later instances and onResume can reuse them.
					if (response != null && response.getCode() == 200) {
						url = response.getResult().getTemplate().getUrl();
						BookInit.getInstance().currentTemplateThemeId = response.getResult().getTemplate().getThemeId();
						Log.e("getUrl", url);
						BookInit.getInstance().templateUrl = url;
						webView.loadUrl(BookInit.getInstance().templateUrl);
					}
				}
			});
		} else {
			webView.loadUrl(BookInit.getInstance().templateUrl);
		}
	}

	/**
	 * Runs on the main thread, as WebView calls require. Only the "UserInfoRefresh" message
	 * reloads the page; other messages are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStringEvent(ClassEvent classBean) {
		if (classBean.msg.equals("UserInfoRefresh")) {
			//				用户信息刷新后，重新刷新当前页面
			webView.reload();
		}
	}

	/**
	 * Saves into a fixed folder under the external storage root, only when storage is mounted;
	 * otherwise it only shows a toast. Exceptions from creating or writing the file propagate to
	 * the caller, where the Glide callback catches them.
	 */
	public void savaFileToSD(String filename, byte[] bytes) throws Exception {
		//如果手机已插入sd卡
		String filePath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filePath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/egongwu";
			File file1 = new File(filePath);
			if (!file1.exists()) {
				file1.mkdirs();
			}
			filePath = filePath + "/" +filename;
			//这里就不要用openFileOutput了,那个是往手机内存中写数据的
			FileOutputStream output = new FileOutputStream(filePath);
			output.write(bytes);
			//将bytes写入到输出流中
			output.close();
			//关闭输出流
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			// Also adds the image to the media store. A missing file there is only printed and
			// does not undo the saved file.
			try {
				MediaStore.Images.Media.insertImage(getContentResolver(),
						filePath, filename, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// 最后通知图库更新
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(filePath))));

		} else {
			Toast.makeText(this, "SD卡不存在或者不可读写", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public void onBackPressed()
	{
		// Back handling is posted to the WebView's queue and the system default is never called.
		// Order of checks: page history first, then sub-pages finish, then home instances go to
		// the launcher, and anything else finishes.
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}else{
					if("1".equals(is_next_page)){
						InitWebView.this.finish();
					}else{
						if(isHome){
							// Before the launcher is shown, the application is told this is a home
							// back, the background detector is told the app paused, and the book
							// type is set to "tab".
							LorravanApplication.isHomeBack = true;
							BackgroundDetector.getInstance().onAppPause(InitWebView.this);
							BookInit.getInstance().setBookType("tab");
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addCategory(Intent.CATEGORY_HOME);
							startActivity(intent);
						}else{
							InitWebView.this.finish();
						}

					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters first, so no ClassEvent can reach a WebView that is being destroyed.
		EventBus.getDefault().unregister(this);
		// release the web view
		if (webView != null) {
			// The WebView is detached from its parent before destroy. Its content is blanked,
			// loading stopped and clients cleared.
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup)parent).removeView(webView);
			}

			webView.removeAllViews();
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			// Setting the field to null makes every later callback that checks webView skip its
			// work.
			webView = null;
		}

		super.onDestroy();
	}

	/**
	 * Clearing with true drops the disk cache too. Does nothing once onDestroy has nulled webView.
	 */
	public void clearAndReload() {
		if (webView != null) {
			webView.clearCache(true);
			webView.reload();
		}
	}

	/***
	 * 替换url中的占位符
	 */
	private String onReplace(String url){
		// Each placeholder has all its occurrences replaced. For example
		// "p?u={userId}&t={accessToken}" gets both values. A null value from any getter makes
		// replace throw, and the catch then returns "".
		try {
			if (!TextUtils.isEmpty(url)) {
				if (url.contains("{username}")) {
					url = url.replace("{username}", BookInit.getInstance().getCurrentUserName());
				}
				if (url.contains("{userLoginName}")) {
					url = url.replace("{userLoginName}", PreferenceUtils.getLogin_name(this));
				}
				if (url.contains("{login_name}")) {
					url = url.replace("{login_name}", PreferenceUtils.getLogin_name(this));
				}
				if (url.contains("{userId}")) {
					url = url.replace("{userId}", BookInit.getInstance().getCrrentUserId());
				}
				if (url.contains("{accessToken}")) {
					url = url.replace("{accessToken}", PreferenceUtils.getAccessToken());
				}
				if (url.contains("{refreshToken}")) {
					url = url.replace("{refreshToken}", PreferenceUtils.getRefreshToken());
				}
				if (url.contains("{cisAccountId}")) {
					url = url.replace("{cisAccountId}", PreferenceUtils.getOAUserID(this));
				}
			}
			// fromHtml decodes entities and drops tags, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
			Spanned charSequence = Html.fromHtml(url);
			return charSequence.toString();
		} catch (Exception e){
			return "";
		}
	}



	/**
	 * JS调用接口
	 */
	private class JSNativeInterface implements ObserverCallBackType {

		/**
		 * Set by webOpenNewWebview and read by the runnable it posts. Values survive between calls
		 * on the same instance.
		 */
		private String mUrl, title, showNav;
		private EasyDialog easyDialogInfo;
		/**
		 * Remembered by setConfigValue so success can rebuild the same request body.
		 */
		private String configCode, configValue;

		public JSNativeInterface() {
		}

		/**
		 * 结束当前访问
		 */
		@JavascriptInterface
		public void nativeFinish() {
			// Bridge methods are called on a WebView background thread, so any work touching views
			// or starting activities is posted to the UI thread through the WebView.
			webView.post(new Runnable() {
				@Override
				public void run() {
					InitWebView.this.finish();
				}
			});
		}

		@JavascriptInterface
		public void goBack() {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Does nothing when there is no history or the WebView is gone; unlike back,
					// it never closes the activity.
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
		}

		/**
		 * 启窗，返回后自动刷新界面
		 */
		@JavascriptInterface
		public void openNewWebViewWithRefresh(final String mUrl) {
			// Started with request code 101. When that page returns, onActivityResult reloads this
			// page after one second. The next-navigation flag "0" hides the bar on the new page's
			// link navigation.
			webView.post(new Runnable() {
				@Override
				public void run() {

					Intent webIntent4 = new Intent(InitWebView.this, InitWebView.class);
					webIntent4.putExtra("native_title_is_showing", "1");
					webIntent4.putExtra("app_id", app_id);
					webIntent4.putExtra("app_code", appCode);
					webIntent4.putExtra("appShortName", appName);
					webIntent4.putExtra("is_next_page", "1");
					webIntent4.putExtra("com_active_next_navigation_show", "0");
					webIntent4.putExtra("url", mUrl);
					startActivityForResult(webIntent4, 101);

				}
			});
		}

		/**
		 * 启动HTMIApp
		 */
		@JavascriptInterface
		public void startHTMIApp(final String appCode) {

			webView.post(new Runnable() {
				@Override
				public void run() {
					// isTemplate is cleared before another app starts, so onResume here does not
					// reload the template.
					BookInit.getInstance().isTemplate = false;
					OpenAppUtil.startAppByAppCode(InitWebView.this, appCode, null, 0, null);

				}
			});
		}

		@JavascriptInterface
		public void startHTMIAppWithParams(final String appCode, final String json) {
			// Same as startHTMIApp, but the JSON string is passed through to the started app.
			Log.i("startHTMIAppWithParams", "============"+json);
			webView.post(new Runnable() {
				@Override
				public void run() {
					BookInit.getInstance().isTemplate = false;
					OpenAppUtil.startAppByAppCode(InitWebView.this, appCode, null, 0, json);

				}
			});
		}

		/**
		 * 有原生标题栏，isShowClose 控制关闭按钮（1：显示，0：不显示）
		 */
		@JavascriptInterface
		public void openNewWebViewHasNativeBar(final String mUrl, final int isShowClose) {
			// 跳中有原生标题栏窗口

			webView.post(new Runnable() {
				@Override
				public void run() {
					// A null address only shows a toast. isShowClose becomes the close_show extra,
					// so 1 shows the close button and 0 hides it.
					if (mUrl == null) {
						ToastUtil.showShort(InitWebView.this, "url参数为空");
					} else {
						Intent intent = new Intent(InitWebView.this, InitWebView.class);
						intent.putExtra("app_id", app_id);
						intent.putExtra("app_code", appCode);
						intent.putExtra("is_next_page", "1");
						intent.putExtra("com_active_navigation_show", "1");
						intent.putExtra("com_active_navigation_close_show", ""+isShowClose);
						intent.putExtra("url", mUrl);
						startActivity(intent);
					}
				}
			});
		}



		@JavascriptInterface
		public void webLoginOut() {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Logout clears tokens and user info and blanks the BookInit portal and
					// network fields. It then brings ClientTabActivity to the top with the
					// "finish" action and closes this page.
					PreferenceUtils.clearToken();
					PreferenceUtils.resetUserInfo(InitWebView.this);
					BookInit.getInstance().setPortalId("");
					BookInit.getInstance().setPortalName("");
					BookInit.getInstance().setEmi_network_id("");
					BookInit.getInstance().setMx_appid("");
					BookInit.getInstance().setNetwork_name("");
					BookInit.getInstance().setNetwork_code("");

					Intent intent = new Intent(InitWebView.this, ClientTabActivity.class);
					// 跳到这个界面时需要带上一个action
					intent.setAction("finish");

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(intent);

					InitWebView.this.finish();
				}
			});
		}

		/**
		 * 跳转无原生标题栏窗口
		 */
		@JavascriptInterface
		public void openNewWebView(final String mUrl) {
			// Same as openNewWebViewNoNativeBar.
			openNewWebViewNoNativeBar(mUrl);
		}

		@JavascriptInterface
		public void openNewWebViewNoNativeBar(final String mUrl) {
			// Both flags are "0", so the new page starts without a bar and keeps it hidden on link
			// navigation.
			webView.post(new Runnable() {
				@Override
				public void run() {
					if (mUrl == null) {
						ToastUtil.showShort(InitWebView.this, "url参数为空");
					} else {
						Intent intent = new Intent(InitWebView.this, InitWebView.class);
						intent.putExtra("app_id", app_id);
						intent.putExtra("app_code", appCode);
						intent.putExtra("is_next_page", "1");
						intent.putExtra("com_active_navigation_show", "0");
						intent.putExtra("com_active_next_navigation_show", "0");
						intent.putExtra("url", mUrl);
						startActivity(intent);
					}
				}
			});
		}

		@JavascriptInterface
		public void webOpenNewWebview(String result) {
			// Expects a JSON object with url, title and showNav. getString throws on the first
			// missing key, leaving that field and the later ones at their values from an earlier
			// call, or null. Example: {"url":"u"} sets mUrl but keeps the old title and showNav.
			try {
				JSONObject jsonObject = new JSONObject(result);
				mUrl = jsonObject.getString("url");
				title = jsonObject.getString("title");
				showNav = jsonObject.getString("showNav");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			webView.post(new Runnable() {
				@Override
				public void run() {
					if (mUrl == null) {
						ToastUtil.showShort(InitWebView.this, "url参数为空");
					} else {
						Intent intent = new Intent(InitWebView.this, InitWebView.class);
						intent.putExtra("app_id", app_id);
						intent.putExtra("app_code", appCode);
						intent.putExtra("appShortName", title);
						intent.putExtra("is_next_page", "1");
						// showNav follows the bar rule: "1" shows, other non-empty values hide,
						// and null shows.
						intent.putExtra("com_active_navigation_show", showNav);
						intent.putExtra("url", mUrl);
						InitWebView.this.overridePendingTransition(0, 0);
						startActivity(intent);
					}
				}
			});
		}

		/**
		 * 获取用户凭证信息(QKAccessToken,QKCorpId,QKTenantId,QKUid)
		 */
		@JavascriptInterface
		public String getUserInfo() {
			// Returns the stored credentials as a JSON string, or "" if building it throws.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("QKAccessToken", PreferenceUtils.getQKAccessToken());
				// With no corp id stored yet, this bridge's clearAndReload is scheduled about
				// three seconds later, so the page reloads and asks again.
				if (PreferenceUtils.getQKCorpId() == null || PreferenceUtils.getQKCorpId().equals("")){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							clearAndReload();
						}
					},3000);
				}
				jsonObject.put("QKCorpId", PreferenceUtils.getQKCorpId());
				jsonObject.put("QKTenantId", PreferenceUtils.getQKTenantId());
				jsonObject.put("QKUid", PreferenceUtils.getQKUid());

				// For one specific app code, the application keeps a reference to this activity
				// and a needRefresh flag.
				if (TextUtils.equals(appCode,"qike366")){
					LorravanApplication.instance().setInitWebView(InitWebView.this);
				}

				// QKOpenScrm comes from the stored user JSON and is false when the user is absent
				// or unparsable. needRefresh is its inverse: openScrm true gives needRefresh
				// false.
				if (PreferenceUtils.getQKUser()!= null && !PreferenceUtils.getQKUser().equals("")) {
					QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
					if (qkUser != null) {
						jsonObject.put("QKOpenScrm", qkUser.getOpenScrm());

						if (TextUtils.equals(appCode,"qike366")){
							LorravanApplication.instance().needRefresh = qkUser.getOpenScrm() ? false : true;
						}



					} else {
						jsonObject.put("QKOpenScrm", false);

						if (TextUtils.equals(appCode,"qike366")){
							LorravanApplication.instance().needRefresh = true;
						}

					}

				} else {
					jsonObject.put("QKOpenScrm", false);

					if (TextUtils.equals(appCode,"qike366")){
						LorravanApplication.instance().needRefresh = true;
					}

				}

				jsonObject.put("QKSolutionCode", PreferenceUtils.getQKSoltionCode());
				jsonObject.put("QKAppCode", PreferenceUtils.getQKAppCode());
				return jsonObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		//	微信购买商品
		@JavascriptInterface
		public boolean wxPay(String configJson) {
			// Hands the JSON order config to the payment helper and returns true whatever happens
			// there.
			WXPayUtils.createWXOrder(InitWebView.this, configJson);
			return true;
		}


		/**
		 * 重新加载app
		 */
		@JavascriptInterface
		public void reLoadAPP() {
			// Shows an eight-second countdown dialog; reloadApp runs when it ends.
			showInfo(InitWebView.this, "提示", "激活成功，8秒后将重新加载", "");
		}

		private void reloadApp() {
			Log.e("InitWebView", "reLoadAPP");
			// Sets the welcome flag and starts LoadingActivity, then closes this page.
			LorravanApplication.isWelcom = true;
			Intent intent = new Intent(InitWebView.this, LoadingActivity.class);
			startActivity(intent);
			InitWebView.this.finish();
		}

		private void showInfo(Context _context, String _title, String _content, String confirmBtn) {
			EasyDialog.Builder builder = new EasyDialog.Builder(LorravanApplication.getInstance().getCurrentActivity());
			builder.setContentView(R.layout.dialog_warm_tip)
					.addCustomAnimation(Gravity.CENTER, false)
					.setText(R.id.tv_title, _title)
					.setText(R.id.tv_content, _content)
					.setCancelable(false)
					.setWidthAndHeight(DisplayUtils.dp2px(_context, 300), ViewGroup.LayoutParams.WRAP_CONTENT)
					.setOnClickListener(R.id.tv_confirm, v -> {
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			easyDialogInfo = builder.create();
			// Only the confirm button remains visible.
			easyDialogInfo.getView(R.id.tv_cancel).setVisibility(View.GONE);
			easyDialogInfo.show();
			// 8000 ms total with a 1000 ms tick. Seconds shown are millisUntilFinished/1000 + 1,
			// so 7995 shows 8 and 995 shows 1.
			countDownTimer = new CountDownTimer(8000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					Long seconds = millisUntilFinished / 1000 + 1;
					easyDialogInfo.setText(R.id.tv_content, "激活成功，" + seconds + "秒后将重新加载");
				}

				@Override
				public void onFinish() {
					// The app is reloaded only if the dialog is still showing when the timer ends.
					if (easyDialogInfo != null && easyDialogInfo.isShowing()) {
						try {
							easyDialogInfo.dismiss();
							reloadApp();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}

		/**
		 * 加载字体大小
		 */
		@JavascriptInterface
		public int getFontSize() {
			// Font and color values come from the user-defined portal held in BookInit.
			return BookInit.getInstance().getmApcUserdefinePortal().getUsing_font_style();
		}

		/**
		 * 加载主题颜色
		 */
		@JavascriptInterface
		public int getColorStyle() {
			return BookInit.getInstance().getmApcUserdefinePortal().getUsing_color_style();
		}

		@JavascriptInterface
		public String getColorHexValue() {
			// Color styles 1, 2 and 3 map to fixed hex strings; any other style returns "".
			switch (BookInit.getInstance().getmApcUserdefinePortal().getUsing_color_style()) {
				case 1:
					return "#FEFEFE";

				case 2:
					return "#297BFB";

				case 3:
					return "#DC5656";

			}
			return "";
		}

		/***
		 * 获取定制值
		 */
		@JavascriptInterface
		public String getConfigValue(String _config_code) {
			// Looks the value up in the local database by the app_version_id extra and the config
			// code.
			String strAppVersionId = getIntent().getStringExtra("app_version_id");
			return mAppliationCenterDao.getVersionConfigValue(strAppVersionId, _config_code);
		}

		/***
		 * 保存定制值，返回提交参数
		 */
		private Map<String, Object> getCommitValueMap(String _config_code, String _config_value) {
			// Builds the request body: user, app, portal and version ids plus a one-entry configs
			// list. It also writes the value to the local database, so every call repeats that
			// update.
			String strUserId = BookInit.getInstance().getCrrentUserId();//登录人ID
			String strPortalId = BookInit.getInstance().getPortalId();//门户ID
			String strAppId = getIntent().getStringExtra("app_id");
			String strAppVersionId = getIntent().getStringExtra("app_version_id");

			Map<String, Object> mapForValue = new HashMap<String, Object>();
			mapForValue.put("user_id", strUserId);
			mapForValue.put("app_id", strAppId);
			mapForValue.put("portal_id", strPortalId);
			mapForValue.put("app_version_id", strAppVersionId);

			//添加定制值子表(一对多关系),定制值列表，前端只传过来一个值
			List<Configs> listForConfigs = new ArrayList<Configs>();
			Configs configs = new Configs();
			configs.setConfig_code(_config_code);
			configs.setConfig_value(_config_value);

			listForConfigs.add(configs);
			//更新数据库中的值
			mAppliationCenterDao.updateVersionConfig(strAppVersionId, configs.getConfig_code(), configs.getConfig_value());
			mapForValue.put("configs", listForConfigs);

			return mapForValue;
		}

		/***
		 * 保存定制值
		 *
		 * @param _config_code  定制项code ,_config_value 定制值
		 */
		@JavascriptInterface
		public String setConfigValue(String _config_code, String _config_value) {
			// The value is also put into this activity's intent extras. Code and value are
			// remembered for the retry in success. Returns "true" at once, before the request
			// completes.
			getIntent().putExtra(_config_code, _config_value);
			configCode = _config_code;
			configValue = _config_value;

			//调用接口，保存设置的定制值
			Map<String, Object> mapForValue = getCommitValueMap(_config_code, _config_value);

			AnsynHttpRequest.requestByPostWithToken(InitWebView.this, mapForValue,
					ServerUrlConstant.SERVER_EMPAPI_URL()+"apcuserdefineapp/SetUserAppDefine", CHTTP.POSTWITHTOKEN, this,
					"SetUserAppDefine", LogManagerEnum.GGENERAL.getFunctionCode());
			return "true";
		}

		@JavascriptInterface
		public void clearAndReload() {
			// The null check is repeated inside the runnable because onDestroy may null webView
			// between posting and running.
			if (webView != null) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						if (webView != null) {
							webView.clearCache(true);
							webView.reload();
						}
					}
				});
			}
		}
		@JavascriptInterface
		public void reReloadUrl() {
			if (webView != null) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						if (webView != null) {
							webView.reload();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public String addBehaviorLog(String actCode, String reqUrl, String reqParam, int resultStatus, String resultText, String keyValue, int consumeMillis) {
			// Only packs the arguments into a JSON string and returns it; nothing is sent. Returns
			// "" on failure.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("actCode", actCode);
				jsonObject.put("reqUrl", reqUrl);
				jsonObject.put("reqParam", reqParam);
				jsonObject.put("resultStatus", resultStatus);
				jsonObject.put("resultText", resultText);
				jsonObject.put("keyValue", keyValue);
				jsonObject.put("consumeMillis", consumeMillis);
				return jsonObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * @param strAppVersionId 应用版本id
		 * @param uploadCallRecordInfoBean 接打电话调用关键信息
		 */
		private void callByLocal(String strAppVersionId, UploadCallRecordInfoBean uploadCallRecordInfoBean) {
			// 动态获取权限
			if (ContextCompat.checkSelfPermission(InitWebView.this,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(InitWebView.this,
						new String[]{Manifest.permission.CALL_PHONE}, 1);
			} else {
				// 检查应用有没有电话权限
				int checkCallPhonePermission = ContextCompat.checkSelfPermission(InitWebView.this, Manifest.permission.READ_PHONE_STATE);
				//如果有权限
				if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
				} else {
					//申请电话权限
					ActivityCompat.requestPermissions(InitWebView.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
				}
			}
			RecordDTO.checkPhone(InitWebView.this, InitWebView.this, strAppVersionId,uploadCallRecordInfoBean);
		}

		/**
		 * 呼叫电话，打开拨号界面
		 *
		 * @param configJson 电话号码
		 */

		@JavascriptInterface
		public void call(String configJson) {
			try {
				// ACTION_DIAL opens the dialer with the number filled in; no call is placed. A
				// failure such as no dialer app is swallowed.
				Intent intentCall = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + configJson);
				intentCall.setData(data);
				intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentCall);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		/**
		 * 发送邮件
		 *
		 * @param configJson 电子邮箱地址
		 */

		@JavascriptInterface
		public void mail(String configJson) {
			try {
				// Addresses containing "*" are refused with a toast. Others open a chooser with a
				// fixed subject and body.
				if(configJson.contains("*")){
					Toast.makeText(getApplicationContext(),"对不起，该加密文件无法发送，请您查询后重试", Toast.LENGTH_SHORT).show();
				}else {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_EMAIL,
							new String[]{configJson});
					i.putExtra(Intent.EXTRA_SUBJECT,
							"SUBJECT");
					i.putExtra(Intent.EXTRA_TEXT, "TEXT");
					i.setType("text/plain");
					startActivity(Intent.createChooser(i,
							"选择客户端程序"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * 获取网络类型
		 */
		@JavascriptInterface
		public String getNetworkType() {
			// Network type as reported by Utils.GetNetworkType.
			return Utils.GetNetworkType(getApplicationContext());
		}

		/**
		 * 保存内容
		 *
		 * @param key 键名
		 * @param value 值
		 */
		@JavascriptInterface
		public String saveInfo(String key,String value) {
			// Both calls pass straight through to PreferenceUtils.
			return PreferenceUtils.saveInfo(key, value);
		}

		/**
		 * 获取内容
		 *
		 * @param key 键名
		 */
		@JavascriptInterface
		public String getInfo(String key) {
			return PreferenceUtils.getInfo(key);
		}

		@Override
		public void success(String requestValue, int type, String requestName) {
			// Handles only SetUserAppDefine responses that are not null. It passes the raw
			// response, the same address and a rebuilt body to
			// GetFinalRefreshTokenAfterRequestValue; rebuilding the body also rewrites the local
			// value again.
			if (requestName.equals("SetUserAppDefine") && requestValue != null) {
				GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(InitWebView.this, requestValue,
						type, ServerUrlConstant.SERVER_EMPAPI_URL()+"apcuserdefineapp/SetUserAppDefine",
						getCommitValueMap(configCode,configValue),
						this, requestName, LogManagerEnum.GGENERAL.getFunctionCode());
			}
		}

		@Override
		public void callbackMainUI(String requestName) {

		}

		@Override
		public void fail(String exceptionMessage, int requestCode, String requestName) {

		}

		@Override
		public void notNetwork() {

		}

	}

	private void recordVideo() {
		Intent intent = new Intent(InitWebView.this, RecordVideoActivity.class);
		startActivityForResult(intent, VIDEO_REQUEST);
	}

	private void take() {
		File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "MyApp");
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}
		File file = new File(imageStorageDir + File.separator + "IMG_"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		imageUri = Uri.fromFile(file);

		//拍照要启动的Intent 相机图标
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		//创建PackageManager
		PackageManager packageManager = getPackageManager();
		// queryIntentActivities(Intent intent, int flags),返回能够与intent 匹配的所有Activity
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			cameraIntents.add(intent);

		}
		//选择本地的图片
		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.setType("image/*");

		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

		startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
	}

	public class MyChromeWebClient extends WebChromeClient {
		private static final String TAG = "PickPhotoUtil";

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is hidden at 100. Below that it is made visible if needed and set to the
			// current progress.
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);
			} else {
				if (View.GONE == bar.getVisibility() || View.INVISIBLE == bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Keeps appName as the title when a page reports its own title.
			if (!TextUtils.isEmpty(appName)) {
				daibantopTabIndicator_bbslist.setText(appName);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Another component can set isTemplate to make this page load the cached template address
		// on return. The flag is cleared so it happens only once.
		if(BookInit.getInstance().isTemplate){
			webView.loadUrl(BookInit.getInstance().templateUrl);
			BookInit.getInstance().isTemplate = false;
		}
	}


	/**
	 * Request code used by the file chooser branch of onActivityResult.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (intent != null && resultCode == RESULT_OK) {
				intent.getData();
			}
		} else if (requestCode == VIDEO_REQUEST) {
			if (resultCode != RecordVideoActivity.RESULT_CANCEL_RECORD) {
				String path = null;
				// The recorder's "path" extra is read only on RESULT_OK. If a path comes back, the
				// file is looked up or registered in the media store, and the returned Uri is not
				// used.
				if (intent != null && resultCode == RESULT_OK) {
					path = intent.getStringExtra("path");
				}
				if (path != null) {
					getVideoContentUri(this, new File(path));
				}
			}

		} else if (requestCode == 1009) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.canDrawOverlays(InitWebView.this);
			}
		} else if (requestCode == 101) {
			// Results from pages started with code 101 reload this page one second later, whatever
			// the result code.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.reload();
				}
			}, 1000);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILECHOOSER_RESULTCODE)
			return;

		Uri[] results = null;
		if (resultCode == RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}

			if (dataString != null)
				results = new Uri[]{Uri.parse(dataString)};
		}
	}

	public static Uri getVideoContentUri(Context context, File cameraFile) {
		String filePath = cameraFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
				new String[]{filePath}, null);

		if (cursor != null && cursor.moveToFirst()) {
			@SuppressLint("Range") int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/video/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cameraFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

}
