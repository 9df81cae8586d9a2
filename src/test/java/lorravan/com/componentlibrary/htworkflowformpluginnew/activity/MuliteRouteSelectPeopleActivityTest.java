/*
 * Robolectric tests for MuliteRouteSelectPeopleActivity, the screen that sends a document along
 * several routes. routesOf() opens a document's detail through the WorkFlowFormDetalActivityTest
 * helpers, waits for the organisation data and taps "分送". Each test first makes its own to-do copy
 * of D2001 for user 1001. One test picks people for a route and checks the routes and authors in
 * the action the store recorded. The other confirms with no picks and expects a toast, an open
 * screen and no action.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.fragment.UserChooseChildFragmentTest;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MuliteRouteSelectPeopleActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    private MuliteRouteSelectPeopleActivity routesOf(String docId) {
        WorkFlowFormDetalActivity detail = WorkFlowFormDetalActivityTest.open(host,
                store.find("workflowDocs", "docId", docId).getString("docTitle"));
        // The organisation has to be loaded before the action opens the route screen.
        UserChooseChildFragmentTest.waitForOrganisation(host);
        WorkFlowFormDetalActivityTest.tapAction(host, detail, "分送");
        return host.waitFor(MuliteRouteSelectPeopleActivity.class);
    }

    @Test
    public void sendsAlongEachRouteToThePeoplePickedForIt() {
        String docId = WorkFlowFormDetalActivityTest.todoCopy("D2001", "1001");
        MuliteRouteSelectPeopleActivity routes = routesOf(docId);
        ListView list = routes.findViewById(R.id.lv_mulite_route_select_people);

        // Tapping row 0 opens the people picker for the first route.
        list.performItemClick(null, 0, 0);
        UserChooseChildFragmentTest.pick(host, "财务部", "李四");
        // After the pick the route list grows to 4 rows, with the chosen people shown under their
        // route.
        host.until(() -> list.getAdapter().getCount() == 4, 10000, "the people under the route");
        routes.findViewById(R.id.bt_mulite_route_select_people).performClick();
        host.until(() -> WorkFlowFormDetalActivityTest.lastAction(store, docId) != null, 10000, "the sending");

        JSONArray sent = WorkFlowFormDetalActivityTest.lastAction(store, docId).getJSONArray("selectRoutes");
        // The recorded routes may come in either order, so the finance route is picked out by its
        // id "R-FIN".
        JSONObject finance = sent.getJSONObject(0).getString("routeId").equals("R-FIN") ? sent.getJSONObject(0) : sent.getJSONObject(1);
        // An identity comparison selects whichever entry is not the finance route.
        JSONObject archive = finance == sent.getJSONObject(0) ? sent.getJSONObject(1) : sent.getJSONObject(0);
        assertEquals("1002", finance.getJSONArray("routeAuthors").getJSONObject(0).getString("userId"));
        // The other route carries user 1001, for whom nothing was picked in this test.
        assertEquals("1001", archive.getJSONArray("routeAuthors").getJSONObject(0).getString("userId"));
    }

    @Test
    public void staysWhileARouteThatNeedsPeopleHasNone() {
        String docId = WorkFlowFormDetalActivityTest.todoCopy("D2001", "1001");
        MuliteRouteSelectPeopleActivity routes = routesOf(docId);

        routes.findViewById(R.id.bt_mulite_route_select_people).performClick();
        // One step is enough for the check and its toast to run.
        host.step();

        assertEquals("您还有路由未选择人员，请检查后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(routes.isFinishing());
        // A null last action means nothing was sent for this document.
        assertNull(WorkFlowFormDetalActivityTest.lastAction(store, docId));
    }
}
