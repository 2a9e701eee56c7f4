/*
 * Holds one product line of a quotation as plain strings, plus a separate numeric id, and
 * implements Serializable. QuoProductItemAdapter reads it to show the name, description, quantity
 * and price, and computes the line total from the last two.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product;

import java.io.Serializable;

public class QuoProductItem implements Serializable {

    /**
     * The full constructor does not set this, so it stays 0 until setId is called.
     */
    private int id;
    /**
     * Quantity and price are stored as text; the adapter strips them to digits and dots before
     * multiplying. The adapter calls equals on name, description, quantity and price, so none of
     * these may be null when a row is bound.
     */
    private String quoId, quoComId, quoProductName, quoProductDescription, quoProductQyantity, quoProductPrice, quoProductUStatus;

    /**
     * Leaves every string field null, so such an item has to be filled through setters before the
     * adapter binds it.
     */
    public QuoProductItem() {
    }

    public QuoProductItem(String quoId, String quoComId, String quoProductName, String quoProductDescription, String quoProductQyantity, String quoProductPrice, String quoProductUStatus) {
        this.quoId = quoId;
        this.quoComId = quoComId;
        this.quoProductName = quoProductName;
        this.quoProductDescription = quoProductDescription;
        this.quoProductQyantity = quoProductQyantity;
        this.quoProductPrice = quoProductPrice;
        this.quoProductUStatus = quoProductUStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuoId() {
        return quoId;
    }

    public void setQuoId(String quoId) {
        this.quoId = quoId;
    }

    public String getQuoComId() {
        return quoComId;
    }

    public void setQuoComId(String quoComId) {
        this.quoComId = quoComId;
    }

    public String getQuoProductName() {
        return quoProductName;
    }

    public void setQuoProductName(String quoProductName) {
        this.quoProductName = quoProductName;
    }

    public String getQuoProductDescription() {
        return quoProductDescription;
    }

    public void setQuoProductDescription(String quoProductDescription) {
        this.quoProductDescription = quoProductDescription;
    }

    public String getQuoProductQyantity() {
        return quoProductQyantity;
    }

    public void setQuoProductQyantity(String quoProductQyantity) {
        this.quoProductQyantity = quoProductQyantity;
    }

    public String getQuoProductPrice() {
        return quoProductPrice;
    }

    public void setQuoProductPrice(String quoProductPrice) {
        this.quoProductPrice = quoProductPrice;
    }

    public String getQuoProductUStatus() {
        return quoProductUStatus;
    }

    public void setQuoProductUStatus(String quoProductUStatus) {
        this.quoProductUStatus = quoProductUStatus;
    }
}
