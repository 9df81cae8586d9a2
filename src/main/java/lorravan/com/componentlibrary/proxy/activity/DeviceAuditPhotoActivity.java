/*
 * Takes a photo of the applicant, uploads it, and then submits the device bind application that
 * needs review. The take button opens the camera, and onActivityResult saves the returned
 * thumbnail as a JPEG in photoFile. The submit button calls upload(), and its success reply
 * (request name "upload") carries the picture id into submit(). That request's success (request
 * name "audit") opens DeviceAuditProgressActivity with the item. Both requests report to the same
 * callbacks and are told apart by requestName, so submit() only ever runs after a successful
 * upload.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.DeviceAuditRequest;
import lorravan.com.componentlibrary.entity.DeviceUserListResultItem;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 设备申请需要审核时：拍一张本人照片上传(filecontroller/upload 返回图片 id)，
 * 连同申请提交(dcdevicebindapply/saveandit)，然后看审核进度
 */
public class DeviceAuditPhotoActivity extends BaseFragmentActivity implements ObserverCallBackType {
    /**
     * Request code passed to the camera and checked again in onActivityResult, so results from
     * other requests are ignored.
     */
    private static final int REQUEST_PHOTO = 1;
    /**
     * Entry passed in through the "deviceUserListResultItem" extra; submit() reads its ids and
     * applyType, and the same object is forwarded to the progress screen.
     */
    private DeviceUserListResultItem item;
    private ImageView photoView;
    /**
     * Stays null until a photo has been written to cache; upload() refuses to run while it is
     * null.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (DeviceUserListResultItem) getIntent().getSerializableExtra("deviceUserListResultItem");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        photoView = new ImageView(this);
        root.addView(photoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button take = new Button(this);
        take.setText("拍照");
        // The camera intent sets no output file, so the result carries only the small thumbnail
        // bitmap under the "data" extra.
        take.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO));
        root.addView(take);
        Button submit = new Button(this);
        submit.setText("提交申请");
        submit.setOnClickListener(v -> upload());
        root.addView(submit);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a null result falls through, and photoFile keeps whatever earlier
        // photo it held.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            photoView.setImageBitmap(bitmap);
            // Fixed file name, so each new photo overwrites the previous one in the cache
            // directory.
            photoFile = new File(getCacheDir(), "device_audit.jpg");
            try (FileOutputStream out = new FileOutputStream(photoFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // If writing fails, the reference is cleared so upload() asks for a new photo
                // instead of sending a partial file.
                photoFile = null;
            }
        }
    }

    private void upload() {
        if (photoFile == null) {
            Toast.makeText(this, "请先拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog stays up through both requests; only fail, notNetwork or the final success
        // dismiss it.
        showDialog();
        AnsynHttpRequest.requestByPostWithTokenUpLoad(this, photoFile, ServerUrlConstant.SERVER_EMPAPI_URL() + "filecontroller/upload",
                CHTTP.POSTWITHTOKEN_UPLOAD, this, "upload", LogManagerEnum.GGENERAL.functionCode);
    }

    private void submit(String pictureId) {
        DeviceAuditRequest request = new DeviceAuditRequest();
        request.deviceSn = item.deviceSn;
        request.deviceId = item.deviceId;
        // Source, verify method and audit flag are fixed values; only the ids, applyType and
        // picture come from the item or the session.
        request.applySource = 0;
        request.verifyMethod = 1;
        request.needAudit = 1;
        // applyType is kept as a string on the item (DeviceUserAdapter writes it with
        // String.valueOf), so a non-numeric value throws NumberFormatException here.
        request.applyType = Integer.parseInt(item.applyType);
        request.groupCorpId = OAConText.getInstance(this).group_corp_id;
        request.userId = OAConText.getInstance(this).UserID;
        request.pictureId = pictureId;
        AnsynHttpRequest.requestByPostWithToken(this, request, ServerUrlConstant.SERVER_EMPAPI_URL() + "dcdevicebindapply/saveandit",
                CHTTP.POSTWITHTOKEN, this, "audit", LogManagerEnum.GGENERAL.functionCode);
    }

    @Override
    public void success(String value, int type, String requestName) {
        // Both replies share one envelope: any code other than 200 goes to fail() with the
        // server's message.
        JSONObject reply = JSON.parseObject(value);
        if (reply.getIntValue("code") != 200) {
            fail(reply.getString("message"), type, requestName);
            return;
        }
        if ("upload".equals(requestName)) {
            // The "result" field of the upload reply is the picture id, which is chained straight
            // into the application request.
            submit(reply.getString("result"));
        } else {
            dismissDialog();
            // The status is set to "0" on the local item before it is handed to the progress
            // screen.
            item.auditStatus = "0";
            Intent intent = new Intent(this, DeviceAuditProgressActivity.class);
            intent.putExtra("deviceUserListResultItem", item);
            startActivity(intent);
            // Finishing removes the photo screen, so going back from the progress screen skips it.
            finish();
        }
    }

    @Override
    public void fail(String value, int type, String requestName) {
        dismissDialog();
        // A null message falls back to the generic failure text.
        Toast.makeText(this, value == null ? "提交失败" : value, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notNetwork() {
        dismissDialog();
        Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callbackMainUI(String value) {
    }
}
