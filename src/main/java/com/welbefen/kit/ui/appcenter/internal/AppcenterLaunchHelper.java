/*
 * Starts app-center launches and runs the upgrade flow that the controller reports back through
 * listeners. launch records the app id as loading, except for remote web apps, and then hands the
 * controller a launch listener and a newly built upgrade listener. When update info arrives, that
 * listener either posts a confirmation dialog to the main looper or starts the download at once.
 * Plugin apps take the zip-based web path and Android apps take the package path. Later download
 * and install callbacks update the shared download manager's progress text, hide the spinner and
 * mark views, and reload the app list once an install completes. The views, adapter and id lists
 * are singleton state, and callers must set the spinner and adapter before launching because
 * several callbacks use them without a null check.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.upgrade.SmartUpgradeHelper;
import com.welbefen.kit.internal.upgrade.SmartWebUpgradeHelper;
import com.welbefen.kit.ui.appcenter.AppCenterManager.OnAPPLaunchListener;
import com.welbefen.kit.ui.appcenter.AppCenterManager.OnAPPUpgradeListener;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide singleton, so the views and adapter set here are whichever ones the last caller
 * registered.
 */
public class AppcenterLaunchHelper {

	/**
	 * Created lazily by getInstance.
	 */
	private static AppcenterLaunchHelper instance;

	/**
	 * Only used to call notifyDataSetChanged when an install starts, so the list can redraw the
	 * app's state.
	 */
	private BaseAdapter adapter;

	/**
	 * Only used to guard creation of the instance in getInstance.
	 */
	private static Object lock = new Object();

	/**
	 * Hidden on update info, failure, download or install completion and launch start; only
	 * setLoadingViewVisibility checks it for null.
	 */
	private ProgressBar loadingView;
	/**
	 * Optional: every use is null-checked, and it is hidden 500 ms after a download or install
	 * completes.
	 */
	private ImageView appNewMarkView;
	private ImageView appNeedInstallMarkView;
	/**
	 * Replaced on every launch. The Android branch and its dialog pass this field rather than the
	 * enclosing listener, so they use whichever listener the latest launch built.
	 */
	private OnAPPUpgradeListener onAPPUpgradeListener;
	/**
	 * Ids of apps whose download has started. Ids are removed on failure, or after install
	 * completion when a current identity exists; getInstallingApps exposes this live list.
	 */
	private List<String> installingApps = new ArrayList<String>();
	/**
	 * Ids of launches still waiting for an outcome. They are added by launch and removed on dialog
	 * cancel, the Cancel button, update failure and install completion.
	 */
	private List<String> loadingAppIds = new ArrayList<String>();

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setLoadingView(ProgressBar loadingView) {
		this.loadingView = loadingView;
	}

	public void setAppNewMarkView(ImageView appNewMarkView) {
		this.appNewMarkView = appNewMarkView;
	}

	public void setAppNeedInstallMarkView(ImageView appNeedInstallMarkView) {
		this.appNeedInstallMarkView = appNeedInstallMarkView;
	}

