/*
 * Runs one edit of a company from list to stored result against the fake back end from
 * BackEnd.start. The test seeds the same company on the server and in InvoiceDb, opens
 * ManageCompany, chooses edit from the first row's popup and starts UpdateCompany from the intent
 * the list sent. It renames the company, picks a logo through the chooser dialog by returning a
 * content Uri that PictureProvider serves, submits, then waits for the local row and compares it
 * with the server row. PictureProvider reads the static picture field, so that file must be
 * written before the result is handed back; native graphics mode gives real bitmap encoding and
 * decoding.
 */
package com.talvaza.invoice.companymgmt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;

import com.talvaza.invoice.R;
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
import com.talvaza.invoice.companymgmt.activity.UpdateCompany;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.InvApiServer;
import testing.BackEnd;

import static com.talvaza.invoice.companymgmt.OldGen.EDIT;
import static com.talvaza.invoice.companymgmt.OldGen.company;
import static com.talvaza.invoice.companymgmt.OldGen.db;
import static com.talvaza.invoice.companymgmt.OldGen.rowAction;
import static com.talvaza.invoice.companymgmt.OldGen.serverCompany;
import static com.talvaza.invoice.companymgmt.OldGen.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCompanyTest {
    /**
     * Authority PictureProvider is registered under, and on which the returned Uri is built.
     */
    private static final String PICTURES = "com.talvaza.invoice.test.pictures";
    /**
     * Static because Robolectric creates PictureProvider itself; the provider serves this file for
     * every query and open.
     */
    static File picture;

    private InvApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new back end for each test, logged in as user "7", the u_id of the seeded rows.
        server = BackEnd.start();
        session("7");
    }

    @After
    public void tearDown() {
        // Stops the server from setUp after every test, passed or failed.
        server.stop();
    }

    @Test
    public void editedNameAndPickedLogoAreStoredOnTheBackEndAndLocally() throws Exception {
        // insert returns the stored row with its generated "id"; the local copy reuses that id so
        // the edit refers to the same company on both sides.
        Map<String, String> stored = server.insert("company", serverCompany("7", "Asha Traders"));
        int id = Integer.parseInt(stored.get("id"));
        db().addCompany(company(id, "Asha Traders", "7"));
        picture = redPicture(300, 200);
        Robolectric.setupContentProvider(PictureProvider.class, PICTURES);
        // Granted before the screen opens, so reading the picked file runs with the permission
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ManageCompany list = Robolectric.buildActivity(ManageCompany.class).setup().get();
        // Row 0 is the only company user "7" has.
        rowAction(list, R.id.manage_company_rec_view, 0, R.id.action_address, EDIT);
        // getNextStartedActivity takes the intent ManageCompany started, so UpdateCompany is built
        // with the extras the list put on it.
        UpdateCompany activity = Robolectric.buildActivity(UpdateCompany.class, shadowOf(list).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.add_comp_name)).setText("Asha Traders and Sons");
        activity.findViewById(R.id.add_company_logo).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(1); // From Gallery
        // The pick is started for a result; checking ACTION_PICK confirms which chooser item ran.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back RESULT_OK with a content Uri on PictureProvider's authority, as a gallery app
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PICTURES + "/logo")));
        activity.findViewById(R.id.submit).performClick();

        // Saving finishes asynchronously, so waitFor polls until the local name ends with the new
        // "Sons".
        assertTrue(BackEnd.waitFor(() -> db().getAllCompany("7").get(0).getCompanyName().endsWith("Sons")));
        CompanyItem local = db().getAllCompany("7").get(0);
        Bitmap logo = BitmapFactory.decodeByteArray(local.getCompanyLogo(), 0, local.getCompanyLogo().length);
        // Robolectric's MediaStore.Images.Media.getBitmap answers a 100x100 picture for any Uri;
        // the screen scales it to 512 px and sends it as a PNG.
        assertEquals(512, logo.getWidth());
        // The back end keeps the logo as Base64 text; encoding the local bytes the same way and
        // trimming both sides drops the trailing newline Base64.DEFAULT adds, so the two logos
        // must match byte for byte.
        assertEquals(Base64.encodeToString(local.getCompanyLogo(), Base64.DEFAULT).trim(),
                server.rows("company").get(0).get("c_logo").trim());
        assertEquals("Asha Traders and Sons", server.rows("company").get(0).get("c_name"));
    }

    /**
     * Writes a solid red width by height PNG to the cache dir as logo.png, replacing any earlier
     * file of that name.
     */
    private static File redPicture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A picture picker's provider: one picture, with its file path in the DATA column. */
    public static class PictureProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores uri, projection and selection: every query answers one row whose DATA column
            // is the picture's absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the same file read-only for any uri.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are no-ops: nothing is inserted, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
