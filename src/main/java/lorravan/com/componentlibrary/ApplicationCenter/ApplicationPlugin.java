package lorravan.com.componentlibrary.ApplicationCenter;

import android.content.Context;

import lorravan.com.componentlibrary.entity.AppInfo;

/**
 * Opens an app of one app type; the class for each type is listed in myEnum.ApplicationEnum and
 * made with its no-argument constructor.
 */
public interface ApplicationPlugin {

    void openApplication(Context context, AppInfo appInfo);
}
