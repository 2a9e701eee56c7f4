package com.talvaza.invoice.quotationmgmt.quotationnew.adapter;

/**
 * One item of a quotation being written (new or edited). NewQuoItemPreference keeps the whole list
 * as one Gson array in the ManageQuotationData preferences file; quantity and price are free text.
 */
public class NewQuoItem {

    private String productName;
    private String productDescription;
    private String productQuantity;
    private String productPrice;

    public NewQuoItem(String productName, String productDescription, String productQuantity, String productPrice) {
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
