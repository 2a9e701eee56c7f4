package testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Shadows;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.InvApiServer;

/** The back end's stand-in for the tests: it listens where invoice.base_url (set by the build) points. */
public final class BackEnd {
    private BackEnd() {
    }

    public static InvApiServer start() throws IOException {
        return InvApiServer.start(URI.create(System.getProperty("invoice.base_url")).getPort());
    }

    /** Runs the main looper until the condition holds (Volley answers from its own threads); at most 10 s. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits until screen has started an activity of cls, passing over other started intents; true when it has. */
    public static boolean waitForStart(Activity screen, Class<?> cls) throws InterruptedException {
        return waitFor(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(screen).peekNextStartedActivity()) != null
                    && (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName()))) {
                Shadows.shadowOf(screen).getNextStartedActivity();
            }
            return next != null;
        });
    }
}
