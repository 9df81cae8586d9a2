/*
 * Starts downloading a URL into a directory as soon as it is constructed, then reports the outcome
 * to a WatcherBook. The constructor takes the file name from the last segment of the URL path and
 * creates the output directory if it is missing. It then issues a GET through OkHttpUtils, whose
 * FileCallBack writes the file into that directory. A failure calls DownLoadFail; success calls
 * update(true, fileName).
 */
package lorravan.com.componentlibrary.Task;

import android.content.Context;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.listener.WatcherBook;

import java.io.File;
import java.net.URL;

import okhttp3.Call;

public class DownLoaderTask {

    private final String TAG = "DownLoaderTask";
    private Context mContext = null;
    private String fileName;

    private WatcherBook mWatcherBook = null;
    private int mProgress = 0;
    private URL mUrl;
    private File mFile;
    /***
     *
     * @param url
     *            文件路径
     * @param out
     *            存储路径
     * @param context
     *            Activity/service
     *
     */
    public DownLoaderTask(final String url, final String out,
                          final Context context, WatcherBook mWatcherBook) {
         Log.e("YZJ","检查下载url"+System.currentTimeMillis()+"-----"+ Utils.getCurrentTime());
        if (context != null)
            this.mContext = context;
        this.mWatcherBook = mWatcherBook;

        try {
            mUrl = new URL(url);
            // Takes the last segment of the URL's file part, e.g. a path of /a/b/book.zip gives
            // book.zip.
            fileName = new File(mUrl.getFile()).getName();
            mFile = new File(out, fileName);
            File parentPath = mFile.getParentFile();
            // Creates the output directory and any missing parents before the callback writes
            // there.
            if (parentPath != null && (!parentPath.exists())) {
                // 如果路径不存在
                parentPath.mkdirs();
            }

            Log.e("YZJ","检查下载结束"+System.currentTimeMillis()+"-----"+Utils.getCurrentTime());
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(out, fileName)
            {
                @Override
                public void onError(Call call, Exception e, int id) {

                    Log.e("YZJ",e.toString());
                    mWatcherBook.DownLoadFail();
                }

                @Override
                public void onResponse(File response, int id) {

                    Log.e("YZJ","下载完成"+System.currentTimeMillis()+"-----"+Utils.getCurrentTime());
                    // Reports the name derived in the constructor rather than anything taken from
                    // the response file.
                    mWatcherBook.update(true, DownLoaderTask.this.fileName);


                }
            });


        } catch (Exception e) {
            // A malformed URL ends up here, so neither callback runs and getFileName returns null.
            e.printStackTrace();
        }


    }
    public String getFileName()
    {
        return fileName;
    }
}
