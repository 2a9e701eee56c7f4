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

    private String email = "";
    private String phone = "";
    private String address = "";
    private String taxId = "";

    /** A client with the details the client report lists. */
    public Vendor(String id, String name, String email, String phone, String address, String taxId) {
        this(id, name);
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.taxId = taxId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getTaxId() {
        return taxId;
    }
}
