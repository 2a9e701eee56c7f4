/*
 * Robolectric test that deletes a client through its row's popup menu on the client list and
 * checks that the server and the local store both keep only the other client of company 1, with
 * its local id unchanged.
 */
package com.talvaza.invoice.clientmgmt;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.activity.ManageClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import backend.InvApiServer;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientItemAdapterTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
        Clients.selectCompany("1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheClientFromBothStores() throws Exception {
        Clients.localCopy(server.insert("client", Clients.serverRow("1", "Asha Traders", "Mumbai", "India")));
        int keptId = Clients.localCopy(server.insert("client", Clients.serverRow("1", "Bharat Stores", "Pune", "India"))).getId();
        ManageClient list = Robolectric.buildActivity(ManageClient.class).setup().get();
        // The list shows the later-added client first, so row 1 is the one stored first and is the
        // one deleted.
        assertEquals(List.of("Bharat Stores", "Asha Traders"), AddClientTest.names(list));

        RecyclerView rows = list.findViewById(R.id.manage_client_rec_view);
        // Clicking the row's action view opens a PopupWindow; idling 150 ms lets any delayed work
        // of the click run before the latest popup is fetched from the application shadow.
        rows.getChildAt(1).findViewById(R.id.action_address).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.delete).performClick();

        // Delete reaches both stores after the click returns, so the test waits for one row in
        // each; the kept row must still carry the id it was stored with.
        assertTrue(BackEnd.waitFor(() -> server.rows("client").size() == 1 && Clients.localRows().size() == 1));
        assertEquals("Bharat Stores", server.rows("client").get(0).get("c_name"));
        assertEquals(List.of(keptId + " 1 Bharat Stores Pune"), Clients.localRows());
    }
}
