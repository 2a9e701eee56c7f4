/*
 * Holds one client record as plain mutable data: an integer id plus string fields for the owning
 * company, name, tax number, contact details, address parts, website and status. It can be built
 * in one step through the full constructor, or empty and then filled through the setters.
 * Serializable lets a whole record travel as a single Intent extra, which is how the list adapter
 * hands a row to the edit screen.
 */
package com.talvaza.invoice.clientmgmt.adapter;

import java.io.Serializable;

public class ClientItem implements Serializable{
    /**
     * Starts at 0 when the no-argument constructor is used; the adapter turns this value into the
     * string id sent with a delete request.
     */
    private int id;
    /**
     * All of these start as null until set; the adapter calls isEmpty() on the address, mobile,
     * tax-number and country values, so a record shown in the list needs non-null strings there,
     * with empty strings for missing data.
     */
    private String
            companyId,
            clientName,
            clientCgtId,
            clientEmail,
            clientPhone,
            clientMobile,
            clientFname,
            clientLname,
            clientAddrLine_1,
            clientAddrLine_2,
            clientAddrLocality,
            clientAddrCity,
            clientAddrZipcode,
            clientAddrCountry,
            clientAddrState,
            clientWebsite,
            clientUStatus;

    /**
     * Copies every argument into its field unchanged, with no trimming or checks; nearly every
     * parameter is a String in the same order as the fields, so a swapped argument still compiles.
     */
    public ClientItem(int id, String companyId, String clientName, String clientCgtId, String clientEmail, String clientPhone, String clientMobile, String clientFname, String clientLname, String clientAddrLine_1, String clientAddrLine_2, String clientAddrLocality, String clientAddrCity, String clientAddrZipcode, String clientAddrCountry, String clientAddrState, String clientWebsite, String clientUStatus) {
        this.id = id;
        this.companyId = companyId;
        this.clientName = clientName;
        this.clientCgtId = clientCgtId;
        this.clientEmail = clientEmail;
        this.clientPhone = clientPhone;
        this.clientMobile = clientMobile;
        this.clientFname = clientFname;
        this.clientLname = clientLname;
        this.clientAddrLine_1 = clientAddrLine_1;
        this.clientAddrLine_2 = clientAddrLine_2;
        this.clientAddrLocality = clientAddrLocality;
        this.clientAddrCity = clientAddrCity;
        this.clientAddrZipcode = clientAddrZipcode;
        this.clientAddrCountry = clientAddrCountry;
        this.clientAddrState = clientAddrState;
        this.clientWebsite = clientWebsite;
        this.clientUStatus = clientUStatus;
    }

    /**
     * Leaves id at 0 and every string null, so callers must fill the fields the list reads through
     * the setters before display.
     */
    public ClientItem(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * The adapter treats an empty value or the string "0" as no tax number, and then shows no tax
     * line.
     */
    public String getClientCgtId() {
        return clientCgtId;
    }

    public void setClientCgtId(String clientCgtId) {
        this.clientCgtId = clientCgtId;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getClientMobile() {
        return clientMobile;
    }

    public void setClientMobile(String clientMobile) {
        this.clientMobile = clientMobile;
    }

    public String getClientFname() {
        return clientFname;
    }

    public void setClientFname(String clientFname) {
        this.clientFname = clientFname;
    }

    public String getClientLname() {
        return clientLname;
    }

    public void setClientLname(String clientLname) {
        this.clientLname = clientLname;
    }

    public String getClientAddrLine_1() {
        return clientAddrLine_1;
    }

    public void setClientAddrLine_1(String clientAddrLine_1) {
        this.clientAddrLine_1 = clientAddrLine_1;
    }

    public String getClientAddrLine_2() {
        return clientAddrLine_2;
    }

    public void setClientAddrLine_2(String clientAddrLine_2) {
        this.clientAddrLine_2 = clientAddrLine_2;
    }

    public String getClientAddrLocality() {
        return clientAddrLocality;
    }

    public void setClientAddrLocality(String clientAddrLocality) {
        this.clientAddrLocality = clientAddrLocality;
    }

    public String getClientAddrCity() {
        return clientAddrCity;
    }

    public void setClientAddrCity(String clientAddrCity) {
        this.clientAddrCity = clientAddrCity;
    }

    public String getClientAddrZipcode() {
        return clientAddrZipcode;
    }

    public void setClientAddrZipcode(String clientAddrZipcode) {
        this.clientAddrZipcode = clientAddrZipcode;
    }

    /**
     * The adapter compares this value in lower case: "ind", or anything starting with "india",
     * selects the GST label.
     */
    public String getClientAddrCountry() {
        return clientAddrCountry;
    }

    public void setClientAddrCountry(String clientAddrCountry) {
        this.clientAddrCountry = clientAddrCountry;
    }

    public String getClientAddrState() {
        return clientAddrState;
    }

    public void setClientAddrState(String clientAddrState) {
        this.clientAddrState = clientAddrState;
    }

    public String getClientWebsite() {
        return clientWebsite;
    }

    public void setClientWebsite(String clientWebsite) {
        this.clientWebsite = clientWebsite;
    }

    public String getClientUStatus() {
        return clientUStatus;
    }

    public void setClientUStatus(String clientUStatus) {
        this.clientUStatus = clientUStatus;
    }
}
