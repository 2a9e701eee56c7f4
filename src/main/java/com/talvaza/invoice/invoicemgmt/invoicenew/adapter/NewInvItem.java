package com.talvaza.invoice.invoicemgmt.invoicenew.adapter;

/**
 * One item of an invoice being written (new or edited). NewInvItemPreference keeps the whole list
 * as one Gson array in the ManageInvoiceData preferences file; quantity and price are free text.
 */
public class NewInvItem {

    private String productName;
    private String productDescription;
    private String productQuantity;
    private String productPrice;

    public NewInvItem(String productName, String productDescription, String productQuantity, String productPrice) {
        this.productName = productName;
        this.productDescription = productDescription;
        this.productQuantity = productQuantity;
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public String getProductPrice() {
        return productPrice;
    }
}
