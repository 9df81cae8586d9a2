/*
 * Robolectric tests of the favourites screen and its search screen. Each test seeds any extra
 * favourites or files in the backend's store through KitCommonTests before signing in, opens
 * favourites with MXAPI.viewFavorite, and finds rows by their text. Some checks rely on favourites
 * the backend already holds, such as the manual link. The tests cover opening a link in the web
 * view, playing voice favourites from the voice cache, deleting from the main list and from search
 * results, listing an unknown kind, and the empty view.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.Test;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class MXCollectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The favourites screen lists the user's favourites from the server; a tapped link opens in the web view. */
    @Test
    public void listsFavouritesAndOpensALink() {
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        MXCollectionActivity screen = host.waitFor(MXCollectionActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // Waits for a favourite that the test does not seed, so the list has loaded before the
        // person cache is read.
        KitCommonTests.row(host, list, "会议纪要.txt");
        // Loading the list leaves the sender with id 1002 in the person cache.
        assertEquals("李四", MXPersonCacheHolder.getInstance().getCachePersonByID(app, 1002).getName());

        KitCommonTests.click(host, list, "移动办公使用手册");
        // getNextStartedActivity returns the intent of the next activity started, here the web
        // view with the link's URL.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/manual.html", web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /** A long press and OK deletes the favourite on the server and takes it off the list. */
    @Test
    public void deletesAFavourite() {
        // The favourite is seeded before sign-in and before the screen opens.
        JSONObject item = KitCommonTests.favourite("1001", "待删除的链接");
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        MXCollectionActivity screen = host.waitFor(MXCollectionActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // longClick uses the row's own long-press listener if it has one, otherwise the list's
        // item listener; ok() then confirms the delete.
        KitCommonTests.longClick(host, list, "待删除的链接");
        KitCommonTests.ok();
        host.until(() -> KitCommonTests.position(list, "待删除的链接") < 0, 10000, "the favourite to go");
        assertNull(Backend.server().store().find("kitCollections", "id", item.get("id")));
        // Only the chosen favourite goes; the backend's other favourites stay listed.
        assertTrue(KitCommonTests.position(list, "移动办公使用手册") >= 0);
    }

    /** A voice favourite is downloaded into the voice cache and played when tapped. */
    @Test
    public void playsAVoiceFavourite() throws Exception {
        JSONObject voice = KitCommonTests.file(1002, "语音.amr", "#!AMR voice");
        JSONObject item = KitCommonTests.favourite("1001", "语音");
        // The seeded link favourite is turned into a voice_file that points at the uploaded file's
        // id and download URL.
        item.put("message_type", "voice_file");
        item.put("file_id", voice.get("id"));
        item.put("file_name", "语音.amr");
        // The row is found by the voice unit text formatted with 4, so a duration of 3.2 is
        // expected to show as 4.
        item.put("duration", 3.2);
        item.put("download_url", voice.getString("download_url"));
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        ListView list = host.waitFor(MXCollectionActivity.class).findViewById(R.id.list);

        KitCommonTests.click(host, list, app.getString(R.string.mx_collections_voice_unit, 4));
        host.until(() -> AudioMediaManager.getInstance().isPlaying(), 10000, "the playback");
        // The download lands in the voice temp folder as the file id plus .amr and holds the exact
        // seeded bytes.
        File cached = new File(ConversationCacheUtil.getConversationVoiceTemp(), voice.getString("id") + ".amr");
        assertEquals("#!AMR voice", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }

    /** A voice favourite saved under another suffix than .amr is downloaded under that suffix and played. */
    @Test
    public void playsAVoiceFavouriteThatIsNoAmrFile() throws Exception {
        // voiceFavourite returns the favourite, not the file, which is why the cached name below
        // is built from file_id.
        JSONObject voice = voiceFavourite("语音.mp3", "ID3 voice");
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        ListView list = host.waitFor(MXCollectionActivity.class).findViewById(R.id.list);

        KitCommonTests.click(host, list, app.getString(R.string.mx_collections_voice_unit, 4));
        host.until(() -> AudioMediaManager.getInstance().isPlaying(), 10000, "the playback");
        // The suffix follows the file name, .mp3 here, instead of a fixed .amr.
        File cached = new File(ConversationCacheUtil.getConversationVoiceTemp(), voice.getString("file_id") + ".mp3");
        assertEquals("ID3 voice", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }

    /** The same from the search screen: a found voice favourite that is no .amr file is played. */
    @Test
    public void playsAFoundVoiceFavouriteThatIsNoAmrFile() throws Exception {
        voiceFavourite("语音.mp3", "ID3 voice");
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        host.waitFor(MXCollectionActivity.class).findViewById(R.id.search_btn).performClick();
        MXCollectionSearchActivity search = host.waitFor(MXCollectionSearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        input.setText("语音");
        // IME_ACTION_SEARCH on the input runs the search as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.list);

        KitCommonTests.click(host, results, app.getString(R.string.mx_collections_voice_unit, 4));
        host.until(() -> AudioMediaManager.getInstance().isPlaying(), 10000, "the playback");
    }

    /**
     * Seeds a file of user 1002 with the given name and content, plus a favourite of 1001 made
     * into a voice_file for it with a duration of 3.2, and returns that favourite.
     */
    private static JSONObject voiceFavourite(String name, String content) {
        JSONObject voice = KitCommonTests.file(1002, name, content);
        JSONObject item = KitCommonTests.favourite("1001", "语音");
        item.put("message_type", "voice_file");
        item.put("file_id", voice.get("id"));
        item.put("file_name", name);
        item.put("duration", 3.2);
        item.put("download_url", voice.getString("download_url"));
        return item;
    }

    /** A favourite of a kind the app does not know is listed as a plain row among the others. */
    @Test
    public void listsAFavouriteOfAnUnknownKind() {
        // The seeded favourite gets the message_type vote_card, and the test expects it in the
        // list like any other row.
        KitCommonTests.favourite("1001", "新版投票").put("message_type", "vote_card");
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        ListView list = host.waitFor(MXCollectionActivity.class).findViewById(R.id.list);
        // Waiting for a known row makes sure the list has loaded; setSelection(0) and step() then
        // bring the top back into view.
        KitCommonTests.row(host, list, "移动办公使用手册");
        list.setSelection(0);
        host.step();
        // getItemAtPosition counts header views, so the first data item sits at
        // getHeaderViewsCount(). The test expects the vote_card favourite there, with its row
        // among the shown children.
        int first = list.getHeaderViewsCount();
        assertEquals("vote_card", ((CollectionObject) list.getItemAtPosition(first)).getMessage_type());
        assertNotNull(list.getChildAt(first - list.getFirstVisiblePosition()));
    }

    /** The search screen asks the server with the keyword; a favourite deleted there leaves the main list too. */
    @Test
    public void searchesAndDeletesFromTheResults() {
        KitCommonTests.favourite("1001", "搜索目标链接");
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        MXCollectionActivity screen = host.waitFor(MXCollectionActivity.class);
        ListView main = screen.findViewById(R.id.list);
        KitCommonTests.row(host, main, "搜索目标链接");

        screen.findViewById(R.id.search_btn).performClick();
        MXCollectionSearchActivity search = host.waitFor(MXCollectionSearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        // A keyword that matches nothing must bring up the nodata view before the real search
        // runs.
        input.setText("没有这个词");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.until(() -> search.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 10000, "no result");
        input.setText("目标");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.list);
        KitCommonTests.row(host, results, "搜索目标链接");
        // The results hold only matches for the keyword, so the manual link is absent.
        assertEquals(-1, KitCommonTests.position(results, "移动办公使用手册"));

        KitCommonTests.longClick(host, results, "搜索目标链接");
        KitCommonTests.ok();
        host.until(() -> KitCommonTests.position(results, "搜索目标链接") < 0, 10000, "the deletion");
        // Cancelling the search returns to the favourites screen, whose list must also lose the
        // deleted favourite.
        search.findViewById(R.id.cancel_btn).performClick();
        host.until(() -> host.current() == screen, 10000, "the favourites screen");
        host.until(() -> KitCommonTests.position(main, "搜索目标链接") < 0, 10000, "the favourite to leave the main list");
    }

    /** A user without favourites sees the empty view. */
    @Test
    public void showsTheEmptyView() {
        // This second user holds no favourites on the backend, so the adapter is empty and nodata
        // shows.
        SignIn.as(host, "lisi", "ls123456");
        MXAPI.getInstance(app).viewFavorite();
        MXCollectionActivity screen = host.waitFor(MXCollectionActivity.class);
        host.until(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 10000, "the empty view");
        assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
    }
}
