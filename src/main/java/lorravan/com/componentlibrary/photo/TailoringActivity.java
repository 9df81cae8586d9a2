/*
 * Shows an image picked elsewhere, lets the user clip it, and uploads the clip as the current
 * OrgUser's picture. On save, the clip is written as a PNG to external storage under a name built
 * from the screen's creation time, and that path is handed to BookInit's callback together with
 * the user. BookInit then reports back through onSuccess or onFail, because onCreate registers
 * this screen as its listener. Both results delete the temp file and finish the screen; success
 * also stores the user and a fresh clip in BookInit and closes SelectPhotoActivity.
 */
package lorravan.com.componentlibrary.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.listener.CallBackRequestListener;
import lorravan.com.componentlibrary.widget.ClipImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TailoringActivity extends FragmentActivity implements View.OnClickListener, CallBackRequestListener {
    public static final String TAG = "Spider";
    private ClipImageView imageView;
    private ImageView btn_daiban_person;
    private ProgressBar progress_;
    /**
     * Millisecond timestamp taken once in onCreate that names the temp file. Every place that
     * rebuilds tempPath/currentTime.png therefore points at the same file; for example, 1234567
     * gives <tempPath>/1234567.png.
     */
    private long currentTime = 0;
    private String path;
    private TextView tv_save;
    private OrgUser mOrgUser;
    private SYS_User mSYS_User;
    /**
     * External storage root directory, where the clipped PNG is written and later deleted.
     */
    private String tempPath;
    private LoadingDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caijian);
        imageView = (ClipImageView) this.findViewById(R.id.src_pic);
        btn_daiban_person = (ImageView) this.findViewById(R.id.btn_daiban_person);
        progress_ = this.findViewById(R.id.progress_);
        mProgressDialog = new LoadingDialog(this);
        tempPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        tv_save = this.findViewById(R.id.tv_save);
        currentTime = System.currentTimeMillis();
        // The image to clip comes from the "imagePath" extra of the launching Intent.
        path = getIntent().getStringExtra("imagePath");

        ImageLoader.getInstance(10, ImageLoader.Type.LIFO).loadImage(path, imageView);
        btn_daiban_person.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // This registration is what routes the upload result callbacks below to this screen.
        BookInit.getInstance().setCallBackRequestListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_daiban_person) {
            this.finish();
        } else if (v.getId() == R.id.tv_save) {
            mProgressDialog.setValue("头像上传中");
            mProgressDialog.show();
            // The file is written before its path is handed on, so the upload call can find it on
            // disk. A write error is only logged, and the path is passed along regardless.
            writeFileByBitmap2(imageView.clip());
            String savePath = tempPath + "/" + currentTime + ".png";
            // The upload starts only when BookInit holds an OrgUser, and that user's efs1 field is
            // set to the local path before the call.
            if (BookInit.getInstance().getOrgUser() != null) {
                mOrgUser = BookInit.getInstance().getOrgUser();
                mOrgUser.setEfs1(savePath);
                BookInit.getInstance().getmCallbackMX().callSavePeopleMessage(mOrgUser, 2, savePath);
                imageView.clip().recycle();
            }

        }
    }

    public void writeFileByBitmap2(Bitmap bitmap) {
        File sdcardFile = new File(tempPath);
        File imageFile = new File(sdcardFile, currentTime + ".png");
        Log.d(TAG, "imageFile--->>" + imageFile);
        // 把文件保存到sdcard根目录
        if (!sdcardFile.exists()) {
            sdcardFile.mkdirs();
        }
        try {
            imageFile.createNewFile();
            FileOutputStream out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);// 转换完成
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the user and a newly clipped bitmap in BookInit, then closes the dialog and removes
     * the temp file. It then finishes this screen and also SelectPhotoActivity if its instance is
     * set.
     */
    @Override
    public void classBackRequstPeopleOnSuccess() {
        BookInit.getInstance().setOrgUser(mOrgUser);
        BookInit.getInstance().setBitmap(imageView.clip());
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        File sdcardFile = new File(tempPath);
        File imageFile = new File(sdcardFile, currentTime + ".png");
        // This is the same name writeFileByBitmap2 used, because currentTime has not changed since
        // onCreate; delete returns false if the file is not there.
        imageFile.delete();
        this.finish();
        try {
            if (SelectPhotoActivity.instance != null) {
                SelectPhotoActivity.instance.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a failed upload, shows a toast, removes the temp file and closes the screen without
     * updating BookInit.
     */
    @Override
    public void classBackRequstPeopleOnFail() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
        File sdcardFile = new File(tempPath);
        File imageFile = new File(sdcardFile, currentTime + ".png");
        imageFile.delete();
        this.finish();
    }
}
