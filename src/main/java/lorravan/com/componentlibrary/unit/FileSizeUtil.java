package lorravan.com.componentlibrary.unit;

import lorravan.com.componentlibrary.common.CommonSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileSizeUtil {

    /**
     * A new file path in the image cache for a camera photo taken in a form, named after the
     * user, portal, app and the time, e.g. ".../image/photo/12_3_45_20240501093000123.jpg". The
     * folder is created; the file is left to the camera.
     */
    public static String getTempPhotoFileName(String userId, String portalId, String appId) {
        File folder = new File(CommonSettings.DEFAULT_CACHE_IMAGE_FOLDER, "photo");
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return new File(folder, userId + "_" + portalId + "_" + appId + "_" + time + ".jpg").getAbsolutePath();
    }
}
