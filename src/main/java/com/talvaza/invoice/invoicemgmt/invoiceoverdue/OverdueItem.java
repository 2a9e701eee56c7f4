/*
 * Serializable holder for one overdue invoice: its id, company id, client name, total amount, due
 * amount and currency text, all kept as strings. The overdue list adapter reads these values to
 * draw a row and passes them on to the payment screen.
 */
package com.talvaza.invoice.invoicemgmt.invoiceoverdue;

import java.io.Serializable;

public class OverdueItem implements Serializable {
    private String overdueInvId;
    private String overdueInvComId;
    private String overdueClientName;
    /**
     * The adapter forwards this total as the invoiceTAmt extra, and RecordPayment parses it with
     * Double.valueOf, so it must be numeric text.
     */
    private String overdueInvTAmount;
    /**
     * The due amount is parsed with Double.parseDouble when a row is bound, so non-numeric text
     * throws NumberFormatException there.
     */
    private String overdueInvDAmount;
    private String overdueInvCurrency;

    /**
     * The argument order differs from the field order: the client name comes last, after the
     * currency.
     */
    public OverdueItem(String overdueInvId, String overdueInvComId, String overdueInvTAmount, String overdueInvDAmount, String overdueInvCurrency, String overdueClientName) {
        this.overdueInvId = overdueInvId;
        this.overdueInvComId = overdueInvComId;
        this.overdueInvTAmount = overdueInvTAmount;
        this.overdueInvDAmount = overdueInvDAmount;
        this.overdueInvCurrency = overdueInvCurrency;
        this.overdueClientName = overdueClientName;

    }

    public String getOverdueInvId() {
        return overdueInvId;
    }

    public void setOverdueInvId(String overdueInvId) {
        this.overdueInvId = overdueInvId;
    }

    public String getOverdueInvComId() {
        return overdueInvComId;
    }

    public void setOverdueInvComId(String overdueInvComId) {
        this.overdueInvComId = overdueInvComId;
    }

    public String getOverdueInvTAmount() {
        return overdueInvTAmount;
    }

    public void setOverdueInvTAmount(String overdueInvTAmount) {
        this.overdueInvTAmount = overdueInvTAmount;
    }

    public String getOverdueInvDAmount() {
        return overdueInvDAmount;
    }

    public void setOverdueInvDAmount(String overdueInvDAmount) {
        this.overdueInvDAmount = overdueInvDAmount;
    }

    public String getOverdueInvCurrency() {
        return overdueInvCurrency;
    }

    public void setOverdueInvCurrency(String overdueInvCurrency) {
        this.overdueInvCurrency = overdueInvCurrency;
    }

    public String getOverdueClientName() {
        return overdueClientName;
    }

    public void setOverdueClientName(String overdueClientName) {
        this.overdueClientName = overdueClientName;
    }
}
