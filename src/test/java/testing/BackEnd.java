package testing;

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
}
