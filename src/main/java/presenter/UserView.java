package presenter;

/**
 * The user list screen, as the user fetch (imageloader.ImageLoader) reports to it.
 */
public interface UserView {
    void onLoading(String tag);

    void onEmpty(String tag);

    void onError(String message);

    void showMessage(String message);
}
