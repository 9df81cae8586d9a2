/*
 * Test screen that uploads every file in an image_upload_test folder under the kit's download root
 * as an image attachment and shows a running log. Each file becomes its own task on a cached
 * thread pool; the task starts the upload and then blocks on the message object's monitor until
 * the upload's complete or fail callback notifies it. The segment-size field writes a static value
 * in UploadFileWrapper, so it changes the chunk size for later uploads everywhere, not only here.
 * Log lines reach the screen through a static OutputPrint that other code can fetch with
 * getOutputPrint.
 */
package com.welbefen.kit.plugin.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUploadTestActivity extends Activity {

    private EditText segmentLength;
    private Button segmentLengthChange;
    private Button upload;
    private TextView log_layout;
    private Button clear_log;
    /**
     * Static, so it outlives a single activity instance; each onCreate replaces it with a new
     * pool.
     */
    private static ExecutorService mSenderExecutor;
    private ScrollView scroll_view;
    private LinearLayout parent_layout;
    /**
     * Static log sink holding the current activity's views; each onCreate replaces it.
     */
    private static OutputPrint print;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_upload_image);
        segmentLength = (EditText) this.findViewById(R.id.segmentLength);
        segmentLengthChange = (Button) this.findViewById(R.id.change_segmentLength);
        upload = (Button) this.findViewById(R.id.upload_btn);
        log_layout = (TextView) this.findViewById(R.id.log_layout);
        clear_log = (Button) this.findViewById(R.id.clear_log);
        scroll_view = (ScrollView) this.findViewById(R.id.scroll_view);
        parent_layout = (LinearLayout) this.findViewById(R.id.parent_layout);
        synchronized (new Object()) {
            mSenderExecutor = Executors.newCachedThreadPool();
        }

        segmentLengthChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String segmentValue = segmentLength.getText().toString().trim();
                if (!TextUtils.isEmpty(segmentValue)) {
                    // The value is in kilobytes: entering 64 sets the segment length to 65536
                    // bytes; zero or negative values are ignored.
                    int segment = Integer.parseInt(segmentValue);
                    if (segment > 0) {
                        UploadFileWrapper.segmentLength = segment * 1024;
                        Toast.makeText(ImageUploadTestActivity.this, "图片上传分片大小设置而成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log_layout.setText("执行日志：");
                String path = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
                // The folder name is appended directly to the root path, so the root must end with
                // a separator for this to point inside it.
                File directryFile = new File(path + "image_upload_test");
                if (!directryFile.exists()) {
                    Toast.makeText(ImageUploadTestActivity.this, directryFile.getAbsolutePath() + "   目标文件夹不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] fileNameArr = directryFile.list();
                // Files are submitted in listing order, but each upload runs on its own pool
                // thread, so completions can arrive in any order.
                for (int i = 0; i < fileNameArr.length; i++) {
                    String fileName = fileNameArr[i];
                    File targetFile = new File(directryFile + File.separator + fileName);
                    String imageName = targetFile.getName();
                    upload(targetFile.getAbsolutePath(), imageName);
                }
            }
        });

        clear_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log_layout.setText("执行日志：");
            }
        });

        // print may be called from any thread; it posts the append to the main looper because
        // views may only be touched there.
        print = new OutputPrint() {
            @Override
            public void print(final String log) {
                final Handler handler = new Handler(ImageUploadTestActivity.this.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Lines tagged [WARN] also raise a toast before being appended.
                        if (log.contains("[WARN]")) {
                            Toast.makeText(ImageUploadTestActivity.this, "出现超时", Toast.LENGTH_SHORT).show();
                        }
                        String content = log_layout.getText().toString() + "\r\n" + log;
                        log_layout.setText(content);
                        // Scrolling to the content height keeps the newest line in view.
                        scroll_view.scrollTo(0, parent_layout.getHeight());
                    }
                };
                handler.post(runnable);
            }
        };

    }

    /**
     * Builds a local image message for one file, with conversation id 0, so the attachment upload
     * can be exercised without a real conversation.
     */
    private void upload(final String filePath, String imageName) {
        final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a current identity there is no sender id, so nothing is uploaded.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) return;
        final ConversationMessage cm = new ConversationMessage();
        cm.setMessage_type("image");
        cm.setConversation_id(0);

        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        File targetFile = new File(filePath);
        UploadFile uploadFile = new UploadFile(targetFile.getName(), targetFile);
        // A non-empty imageName overrides the file name taken from the path.
        if (imageName != null && !"".equals(imageName)) {
            uploadFile.setFileName(imageName);
        }
        uploadFiles.add(uploadFile);
        cm.setUploadFiles(uploadFiles);
        cm.convertUploadFilesJson();
        cm.setCurrent_user_id(currentUser.getCurrentIdentity().getId());
        cm.setSender_id(currentUser.getCurrentIdentity().getId());
        cm.setCreated_at(String.valueOf(System.currentTimeMillis()));
        cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        cm.setMessage_id(cm.hashCode());
        cm.setThumbnail_url("file://" + filePath);
        cm.setOpen_preview_url("file://" + filePath);
        cm.setOriginal_image(false);
        mSenderExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Log output from these callbacks goes through print, which moves it onto the main
                // thread.
                new ConversationService().uploadAttachments(ImageUploadTestActivity.this, cm, new HttpFileUploader.UploadCallback() {
                    @Override
                    public void onProgress(UploadFileWrapper uploadFileWrapper) {
                        String fileName = uploadFileWrapper.getUploadFile().getFileName();
                        int progress = uploadFileWrapper.getProgress();
                        Log.e("apptunnel", "=======" + fileName + "======sessionId=======" + uploadFileWrapper.getSessionId() + "======progress=====" + progress + "======");
                    }

                    @Override
                    public void onSingleComplete(UploadFileWrapper uploadFileWrapper, String result) {
                        // do nothing
                    }

                    @Override
                    public void onComplete(UploadFileWrapper uploadFileWrapper) {
                        // Releases the pool thread waiting in lockThread on this same message
                        // object.
                        unlockThread(cm);
                        String fileName = uploadFileWrapper.getUploadFile().getFileName();
                        Log.e("apptunnel", "=============" + fileName + "======complete=====");
                        print.print("===time==" + SystemDateUtils.dateLongToiso8601(System.currentTimeMillis()) + "=============" + fileName + "======complete=====");
                    }

                    @Override
                    public void onFail(UploadFileWrapper uploadFileWrapper, MXError error) {
                        // Failure also releases the waiting thread but writes nothing to the
                        // on-screen log.
                        unlockThread(cm);
                    }

                    @Override
                    public void onReupload(UploadFileWrapper uploadFileWrapper) {
                        // 重新上传
                    }
                });
                // wait until the upload completes or fails
                lockThread(cm);
            }
        });
    }

    /**
     * Blocks the calling thread on lock's monitor until another thread calls notifyAll on the same
     * object; an interrupt ends the wait early and is only printed.
     */
    private void lockThread(Object lock) {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes every thread waiting on lock; notifyAll requires holding the monitor, hence the
     * synchronized block.
     */
    private void unlockThread(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Gives other code the current activity's log sink; null until an instance has run onCreate.
     */
    public static OutputPrint getOutputPrint() {
        return print;
    }

    /**
     * Receiver for one line of test log text.
     */
    public interface OutputPrint {
        public void print(String log);
    }
}
