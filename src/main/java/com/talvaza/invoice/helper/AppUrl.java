/*
 * Constant strings that locate the back end: a base address read from the system property
 * invoice.base_url, an inv_api/ path segment, and one endpoint file name per server operation.
 * Most names are bare PHP files. Some end in an open query parameter such as c_id=, inv_id= or
 * u_id=, and the caller must add the id value after them.
 */
package com.talvaza.invoice.helper;

public class AppUrl {

    /** The back end's base: the system property invoice.base_url (a run on this machine points it at the stand-in). */
    public static final String Base_Url = System.getProperty("invoice.base_url", "https://billing-app.example/");
    /**
     * Both this segment and the default base end with a slash, so the parts join by plain
     * concatenation; for example, Api + Login_Api gives inv_api/login.php.
     */
    public static final String Api = "inv_api/";

    public static final String Login_Api = "login.php";
    public static final String Register_Api = "register.php";
    public static final String Register_Client_Api = "client_register.php";
    public static final String Register_Comapny_Api = "comp_register.php";
    public static final String Register_Product_Api = "prod_register.php";
    public static final String New_Invoice_Api = "add_invoice.php";
    public static final String New_Quotation_Api = "add_quote.php";
    public static final String Payment_Entry_Api = "pay_entry.php";
    /**
     * This is a prefix, not a complete query; "check_product.php?c_id=" + "7" gives
     * check_product.php?c_id=7.
     */
    public static final String Invoice_Product_Check_Api = "check_product.php?c_id=";

    /**
     * Each Sync_ constant ends in an open parameter, and the id value goes directly after the
     * equals sign.
     */
    public static final String Sync_Client_Api = "manage_client.php?c_id=";
    public static final String Sync_Invoice_Api = "manage_invoice.php?c_id=";
    /**
     * This one and Sync_Invoice_Payment_Api and Sync_EstQuo_Product_Api take their value through
     * inv_id rather than c_id.
     */
    public static final String Sync_Invoice_Product_Api = "manage_inv_product.php?inv_id=";
    public static final String Sync_Invoice_Payment_Api = "manage_inv_payment.php?inv_id=";
    public static final String Sync_Product_Api = "manage_product.php?c_id=";
    /**
     * It is keyed by u_id, so it takes a different id from the c_id endpoints.
     */
    public static final String Sync_Company_Api = "manage_company.php?u_id=";
    public static final String Sync_EstQuo_Api = "manage_quotation.php?c_id=";
    public static final String Sync_EstQuo_Product_Api = "manage_quo_product.php?inv_id=";

    public static final String Forgot_Api = "forget_pwapi.php";

    public static final String Update_Client_Api = "edit_client.php";
    public static final String Update_Comapny_Api = "edit_company.php";
    public static final String Update_Invoice_Api = "edit_invoice.php";
    public static final String Update_Comapny_Logo_Api = "edit_logo.php";
    public static final String Update_Product_Api = "edit_product.php";
    public static final String Update_Quotation_Api = "edit_quote.php";

    public static final String Update_Firebase_Key = "update_api.php";
    public static final String Delete_Api = "delete_api.php";

    public static final String User_Api = "user.php";
    public static final String Update_Password_Api = "update_pwapi_user.php";
    public static final String Credit_Account_Api = "creditAc.php";
    public static final String Sync_Company_Data_Api = "sync_comp_data.php";
    public static final String Bill_Payment_Entry_Api = "payb_entry.php";
    public static final String Update_Payment_Api = "edit_pay.php";
    public static final String Update_Bill_Payment_Api = "edit_payb.php";
    public static final String New_Purchase_Order_Api = "add_po.php";
    public static final String Update_Purchase_Order_Api = "edit_po.php";
    public static final String New_Bill_Api = "add_bill.php";
    public static final String Update_Bill_Api = "edit_bill.php";
    public static final String New_Expense_Api = "add_expense.php";
    public static final String Update_Expense_Api = "edit_expense.php";
    public static final String New_Subscription_Api = "add_subscription.php";
    /** The coupon service, relative to Base_Url (it is not under Api). */
    public static final String Coupon_Api = "api/app_coupon.php";
    /** The data sync screen's downloads: the default data, and one table of a company per call. */
    public static final String Sync_Default_Data_Api = "sync_default_data.php";
    public static final String Sync_Company_Page_Api = "sync_comp_page.php";

}
