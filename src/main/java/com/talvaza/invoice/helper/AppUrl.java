package com.talvaza.invoice.helper;

/**
 * Endpoint paths, relative to Base_Url plus Api. Both of those end with a slash, so they can be
 * joined with an endpoint name without adding another separator.
 */
public class AppUrl {

    public static final String Base_Url = "https://billing-app.example/";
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
     * Constants ending in "=" expect the id to be appended directly. Any id containing
     * URL-reserved characters would need encoding first.
     */
    public static final String Invoice_Product_Check_Api = "check_product.php?c_id=";

    public static final String Sync_Client_Api = "manage_client.php?c_id=";
    public static final String Sync_Invoice_Api = "manage_invoice.php?c_id=";
    public static final String Sync_Invoice_Product_Api = "manage_inv_product.php?inv_id=";
    public static final String Sync_Invoice_Payment_Api = "manage_inv_payment.php?inv_id=";
    public static final String Sync_Product_Api = "manage_product.php?c_id=";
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

}
