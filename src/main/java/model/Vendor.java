package model;

/**
 * One vendor (or client): the id and name of a manage_cv row, as the filter lists show them.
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
