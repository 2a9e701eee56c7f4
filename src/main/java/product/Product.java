/*
 * A plain value holder for one product row; every field is text, set only in a constructor and
 * never changed.
 */
package product;

/**
 * One product: a manage_product row. new Product("ads") is the ad slot of a list (only id is set).
 */
public class Product {

    private String muId;
    private String companyId;
    private String id;
    private String code;
    private String name;
    private String description;
    private String quantity;
    private String price;

    /**
     * Only id is set and every other getter returns null, so list code checks the id first, as
     * ProductAdapter does when it compares it with "ads".
     */
    public Product(String id) {
        this.id = id;
    }

    /**
     * The arguments are stored as given; quantity and price are not parsed.
     */
    public Product(String muId, String companyId, String id, String code, String name, String description,
                   String quantity, String price) {
        this.muId = muId;
        this.companyId = companyId;
        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description;
        this.quantity = quantity;
        this.price = price;
    }

    public String getMuId() {
        return muId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }
}
