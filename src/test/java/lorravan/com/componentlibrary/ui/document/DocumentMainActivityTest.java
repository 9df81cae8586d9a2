package lorravan.com.componentlibrary.ui.document;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.activity.ScheduleMainActivityTest;
import testsupport.AppHost;
import testsupport.SignIn;

/** 资料库: the top folders (BaseApplicationEnum.ZKL), a folder's sub-folders and documents, and the configured folders. */
@RunWith(RobolectricTestRunner.class)
public class DocumentMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void browsesFromTheTopFoldersIntoAFolderAndItsEmptySubFolder() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, DocumentMainActivity.class).putExtra("app_id", "203").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        DocumentMainActivity main = host.waitFor(DocumentMainActivity.class);
        host.until(() -> host.texts().contains("模板下载"), 10000, "the top folders");
        ScheduleMainActivityTest.click(main.getWindow().getDecorView(), "规章制度");

        DocumentAndNodeListActivity folder = host.waitFor(DocumentAndNodeListActivity.class);
        host.until(() -> host.texts().contains("考勤管理办法.pdf"), 10000, "the folder's list");
        assertTrue(host.texts().contains("人事制度"));
        assertFalse(host.texts().contains("请假申请表.docx"));
        ScheduleMainActivityTest.click(folder.getWindow().getDecorView(), "人事制度");
        host.until(() -> host.current() != folder, 10000, "the sub-folder");
        host.until(() -> host.texts().contains("暂无文档"), 10000, "the empty sub-folder");
    }

    /** With the app's configured folders, one folder opens its list at once; several are shown to pick from. */
    @Test
    public void theConfiguredFoldersAreScreenedFromTheLibrary() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, DocumentSerchMainActivity.class).putExtra("app_id", "203").putExtra("appShortName", "模板")
                .putExtra("com_filescenter_plugin_selector_directories", "DN2").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitFor(DocumentAndNodeListActivity.class);
        host.until(() -> host.texts().contains("请假申请表.docx"), 10000, "the configured folder's list");

        app.startActivity(new Intent(app, DocumentSerchMainActivity.class).putExtra("app_id", "203").putExtra("appShortName", "资料")
                .putExtra("com_filescenter_plugin_selector_directories", "DN1,DN11").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitFor(DocumentSerchMainActivity.class);
        host.until(() -> host.texts().contains("人事制度"), 10000, "the configured folders");
        assertTrue(host.texts().contains("规章制度"));
        assertFalse(host.texts().contains("模板下载"));
    }
}
