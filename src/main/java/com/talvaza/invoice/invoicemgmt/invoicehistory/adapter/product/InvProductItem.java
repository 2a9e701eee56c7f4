/*
 * A serializable product line of an invoice: invoice and company ids, name, description, quantity,
 * price and status, all held as Strings except the int id. InvProductItemAdapter reads name,
 * description, quantity and price and calls equals on each one, so items shown there need all four
 * set to non-null values.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product;

import java.io.Serializable;

public class InvProductItem implements Serializable{


    /**
     * The seven-argument constructor does not set id, so it stays 0 until setId is called.
     */
    private int id;
    /**
     * invId is a String, while InvHistoryItem.id and InvHistoryTempItem.invId are ints, so
     * matching them needs a conversion.
     */
    private String invId;
    private String invComId;
    private String invProductName ;
    private String invProductDescription ;
    /**
     * The field, getter and setter all share this spelling, so renaming one means renaming all of
     * them together.
     */
    private String invProductQyantity;
    /**
     * The price is free text; the adapter strips everything except digits and dots from it before
     * multiplying.
     */
    private String invProductPrice ;
    private String invProductUStatus;

    /**
     * Leaves every String null, so such an item fails the adapter's equals calls unless its
     * setters are used first.
     */
    public InvProductItem() {
    }

    public InvProductItem(String invId, String invComId, String invProductName, String invProductDescription, String invProductQyantity, String invProductPrice, String invProductUStatus) {
        this.invId = invId;
        this.invComId = invComId;
        this.invProductName = invProductName;
        this.invProductDescription = invProductDescription;
        this.invProductQyantity = invProductQyantity;
        this.invProductPrice = invProductPrice;
        this.invProductUStatus = invProductUStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvId() {
        return invId;
    }

    public String getInvComId() {
        return invComId;
    }

    public void setInvComId(String invComId) {
        this.invComId = invComId;
    }

    public void setInvId(String invId) {
        this.invId = invId;
    }

    public String getInvProductName() {
        return invProductName;
    }

    public void setInvProductName(String invProductName) {
        this.invProductName = invProductName;
    }

    public String getInvProductDescription() {
        return invProductDescription;
    }

    public void setInvProductDescription(String invProductDescription) {
        this.invProductDescription = invProductDescription;
    }

    public String getInvProductQyantity() {
        return invProductQyantity;
    }

    public void setInvProductQyantity(String invProductQyantity) {
        this.invProductQyantity = invProductQyantity;
    }

    public String getInvProductPrice() {
        return invProductPrice;
    }

    public void setInvProductPrice(String invProductPrice) {
        this.invProductPrice = invProductPrice;
    }

    public String getInvProductUStatus() {
        return invProductUStatus;
    }

    public void setInvProductUStatus(String invProductUStatus) {
        this.invProductUStatus = invProductUStatus;
    }
}
