/*
 * Holds one quotation history record as a plain mutable bean: an int id plus seventeen text values
 * for the company and client ids, header, serial and PoSo numbers, date and expiry, three Gst and
 * three TGst values, total amount, currency, note and UStatus. Callers either fill every field at
 * once through the full constructor or start from the empty constructor and use the setters. Each
 * getter returns its field unchanged, and no value is parsed or checked anywhere in the class.
 * Implementing Serializable lets a whole record be written and read with Java serialization.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation;

import java.io.Serializable;

public class QuoHistoryItem implements Serializable {

    /**
     * The only numeric field; it stays 0 when the empty constructor is used and setId is never
     * called.
     */
    private int id;
    /**
     * Ids are kept as text, so comparing them means String equality, not numeric comparison; for
     * example "7" and "07" are different ids.
     */
    private String quoHistoryComId;
    private String quoHistoryCliId;
    private String quoHistoryHeader;
    private String quoHistorySerialNum;
    private String quoHistoryPoSoNum;
    /**
     * Dates are stored as text with no format enforced here; whatever string the caller supplies,
     * including null, is kept as is.
     */
    private String quoHistoryDate;
    private String quoHistoryExpiresOn;
    /**
     * The three Gst and three TGst values form parallel slots 1 to 3, each kept as an unparsed
     * String; nothing here links a Gst slot to its TGst slot or checks them against the total.
     */
    private String quoHistoryGst_1;
    private String quoHistoryGst_2;
    private String quoHistoryGst_3;
    private String quoHistoryTGst_1;
    private String quoHistoryTGst_2;
    private String quoHistoryTGst_3;
    /**
     * The total is text, so any arithmetic on it needs parsing by the caller, which must allow for
     * null or non-numeric content.
     */
    private String quoHistoryTotalAmount;
    private String quoHistoryCurrency;
    private String quoHistoryNote;
    private String quoHistoryUStatus;


    /**
     * Leaves id at 0 and every String field null, so each getter returns null until the matching
     * setter runs.
     */
    public QuoHistoryItem() {
    }

    /**
     * Arguments are assigned positionally in declaration order; since seventeen of them are
     * Strings, swapping two at a call site still compiles and quietly stores values in the wrong
     * fields.
     */
    public QuoHistoryItem(int id, String quoHistoryComId, String quoHistoryCliId, String quoHistoryHeader, String quoHistorySerialNum, String quoHistoryPoSoNum, String quoHistoryDate, String quoHistoryExpiresOn, String quoHistoryGst_1, String quoHistoryGst_2, String quoHistoryGst_3, String quoHistoryTGst_1, String quoHistoryTGst_2, String quoHistoryTGst_3, String quoHistoryTotalAmount, String quoHistoryCurrency, String quoHistoryNote, String quoHistoryUStatus) {
        this.id = id;
        this.quoHistoryComId = quoHistoryComId;
        this.quoHistoryCliId = quoHistoryCliId;
        this.quoHistoryHeader = quoHistoryHeader;
        this.quoHistorySerialNum = quoHistorySerialNum;
        this.quoHistoryPoSoNum = quoHistoryPoSoNum;
        this.quoHistoryDate = quoHistoryDate;
        this.quoHistoryExpiresOn = quoHistoryExpiresOn;
        this.quoHistoryGst_1 = quoHistoryGst_1;
        this.quoHistoryGst_2 = quoHistoryGst_2;
        this.quoHistoryGst_3 = quoHistoryGst_3;
        this.quoHistoryTGst_1 = quoHistoryTGst_1;
        this.quoHistoryTGst_2 = quoHistoryTGst_2;
        this.quoHistoryTGst_3 = quoHistoryTGst_3;
        this.quoHistoryTotalAmount = quoHistoryTotalAmount;
        this.quoHistoryCurrency = quoHistoryCurrency;
        this.quoHistoryNote = quoHistoryNote;
        this.quoHistoryUStatus = quoHistoryUStatus;
    }

    /**
     * The getters and setters below do no validation or copying; a setter simply replaces its
     * field, including with null.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuoHistoryComId() {
        return quoHistoryComId;
    }

    public void setQuoHistoryComId(String quoHistoryComId) {
        this.quoHistoryComId = quoHistoryComId;
    }

    public String getQuoHistoryCliId() {
        return quoHistoryCliId;
    }

    public void setQuoHistoryCliId(String quoHistoryCliId) {
        this.quoHistoryCliId = quoHistoryCliId;
    }

    public String getQuoHistoryHeader() {
        return quoHistoryHeader;
    }

    public void setQuoHistoryHeader(String quoHistoryHeader) {
        this.quoHistoryHeader = quoHistoryHeader;
    }

    public String getQuoHistorySerialNum() {
        return quoHistorySerialNum;
    }

    public void setQuoHistorySerialNum(String quoHistorySerialNum) {
        this.quoHistorySerialNum = quoHistorySerialNum;
    }

    public String getQuoHistoryPoSoNum() {
        return quoHistoryPoSoNum;
    }

    public void setQuoHistoryPoSoNum(String quoHistoryPoSoNum) {
        this.quoHistoryPoSoNum = quoHistoryPoSoNum;
    }

    public String getQuoHistoryDate() {
        return quoHistoryDate;
    }

    public void setQuoHistoryDate(String quoHistoryDate) {
        this.quoHistoryDate = quoHistoryDate;
    }

    public String getQuoHistoryExpiresOn() {
        return quoHistoryExpiresOn;
    }

    public void setQuoHistoryExpiresOn(String quoHistoryExpiresOn) {
        this.quoHistoryExpiresOn = quoHistoryExpiresOn;
    }

    public String getQuoHistoryGst_1() {
        return quoHistoryGst_1;
    }

    public void setQuoHistoryGst_1(String quoHistoryGst_1) {
        this.quoHistoryGst_1 = quoHistoryGst_1;
    }

    public String getQuoHistoryGst_2() {
        return quoHistoryGst_2;
    }

    public void setQuoHistoryGst_2(String quoHistoryGst_2) {
        this.quoHistoryGst_2 = quoHistoryGst_2;
    }

    public String getQuoHistoryGst_3() {
        return quoHistoryGst_3;
    }

    public void setQuoHistoryGst_3(String quoHistoryGst_3) {
        this.quoHistoryGst_3 = quoHistoryGst_3;
    }

    public String getQuoHistoryTGst_1() {
        return quoHistoryTGst_1;
    }

    public void setQuoHistoryTGst_1(String quoHistoryTGst_1) {
        this.quoHistoryTGst_1 = quoHistoryTGst_1;
    }

    public String getQuoHistoryTGst_2() {
        return quoHistoryTGst_2;
    }

    public void setQuoHistoryTGst_2(String quoHistoryTGst_2) {
        this.quoHistoryTGst_2 = quoHistoryTGst_2;
    }

    public String getQuoHistoryTGst_3() {
        return quoHistoryTGst_3;
    }

    public void setQuoHistoryTGst_3(String quoHistoryTGst_3) {
        this.quoHistoryTGst_3 = quoHistoryTGst_3;
    }

    public String getQuoHistoryTotalAmount() {
        return quoHistoryTotalAmount;
    }

    public void setQuoHistoryTotalAmount(String quoHistoryTotalAmount) {
        this.quoHistoryTotalAmount = quoHistoryTotalAmount;
    }

    public String getQuoHistoryCurrency() {
        return quoHistoryCurrency;
    }

    public void setQuoHistoryCurrency(String quoHistoryCurrency) {
        this.quoHistoryCurrency = quoHistoryCurrency;
    }

    public String getQuoHistoryNote() {
        return quoHistoryNote;
    }

    public void setQuoHistoryNote(String quoHistoryNote) {
        this.quoHistoryNote = quoHistoryNote;
    }

    public String getQuoHistoryUStatus() {
        return quoHistoryUStatus;
    }

    public void setQuoHistoryUStatus(String quoHistoryUStatus) {
        this.quoHistoryUStatus = quoHistoryUStatus;
    }
}
