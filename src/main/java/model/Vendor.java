package model;

/**
 * One row of manage_cv, the company's clients and vendors: its id and the name shown in lists.
 */
public class Vendor {

    private String id;
    private String name;

    public Vendor(String id, String name) {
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
