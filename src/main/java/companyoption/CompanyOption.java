package companyoption;

/**
 * A company the user form can tick: id, name and "1" when ticked, "0" when not.
 */
public class CompanyOption {

    private String id;
    private String name;
    private String selected = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String isSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
