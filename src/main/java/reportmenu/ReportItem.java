package reportmenu;

/** One entry of the report menu: the report's id ("1".."9"), its icon and its title. */
public class ReportItem {

    private final String id;
    private final int icon;
    private final String title;

    public ReportItem(String id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
