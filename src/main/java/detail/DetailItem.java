package detail;

/**
 * A label and its value (a delivery, bank or notes line of a document).
 */
public class DetailItem {

    private String label;
    private String value;

    public DetailItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
