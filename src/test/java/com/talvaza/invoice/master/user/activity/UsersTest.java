/*
 * Tests creating sub-users and how their permissions are applied. ownerWithCompany seeds the
 * owner's session, one local company and a two-entry permission template. newUserForm and tick
 * fill in the NUUser form and tick its company and permission lists before submit. The tests check
 * the order of the form's validation messages and what reaches the server, that a sub-user lacking
 * product/new is refused a new product, and that an empty local user list is fetched from the back
 * end.
 */
package com.talvaza.invoice.master.user.activity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.master.MastersTestBase;
import com.talvaza.invoice.master.product.activity.MProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UsersTest extends MastersTestBase {

    /** The owner's company and the permission template (the default data the sync brings). */
    private void ownerWithCompany() {
        session("5", "5");
        selectCompany("1");
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues company = new ContentValues();
        company.put("id", 1);
        company.put("m_u_id", "5");
        company.put("c_name", "Asha Traders");
        db.insert("manage_company", null, company);
        // Both permissions start unticked (status 0); product/new is row 0 and product/view is row
        // 1 of the form's permission list.
        String[][] template = {{"product", "new"}, {"product", "view"}};
        for (String[] p : template) {
            ContentValues row = new ContentValues();
            row.put("head", p[0]);
            row.put("sub_head", p[1]);
            row.put("status", "0");
            db.insert("manage_permission", null, row);
        }
    }

    /** Dashboard -> Users -> New, filled in; the form is returned before submitting. */
    private NUUser newUserForm(MUser list) throws Exception {
        shadowOf(list).clickMenuItem(R.id.menu_new);
        NUUser form = open(list, NUUser.class);
        // Advances the main looper by three seconds, so delayed main-thread work on the form runs
        // before the fields are typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        type(form, R.id.et_u_name, "Ravi");
        type(form, R.id.et_u_mobile, "9876543210");
        type(form, R.id.et_u_email, "ravi@example.com");
        type(form, R.id.et_u_pwd, "secret1");
        type(form, R.id.et_u_cnf_pwd, "secret1");
        return form;
    }

    private void tick(NUUser form, int listId, int position) throws Exception {
        // The company list is expected to hold the single seeded company, and the permission list
        // the two template rows.
        RecyclerView list = rows(form, listId, listId == R.id.com_list ? 1 : 2);
        ((CheckBox) list.getChildAt(position)).performClick();
    }

    private String submit(NUUser form) {
        form.findViewById(R.id.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addedSubUserWithCompanyAndPermissionIsListed() throws Exception {
        ownerWithCompany();
        MUser list = fromDashboard(R.id.dash_user, MUser.class);
        NUUser form = newUserForm(list);

        // The form checks the mobile number, then the email, then whether the passwords match,
        // then the company, then the permission; each step corrects one field and expects the next
        // message.
        type(form, R.id.et_u_mobile, "98");
        assertEquals(context.getString(R.string.pro_im_blank), submit(form));
        type(form, R.id.et_u_mobile, "9876543210");
        type(form, R.id.et_u_email, "ravi@example");
        assertEquals(context.getString(R.string.pro_ie_blank), submit(form));
        type(form, R.id.et_u_email, "ravi@example.com");
        type(form, R.id.et_u_cnf_pwd, "secret2");
        assertEquals(context.getString(R.string.pro_ip_blank), submit(form));
        type(form, R.id.et_u_cnf_pwd, "secret1");
        assertEquals(context.getString(R.string.pro_uf_acompany), submit(form));
        tick(form, R.id.com_list, 0);
        assertEquals(context.getString(R.string.pro_uf_perm), submit(form));
        // Ticks only product/view, so product/new stays off for this sub-user.
        tick(form, R.id.perm_list, 1);
        submit(form);
        started(form);

        Map<String, String> onServer = server.rows("user").get(0);
        assertEquals("5", onServer.get("mu_id"));
        assertEquals("{,1,", onServer.get("c_id"));
        // The permission sent to the server is JSON in which the ticked product/view now has
        // status 1.
        assertTrue(onServer.get("permission").contains("\"sub_head\":\"view\",\"status\":\"1\""));
        list = open(form, MUser.class);
        RecyclerView rows = rows(list, R.id.user_list, 1);
        assertEquals("Ravi", ((TextView) row(rows, 0, R.id.user_name)).getText().toString());
    }

    @Test
    public void subUserWithoutProductNewIsRefusedOnNewProduct() throws Exception {
        ownerWithCompany();
        NUUser form = newUserForm(fromDashboard(R.id.dash_user, MUser.class));
        tick(form, R.id.com_list, 0);
        tick(form, R.id.perm_list, 1);
        submit(form);
        started(form);
        // Consumes the intent that started only peeked at, so it does not remain queued.
        shadowOf(form).getNextStartedActivity();
        String subUserId = server.rows("user").get(0).get("id");

        // Signs in as the new sub-user under owner 5.
        session(subUserId, "5");
        MProduct products = fromDashboard(R.id.dash_product, MProduct.class);
        shadowOf(products).clickMenuItem(R.id.menu_new);

        // Refused because product/new was left unticked, so no form starts.
        assertEquals(context.getString(R.string.pro_pa_pmsg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(products).getNextStartedActivity());
    }

    @Test
    public void withNoLocalUsersTheListIsFetchedFromTheBackEnd() throws Exception {
        session("5", "5");
        // The user exists only on the back end; the local tables are empty, so the list can show
        // Meena only by fetching.
        server.insert("user", Map.of("mu_id", "5", "name", "Meena", "mobile", "9000000001",
                "email", "meena@example.com", "c_id", "{,1,", "permission", "[]"));

        MUser list = fromDashboard(R.id.dash_user, MUser.class);

        RecyclerView rows = rows(list, R.id.user_list, 1);
        assertEquals("Meena", ((TextView) row(rows, 0, R.id.user_name)).getText().toString());
    }
}
