/*
 * Tests the join-or-quit button of the network list adapter. The membership DELETE route is
 * replaced with one whose reply gives meta.network with only the id and no joined value, and the
 * adapter is built on one network already joined. After the click and the success toast, a freshly
 * built row must offer to join again.
 */
package com.welbefen.kit.internal.common.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class NetAdapterTest {
    private final AppHost host = new AppHost();

    /** Leaving a network whose reply carries no joined value offers to join it again. */
    @Test
    public void offersToJoinAfterLeaving() {
        // For id 7 the reply is {"meta":{"network":{"id":7}}}; the id is taken from the request
        // path.
        Backend.server().route("DELETE", "/api/v1/networks/{id}/membership",
                (req, res) -> res.json(JSON.parseObject("{\"meta\":{\"network\":{\"id\":" + req.path("id") + "}}}")));
        SignIn.as(host, "zhangsan", "zs123456");
        ExternalNetworkPO net = new ExternalNetworkPO();
        net.setId(7);
        net.setName("合作伙伴");
        net.setPermission(1);
        net.setJoined("true");
        ArrayList<ExternalNetworkPO> nets = new ArrayList<ExternalNetworkPO>();
        nets.add(net);
        // The adapter is built directly on the foreground activity, without a screen of its own.
        NetAdapter adapter = new NetAdapter(host.current(), nets);
        ListView list = new ListView(host.current());

        adapter.getView(0, null, list).findViewById(R.id.join_or_quit).performClick();
        String done = host.current().getString(R.string.mx_tip_handle_success);
        host.until(() -> ShadowToast.showedToast(done), 10000, "the quit");
        // getView is called again with no view to reuse, so the label comes from the adapter's
        // data after the quit.
        assertEquals(host.current().getString(R.string.mx_request_in), ((Button) adapter.getView(0, null, list).findViewById(R.id.join_or_quit)).getText().toString());
    }
}
