/*
 * Drives the profile screen end to end against a local back end started fresh for each test. A
 * user row is inserted on the server, the matching session is written to shared preferences, and
 * the profile is opened from the dashboard menu. The test checks the prefilled fields and the
 * letter avatar and captures a screenshot. It then walks the password form through each rejected
 * input before a matching pair, confirming that only the last click changes the password held by
 * the server.
 */
package com.talvaza.invoice.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import avatar.LetterDrawable;
import backend.InvApiServer;
import testing.BackEnd;
import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics and a fixed screen size make the screenshot render real pixels at the same
 * dimensions on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UProfileTest {
    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        server = BackEnd.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsSessionAndChangesPasswordOnTheBackEnd() throws Exception {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("name", "Asha Rao");
        user.put("email", "asha@example.com");
        user.put("password", "old-secret");
        // The server assigns the id, and the session below carries that same id so the password
        // change reaches this row.
        String id = server.insert("user", user).get("id");
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the session is in place before the dashboard is built
        // and the profile reads its fields from these keys.
        context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit().putString("user_Id", id)
                .putString("user_Name", "Asha Rao").putString("user_Email", "asha@example.com")
                .putString("user_Mobile", "+91 55501 00002").commit();

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.dash_profile);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(UProfile.class.getName(), started.getComponent().getClassName());
        UProfile profile = Robolectric.buildActivity(UProfile.class, started).setup().get();

        assertEquals("Asha Rao", text(profile, R.id.et_name));
        assertEquals("asha@example.com", text(profile, R.id.et_email));
        // The field shows only the digits of the stored mobile number, with the plus sign and
        // spaces dropped.
        assertEquals("915550100002", text(profile, R.id.ed_c_no));
        assertTrue(((ImageView) profile.findViewById(R.id.userimg)).getDrawable() instanceof LetterDrawable);
        Screenshots.capture(profile, "profile");

        profile.findViewById(R.id.c_pwd).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.cv4).getVisibility());
        View change = profile.findViewById(R.id.btn_changepwd);
        // Each click adds one more input: an empty new password, then an empty confirmation, then
        // a mismatch. Each gets its own toast and leaves the server row as it was.
        change.performClick();
        assertEquals(profile.getString(R.string.pro_prf_en_pwd), ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.et_newpwd)).setText("new-secret");
        change.performClick();
        assertEquals(profile.getString(R.string.pro_prf_c_pwd), ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.et_cnfpwd)).setText("new-secret2");
        change.performClick();
        assertEquals(profile.getString(R.string.pro_prf_pwd_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("old-secret", server.rows("user").get(0).get("password"));

        ((EditText) profile.findViewById(R.id.et_cnfpwd)).setText("new-secret");
        change.performClick();
        // The update goes over the network, so the test waits for the success toast before reading
        // the server row.
        assertTrue(BackEnd.waitFor(() -> "Record updated successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("new-secret", server.rows("user").get(0).get("password"));
    }

    private static String text(UProfile profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }
}
