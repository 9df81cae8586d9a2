/*
 * Robolectric tests for the attachment page of the seeded document "关于召开年度工作会议的请示", the third page
 * (index 2) of the detail screen's pager. Each test opens that page and taps row views that it
 * builds itself from the list's adapter. Most tests first add an attachment to document D2001 in
 * the backend store, so it shows as the third row after the document's two. They remove it again
 * in a finally block, so later tests see the original list. Some tests point the page's
 * finish-check URL, or the app's debug base URL, at a route the test registers, to produce a
 * not-ready, nameless or failing reply. Downloads run asynchronously, so each result is awaited
 * with host.until and a timeout.
 */
package lorravan.com.componentlibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.UnrarListView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import lorravan.com.componentlibrary.proxy.activity.GeneralFileViewActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowAttachmentFragmentTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    /** Opens the document's 附件 page; returns its attachment list. */
    private ListView attachments() {
        WorkFlowFormDetalActivity detail = WorkFlowFormDetalActivityTest.open(host, "关于召开年度工作会议的请示");
        ViewPager pager = detail.findViewById(R.id.viewPager_qarank);
        // After switching pages, step() lets the pager attach the attachment page, so its view
        // exists before getView() reads it.
        pager.setCurrentItem(2);
        host.step();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // The list sits inside a pull-to-refresh wrapper; getRefreshableView() returns the inner
        // ListView, whose adapter builds the rows.
        return ((PullToRefreshListView) page.findViewById(R.id.listview_attachment)).getRefreshableView();
    }

    /** Taps the download button of the attachment in that row of the document's 附件 page; returns the unpacked files' screen. */
    private UnrarListView download(int row) {
        ListView list = attachments();
        // Adapter positions count the list's headers, so row 0 is at getHeaderViewsCount(); with
        // one header, row 1 is position 2. A null convertView makes the adapter build a fresh row,
        // and clicking its button runs that row's handler.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.btn_attachment).performClick();
        // Archive attachments end on the screen that lists the unpacked files, so the test waits
        // for that screen.
        return host.waitFor(UnrarListView.class);
    }

    @Test
    public void downloadsAndUnpacksAZipAttachment() {
        // Row 0 is the document's zip attachment; the test passes once its unpacked agenda.txt is
        // shown.
        download(0);
        host.until(() -> host.texts().contains("agenda.txt"), 10000, "the unpacked files");
    }

    @Test
    public void downloadsAndUnpacksARarAttachment() {
        // Row 1 is the rar attachment; the unpacked-files screen takes that attachment's title as
        // its own.
        UnrarListView files = download(1);
        host.until(() -> host.texts().contains("names.txt"), 10000, "the unpacked files");
        assertEquals("参会名单", files.getTitle().toString());
    }

    /** Tapping a downloaded Word attachment again hands its cached file to the viewer. */
    @Test
    public void opensADownloadedDocAttachmentFromItsCachedFile() {
        JSONObject doc = Backend.server().store().find("workflowDocs", "docId", "D2001");
        // Uses view type "0", the downloadable kind; a row of type "1" hides its download button,
        // as the preview-row test below shows.
        JSONObject attachment = new JSONObject().fluentPut("attachmentID", "A2003").fluentPut("attachmentTitle", "会议通知")
                .fluentPut("attachmentType", "doc").fluentPut("attachmentSize", 256).fluentPut("attachmentViewType", "0")
                .fluentPut("entries", new JSONObject().fluentPut("notice.doc", "请准时参加。"));
        doc.getJSONArray("attachments").add(attachment);
        try {
            ListView list = attachments();
            // Two rows past the headers: the attachment just added after the document's two.
            int row = list.getHeaderViewsCount() + 2;
            list.getAdapter().getView(row, null, list).findViewById(R.id.btn_attachment).performClick();
            // The first tap downloads the Word file and hands it to a viewer with an ACTION_VIEW
            // intent, so this wait ends when that intent is started.
            host.until(() -> host.started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())), 10000, "the download");

            // A fresh row view is built again, so it reflects the downloaded state; this second
            // tap must start the file viewer with the cached file's path.
            list.getAdapter().getView(row, null, list).findViewById(R.id.btn_attachment).performClick();
            host.until(() -> viewer() != null, 10000, "the viewer");
            assertTrue(new File(viewer().getStringExtra("path")).exists());
        } finally {
            // Removing the same object puts the store back to the document's two attachments, even
            // when an assertion fails.
            doc.getJSONArray("attachments").remove(attachment);
        }
    }

    /** While the server has not finished preparing an archive, its tap says so and closes the wait. */
    @Test
    public void closesTheWaitWhenTheServerHasNotPreparedTheAttachmentYet() {
        // The reply has code 200 but Finished false, the state of an archive the server is still
        // preparing.
        Backend.server().route("POST", "/javaapi/test/attachmentNotReady", (request, response) -> response.json(
                new JSONObject().fluentPut("code", 200).fluentPut("result", new JSONObject().fluentPut("Finished", false))));
        JSONObject attachment = attach("zip", "0");
        try {
            ListView list = attachments();
            // Set only after attachments() has opened the page, because page() needs the detail
            // screen on top; the tap then checks readiness against the test route.
            page().DOWNLOAD_ATTISFINISH_PATH = Backend.server().baseUrl() + "/javaapi/test/attachmentNotReady";
            tapAddedDownload(list);
            host.until(() -> "服务器文件还未下载完成，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000, "the notice");

            // The latest dialog is the wait shown for the tap; the not-ready reply must close it
            // as well as show the notice.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            detach(attachment);
        }
    }

    /** A row view that showed a downloaded attachment, reused for another one, offers that one's download. */
    @Test
    public void aRowReusedForAnotherAttachmentAfterADownloadOffersItsDownload() {
        JSONObject attachment = attach("zip", "0");
        try {
            ListView list = attachments();
            // This row view is built for the added zip attachment and is then downloaded, so its
            // button shows the downloaded state.
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
            row.findViewById(R.id.btn_attachment).performClick();
            host.waitFor(UnrarListView.class);

            // The same view is passed as convertView for row 1 (the rar), as a ListView does when
            // it recycles rows while scrolling.
            View reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
            ImageView button = reused.findViewById(R.id.btn_attachment);
            // The adapter has to reset the button icon on reuse; otherwise the rar row would keep
            // the downloaded look of the zip.
            assertEquals(R.drawable.btn_accessory_download, shadowOf(button.getDrawable()).getCreatedFromResId());
        } finally {
            detach(attachment);
        }
    }

    /** A row view that showed an online preview, reused for an archive, offers the archive's download and opens no preview. */
    @Test
    public void aPreviewRowReusedForAnArchiveOffersItsDownload() {
        JSONObject attachment = attach("doc", "1");
        try {
            ListView list = attachments();
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
            // View type "1" gives a preview row with no download button.
            assertEquals(View.GONE, row.findViewById(R.id.btn_attachment).getVisibility());

            // The preview row is reused for row 0, the zip archive, which must show its button
            // again and drop the preview click on the row body.
            View reused = list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
            assertEquals(View.VISIBLE, reused.findViewById(R.id.btn_attachment).getVisibility());
            assertFalse(reused.findViewById(R.id.rl_attachment_item).hasOnClickListeners());
        } finally {
            detach(attachment);
        }
    }

    /** A server that names no file for the download: the attachment is still saved, unpacked and opened. */
    @Test
    public void opensAnAttachmentWhoseDownloadTheServerNamesNoFileFor() {
        Backend.server().route("POST", "/javaapi/test/attachmentWithoutName", (request, response) -> {
            // The route forwards the app's request to the real download endpoint, with the same
            // accessToken and body. It then returns that reply with FileName removed from
            // result.AttachmentInfoResult.
            HttpURLConnection real = (HttpURLConnection) new URL(Backend.server().baseUrl()
                    + "/javaapi/gateway/flowClawController/transmit/downloadAttachmentFile").openConnection();
            real.setDoOutput(true);
            real.setRequestProperty("accessToken", request.header("accessToken"));
            real.setRequestProperty("Content-Type", "application/json");
            real.getOutputStream().write(request.bytes());
            JSONObject reply = JSONObject.parseObject(new String(real.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            reply.getJSONObject("result").getJSONObject("AttachmentInfoResult").remove("FileName");
            response.json(reply);
        });
        JSONObject attachment = attach("doc", "0");
        try {
            ListView list = attachments();
            // The page's finish-check request goes to that forwarding route, so the download reply
            // it gets names no file.
            page().DOWNLOAD_ATTISFINISH_PATH = Backend.server().baseUrl() + "/javaapi/test/attachmentWithoutName";
            int row = list.getHeaderViewsCount() + 2;
            list.getAdapter().getView(row, null, list).findViewById(R.id.btn_attachment).performClick();
            host.until(() -> host.started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())), 10000, "the viewer");

            TextView size = list.getAdapter().getView(row, null, list).findViewById(R.id.textview_attachment_size);
            // Once downloaded, the row's size text ends with "-已下载", so the file was saved even
            // without a name from the server.
            assertTrue(size.getText().toString().endsWith("-已下载"));
        } finally {
            detach(attachment);
        }
    }

    /** When the server refuses the download's first request, the tap sends it once more, then gives up and closes the wait. */
    @Test
    public void triesAFailedAttachmentRequestOnceMoreThenGivesUp() {
        AtomicInteger tries = new AtomicInteger();
        // nanoTime gives this test its own path prefix, so the failing route cannot catch requests
        // from other tests.
        String down = "/down" + System.nanoTime();
        Backend.server().route("POST", down + "/empapi/logfunction/LogFunctionStart", (request, response) -> {
            tries.incrementAndGet();
            response.status(503).text("unavailable");
        });
        JSONObject attachment = attach("zip", "0");
        try {
            ListView list = attachments();
            // With this debug base URL, the app's LogFunctionStart request goes to the route
            // above, which counts it and answers 503.
            PreferenceUtils.saveDebugUrl(Backend.server().baseUrl() + down + "/");
            tapAddedDownload(list);
            host.until(() -> tries.get() >= 2, 10000, "the second request");
            // After the second request, the test waits one more second of wall time, so a third
            // request would still be counted before the check.
            long end = System.currentTimeMillis() + 1000;
            host.until(() -> System.currentTimeMillis() > end, 5000, "a second");

            // Exactly two: the first request and one retry, then no more.
            assertEquals(2, tries.get());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            detach(attachment);
        }
    }

    /** With no app on the device for Word files, the page says so once the attachment is downloaded and unpacked. */
    @Test
    public void saysSoWhenNoAppOpensADownloadedAttachment() {
        JSONObject attachment = attach("doc", "0");
        try {
            ListView list = attachments();
            // checkActivities(true) makes Robolectric's startActivity throw
            // ActivityNotFoundException when nothing resolves the intent, as on a device with no
            // app for Word files.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            tapAddedDownload(list);
            host.until(() -> "没有可以打开此文件的应用".equals(ShadowToast.getTextOfLatestToast()), 10000, "the notice");
        } finally {
            detach(attachment);
        }
    }

    /** As after a turn of the screen: the system re-creates the page from its saved arguments before the screen has its document again. */
    @Test
    public void theSystemRecreatesTheAttachmentPageBeforeTheScreenHasItsDocumentAgain() {
        // Opens the attachment page first, so the detail screen is current when the page is
        // re-created.
        attachments();
        Fragment recreated = WorkFlowFormDetalActivityTest.recreatePage((WorkFlowFormDetalActivity) host.current(), 2);

        assertTrue(recreated.getView() != null);
    }

    /** Adds to the document, after its two attachments, one of that type and view type under a new id, so that no earlier test has it cached. */
    private static JSONObject attach(String type, String viewType) {
        // All added attachments share one title and one single text file; only the id, type and
        // view type vary between tests.
        JSONObject attachment = new JSONObject().fluentPut("attachmentID", "A" + System.nanoTime()).fluentPut("attachmentTitle", "会议纪要")
                .fluentPut("attachmentType", type).fluentPut("attachmentSize", 256).fluentPut("attachmentViewType", viewType)
                .fluentPut("entries", new JSONObject().fluentPut("minutes.txt", "会议决定如下。"));
        Backend.server().store().find("workflowDocs", "docId", "D2001").getJSONArray("attachments").add(attachment);
        return attachment;
    }

    private static void detach(JSONObject attachment) {
        // Removes by the object that attach() returned, so only the row added for this test is
        // dropped.
        Backend.server().store().find("workflowDocs", "docId", "D2001").getJSONArray("attachments").remove(attachment);
    }

    /** Taps the download button of the attachment that attach() added after the document's two. */
    private static void tapAddedDownload(ListView list) {
        // Row index 2 is the attachment added by attach(), after the document's two.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.btn_attachment).performClick();
    }

    /** The document's 附件 page, once attachments() has opened it. */
    private WorkFlowAttachmentFragment page() {
        // Reads host.current(), so this holds only while the detail screen is still on top.
        ViewPager pager = host.current().findViewById(R.id.viewPager_qarank);
        return (WorkFlowAttachmentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
    }

    private Intent viewer() {
        // ACTION_VIEW intents handed to other apps have no component and are skipped; only an
        // explicit intent for GeneralFileViewActivity counts.
        for (Intent intent : host.started) {
            if (intent.getComponent() != null && GeneralFileViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Null means the viewer has not been started yet, which the caller's host.until keeps
        // polling for.
        return null;
    }
}
