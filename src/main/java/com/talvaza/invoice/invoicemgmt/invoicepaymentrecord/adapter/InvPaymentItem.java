/*
 * Holds one invoice payment record as a plain Serializable bean: an int id plus seven string
 * fields, each with a getter and setter that store and return the value as given. The date,
 * amount, method and status are kept as text, so no parsing, range check or null check happens
 * here; whatever reads or writes these values must apply its own format.
 */
package com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter;

import java.io.Serializable;

public class InvPaymentItem implements Serializable {

    private int id;
    private String invId;
    private String invComId;
    private String invPaymentDate;
    /**
     * Amount is a string, so "150.00" and "150" stay distinct values, and any arithmetic needs the
     * caller to parse it first.
     */
    private String invPaymentAmount;
    private String invPaymentMetod;
    private String invPaymentNote;
    private String invPaymentUStatus;

    /**
     * Leaves id at 0 and every string field null until the setters run.
     */
    public InvPaymentItem() {
    }

    /**
     * Assigns the arguments in the same order the fields are declared; nulls are accepted as they
     * are.
     */
    public InvPaymentItem(int id, String invId, String invComId, String invPaymentDate, String invPaymentAmount, String invPaymentMetod, String invPaymentNote, String invPaymentUStatus) {
        this.id = id;
        this.invId = invId;
        this.invComId = invComId;
        this.invPaymentDate = invPaymentDate;
        this.invPaymentAmount = invPaymentAmount;
        this.invPaymentMetod = invPaymentMetod;
        this.invPaymentNote = invPaymentNote;
        this.invPaymentUStatus = invPaymentUStatus;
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

    public void setInvId(String invId) {
        this.invId = invId;
    }

    public String getInvComId() {
        return invComId;
    }

    public void setInvComId(String invComId) {
        this.invComId = invComId;
    }

    public String getInvPaymentDate() {
        return invPaymentDate;
    }

    public void setInvPaymentDate(String invPaymentDate) {
        this.invPaymentDate = invPaymentDate;
    }

    public String getInvPaymentAmount() {
        return invPaymentAmount;
    }

    public void setInvPaymentAmount(String invPaymentAmount) {
        this.invPaymentAmount = invPaymentAmount;
    }

    public String getInvPaymentMetod() {
        return invPaymentMetod;
    }

    public void setInvPaymentMetod(String invPaymentMetod) {
        this.invPaymentMetod = invPaymentMetod;
    }

    public String getInvPaymentNote() {
        return invPaymentNote;
    }

    public void setInvPaymentNote(String invPaymentNote) {
        this.invPaymentNote = invPaymentNote;
    }

    public String getInvPaymentUStatus() {
        return invPaymentUStatus;
    }

    public void setInvPaymentUStatus(String invPaymentUStatus) {
        this.invPaymentUStatus = invPaymentUStatus;
    }
}
