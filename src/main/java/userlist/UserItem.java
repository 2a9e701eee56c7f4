package userlist;

/**
 * One sub-user: a manage_user row. companyIds is the "{,id,id," list of the companies the user
 * may open. new UserItem("ads") is the ad slot of a list (only id is set).
 */
public class UserItem {

    private String muId;
    private String id;
    private String name;
    private String mobile;
    private String email;
    private String companyIds;

    public UserItem(String id) {
        this.id = id;
    }

    public UserItem(String muId, String id, String name, String mobile, String email, String companyIds) {
        this.muId = muId;
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.companyIds = companyIds;
    }

    public String getMuId() {
        return muId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCompanyIds() {
        return companyIds;
    }
}
