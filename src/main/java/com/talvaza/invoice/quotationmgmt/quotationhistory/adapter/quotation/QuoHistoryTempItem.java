/*
 * Holds a reduced quotation record with an int id and seven text values: company id, header,
 * serial number, date, currency, total amount and a client name. Unlike QuoHistoryItem it carries
 * a client name rather than a client id and has no empty constructor, so every instance starts
 * with all eight values and changes only through the setters. It is Serializable like the full
 * record.
 */
package com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation;

import java.io.Serializable;

public class QuoHistoryTempItem implements Serializable {
    private  int quoId;
    /**
     * quoTAmt holds the total as an unparsed String; no field here is checked for null or format.
     */
    private  String quoComId,quoHeader,quoSerilaNum,quoDate,quoCurrency,quoTAmt,quoCliName;

    /**
     * The seven String parameters share one type, so their order at a call site is not checked by
     * the compiler.
     */
    public QuoHistoryTempItem(int quoId, String quoComId, String quoHeader, String quoSerilaNum, String quoDate, String quoCurrency, String quoTAmt, String quoCliName) {
        this.quoId = quoId;
        this.quoComId = quoComId;
        this.quoHeader = quoHeader;
        this.quoSerilaNum = quoSerilaNum;
        this.quoDate = quoDate;
        this.quoCurrency = quoCurrency;
        this.quoTAmt = quoTAmt;
        this.quoCliName = quoCliName;
    }

    public int getQuoId() {
        return quoId;
    }

    public void setQuoId(int quoId) {
        this.quoId = quoId;
    }

    public String getQuoComId() {
        return quoComId;
    }

    public void setQuoComId(String quoComId) {
        this.quoComId = quoComId;
    }

    public String getQuoHeader() {
        return quoHeader;
    }

    public void setQuoHeader(String quoHeader) {
        this.quoHeader = quoHeader;
    }

    public String getQuoSerilaNum() {
        return quoSerilaNum;
    }

    public void setQuoSerilaNum(String quoSerilaNum) {
        this.quoSerilaNum = quoSerilaNum;
    }

    public String getQuoDate() {
        return quoDate;
    }

    public void setQuoDate(String quoDate) {
        this.quoDate = quoDate;
    }

    public String getQuoCurrency() {
        return quoCurrency;
    }

    public void setQuoCurrency(String quoCurrency) {
        this.quoCurrency = quoCurrency;
    }

    public String getQuoTAmt() {
        return quoTAmt;
    }

    public void setQuoTAmt(String quoTAmt) {
        this.quoTAmt = quoTAmt;
    }

    public String getQuoCliName() {
        return quoCliName;
    }

    public void setQuoCliName(String quoCliName) {
        this.quoCliName = quoCliName;
    }
}
