/*
 * Tests of deleting finished uploads. uploaded() signs in, reports a Wi-Fi connection, writes a
 * small file, queues it through UploadBigFileFactory and waits until DbUtil lists one finished
 * upload. openDeleteScreen goes through the upload manager's 已完成 list and a row's circle icon to
 * UploadFinishDeleteActivity. One test ticks the row and deletes it, checking the database, the
 * file and the list. The other deletes with nothing ticked and expects a toast and no change.
 */
package lorravan.com.componentlibrary.activity;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.bigfileentity.SaveBigFileExtFields;
import testsupport.AppHost;
import testsupport.SignIn;

/** 文件上传管理 (BaseApplicationEnum.FILEUPLOADMANAGER): finished uploads are picked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UploadFinishDeleteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void aTickedFinishedUploadIsDeletedWithItsFile() throws IOException {
        File file = uploaded("minutes.pdf");
        UploadFinishDeleteActivity delete = openDeleteScreen();
        // The row is the name label's grandparent, and that is where the tick box sits.
        View row = (View) find(delete.getWindow().getDecorView(), "minutes.pdf").getParent().getParent();
        row.findViewById(R.id.cb_upload_finish_delete).performClick();
        // The title counts ticked rows; one tick gives 1.
        assertEquals("已选择1个文件", ((TextView) delete.findViewById(R.id.title_name)).getText().toString());

        delete.findViewById(R.id.bt_upload_finish_delete).performClick();
        // The step lets the deletion finish before the database and the file are checked.
        host.step();
        assertTrue(DbUtil.getUploadFileInfoFinishList().isEmpty());
        assertFalse(file.exists());
        // The deleted row no longer appears in the list.
        assertEquals(null, find(delete.getWindow().getDecorView(), "minutes.pdf"));
    }

    @Test
    public void deletingWithNothingTickedKeepsTheUploads() throws IOException {
        File file = uploaded("minutes.pdf");
        UploadFinishDeleteActivity delete = openDeleteScreen();
        delete.findViewById(R.id.bt_upload_finish_delete).performClick();

        assertEquals("您还未选择要删除的文件，请选择！", ShadowToast.getTextOfLatestToast());
        // Neither the database entry nor the file is removed.
        assertEquals(1, DbUtil.getUploadFileInfoFinishList().size());
        assertTrue(file.exists());
    }

    /** Signs in and uploads a small file on Wi-Fi as a saved form does, until its row is finished. */
    private File uploaded(String name) throws IOException {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as the active one on the shadow ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes are enough to give the upload some content.
            out.write(new byte[2048]);
        }
        // The factory is shared through get(), so its context and extra fields are set before the
        // task is created.
        UploadBigFileFactory.get().setContext(main).setSaveBigFileExtField(new SaveBigFileExtFields());
        UploadBigFileFactory.get().createUploadTask(file.getPath(), "表单", "", "brief_createF1", 0);
        // The wait allows up to 20 s for the upload to reach the finished list.
        host.until(() -> DbUtil.getUploadFileInfoFinishList().size() == 1, 20000, "the finished upload");
        return file;
    }

    /** The upload manager's 已完成 list, then a row's circle, as the user goes to the delete screen. */
    private UploadFinishDeleteActivity openDeleteScreen() {
        app.startActivity(new Intent(app, UpDownLoadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        UpDownLoadActivity manager = host.waitFor(UpDownLoadActivity.class);
        click(manager.getWindow().getDecorView(), "已完成");
        host.step();
        View row = (View) find(manager.getWindow().getDecorView(), "minutes.pdf").getParent();
        // Climbs from the label's parent until an ancestor contains the circle icon; if the root
        // is passed without finding one, this throws NullPointerException.
        while (row.findViewById(R.id.iv_upload_file_finish_up_right_cricle) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_upload_file_finish_up_right_cricle).performClick();
        return host.waitFor(UploadFinishDeleteActivity.class);
    }
}
