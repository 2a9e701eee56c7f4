/*
 * Starts the expire-app and multiple-device notice activities directly and checks each shows its
 * string resource in the content view. It saves a screenshot of each, then checks that Back hands
 * off to ExitActivity.
 */
package com.talvaza.invoice.extra;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.activity.ExitActivity;
import com.talvaza.invoice.extra.activity.ExpireApp;
import com.talvaza.invoice.extra.activity.MDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two notices the host starts (nothing in the app starts them); Back leaves the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticesTest {

    /**
     * Back must start ExitActivity with FLAG_ACTIVITY_CLEAR_TASK, and that activity is already
     * finishing right after setup, which together close the app.
     */
    private void backExits(Activity notice) {
        notice.onBackPressed();
        Intent exit = shadowOf(notice).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // A bitmask test, since the intent may carry other flags alongside CLEAR_TASK.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void expireAppShowsItsNoticeAndBackExits() throws Exception {
        ExpireApp notice = Robolectric.buildActivity(ExpireApp.class).setup().get();
        // ExpireApp shows its full text straight away, with no looper idling.
        assertEquals(notice.getString(R.string.pro_expire_app), ((TextView) notice.findViewById(R.id.content)).getText().toString());
        testing.Screenshots.capture(notice, "expire-app");
        backExits(notice);
    }

    @Test
    public void mDeviceTypesItsNoticeAndBackExits() throws Exception {
        MDevice notice = Robolectric.buildActivity(MDevice.class).setup().get();
        String text = notice.getString(R.string.pro_m_device);
        // MDevice builds its text over time, so the looper is advanced 50 ms per character plus
        // two spare steps; a 40-character string gives 50 × 42 = 2100 ms.
        ShadowLooper.idleMainLooper(50L * (text.length() + 2), TimeUnit.MILLISECONDS);
        assertEquals(text, ((TextView) notice.findViewById(R.id.content)).getText().toString());
        testing.Screenshots.capture(notice, "multiple-device");
        backExits(notice);
    }
}
