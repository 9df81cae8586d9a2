package lorravan.com.componentlibrary.uploadfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import backend.Sessions;
import backend.Store;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.activity.UploadBigFileFactory;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.UploadFileInfoBean;
import lorravan.com.componentlibrary.entity.bigfileentity.SaveBigFileExtFields;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Large files queued as a saved form queues its photos and recordings (BriefDetailModuleActivity.SaveFiles). */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    @Test
    public void aLargeFileGoesUpInFiveMebibyteChunksAndIsMarkedFinished() throws IOException {
        ClientTabActivity main = signInOnWifi(true);
        File file = file("visit.mp4", 11 * 1024 * 1024);
        queue(main, file);

        host.until(() -> store.find("bigFiles", "filename", "visit.mp4") != null, 30000, "the reassembled file");
        JSONObject stored = store.find("bigFiles", "filename", "visit.mp4");
        assertEquals(Md5Utils.getFileMd5(file), stored.getString("md5"));
        assertEquals(file.length(), Base64.getDecoder().decode(stored.getString("content")).length);
        assertEquals("3", stored.getString("chunks"));
        assertEquals("brief_createF1", stored.getString("uniqueId"));
        assertEquals("1001", store.find("bigFileBatches", "batchNumber", stored.getString("batchNumber")).getString("userId"));
        host.until(() -> DbUtil.getUploadFileInfoFinishList().size() == 1, 10000, "the finished row");
        assertEquals(stored.getString("fileId"), DbUtil.getUploadFileInfoFinishList().get(0).fileId);
        assertTrue(DbUtil.getUploadFileInfoSCLBList().isEmpty());
    }

    /** On mobile data the default setting (3) keeps the task for later: it gets its batch but sends nothing. */
    @Test
    public void onMobileDataTheTaskWaits() throws IOException {
        ClientTabActivity main = signInOnWifi(false);
        queue(main, file("waiting.mp4", 6 * 1024 * 1024));

        host.until(() -> pending().size() == 1 && pending().get(0).batchNumber != null, 10000, "the batch number");
        host.step();
        assertEquals(2, pending().get(0).chunks);
        assertTrue(store.find("bigFiles", "filename", "waiting.mp4") == null);
    }

    /** An access token that expires meanwhile is refreshed and the refused chunk sent again. */
    @Test
    public void aChunkRefusedForAnExpiredTokenIsSentAgain() throws IOException {
        ClientTabActivity main = signInOnWifi(true);
        String oldToken = PreferenceUtils.getAccessToken();
        int batches = store.list("bigFileBatches").size();
        queue(main, file("renewed.mp4", 6 * 1024 * 1024));
        // the batch is issued; its answer waits on the main thread while the token expires
        for (long end = System.currentTimeMillis() + 10000; store.list("bigFileBatches").size() == batches; ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.yield();
        }
        store.find("officeSessions", "accessToken", oldToken).put("accessToken", Sessions.newToken());

        host.until(() -> DbUtil.getUploadFileInfoFinishList().size() == 1, 30000, "the finished upload");
        assertNotEquals(oldToken, PreferenceUtils.getAccessToken());
        assertEquals("2", store.find("bigFiles", "filename", "renewed.mp4").getString("chunks"));
    }

    /** A file changed after it was queued fails the server's MD5 check: nothing is kept and the task stays pending. */
    @Test
    public void aFileThatNoLongerMatchesItsMd5IsRefused() throws IOException {
        ClientTabActivity main = signInOnWifi(true);
        File file = file("changed.mp4", 6 * 1024 * 1024);
        queue(main, file);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(100);
            out.write(~out.read());
        }

        host.until(() -> store.find("bigFileRefusals", "fileName", "changed.mp4") != null, 20000, "the refusal");
        assertTrue(store.find("bigFiles", "filename", "changed.mp4") == null);
        assertTrue(DbUtil.getUploadFileInfoFinishList().isEmpty());
        assertEquals(1, pending().size());
    }

    private ClientTabActivity signInOnWifi(boolean wifi) {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        return main;
    }

    /** What the brief screen does for one local file of a form field. */
    private static void queue(ClientTabActivity host, File file) {
        SaveBigFileExtFields fields = new SaveBigFileExtFields();
        fields.appId = "204";
        fields.formId = "brief_create";
        fields.userId = "1001";
        UploadBigFileFactory.get().setContext(host).setSaveBigFileExtField(fields);
        UploadBigFileFactory.get().createUploadTask(file.getPath(), "表单", "", "brief_createF1", 0);
    }

    private static List<UploadFileInfoBean> pending() {
        return DbUtil.getUploadFileInfoSCLBList();
    }

    private File file(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
