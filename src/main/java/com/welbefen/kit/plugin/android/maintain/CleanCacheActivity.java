/*
 * Settings screen that measures and clears two groups of local storage. The download group is the
 * kit's download root plus the mail download root. The cache group is the cache root plus voice
 * files, which are sized and deleted through FileUtils' audio helpers. Half a second after
 * onCreate, CalculateFileSizeTask walks the folders in the background, adds into mDownLoadFileSize
 * and mCacheFileSize, and posts validateView so the three size labels grow as it goes. Tapping a
 * row asks for write permission, disables the row and shows a confirmation dialog. Confirming runs
 * a delete task that clears the folders, zeroes the matching total and refreshes the labels and
 * row visibility.
 */
package com.welbefen.kit.plugin.android.maintain;

import android.Manifest;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class CleanCacheActivity extends RootActivity implements  View.OnClickListener{


    private TextView allfile_size ;
    private TextView downloadfile_size ;
    private TextView cachefile_size ;
    private TextView tv_downloadfile;
    private TextView tv_othercachefile;
    private ProgressBar pb_downloadfile;
    private ProgressBar pb_cachefile;
    /**
     * Delete icons that each delete task switches to another drawable when it starts.
     */
    private ImageView clean_file_download;
    private ImageView clean_file_cache;
    private ImageButton backButton;
    private LinearLayout ll_click_clean_download;
    private LinearLayout ll_click_clean_cache;
    /**
     * Storage roots, resolved once in initRootFile and created if missing, so listing and deleting
     * later have a folder to work on.
     */
    private File downloadRootFile;
    private File cacheRootFile;
    private File mailDownloadRootFile;
    private File audioCacheFile;
    /**
     * Running byte totals. CalculateFileSizeTask resets and refills them on its worker thread, the
     * delete tasks set them to zero, and validateView reads them on the main thread.
     */
    private long mDownLoadFileSize = 0 ;
    private long mCacheFileSize = 0 ;
    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_clean_cache_layout);
        handleTitleLayout();
        initRootFile();
        initView();
        // Waits 500 ms on the main looper before starting the scan, which then runs off the main
        // thread.
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run(){
                prepareFileData();
            }
        }, 500);
    }

    private void initRootFile(){
        downloadRootFile = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        if(!downloadRootFile.exists()){
            downloadRootFile.mkdirs();
        }
        cacheRootFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot());
        if(!cacheRootFile.exists()){
            cacheRootFile.mkdirs();
        }
        mailDownloadRootFile = new File(MXKit.getInstance().getKitConfiguration().getMailDownloadRoot());
        if(!mailDownloadRootFile.exists()){
            mailDownloadRootFile.mkdirs();
        }
        audioCacheFile = new File(ConversationCacheUtil.getConversationVoiceTemp());
        if(!audioCacheFile.exists()){
            audioCacheFile.mkdirs();
        }
    }

    private void prepareFileData(){
        new CalculateFileSizeTask().execute();
    }

    private void handleTitleLayout(){
        TextView title_center_name = (TextView) findViewById(R.id.title_name);
        title_center_name.setText(R.string.mx_setting_clean_cache);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(this);
    }

    private void initView(){
        allfile_size = (TextView) findViewById(R.id.allfile_size);
        downloadfile_size = (TextView) findViewById(R.id.downloadfile_size);
        cachefile_size = (TextView) findViewById(R.id.cachefile_size);
        tv_downloadfile = (TextView) findViewById(R.id.tv_download_file);
        tv_othercachefile = (TextView) findViewById(R.id.tv_othercache_file);
        pb_downloadfile = (ProgressBar)findViewById(R.id.download_file_progressbar);
        pb_cachefile = (ProgressBar)findViewById(R.id.cache_file_progressbar);
        clean_file_download = (ImageView) findViewById(R.id.clean_download_button);
        clean_file_cache = (ImageView) findViewById(R.id.clean_cache_button);
        ll_click_clean_cache = (LinearLayout) findViewById(R.id.ll_click_cleancache);
        ll_click_clean_download = (LinearLayout) findViewById(R.id.ll_click_cleandownload);
        ll_click_clean_download.setOnClickListener(this);
        ll_click_clean_cache.setOnClickListener(this);
        permissionRequest = new PermissionRequest(this);
    }


    @Override
    public void onClick(final View v) {
        if(v.getId() == R.id.title_left_button){
            finish();
        }else if(v.getId() == R.id.ll_click_cleandownload){
            permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener() {
                @Override
                public void onGranted() {
                    v.setEnabled(false);
                    startDownloadFileDelete();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {

                }

                @Override
                public void onShouldShowRationale(List<String> shouldShowRationalePermission) {
                    PermissionRequest.showDialog(CleanCacheActivity.this,PermissionRequest.deniedPermissionToMsg(shouldShowRationalePermission));

                }
            });

        }else if (v.getId() == R.id.ll_click_cleancache){
            permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener() {
                @Override
                public void onGranted() {
                    v.setEnabled(false);
                    startCacheFileDelete();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {

                }

                @Override
                public void onShouldShowRationale(List<String> shouldShowRationalePermission) {
                    PermissionRequest.showDialog(CleanCacheActivity.this,PermissionRequest.deniedPermissionToMsg(shouldShowRationalePermission));

                }
            });

        }

    }

    /**
     * Shows the combined total and the two group totals. It is called from runnables posted during
     * the scan and again after each task ends.
     */
    private void validateView(){
        allfile_size.setText(fileSizeForShow(mDownLoadFileSize + mCacheFileSize));
        downloadfile_size.setText(fileSizeForShow(mDownLoadFileSize));
        cachefile_size.setText(fileSizeForShow(mCacheFileSize));
    }

    private synchronized double getDownLoadFileSize(){
        return (FileUtils.getFloderSize(downloadRootFile) + FileUtils.getFloderSize(mailDownloadRootFile));
    }

    private synchronized double getCacheFileSize(){
        return FileUtils.getFloderSize(cacheRootFile) + FileUtils.getAudioFileSize(CleanCacheActivity.this);
    }

    /**
     * Converts bytes to MiB with one decimal and switches to GiB above 1024 MiB. For example,
     * 1,572,864 bytes gives "1.5M", exactly 1024 MiB gives "1024.0M", and 2,147,483,648 bytes is
     * 2048 MiB, giving "2.0G". Totals under about 0.05 MiB show as "0.0M".
     */
    private String fileSizeForShow(long filesize){
        double fileSize = filesize / (1024 * 1024.0);
        DecimalFormat df = new DecimalFormat("0.0");
        if(fileSize > 1024){
            return df.format(fileSize / 1024.0) + "G";
        } else {
            return df.format(fileSize) + "M" ;
        }
    }

    /**
     * On confirm, passes the download root and then the mail download root, which the task reads
     * as params[0] and params[1]. Cancel enables the row again after onClick disabled it.
     */
    private void startDownloadFileDelete(){
       new MXDialog.Builder(this).setMessage(R.string.mx_dialog_cleandownload_title)
               .setPositiveButton(R.string.mx_dialog_cleancache_clear, new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       DeleteDownLoadFileTask deleteDownLoadFileTask = new DeleteDownLoadFileTask();
                       deleteDownLoadFileTask.execute(new String[] { downloadRootFile.getAbsolutePath(),mailDownloadRootFile.getAbsolutePath() });
                       dialog.dismiss();
                   }
               })
               .setNegativeButton(R.string.mx_dialog_cleancache_cancel, new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       ll_click_clean_download.setEnabled(true);
                       dialog.dismiss();
                   }
               })
               .show();
    }

    /**
     * Same flow for the cache group. The task deletes params[0] and clears voice files through
     * FileUtils instead of by path.
     */
    private void startCacheFileDelete(){
        new MXDialog.Builder(this).setMessage(R.string.mx_dialog_cleancache_title)
                .setPositiveButton(R.string.mx_dialog_cleancache_clear, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteCacheFileTask deleteCacheFileTask = new DeleteCacheFileTask();
                        deleteCacheFileTask.execute(new String[] { cacheRootFile.getAbsolutePath(), audioCacheFile.getAbsolutePath() });
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.mx_dialog_cleancache_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ll_click_clean_cache.setEnabled(true);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Hides a row when its total formats as "0.0", meaning zero or under about 52 KB. Otherwise it
     * shows the row and makes it clickable. Because the check is on the formatted string, a small
     * leftover below that size also hides the row.
     */
    private void updateButtonStatus(){
        String fileDownLoadSizeString = fileSizeForShow(mDownLoadFileSize);
        String fileCacheSizeString = fileSizeForShow(mCacheFileSize);
        if(!fileDownLoadSizeString.startsWith("0.0")){
            ll_click_clean_download.setVisibility(View.VISIBLE);
            ll_click_clean_download.setClickable(true);
        }else{
            ll_click_clean_download.setVisibility(View.GONE);
        }
        if(!fileCacheSizeString.startsWith("0.0")){
            ll_click_clean_cache.setVisibility(View.VISIBLE);
            ll_click_clean_cache.setClickable(true);
        }else{
            ll_click_clean_cache.setVisibility(View.GONE);
        }


    }

    /**
     * Recursively sums file lengths under a folder and adds each file's length to
     * mDownLoadFileSize as it goes. It returns 0 when listFiles gives null or an empty array, for
     * example when the path is not a readable directory.
     */
    public double getDownLoadFileFloderSize(File fileFloder)
    {
        double size = 0;
        File flist[] = fileFloder.listFiles();
        if(flist ==null || flist.length<=0){
            return 0L;
        }
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getDownLoadFileFloderSize(flist[i]);
            }
            else
            {
                size = size + flist[i].length();
                // A directory only adds through recursion, so each file is counted once in the
                // field.
                mDownLoadFileSize = mDownLoadFileSize + flist[i].length();
            }

            // A refresh is posted for every entry, including directories, so the labels update
            // while the walk runs.
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    validateView();
                }
            });
        }
        return size;
    }


    /**
     * Same walk as getDownLoadFileFloderSize, but it adds into mCacheFileSize.
     */
    public double getCacheFileFloderSize(File fileFloder)
    {
        double size = 0;
        File flist[] = fileFloder.listFiles();
        if(flist ==null || flist.length<=0){
            return 0L;
        }
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getCacheFileFloderSize(flist[i]);

            }
            else
            {
                size = size + flist[i].length();
                mCacheFileSize = mCacheFileSize + flist[i].length();
            }

            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    validateView();
                }
            });
        }
        return size;
    }


    /**
     * Rebuilds both totals from disk. The two download roots feed the download total, while the
     * cache root plus FileUtils.getAudioFileSize feed the cache total.
     */
    class CalculateFileSizeTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            // The walks only add, so both totals are zeroed first to avoid counting twice on a
            // rerun.
            mDownLoadFileSize = 0;
            mCacheFileSize = 0;
            getDownLoadFileFloderSize(downloadRootFile);
            getDownLoadFileFloderSize(mailDownloadRootFile);
            getCacheFileFloderSize(cacheRootFile);
            // The sum is cast to long, so any fractional part of the audio size is dropped.
            mCacheFileSize = (long) (mCacheFileSize+FileUtils.getAudioFileSize(CleanCacheActivity.this));
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    validateView();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // updateButtonStatus runs only here and after a delete, so row visibility changes only
            // once the totals are final.
            validateView();
            updateButtonStatus();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            validateView();
        }
    }

    /**
     * Swaps the download size for a spinner and greys the label. After a fixed 2-second pause it
     * clears both paths with FileUtils.deleteFloderFile, then restores the label and shows a zero
     * total.
     */
    class DeleteDownLoadFileTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_downloadfile.setVisibility(View.VISIBLE);
            downloadfile_size.setVisibility(View.GONE);
            tv_downloadfile.setTextColor(getResources().getColor(R.color.mx_grey));
            clean_file_download.setImageResource(R.drawable.mx_muti_delete_normal);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // The pause runs on the worker thread, so the spinner stays visible for at least
                // two seconds.
                Thread.sleep(2000);
                FileUtils.deleteFloderFile(new File(params[0]));
                FileUtils.deleteFloderFile(new File(params[1]));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pb_downloadfile.setVisibility(View.GONE);
            downloadfile_size.setVisibility(View.VISIBLE);
            tv_downloadfile.setTextColor(getResources().getColor(R.color.mx_black));
            // The total is set to zero instead of measured again, so the label reads "0.0M" and
            // updateButtonStatus then hides the row.
            mDownLoadFileSize = 0;
            validateView();
            updateButtonStatus();
        }
    }

    /**
     * Works like DeleteDownLoadFileTask for the cache row. It deletes the cache root passed as
     * params[0], then removes voice files with FileUtils.deleteAudioFiles.
     */
    class DeleteCacheFileTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_cachefile.setVisibility(View.VISIBLE);
            cachefile_size.setVisibility(View.GONE);
            tv_othercachefile.setTextColor(getResources().getColor(R.color.mx_grey));
            clean_file_cache.setImageResource(R.drawable.mx_muti_delete_normal);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Thread.sleep(2000);
                FileUtils.deleteFloderFile(new File(params[0]));
                FileUtils.deleteAudioFiles(CleanCacheActivity.this);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pb_cachefile.setVisibility(View.GONE);
            cachefile_size.setVisibility(View.VISIBLE);
            tv_othercachefile.setTextColor(getResources().getColor(R.color.mx_black));
            // Zeroed without measuring again, which also hides the cache row through
            // updateButtonStatus.
            mCacheFileSize = 0;
            validateView();
            updateButtonStatus();
        }
    }

}
