/*
 * Holds one company's profile as plain fields: its ids, name, address parts, contact details,
 * website, logo bytes and currency, plus the companyUId and companyUStatus strings. Instances are
 * built either all at once through the full constructor or empty and then filled by setters. No
 * method validates or converts a value. Implementing Serializable lets an item, logo included, be
 * written with Java serialization, for example as an Intent extra.
 */
package com.talvaza.invoice.companymgmt.adapter;

import java.io.Serializable;

// Model class for the adapter of the list item view
public class CompanyItem implements Serializable
{
    /**
     * Numeric id; it stays 0 until set when the no-argument constructor is used.
     */
    private int id;
    /**
     * Kept as a string, separate from the numeric id.
     */
    private String companyCgtId;
    private String companyName;
    private String companyAddrLine_1;
    private String companyAddrLine_2;
    private String companyAddrLocality;
    private String companyAddrCity;
    private String companyAddrZipcode;
    private String companyAddrCountry;
    private String companyAddrState;
    private String companyEmail;
    private String companyPhone;
    private String companyMobile;
    private String companyWebsite;
    /**
     * Raw logo bytes with no encoding applied; the field may be null when no logo was given.
     */
    private byte companyLogo[];
    private String companyCurrency;
    private String companyUId;
    private String companyUStatus;

    /**
     * Leaves every object field null and id at 0 until the setters fill them.
     */
    public CompanyItem()
    {
    }

    /**
     * Stores each argument in its matching field without copying, so the caller's logo array is
     * shared with this item and later changes to it show through.
     */
    public CompanyItem(int id, String companyCgtId, String companyName, String companyAddrLine_1, String companyAddrLine_2, String companyAddrLocality, String companyAddrCity, String companyAddrZipcode, String companyAddrCountry, String companyAddrState, String companyEmail, String companyPhone, String companyMobile, String companyWebsite, byte[] companyLogo, String companyCurrency, String companyUId, String companyUStatus)
    {
        this.id = id;
        this.companyCgtId = companyCgtId;
        this.companyName = companyName;
        this.companyAddrLine_1 = companyAddrLine_1;
        this.companyAddrLine_2 = companyAddrLine_2;
        this.companyAddrLocality = companyAddrLocality;
        this.companyAddrCity = companyAddrCity;
        this.companyAddrZipcode = companyAddrZipcode;
        this.companyAddrCountry = companyAddrCountry;
        this.companyAddrState = companyAddrState;
        this.companyEmail = companyEmail;
        this.companyPhone = companyPhone;
        this.companyMobile = companyMobile;
        this.companyWebsite = companyWebsite;
        this.companyLogo = companyLogo;
        this.companyCurrency = companyCurrency;
        this.companyUId = companyUId;
        this.companyUStatus = companyUStatus;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getCompanyCgtId()
    {
        return companyCgtId;
    }

    public void setCompanyCgtId(String companyCgtId)
    {
        this.companyCgtId = companyCgtId;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public String getCompanyAddrLine_1()
    {
        return companyAddrLine_1;
    }

    public void setCompanyAddrLine_1(String companyAddrLine_1)
    {
        this.companyAddrLine_1 = companyAddrLine_1;
    }

    public String getCompanyAddrLine_2()
    {
        return companyAddrLine_2;
    }

    public void setCompanyAddrLine_2(String companyAddrLine_2)
    {
        this.companyAddrLine_2 = companyAddrLine_2;
    }

    public String getCompanyAddrLocality()
    {
        return companyAddrLocality;
    }

    public void setCompanyAddrLocality(String companyAddrLocality)
    {
        this.companyAddrLocality = companyAddrLocality;
    }

    public String getCompanyAddrCity()
    {
        return companyAddrCity;
    }

    public void setCompanyAddrCity(String companyAddrCity)
    {
        this.companyAddrCity = companyAddrCity;
    }

    public String getCompanyAddrZipcode()
    {
        return companyAddrZipcode;
    }

    public void setCompanyAddrZipcode(String companyAddrZipcode)
    {
        this.companyAddrZipcode = companyAddrZipcode;
    }

    public String getCompanyAddrCountry()
    {
        return companyAddrCountry;
    }

    public void setCompanyAddrCountry(String companyAddrCountry)
    {
        this.companyAddrCountry = companyAddrCountry;
    }

    public String getCompanyAddrState()
    {
        return companyAddrState;
    }

    public void setCompanyAddrState(String companyAddrState)
    {
        this.companyAddrState = companyAddrState;
    }

    public String getCompanyEmail()
    {
        return companyEmail;
    }

    public void setCompanyEmail(String companyEmail)
    {
        this.companyEmail = companyEmail;
    }

    public String getCompanyPhone()
    {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone)
    {
        this.companyPhone = companyPhone;
    }

    public String getCompanyMobile()
    {
        return companyMobile;
    }

    public void setCompanyMobile(String companyMobile)
    {
        this.companyMobile = companyMobile;
    }

    public String getCompanyWebsite()
    {
        return companyWebsite;
    }

    public void setCompanyWebsite(String companyWebsite)
    {
        this.companyWebsite = companyWebsite;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into the result changes this item's
     * logo.
     */
    public byte[] getCompanyLogo()
    {
        return companyLogo;
    }

    /**
     * Keeps the given reference rather than copying it.
     */
    public void setCompanyLogo(byte[] companyLogo)
    {
        this.companyLogo = companyLogo;
    }

    public String getCompanyCurrency()
    {
        return companyCurrency;
    }

    public void setCompanyCurrency(String companyCurrency)
    {
        this.companyCurrency = companyCurrency;
    }

    public String getCompanyUId()
    {
        return companyUId;
    }

    public void setCompanyUId(String companyUId)
    {
        this.companyUId = companyUId;
    }

    public String getCompanyUStatus()
    {
        return companyUStatus;
    }

    /**
     * Like every setter in this class, it assigns without checks, so null or empty strings are
     * kept as given.
     */
    public void setCompanyUStatus(String companyUStatus)
    {
        this.companyUStatus = companyUStatus;
    }
}
