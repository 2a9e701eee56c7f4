package khata;

/**
 * One line of a khata. An udhar khata line (manage_udhar_khata) is one item given to a client on
 * credit on a day: item name, quantity and price. A khata book line is one movement of a party's
 * account: an amount, its date, what it is and its type, "payin" (received) or "payout" (given).
 * Lines sort by their date (yyyy-MM-dd).
 */
public class KhataEntry implements Comparable<KhataEntry> {

    private String id = "";
    private String muId = "";
    private String companyId = "";
    private String clientId = "";
    private String date;
    private String productId = "";
    private String description;
    private String quantity = "";
    private String price = "";
    private String amount = "";
    private String type = "";

    /** An udhar khata line. */
    public KhataEntry(String id, String muId, String companyId, String clientId, String date, String productId,
                      String itemName, String quantity, String price) {
        this.id = id;
        this.muId = muId;
        this.companyId = companyId;
        this.clientId = clientId;
        this.date = date;
        this.productId = productId;
        this.description = itemName;
        this.quantity = quantity;
        this.price = price;
    }

    /** A khata book line. */
    public KhataEntry(String amount, String date, String description, String type) {
        this.amount = amount;
        this.date = date;
        this.description = description;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getMuId() {
        return muId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDate() {
        return date;
    }

    public String getProductId() {
        return productId;
    }

    /** The item name of an udhar khata line; what a khata book line is. */
    public String getDescription() {
        return description;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    /** The amount of a khata book line. */
    public String getAmount() {
        return amount;
    }

    /** "payin" or "payout" for a khata book line; "" for an udhar khata line. */
    public String getType() {
        return type;
    }

    @Override
    public int compareTo(KhataEntry other) {
        return String.valueOf(date).compareTo(String.valueOf(other.date));
    }
}
