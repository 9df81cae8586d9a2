/*
 * Popup that lists the portals stored by the DAO in display order and lets the user switch the
 * active one. Call setView() before showing it, because the item-click handler and changePortal
 * use the list and DAO that setView creates. A tap first runs downloadCJ and sets the app-wide
 * switch flag. changePortal then writes the choice into the BookInit singleton and the DAO, and
 * applies the new styles. The popup closes only when the text-size change reports it has finished,
 * and on dismiss the activity window goes back to full opacity.
 */
package lorravan.com.componentlibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.callback.FileCallBack;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.util.ConfigStyleUtil;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.homepage.PortalSwitchAdapter;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.unit.CompressUtil;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

/**
 * 门户切换PopupWindow
 *
 */
public class PortalSwitchPopwindow extends PopupWindow {

	public Context context;
	private final View contentView;
	private AppliationCenterDao mAppliationCenterDao;
	private ArrayList<EmpPortal> portalAllList;
	private PortalSwitchAdapter mPortalSwitchAdapter;
	private final ListView lvSwitch;

	/**
	 * The context must be an Activity, because it is cast to read the display metrics and to
	 * restore window alpha.
	 */
	public PortalSwitchPopwindow(Context context) {

		super();
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// 引入窗口配置文件
		contentView = inflater.inflate(R.layout.portal_switch_popwindow, null);
		// Tapping the background view closes the popup.
		TextView tv_background = (TextView) contentView.findViewById(R.id.tv_background);

		tv_background.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				PortalSwitchPopwindow.this.dismiss();
			}
		});

		// 设置PopupWindow的View
		setContentView(contentView);
		// 设置弹出窗口的宽度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// Full width; height is the screen minus 70dp. For example, a 1920px screen at density 3
		// gives 1920 - 210 = 1710px.
		setHeight(screenHeight - DensityUtil.dip2px(context, 70));

		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置能够触摸
		setOutsideTouchable(true);
		setTouchable(true);
		// 设置弹出窗体的背景---透明
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 添加触摸消失
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on ACTION_UP only when the finger lifts above the top of ll_parent. It
				// returns true, so the content view consumes every touch it receives.
				View llParent = contentView.findViewById(R.id.ll_parent);
				int top = llParent.getTop();

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});

		setOnDismissListener(new OnDismissListener() {
			// 设置背景颜色变化
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) PortalSwitchPopwindow.this.context).getWindow()
						.getAttributes();
				// Undoes any dimming of the activity window so the screen is fully opaque again
				// after the popup closes.
				lp.alpha = 1f;
				((Activity) PortalSwitchPopwindow.this.context).getWindow().setAttributes(lp);
			}
		});

		lvSwitch = (ListView) contentView.findViewById(R.id.lv_portal);
		lvSwitch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs synchronously on every tap, before the portal change and even when the
				// change is rejected.
				downloadCJ();
				//只要有切换就改变
				LorravanApplication.isPortalSwitch = true;
				EmpPortal portal = null;
				if (portalAllList != null && portalAllList.size() > 0) {
					// Position indexes straight into portalAllList, which is the same sorted list
					// the adapter shows.
					portal = portalAllList.get(position);
				}
				boolean isSelect = changePortal(portal);
				// When no portal could be taken, the row highlights are left untouched.
				if(!isSelect){
					return;
				}
				for (int i = 0; i < parent.getCount(); i++) {
					// getChildAt indexes only the rows currently attached, so indexes past the
					// visible rows return null and are skipped.
					View childAt = lvSwitch.getChildAt(i);
					// 只处理当前可见的条目
					if (childAt == null) {
						continue;
					}
					TextView tv_select_flag = (TextView) childAt.findViewById(R.id.tv_select_flag);
					TextView tv_name = (TextView) childAt.findViewById(R.id.tv_name);
					tv_select_flag.setSelected(false);
					tv_name.setSelected(false);
				}
				TextView tv_select_flag = (TextView) view.findViewById(R.id.tv_select_flag);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				// Only the tapped row ends up marked selected among the visible rows.
				tv_select_flag.setSelected(true);
				tv_name.setSelected(true);
			}
		});

	}

	/**
	 * Returns false only for a null portal. It needs portalAllList and mAppliationCenterDao from
	 * setView, or the loop throws.
	 */
	private boolean changePortal(EmpPortal newEmpPortal) {

		if (newEmpPortal == null) {
			return false;
		}
		// Every portal is saved unchecked, then the new one is saved checked, so the DAO is left
		// with only the new portal checked.
		for (EmpPortal portal : portalAllList) {
			portal.isCheck = false;
			mAppliationCenterDao.switchPortal(portal);
		}
		newEmpPortal.isCheck = true;
		mAppliationCenterDao.switchPortal(newEmpPortal);
		// A portal without its own user-defined settings copies its id and style fields into the
		// singleton's existing object. Otherwise that object is replaced by the portal's own
		// settings.
		if (newEmpPortal.mApcUserdefinePortal == null) {
			BookInit
					.getInstance()
					.getmApcUserdefinePortal().portal_id = (newEmpPortal.portal_id);
			BookInit
					.getInstance()
					.getmApcUserdefinePortal().using_apc_style = (newEmpPortal.apc_style);
			BookInit.getInstance().getmApcUserdefinePortal().using_home_style = (newEmpPortal.home_style);
			BookInit.getInstance().getmApcUserdefinePortal().using_font_style = (newEmpPortal.font_style);
			BookInit.getInstance().getmApcUserdefinePortal().using_color_style = (newEmpPortal.color_style);
			BookInit.getInstance().getmApcUserdefinePortal().setPortal_id(newEmpPortal.portal_id);
		} else {
			BookInit.getInstance().setmApcUserdefinePortal(
					newEmpPortal.mApcUserdefinePortal);
		}
		BookInit.getInstance().setMx_appid(newEmpPortal.getMx_appid() + "");
		// The user-defined settings are saved only after the branch above has set them.
		mAppliationCenterDao.saveUserDefinePortal(BookInit.getInstance()
				.getmApcUserdefinePortal());

		BookInit.getInstance().setApc_style(newEmpPortal.apc_style);
		BookInit.getInstance().setPortalId(newEmpPortal.portal_id);
		BookInit.getInstance().setPortalName(newEmpPortal.portal_name);
		// The home, colour and font styles are passed to the callback as strings.
		BookInit.getInstance().getmCallbackMX()
				.updatePortalSizeStyle(
						BookInit.getInstance().getmApcUserdefinePortal().using_home_style + "",
						BookInit.getInstance().getmApcUserdefinePortal().using_color_style + "",
						BookInit.getInstance().getmApcUserdefinePortal().using_font_style + "");

		// Dismissal happens in this callback when the text-size change finishes, not on return.
		ConfigStyleUtil.changeTextSize(context, false, new ConfigStyleUtil.FinishPortalSwitch() {
			@Override
			public void finishPortalSwitchActivity() {
				PortalSwitchPopwindow.this.dismiss();
			}
		});
		return true;
	}
	/**
	 * Version code parsed from the bundled asset plugin.properties. It starts at 0 and keeps its
	 * last value when parsing fails.
	 */
	private int cjVersionCode;

	/**
	 * Version code parsed from the plugin.properties of the copy in the cache folder. It starts at
	 * 0 and keeps its last value when parsing fails.
	 */
	private int cjVersionCodeCurrent;

	/**
	 * Set to true by downloadCJ and never reset in this class, so once set it stays set for this
	 * popup's lifetime.
	 */
	private boolean bottomHasCJ;



	public void setView() {

		mAppliationCenterDao = new AppliationCenterDao(context);
		// Each call reloads the portals and rebuilds the adapter, so it also refreshes the list
		// after the data changes.
		portalAllList = mAppliationCenterDao.getPortalAll();
		ArrayList<EmpPortal> showPortal = new ArrayList<>();
		if (portalAllList != null && portalAllList.size() > 0) {
			// Ascending display order, so the lowest order comes first.
			Collections.sort(portalAllList, new Comparator<EmpPortal>() {
				@Override
				public int compare(EmpPortal empPortal, EmpPortal t1) {
					return Integer.valueOf(empPortal.getDisplay_order()).compareTo(Integer.valueOf(t1.getDisplay_order()));
				}
			});
		}

		// The portal currently stored as active. A row is preselected for every index whose portal
		// id equals its id.
		EmpPortal portalId = mAppliationCenterDao.getPortalId();
		mPortalSwitchAdapter = new PortalSwitchAdapter(context, portalAllList, portalId, portalAllList);
		for (int i = 0; i < portalAllList.size(); i++) {
			if (portalAllList != null && portalAllList.size() > 0) {
				if (portalId != null && portalId.portal_id.equals(portalAllList.get(i).getPortal_id())) {
					mPortalSwitchAdapter.selectIndex(i);
				}
			}
		}
		lvSwitch.setAdapter(mPortalSwitchAdapter);
	}

	@Override
	public void showAsDropDown(View parent) {
		// Only on API 24 is the height recomputed to the space below the anchor. For example, a
		// 1920px screen and an anchor bottom of 300 give 1620. Other versions keep the constructor
		// height.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			Rect rect = new Rect();
			parent.getGlobalVisibleRect(rect);
			int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
			setHeight(h);
		}
		super.showAsDropDown(parent);
	}

	/**
	 * Compares the bundled plugin version with the server version of each bottom-bar app. When the
	 * CJ entry is on the bottom bar and the download flag is set, it checks the copy in the cache
	 * folder and downloads and unpacks a newer package if that copy is older.
	 */
	public void downloadCJ() {

		try {
			
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("plugin.properties")));

			String strLine = br.readLine();

			br.close();
			Log.e("第一行：", strLine);
			// Takes the text after the last "=" up to, but not including, the line's last
			// character. For example "v=12;" gives 12. A missing asset, a null line or a
			// non-number throws and is only printed.
			cjVersionCode = Integer.parseInt(strLine.substring(strLine.lastIndexOf("=") + 1, strLine.length() - 1));

		}catch (Exception e) {
			e.printStackTrace();
		}

		AppliationCenterDao appliationCenterDao = new AppliationCenterDao(LorravanApplication.getInstance());
		ArrayList<AppInfo> buttomInfo = appliationCenterDao.getButtomInfo();
		for (AppInfo mAppInfo : buttomInfo){
			ApplicationAllEnum appIdToEnum = ApplicationAllEnum.getAppIdToEnum(mAppInfo);

			// Any bottom-bar app whose server version is above the bundled code sets the app-wide
			// download flag, and the flag is never cleared here.
			if (cjVersionCode < mAppInfo.getmAppVersion().getVersion_number() ){
				LorravanApplication.instance().cjDownLoad = true;
			}

            // The CJ entry counts only once the flag is set, which may come from an earlier app in
            // the loop.
            if (appIdToEnum == ApplicationAllEnum.CJ && LorravanApplication.instance().cjDownLoad){
				bottomHasCJ = true;
            }

        }

        if (bottomHasCJ){

            for (AppInfo mAppInfo : buttomInfo) {

                ApplicationAllEnum appIdToEnum = ApplicationAllEnum.getAppIdToEnum(mAppInfo);

                if (appIdToEnum == ApplicationAllEnum.CJ) {
                    // The last path segment of the file location; for example "x/y/pkg.zip" gives
                    // "pkg.zip".
                    String fileName = mAppInfo.getmAppVersion().getFile_location().substring(mAppInfo.getmAppVersion().getFile_location().lastIndexOf("/") + 1);
                    // Per-user, per-portal, per-app folder under the cache folder, created when it
                    // is absent.
                    String filePath = CommonSettings.DEFAULT_CACHE_FOLDER + File.separator + OAConText.getInstance(LorravanApplication.getApplication()).UserID + File.separator
                            + appliationCenterDao.getPortalId().getPortal_id()+ File.separator + mAppInfo.getApp_id();

                    File file=new File(filePath);
                    if (!file.exists()){
                        file.mkdirs();
                    }

                    try {

						// Reads the cached copy's plugin.properties with the same parsing rule. If
						// it is missing, cjVersionCodeCurrent keeps its previous value, which is 0
						// on the first run.
						File b = new File(filePath + "/plugin.properties");

						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(b)));

						String strLine = br.readLine();

						br.close();
						Log.e("第一行：", strLine);
						cjVersionCodeCurrent = Integer.parseInt(strLine.substring(strLine.lastIndexOf("=") + 1, strLine.length() - 1));

					}catch (Exception e) {
						e.printStackTrace();
					}


                    // Downloads asynchronously, and only when the cached copy is older than the
                    // server version and a file location is set.
                    if (cjVersionCodeCurrent < mAppInfo.getmAppVersion().getVersion_number() && !TextUtils.isEmpty(mAppInfo.getmAppVersion().getFile_location())) {
                        NetRequestUtil.download(mAppInfo.getmAppVersion().getFile_location(), filePath, fileName,
                                new FileCallBack(filePath, fileName) {
                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                        // A failed download is only logged, with no retry.
                                        Log.e("zzzzzz", "error");
                                    }

                                    @Override
                                    public void onResponse(File filea, int id) {

                                        Log.e("zzzzzz", "success");

                                        // Zip packages are unpacked into the per-app folder and
                                        // the archive is then deleted. Other files stay where they
                                        // were downloaded.
                                        if (mAppInfo.getmAppVersion().getFile_location().endsWith("zip")) {
                                            File fileo = new File(CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + "/" + mAppInfo.getApp_id()
                                                    + "/" + mAppInfo.getmAppVersion().getLocalName());

                                            try {
                                                CompressUtil.unzip(filea, filePath, "password");
                                                filea.delete();
                                                Log.d("zzzzzz", "应用中心文件解压完成");
                                            } catch ( ZipException e) {
                                                e.printStackTrace();
                                            }
                                            // Runs after the unzip attempt whether or not it
                                            // threw, and changes only this in-memory AppInfo.
                                            mAppInfo.setApk_flag(3);
                                        }
                                    }
                                });
                    }
                }
            }
        }
	}

}
