/*
 * Robolectric test that opens the edit form for a client stored in both stores, changes its name,
 * city and country, submits, and checks that the server row and the local row with the same id
 * both change and that the client list screen opens next.
 */
package com.talvaza.invoice.clientmgmt;

import android.content.Intent;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.activity.ManageClient;
import com.talvaza.invoice.clientmgmt.activity.UpdateClient;
import com.talvaza.invoice.clientmgmt.adapter.ClientItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateClientTest {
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
    public void editedClientChangesInBothStores() throws Exception {
        ClientItem client = Clients.localCopy(server.insert("client", Clients.serverRow("1", "Asha Traders", "Mumbai", "India")));
        // The whole ClientItem is passed as the ClientDetails extra, which needs it to be
        // Parcelable or Serializable; the form's name field shows it was filled from that item.
        Intent intent = new Intent(Clients.context(), UpdateClient.class).putExtra("ClientDetails", client);
        UpdateClient form = Robolectric.buildActivity(UpdateClient.class, intent).setup().get();
        assertEquals("Asha Traders", AddClientTest.text(form, R.id.add_cli_com_cusnm));

        ((TextView) form.findViewById(R.id.add_cli_com_cusnm)).setText("Asha Traders Pvt");
        ((TextView) form.findViewById(R.id.add_cli_addr_city)).setText("Thane");
        // Nepal is chosen so the country change is visible on the server against the India stored
        // first.
        AddClientTest.chooseCountry(form, "Nepal");
        form.findViewById(R.id.submit_client).performClick();

        // Waits on the city, which both stores carry, because the write lands after the click; the
        // unchanged local id below shows the edit replaced the row rather than adding one.
        assertTrue(BackEnd.waitFor(() -> "Thane".equals(server.rows("client").get(0).get("c_addr_city"))
                && Clients.localRows().get(0).endsWith("Thane")));
        Map<String, String> stored = server.rows("client").get(0);
        assertEquals("Asha Traders Pvt", stored.get("c_name"));
        assertEquals("Nepal", stored.get("c_addr_country"));
        assertEquals(List.of(client.getId() + " 1 Asha Traders Pvt Thane"), Clients.localRows());
        assertEquals(ManageClient.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