	/**
	 * Creates the instance under the lock on the first call that finds none, then returns the
	 * stored instance.
	 */
	public static AppcenterLaunchHelper getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new AppcenterLaunchHelper();
			}
		}
		return instance;
	}

	/**
	 * Each call builds a fresh upgrade listener, which also overwrites the onAPPUpgradeListener
	 * field, and passes it to the controller.
	 */
	public void launch(final Context context, final AppInfo appInfo, boolean launch, final boolean showAlertDialog) {

		Log.i("AppcenterLaunchHelper", "[launch]context:" + context);

		// Remote web apps are never tracked, so loadingAppContain returns false for them.
		if (appInfo.getType() != MXConstants.APPType.MXKIT_APP_TYPE_REMOTE_WEB) {
			loadingAppIds.add(appInfo.getApp_id());
		}

		AppCenterController.getInstance().launch(context, appInfo, getOnAPPLaunchListener(), getOnAPPUpgradeListener(context, appInfo, showAlertDialog), null);
	}

	private OnAPPUpgradeListener getOnAPPUpgradeListener(final Context context, final AppInfo appInfo, final boolean showAlertDialog) {

		// The listener captures context, appInfo and showAlertDialog from this call, so its
		// callbacks always refer to the app being launched.
		onAPPUpgradeListener = new OnAPPUpgradeListener() {

			// Throttle state for onProgressUpdate, private to this listener instance.
			int lastReportProgress = 0;
			long lastReportProgressTime = 0;

			@Override
			public void onGetUpdateInfoSuccess(final AppUpgradeInfo upgradeInfo) {

				Log.i("AppcenterLaunchHelper", "[onGetUpdateInfoSuccess]");

				// The spinner is hidden before the null check, so a null upgrade info still clears
				// it.
				loadingView.setVisibility(View.GONE);
				Log.i("AppcenterLaunchHelper", "[onGetUpdateInfoSuccess]upgradeInfo:" + upgradeInfo);

				if (upgradeInfo == null) {
					return;
				}

				Log.i("AppcenterLaunchHelper", "showAlertDialog:" + showAlertDialog);
				Log.i("AppcenterLaunchHelper", "appInfo.getType():" + appInfo.getType());

				// Only plugin and Android types are handled; update info for any other type is
				// ignored.
				if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {
					if (showAlertDialog) {

						// Captured here because inside the Runnable below, this would refer to the
						// Runnable and not the listener.
						final OnAPPUpgradeListener listener = this;

						// The dialog must be built on the main thread, and this callback may
						// arrive on another thread, so it is posted to the main looper.
						Handler mHandler = new Handler(context.getMainLooper());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showWebUpgradeDialog(context, upgradeInfo, listener, appInfo, getOnAPPLaunchListener());
							}
						});

					} else {

						downloadWebUpgradeFile(context, upgradeInfo, this);

					}
				} else if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_ANDROID) {
					// Null when the package is not installed; it is passed on to the dialog and
					// the package download.
					PackageInfo packageInfo = WBSysUtils.getPackageInfo(context, appInfo.getPackage_name());

					Log.i("AppcenterLaunchHelper", "Package_name:" + appInfo.getPackage_name());
					if (showAlertDialog) {

						/*
						 * 已安装的版本不低于目标版本时不再提示
						 */
						if (packageInfo != null && packageInfo.versionCode >= appInfo.getVersion_code()) {
							return;
						}

						Handler mHandler = new Handler(context.getMainLooper());
						final PackageInfo finalPacageInfo = packageInfo;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showUpgradeDialog(context, upgradeInfo, finalPacageInfo, appInfo, onAPPUpgradeListener);
							}
						});
					} else {
						// Without a dialog, the download starts even when the installed version is
						// already current, because the version check applies only in the dialog
						// branch.
						downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, onAPPUpgradeListener);
					}
				}
			}

			@Override
			public void onUpdateFail(String app_id, MXError error) {
				// Clears every record of the app: the loading id, the installing id and the
				// download manager's downloading entry.
				removeLoadingAppID(appInfo.getApp_id());
				loadingView.setVisibility(View.GONE);
				if (installingApps.contains(appInfo.getApp_id())) {
					installingApps.remove(appInfo.getApp_id());
				}
				AppCenterDownloadManager.getInstance().removeDownloadingApps(appInfo.getApp_id());
				// A 422 error stops the progress display and shows the error's own message. Any
				// other error shows the fail text in the progress slot and a generic toast.
				if (error != null && error.getErrors() == 422) {
					AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
					WBSysUtils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
				} else {
					AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(), context.getString(R.string.mx_tip_fail));
					WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_upgrade_fail), Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onStart(String app_id) {
				// Added on the callback thread; only the progress update is moved to the UI
				// thread. The cast requires the launching context to be an Activity.
				installingApps.add(appInfo.getApp_id());
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(), "0%");

					}
				});

			}

			@Override
			public void onProgressUpdate(final int progress, String install_id) {
				Date date = new Date();
				// Reports only when progress rose by more than 2 points and more than 500 ms
				// passed. Since the time starts at 0, the first report passes on time alone: after
				// 40 is reported, 43 at +600 ms is shown, while 43 at +400 ms or 42 at +900 ms is
				// skipped.
				if ((progress - lastReportProgress) > 2 && (date.getTime() - lastReportProgressTime) > 500) {
					lastReportProgressTime = date.getTime();
					lastReportProgress = progress;
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String progressStr = "0%";
							// Values outside 0..100 are shown as 0%.
							if (progress < 0 || progress > 100) {
								progressStr = "0%";
							} else {
								progressStr = progress + "%";
							}

							AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(), progressStr);
						}
					});
				}
			}

			@Override
			public void onDownloadComplete(String install_id) {
				// The downloading entry is cleared at once, but the installing id and loading id
				// stay until install completion or failure.
				AppCenterDownloadManager.getInstance().removeDownloadingApps(appInfo.getApp_id());
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(), context.getString(R.string.mx_tip_complete));
						Handler mHandler = new Handler(context.getMainLooper());
						// The 500 ms delay keeps the complete text visible before the progress
						// display is stopped and the marks are hidden.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (appNewMarkView != null) {
									appNewMarkView.setVisibility(View.GONE);
								}
								if (appNeedInstallMarkView != null) {
									appNeedInstallMarkView.setVisibility(View.GONE);
								}

								AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
							}
						}, 500);
					}
				});

			}

			@Override
			public void onStartInstall(String install_id) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onInstallComplete(String install_id) {
				// The loading id is cleared immediately, outside the UI-thread block.
				removeLoadingAppID(appInfo.getApp_id());
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						Handler handler = new Handler(context.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (appNewMarkView != null) {
									appNewMarkView.setVisibility(View.GONE);
								}
								if (appNeedInstallMarkView != null) {
									appNeedInstallMarkView.setVisibility(View.GONE);
								}

								AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
								UserAccount account = MXCacheManager.getInstance().getCurrentUser();
								// The app list reload, config update, app init and removal from
								// installingApps happen only when a current user with an identity
								// is cached; otherwise the id stays in installingApps.
								if (account != null && account.getCurrentIdentity() != null) {
									List<AppInfo> appInfos = AppCenterController.getInstance().loadAppList(context, account.getCurrentIdentity().getId());
									AppCenterController.getInstance().updateAppconfigByApps(context, appInfos);
									AppCenterController.getInstance().handleAppInit(context, appInfo);
									if (installingApps.contains(appInfo.getApp_id())) {
										installingApps.remove(appInfo.getApp_id());
									}
								}

							}
						}, 500);
					}
				});

			}
		};

		return onAPPUpgradeListener;
	}

	private OnAPPLaunchListener getOnAPPLaunchListener() {
		// Only onStart acts, hiding the spinner. The other callbacks do nothing or return false.
		OnAPPLaunchListener listener = new OnAPPLaunchListener() {

			@Override
			public void onStart() {
				loadingView.setVisibility(View.GONE);

			}

			@Override
			public boolean handleInstall() {
				return false;
			}

			@Override
			public boolean handleUpgrade() {
				return false;
			}

			@Override
			public void onStartFail() {

			}

			@Override
			public void handleIntent(Intent intent) {

			}
		};
		return listener;
	}

	/**
	 * Builds the plugin upgrade dialog. Its positive button downloads the web package with the
	 * given listener, and its negative button either cancels or launches the installed version.
	 */
	private void showWebUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo, final OnAPPUpgradeListener onAPPUpgradeListener, final AppInfo appInfo,
			final OnAPPLaunchListener onAPPLaunchListener) {
		Log.i("AppcenterLaunchHelper", "[showWebUpgradeDialog]context:" + context);
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeLoadingAppID(appInfo.getApp_id());
			}
		});

		String description = upgradeInfo.getDescription();

		long local_size;

		// The smart size is shown only when the zip for the local version code exists at the path
		// downloadWebUpgradeFile uses; otherwise the full size is shown.
		if (upgradeInfo.isSmartUpgrade()) {
			int version_code = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
			String filePath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + version_code + ".zip";
			if (new File(filePath).exists()) {
				local_size = upgradeInfo.getSmart_size();
			} else {
				local_size = upgradeInfo.getSize();
			}
		} else {
			local_size = upgradeInfo.getSize();
		}

		String size = FileUtils.bytesToHuman(local_size);

		int version_code = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());

		description = AppcenterUtils.handleDescription(context, version_code, description, size, upgradeInfo.getVersion());

		String btnTxt;
		// A positive local version code gets the upgrade label, otherwise the OK label.
		if (version_code > 0) {
			btnTxt = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
		} else {
			btnTxt = context.getResources().getString(R.string.mx_ok);
		}

		builder.setMessage(description);

		// A mandatory upgrade offers only Cancel as the alternative. A non-mandatory one lets an
		// installed plugin be launched as it is.
		if (upgradeInfo.isMandatoryUpgrade()) {
			builder.setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					downloadWebUpgradeFile(context, upgradeInfo, onAPPUpgradeListener);
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					removeLoadingAppID(appInfo.getApp_id());
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					downloadWebUpgradeFile(context, upgradeInfo, onAPPUpgradeListener);
					dialog.dismiss();
				}
			});

			if (AppcenterUtils.isPluginAppInstalled(context, upgradeInfo.getApp_id())) {
				builder.setNegativeButton(context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Launches the existing plugin with the same launch listener, so the
						// spinner is hidden on start.
						MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(context, appInfo, null, onAPPLaunchListener, true);
					}
				});
			} else {
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						removeLoadingAppID(appInfo.getApp_id());
						dialog.dismiss();
					}
				});
			}
		}

		Log.i("AppcenterLaunchHelper", "SHOW DIALOG!!!");

		// Any exception from creating or showing the dialog is printed, and the dialog is simply
		// not shown.
		try {
			AlertDialog mDialog = builder.create();
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog for both types. Unlike the web dialog, it shows the smart size whenever
	 * smart upgrade is flagged, without checking for a local file.
	 */
	private void showUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo, final PackageInfo packageInfo, final AppInfo appInfo, final OnAPPUpgradeListener onAPPUpgradeListener) {
		Log.i("AppcenterLaunchHelper", "[showUpgradeDialog]context:" + context);
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeLoadingAppID(appInfo.getApp_id());
			}
		});

		String description = upgradeInfo.getDescription();

		long local_size;

		if (upgradeInfo.isSmartUpgrade()) {
			local_size = upgradeInfo.getSmart_size();
		} else {
			local_size = upgradeInfo.getSize();
		}

		String size = FileUtils.bytesToHuman(local_size);

		int version_code = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());

		description = AppcenterUtils.handleDescription(context, version_code, description, size, upgradeInfo.getVersion());

		String btnTxt;
		if (version_code > 0) {
			btnTxt = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
		} else {
			btnTxt = context.getResources().getString(R.string.mx_ok);
		}

		builder.setMessage(description);

		if (upgradeInfo.isMandatoryUpgrade()) {
			builder.setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The positive button dispatches by app type, so the same dialog can start
					// either download path.
					if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {
						downloadWebUpgradeFile(context, upgradeInfo, onAPPUpgradeListener);
					} else if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_ANDROID) {
						downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, onAPPUpgradeListener);
					}
				}
			});
			builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					removeLoadingAppID(appInfo.getApp_id());
					dialog.dismiss();
				}
			});
		} else {

			// Checked once while the dialog is built, not when the button is pressed.
			boolean is_avilible = WBSysUtils.isAppAvilible(context, appInfo.getPackage_name());

			builder.setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {
						downloadWebUpgradeFile(context, upgradeInfo, onAPPUpgradeListener);
					} else if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_ANDROID) {
						downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, onAPPUpgradeListener);
					}
				}
			});

			if (is_avilible) {
				builder.setNegativeButton(context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						try {
							// Launches with no listeners, and any exception becomes a
							// launch-failure toast.
							AppCenterController.getInstance().launch(context, appInfo, null, null, null);
						} catch (Exception e) {
							WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
						}
					}
				});
			} else {
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						removeLoadingAppID(appInfo.getApp_id());
						dialog.dismiss();
					}
				});
			}
		}

		try {
			AlertDialog mDialog = builder.create();
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to the app path plus the local version code and .zip; for example, version 12 gives
	 * <app path>/12.zip. The id is marked as downloading only after startDownload returns.
	 */
	private void downloadWebUpgradeFile(Context context, AppUpgradeInfo upgradeInfo, OnAPPUpgradeListener onAPPUpgradeListener) {

		String app_id = upgradeInfo.getApp_id();
		int version_code = AppcenterUtils.getAPPVsrsionCode(context, app_id);
		String filePath = AppcenterUtils.getAppPath(app_id) + File.separator + version_code + ".zip";

		SmartWebUpgradeHelper smartHelper = new SmartWebUpgradeHelper(context, upgradeInfo, filePath);
		smartHelper.startDownload(onAPPUpgradeListener);

		AppCenterDownloadManager.getInstance().addDownloadingApps(app_id);
	}

	/**
	 * Same as the web path but hands the AppInfo to the package upgrade helper; the PackageInfo
	 * argument is not read here.
	 */
	private void downloadUpgradeFile(Context context, AppUpgradeInfo upgradeInfo, AppInfo appInfo, PackageInfo packageInfo, OnAPPUpgradeListener onAPPUpgradeListener) {

		SmartUpgradeHelper smartHelper = new SmartUpgradeHelper(context, upgradeInfo, appInfo);
		smartHelper.startDownload(onAPPUpgradeListener);

		AppCenterDownloadManager.getInstance().addDownloadingApps(appInfo.getApp_id());
	}

	/**
	 * Returns the live list, so changes made by callers affect this helper's state.
	 */
	public List<String> getInstallingApps() {
		return installingApps;
	}

	/**
	 * List.remove removes only the first match. An id added by several launches needs one removal
	 * per launch before loadingAppContain returns false.
	 */
	public void removeLoadingAppID(String app_id) {
		if (!loadingAppIds.contains(app_id)) {
			return;
		}
		loadingAppIds.remove(app_id);
	}

	public boolean loadingAppContain(String app_id) {
		if (loadingAppIds.contains(app_id)) {
			return true;
		}
		return false;
	}

	/**
	 * The only spinner access that tolerates an unset view.
	 */
	public void setLoadingViewVisibility(int visibility) {
		if (loadingView != null) {
			loadingView.setVisibility(visibility);
		}
	}

}
