package sync;

/**
 * The data sync screen, as the sync steps (imageloader.ImageLoader) report to it.
 */
public interface SyncCallback {
    void onSyncError(String message);

    void onPageSynced(String message);

    void onCompaniesSynced(String message);

    void onSyncResult(String message);
}
