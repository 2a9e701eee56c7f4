/*
 * A serializable record of one invoice's header: company and client ids, invoice and order
 * numbers, issue and due dates, three Gst and three TGst values, total, currency, note and a
 * status. Every field except id is a String, so nothing is parsed, checked or formatted here, and
 * callers decide what each text holds. It can be filled either through the no-argument constructor
 * and setters, or in one step through the full constructor.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice;

import java.io.Serializable;

/**
 * Every field is an int or a String, and both can be serialized, so an instance can be written and
 * read whole with Java serialization.
 */
public class InvHistoryItem implements Serializable{


    /**
     * id is the only numeric field; after the no-argument constructor it stays 0 until setId is
     * called.
     */
    private int id;
    private String invHistoryComId;
    private String invHistoryCliId;
    private String invHistoryNum; //invoice number
    private String invHistoryPoSoNum; //purchase order or sales order if any
    private String invHistoryDate;
    private String invHistoryPaymentDueDate;
    /**
     * Gst_1 to Gst_3 and TGst_1 to TGst_3 are six independent strings; nothing in this class links
     * a Gst field to the TGst field with the same number or checks that they agree.
     */
    private String invHistoryGst_1;
    private String invHistoryGst_2;
    private String invHistoryGst_3;
    private String invHistoryTGst_1;
    private String invHistoryTGst_2;
    private String invHistoryTGst_3;
    /**
     * The total is kept as text, so an empty or non-numeric value is accepted and any arithmetic
     * has to parse it first.
     */
    private String invHistoryTotalAmount;
    private String invHistoryCurrency;
    private String invHistoryNote;
    /**
     * The status is free text; no set of allowed values is enforced.
     */
    private String invHistoryUStatus;

    /**
     * Leaves id at 0 and every String null, so a getter called before its setter returns null.
     */
    public InvHistoryItem() {
    }

    /**
     * Arguments follow the field order; because sixteen of them are Strings, passing two in
     * swapped order compiles without error and stores them under the wrong fields.
     */
    public InvHistoryItem(int id, String invHistoryComId, String invHistoryCliId, String invHistoryNum, String invHistoryPoSoNum, String invHistoryDate, String invHistoryPaymentDueDate, String invHistoryGst_1, String invHistoryGst_2, String invHistoryGst_3, String invHistoryTGst_1, String invHistoryTGst_2, String invHistoryTGst_3, String invHistoryTotalAmount, String invHistoryCurrency, String invHistoryNote, String invHistoryUStatus) {
        this.id = id;
        this.invHistoryComId = invHistoryComId;
        this.invHistoryCliId = invHistoryCliId;
        this.invHistoryNum = invHistoryNum;
        this.invHistoryPoSoNum = invHistoryPoSoNum;
        this.invHistoryDate = invHistoryDate;
        this.invHistoryPaymentDueDate = invHistoryPaymentDueDate;
        this.invHistoryGst_1 = invHistoryGst_1;
        this.invHistoryGst_2 = invHistoryGst_2;
        this.invHistoryGst_3 = invHistoryGst_3;
        this.invHistoryTGst_1 = invHistoryTGst_1;
        this.invHistoryTGst_2 = invHistoryTGst_2;
        this.invHistoryTGst_3 = invHistoryTGst_3;
        this.invHistoryTotalAmount = invHistoryTotalAmount;
        this.invHistoryCurrency = invHistoryCurrency;
        this.invHistoryNote = invHistoryNote;
        this.invHistoryUStatus = invHistoryUStatus;
    }

    /**
     * The accessors below only read or assign their field, with no checks.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvHistoryComId() {
        return invHistoryComId;
    }

    public void setInvHistoryComId(String invHistoryComId) {
        this.invHistoryComId = invHistoryComId;
    }

    public String getInvHistoryCliId() {
        return invHistoryCliId;
    }

    public void setInvHistoryCliId(String invHistoryCliId) {
        this.invHistoryCliId = invHistoryCliId;
    }

    public String getInvHistoryNum() {
        return invHistoryNum;
    }

    public void setInvHistoryNum(String invHistoryNum) {
        this.invHistoryNum = invHistoryNum;
    }

    public String getInvHistoryPoSoNum() {
        return invHistoryPoSoNum;
    }

    public void setInvHistoryPoSoNum(String invHistoryPoSoNum) {
        this.invHistoryPoSoNum = invHistoryPoSoNum;
    }

    public String getInvHistoryDate() {
        return invHistoryDate;
    }

    public void setInvHistoryDate(String invHistoryDate) {
        this.invHistoryDate = invHistoryDate;
    }

    public String getInvHistoryPaymentDueDate() {
        return invHistoryPaymentDueDate;
    }

    public void setInvHistoryPaymentDueDate(String invHistoryPaymentDueDate) {
        this.invHistoryPaymentDueDate = invHistoryPaymentDueDate;
    }

    public String getInvHistoryGst_1() {
        return invHistoryGst_1;
    }

    public void setInvHistoryGst_1(String invHistoryGst_1) {
        this.invHistoryGst_1 = invHistoryGst_1;
    }

    public String getInvHistoryGst_2() {
        return invHistoryGst_2;
    }

    public void setInvHistoryGst_2(String invHistoryGst_2) {
        this.invHistoryGst_2 = invHistoryGst_2;
    }

    public String getInvHistoryGst_3() {
        return invHistoryGst_3;
    }

    public void setInvHistoryGst_3(String invHistoryGst_3) {
        this.invHistoryGst_3 = invHistoryGst_3;
    }

    public String getInvHistoryTGst_1() {
        return invHistoryTGst_1;
    }

    public void setInvHistoryTGst_1(String invHistoryTGst_1) {
        this.invHistoryTGst_1 = invHistoryTGst_1;
    }

    public String getInvHistoryTGst_2() {
        return invHistoryTGst_2;
    }

    public void setInvHistoryTGst_2(String invHistoryTGst_2) {
        this.invHistoryTGst_2 = invHistoryTGst_2;
    }

    public String getInvHistoryTGst_3() {
        return invHistoryTGst_3;
    }

    public void setInvHistoryTGst_3(String invHistoryTGst_3) {
        this.invHistoryTGst_3 = invHistoryTGst_3;
    }

    public String getInvHistoryTotalAmount() {
        return invHistoryTotalAmount;
    }

    public void setInvHistoryTotalAmount(String invHistoryTotalAmount) {
        this.invHistoryTotalAmount = invHistoryTotalAmount;
    }

    public String getInvHistoryCurrency() {
        return invHistoryCurrency;
    }

    public void setInvHistoryCurrency(String invHistoryCurrency) {
        this.invHistoryCurrency = invHistoryCurrency;
    }

    public String getInvHistoryNote() {
        return invHistoryNote;
    }

    public void setInvHistoryNote(String invHistoryNote) {
        this.invHistoryNote = invHistoryNote;
    }

    public String getInvHistoryUStatus() {
        return invHistoryUStatus;
    }

    public void setInvHistoryUStatus(String invHistoryUStatus) {
        this.invHistoryUStatus = invHistoryUStatus;
    }
}
