package loader;

/**
 * The company screen, as the company's sync (imageloader.ImageLoader.sync) reports to it.
 */
public interface SyncListener {
    void onSyncStarted(String message);

    void onSyncComplete(String message);

    void onSyncFailed(String message);

    void showSyncResult(String message);
}
