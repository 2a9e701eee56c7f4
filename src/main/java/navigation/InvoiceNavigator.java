package navigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import database.DatabaseHelper;

/**
 * Carries a picked attachment back into the screen that asked for it.
 */
public class InvoiceNavigator {

    private final Activity activity;

    public InvoiceNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The picked image (a content uri) becomes the logo (c_logo) of companyId, then the calling
     * screen (callerClass) opens again to show it. An unreadable image changes nothing.
     */
    public void open(String companyId, String attachment, String callerClass) {
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(attachment))) {
            if (in == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            ContentValues values = new ContentValues();
            values.put("c_logo", bytes.toByteArray());
            new DatabaseHelper(activity).updateCompany(values, companyId);
            activity.startActivity(new Intent(activity, Class.forName(callerClass)));
        } catch (IOException | ClassNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }
}
