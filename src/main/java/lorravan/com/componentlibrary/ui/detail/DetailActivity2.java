/*
 * Opens a shared document by unpacking the apiUrl extra into the extras the parent detail screen
 * uses, then handing over to DetailActivity. The currentActivity flag is static, so it is one
 * value for the whole process. It is set on create and cleared on destroy.
 */
package lorravan.com.componentlibrary.ui.detail;

import android.content.Intent;
import android.os.Bundle;

/**
 * 分享的公文（只读）：extra "apiUrl" 为分享链接所带的串，前两位为分享类型（aa/bb 分享表单，
 * cc/dd 分享正文，正文分享在前面另带“下载地址|大小|文件名|”），其后以“|”分隔依次为
 * 用户id、OA用户id、OA用户名、公文id、类别、类型、应用id、应用版本id。打开期间 currentActivity 为 true，
 * 正文、表单页据此按分享方式取数据并关闭分享等操作。
 */
public class DetailActivity2 extends DetailActivity {
    public static boolean currentActivity = false;
    public String mDocAttachmentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentActivity = true;
        Intent intent = getIntent();
        apiUrl = intent.getStringExtra("apiUrl");
        // A string of two characters or fewer carries no fields, so only the share marker below is
        // added.
        if (apiUrl != null && apiUrl.length() > 2) {
            String type = apiUrl.substring(0, 2);
            String[] fields = apiUrl.substring(2).split("[|]");
            // 正文分享在用户信息前多出下载地址、大小、文件名三段
            int start = "cc".equals(type) || "dd".equals(type) ? 3 : 0;
            // With too few fields, no extras are written. For example, a text share (start 3)
            // needs 11 fields, so 10 fields are ignored.
            if (fields.length >= start + 8) {
                intent.putExtra("UserID", fields[start]);
                intent.putExtra("OA_UserId", fields[start + 1]);
                intent.putExtra("OA_UserName", fields[start + 2]);
                intent.putExtra("DocId", fields[start + 3]);
                intent.putExtra("Kind", fields[start + 4]);
                intent.putExtra("DocType", fields[start + 5]);
                intent.putExtra("app_id", fields[start + 6]);
                intent.putExtra("app_version_id", fields[start + 7]);
                mDocAttachmentID = start == 3 ? fields[start + 3] : null;
            }
        }
        intent.putExtra("come_share", "1");
        // The extras are written into the same Intent before the parent's onCreate runs, so they
        // are present when it runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        currentActivity = false;
        super.onDestroy();
    }
}
