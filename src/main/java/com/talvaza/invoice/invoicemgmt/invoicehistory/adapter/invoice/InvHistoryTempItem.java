/*
 * A serializable summary of one invoice: int id, company id, number, date, currency, total as text
 * and client name. It has no no-argument constructor, so every instance starts from the
 * seven-argument constructor, and its fields can be changed afterwards through setters.
 */
package com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice;

import java.io.Serializable;

public class InvHistoryTempItem implements Serializable{


    private int invId;
    private String invComId;
    private String invNum; //invoice number
    private String invDate;
    private String invCurrency;
    /**
     * The total is a String, so it is neither formatted nor checked for being numeric here.
     */
    private String invTAmt;
    private String invCliName;

    /**
     * The six String arguments follow the int id in field order; swapping two of them still
     * compiles.
     */
    public InvHistoryTempItem(int invId, String invComId, String invNum, String invDate, String invCurrency, String invTAmt, String invCliName) {
        this.invId = invId;
        this.invComId = invComId;
        this.invNum = invNum;
        this.invDate = invDate;
        this.invCurrency = invCurrency;
        this.invTAmt = invTAmt;
        this.invCliName = invCliName;
    }

    public int getInvId() {
        return invId;
    }

    public void setInvId(int invId) {
        this.invId = invId;
    }

    public String getInvComId() {
        return invComId;
    }

    public void setInvComId(String invComId) {
        this.invComId = invComId;
    }

    public String getInvNum() {
        return invNum;
    }

    public void setInvNum(String invNum) {
        this.invNum = invNum;
    }

    public String getInvDate() {
        return invDate;
    }

    public void setInvDate(String invDate) {
        this.invDate = invDate;
    }

    public String getInvCurrency() {
        return invCurrency;
    }

    public void setInvCurrency(String invCurrency) {
        this.invCurrency = invCurrency;
    }

    public String getInvTAmt() {
        return invTAmt;
    }

    public void setInvTAmt(String invTAmt) {
        this.invTAmt = invTAmt;
    }

    public String getInvCliName() {
        return invCliName;
    }

    public void setInvCliName(String invCliName) {
        this.invCliName = invCliName;
    }
}
