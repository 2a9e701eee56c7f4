/*
 * Holds one product row with every field except the id kept as text, and is Serializable so a
 * whole item can be put into an Intent or Bundle as one extra.
 */
package com.talvaza.invoice.productmgmt.adapter;

import java.io.Serializable;

public class ProductItem implements Serializable {
    /**
     * A numeric row id, unlike companyId, which is held as a string.
     */
    private int id;
    /**
     * Quantity and price are free text; nothing here parses them, so readers must cope with empty
     * or non-numeric values.
     */
    private String
            companyId,
            productName,
            productDescription,
            productQuantity,
            productPrice,
            productUStatus;

    /**
     * Takes the fields in declaration order and stores each string as given, null included.
     */
    public ProductItem(int id, String companyId, String productName, String productDescription, String productQuantity, String productPrice, String productUStatus) {
        this.id = id;
        this.companyId = companyId;
        this.productName = productName;
        this.productDescription = productDescription;
        this.productQuantity = productQuantity;
        this.productPrice = productPrice;
        this.productUStatus = productUStatus;
    }

    /**
     * Leaves id at 0 and every string null until the setters fill them.
     */
    public ProductItem() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductUStatus() {
        return productUStatus;
    }

    public void setProductUStatus(String productUStatus) {
        this.productUStatus = productUStatus;
    }
}
