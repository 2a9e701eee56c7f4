package plan;

/**
 * One pricing plan: id, title, price range, validity (number and unit) and its feature lines.
 * new Plan() is an empty slot, shown blank until it is filled.
 */
public class Plan {

    private String id;
    private String title;
    private String minPrice;
    private String maxPrice;
    private String validityNumber;
    private String validityUnit;
    private String[] features = new String[0];

    public Plan() {
    }

    public Plan(String id, String title, String minPrice, String maxPrice, String validityNumber, String validityUnit,
                String f1, String f2, String f3, String f4, String f5, String f6, String f7, String f8, String f9,
                String f10, String f11, String f12, String f13) {
        this.id = id;
        this.title = title;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.validityNumber = validityNumber;
        this.validityUnit = validityUnit;
        this.features = new String[]{f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13};
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getValidityNumber() {
        return validityNumber;
    }

    public String getValidityUnit() {
        return validityUnit;
    }

    /** The feature lines, one per line. */
    public String getContent() {
        return String.join("\n", features);
    }
}
