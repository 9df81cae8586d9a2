/*
 * Runs two connectivity checks and relays their status text to the single static listener
 * iDiagnosisMsgPass. The tunnel check loads a diagnosis class by name and calls its no-argument
 * diagnosis method, and Log forwards its text to tunnelMsg. The TUS check copies an asset out to
 * external storage with copyFile, then hands that copy to HttpFileUploader in diagnosis mode. Its
 * result comes back through tusMsg. Both entry points are static and share only the listener
 * field, so the listener must be set before a run for any message to arrive.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DiagnosisManager {

    /**
     * Process-wide receiver for both kinds of message. While it is null, messages from Log and
     * from the upload callbacks are dropped, and assigning a new value replaces the previous
     * receiver.
     */
    public static IDiagnosisMsgPass iDiagnosisMsgPass;

    /**
     * The target needs a public no-argument constructor and a public no-argument diagnosis method,
     * and it runs on the calling thread. A missing class, a missing method or an invocation error
     * is only printed, so callers get no result.
     */
    public static void startTunnelDiagnosis(){
        try {

            // Invokes DiagnosisUtils.diagnosis() through reflection
            Class tunnelClass = Class.forName("com.welbefen.vpn.DiagnosisUtils");
            Method diagnosis = tunnelClass.getMethod("diagnosis");
            Object instance = tunnelClass.newInstance();
            diagnosis.invoke(instance);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes one tunnel line to tunnelMsg, or does nothing without a listener. This method shares
     * its name with android.util.Log, which copyFile calls through the import.
     */
    public static void Log(String msg){
        if(DiagnosisManager.iDiagnosisMsgPass!=null){
            DiagnosisManager.iDiagnosisMsgPass.tunnelMsg(msg);
        }
    }

    // Copies the first bundled core asset to external storage and uploads it over TUS
    public static void startTusDiagnosis(Context context){
        String filePath;
        File file;
        UploadFile uploadFile;
        List<UploadFileWrapper> uploadFileWrappers;
        HttpFileUploader httpFileUploader;

        AssetManager assetManager = context.getAssets();
        try {
            // Only the first listed entry is used. An empty or missing directory ends the method
            // with no upload and no message.
            String[] files = assetManager.list("appstore/plugin/core/www");
            if(files!=null && files.length!=0){
                filePath = "appstore/plugin/core/www/"+files[0];
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // copyFile reports errors only to logcat, so the upload below is built from the
                // target path whether or not the copy worked.
                copyFile(context,filePath,rootPath);
                // Rebuilds the path that copyFile wrote to. For example, root "/sdcard" and entry
                // "a.zip" give "/sdcard/appstore/plugin/core/www/a.zip".
                filePath = rootPath + File.separator+filePath;
                file = new File(filePath);
                uploadFile = new UploadFile(file.getName(),file);
                uploadFileWrappers = new ArrayList<>();
                uploadFileWrappers.add(new UploadFileWrapper(uploadFile));
                RequestParams params = new RequestParams();
                params.setWbinterface(MXInterface.UPLOAD_FILE_TUS);
                httpFileUploader = new HttpFileUploader();
                httpFileUploader.setDiagnosis(true);
                // Only onComplete and onFail send a message, while reupload, progress and per-file
                // completion are ignored.
                httpFileUploader.upload(context, uploadFileWrappers, params, true, new HttpFileUploader.UploadCallback() {
                    @Override
                    public void onReupload(UploadFileWrapper uploadFileWrapper) {

                    }

                    @Override
                    public void onProgress(UploadFileWrapper uploadFileWrapper) {

                    }

                    @Override
                    public void onSingleComplete(UploadFileWrapper uploadFileWrapper, String response) {

                    }

                    @Override
                    public void onComplete(UploadFileWrapper uploadFileWrapper) {
                        if(DiagnosisManager.iDiagnosisMsgPass !=null){
                            DiagnosisManager.iDiagnosisMsgPass.tusMsg("tus 上传文件成功");
                        }
                    }

                    @Override
                    public void onFail(UploadFileWrapper uploadFileWrapper, MXError mxError) {
                        if(DiagnosisManager.iDiagnosisMsgPass !=null){
                            DiagnosisManager.iDiagnosisMsgPass.tusMsg("tus 上传失败   \n\r" + mxError.getMessage());
                        }
                    }
                });



            }
        }catch (Exception e){

        }

    }

    /**
     * Copies one asset to path + "/" + fileName, creating parent folders and replacing any
     * existing file, and closes both streams in finally. Errors are logged under the copyAssets
     * tag and never thrown.
     */
    private static void copyFile(Context mContext,String fileName, String path) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = mContext.getAssets().open(fileName);
            String fileSrc = path + "/" + fileName;
            File file = new File(fileSrc);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();

            // Removing the old file first lets createNewFile succeed. If the delete fails, the
            // copy is abandoned.
            if (file.exists() && !file.delete()) {
                Log.e("copyAssets", "[copyFile]Can't delete existing file");
                return;
            }

            if (!file.createNewFile()) {
                Log.e("copyAssets", "Can't create file: " + file.getName());
                return;
            }
            Log.i("copyAssets", "Create file: " + fileSrc);
            outputStream = new FileOutputStream(file);
            byte[] bys = new byte[1024];
            int length = -1;
            // read returns -1 at the end of the asset. Only the bytes actually read are written,
            // so a last chunk of, say, 300 bytes is not padded to 1024.
            while ((length = inputStream.read(bys)) != -1) {
                outputStream.write(bys, 0, length);
            }
            outputStream.flush();

        } catch (Exception ex) {
            Log.e("copyAssets", ex.getMessage());
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            }catch (IOException e){
                Log.e("copyAssets", e.getMessage());
            }

            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                Log.e("copyAssets", e.getMessage());
            }
        }
    }
}
