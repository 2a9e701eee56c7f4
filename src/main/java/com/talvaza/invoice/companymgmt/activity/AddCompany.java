package com.talvaza.invoice.companymgmt.activity;

import com.talvaza.invoice.helper.AppUrl;

import android.os.Bundle;

import com.talvaza.invoice.companymgmt.adapter.CompanyItem;

/**
 * Screen for adding a company: UpdateCompany's form and checks, started empty, posted to the
 * register endpoint; on success the server's echo of the new record is inserted into the local
 * database.
 */
public class AddCompany extends UpdateCompany {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Add Company Details");
    }

    /**
     * Nothing is preloaded: the fields keep their hints, the spinners show their placeholders and
     * there is no stored logo.
     */
    @Override
    void loadCompanyDetails() {
        st_companyCurrency = "";
        st_companyAddrCountry = "";
    }

    @Override
    String companyApi() {
        return AppUrl.Register_Comapny_Api;
    }

    @Override
    void saveCompany(CompanyItem item) {
        invoiceDb.addCompany(item);
    }
}
