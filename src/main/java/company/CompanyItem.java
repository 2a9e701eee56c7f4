package company;

/**
 * One row of a company list: a manage_company row's id and name. new CompanyItem("ads") is the ad
 * slot of a list (only id is set).
 */
public class CompanyItem {

    private String id;
    private String name;

    public CompanyItem(String id) {
        this.id = id;
    }

    public CompanyItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
