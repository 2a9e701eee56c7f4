package testing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** A picture picked with a screen's attach button: an 8x8 PNG file the system picker answers with. */
public final class Pictures {
    private Pictures() {
    }

    public static void pick(Activity screen, int attachId) throws IOException {
        screen.findViewById(attachId).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The width of a picture given as bytes or as Base64 text (0 when it is no picture). */
    public static int width(Object picture) {
        byte[] bytes = picture instanceof String ? Base64.decode((String) picture, Base64.DEFAULT) : (byte[]) picture;
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** The width of the picture an ImageView shows (0 when it shows none). */
    public static int shownWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }
}
