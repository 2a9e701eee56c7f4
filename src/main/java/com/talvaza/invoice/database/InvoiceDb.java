/*
 * Stores invoicing data in one local SQLite database of eight tables: companies, their products
 * and clients, invoices with their line items and payments, and quotations with their line items.
 * Each table has an add method, an update by id, list or lookup reads, and deletes by id or by
 * parent id. The list and search reads copy rows into the matching item class by column position,
 * while the single-row lookups return an open Cursor. Rows link to their parents only through text
 * columns such as com_id, cli_id, inv_id and quo_id, with no foreign keys, so deleting a parent
 * leaves its child rows until the matching deleteBy method is called. The add, delete and search
 * methods close the database when they finish; updates, list reads and Cursor lookups leave it
 * open.
 */
package com.talvaza.invoice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvaza.invoice.clientmgmt.adapter.ClientItem;
import com.talvaza.invoice.companymgmt.adapter.CompanyItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.invoice.InvHistoryItem;
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
import com.talvaza.invoice.productmgmt.adapter.ProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.quotation.QuoHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class InvoiceDb extends SQLiteOpenHelper {
    /**
     * Version handed to SQLiteOpenHelper. A database file created under a lower number is passed
     * to onUpgrade, which changes nothing, while onCreate runs only when the file does not exist
     * yet. Schema edits in the CREATE strings therefore reach only newly created databases.
     */
    public static final int DATABASE_VERSION = 32;
    /////////////////////// Company Table \\\\\\\\\\\\\\\\\\\\\\\\\
    public static final String DATABASE_NAME = "GsoftInvoice.db";

    /**
     * Company rows. The id of a company is what the product, client, invoice, payment and
     * quotation tables keep, as text, in their com_id column; getAllCompany selects companies by
     * the usr_id column.
     */
    public static final String TABLE_INVOICE_COMPANY_DETAILS = "inv_manage_company";
    /**
     * Primary key column name shared by all eight tables. As an INTEGER PRIMARY KEY it is the
     * SQLite rowid, which SQLite fills in itself when an insert leaves it out.
     */
    public static final String KEY_ID = "id";
    /**
     * The client table uses the same column name, and addClient and updateClient write the client
     * tax id through this company constant. That works only while both constants hold the same
     * string.
     */
    public static final String KEY_COMPANY_CGTID = "c_comgsttaxid";
    public static final String KEY_COMPANY_NAME = "c_name";
    public static final String KEY_COMPANY_ADDRESS_LINE_1 = "c_addr_line_1";
    /**
     * The column is named c_addr_ine_2 in both the company and the client tables. All reads and
     * writes go through these constants, so changing the string makes them address a column that
     * databases created earlier do not have.
     */
    public static final String KEY_COMPANY_ADDRESS_LINE_2 = "c_addr_ine_2";
    public static final String KEY_COMPANY_ADDRESS_LOCALITY = "c_addr_locality";
    public static final String KEY_COMPANY_ADDRESS_CITY = "c_addr_city";
    public static final String KEY_COMPANY_ADDRESS_ZIPCODE = "c_addr_zipcode";
    public static final String KEY_COMPANY_ADDRESS_COUNTRY = "c_addr_country";
    public static final String KEY_COMPANY_ADDRESS_STATE = "c_addr_state";
    public static final String KEY_COMPANY_EMAILID = "c_email";
    public static final String KEY_COMPANY_PHONE = "c_phone";
    public static final String KEY_COMPANY_MOBILE = "c_mobile";
    public static final String KEY_COMPANY_WEBSITE = "c_website";
    /**
     * Declared BLOB. It takes a byte array on write and is read back with getBlob, not getString.
     */
    public static final String KEY_COMPANY_LOGO = "c_logo";
    public static final String KEY_COMPANY_CURRENCY = "c_currency";
    /**
     * Groups companies by user. getAllCompany compares it to the given user id as text.
     */
    public static final String KEY_COMPANY_USERID = "usr_id";
    /**
     * The company status column is spelled u_satus, while the other seven tables use u_status.
     * Reach it only through this constant.
     */
    public static final String KEY_COMPANY_U_STATUS = "u_satus";

    /////////////////// Product Table \\\\\\\\\\\\\\\\\\\\
    public static final String TABLE_INVOICE_PRODUCT_DETAILS = "inv_manage_product";
    /**
     * Holds the owning company's id as text. Every child table uses the column name com_id for
     * this.
     */
    public static final String KEY_PRODUCT_COMPANY_ID = "com_id";
    public static final String KEY_PRODUCT_NAME = "p_name";
    public static final String KEY_PRODUCT_DESCRIPTION = "p_description";
    public static final String KEY_PRODUCT_QUANTITY = "p_quantity";
    public static final String KEY_PRODUCT_PRICE = "p_price";
    /**
     * Same column name, u_status, as the status columns of the client and history tables.
     */
    public static final String KEY_PRODUCT_U_STATUS = "u_status";

    /////////////////// Client Table \\\\\\\\\\\\\\\\\\\\
    public static final String TABLE_INVOICE_CLIENT_DETAILS = "inv_manage_client";
    /**
     * getAllClient and deleteClientByCompanyId filter on this column; searchClient does not.
     */
    public static final String KEY_CLIENT_COMPANY_ID = "com_id";
    /**
     * Same string as the company name column. Each table keeps its own columns, so the shared name
     * causes no clash.
     */
    public static final String KEY_CLIENT_NAME = "c_name";
    /**
     * Declared last in CREATE_TABLE_CLIENT, so it is column 17 in a SELECT * over clients.
     */
    public static final String KEY_CLIENT_CGTID = "c_comgsttaxid";
    public static final String KEY_CLIENT_EMAILID = "c_email";
    public static final String KEY_CLIENT_PHONE = "c_phone";
    public static final String KEY_CLIENT_MOBILE = "c_mobile";
    /**
     * First and last names are stored apart from c_name. Nothing here joins or splits them.
     */
    public static final String KEY_CLIENT_FNAME = "c_fname";
    public static final String KEY_CLIENT_LNAME = "c_lname";
    public static final String KEY_CLIENT_ADDRESS_LINE_1 = "c_addr_line_1";
    public static final String KEY_CLIENT_ADDRESS_LINE_2 = "c_addr_ine_2";
    public static final String KEY_CLIENT_ADDRESS_LOCALITY = "c_addr_locality";
    public static final String KEY_CLIENT_ADDRESS_CITY = "c_addr_city";
    public static final String KEY_CLIENT_ADDRESS_ZIPCODE = "c_addr_zipcode";
    public static final String KEY_CLIENT_ADDRESS_COUNTRY = "c_addr_country";
    public static final String KEY_CLIENT_ADDRESS_STATE = "c_addr_state";
    public static final String KEY_CLIENT_WEBSITE = "c_website";
    public static final String KEY_CLIENT_U_STATUS = "u_status";

    /////// Invoice History Table \\\\\\\\\
    public static final String TABLE_INVOICE_HISTORY_DETAILS = "inv_manage_history";
    /**
     * Owning company id stored as text. getAllInvoiceHistory and deleteInvoiceHistoryByCompanyId
     * match on it exactly.
     */
    public static final String KEY_HISTORY_INV_COMPANY_ID = "com_id";
    /**
     * Client reference stored as text. No query in this class joins it to the client table; a
     * caller can pass it to getSingleClientDetailsById.
     */
    public static final String KEY_HISTORY_INV_CLIENT_ID = "cli_id";
    /**
     * Invoice number kept as text, separate from the numeric primary key.
     */
    public static final String KEY_HISTORY_INV_NUM = "inv_num";
    public static final String KEY_HISTORY_INV_POSO_NUM = "inv_poso_num";
    public static final String KEY_HISTORY_INV_DATE = "inv_date";
    public static final String KEY_HISTORY_INV_PAYMENT_DUE_DATE = "inv_payment_due_date";
    /**
     * Three GST columns and three TGST columns, all TEXT. Values are stored exactly as the item
     * supplies them; nothing here computes or checks them.
     */
    public static final String KEY_HISTORY_INV_GST_1 = "inv_gst_1";
    public static final String KEY_HISTORY_INV_GST_2 = "inv_gst_2";
    public static final String KEY_HISTORY_INV_GST_3 = "inv_gst_3";
    public static final String KEY_HISTORY_INV_TGST_1 = "inv_tgst_1";
    public static final String KEY_HISTORY_INV_TGST_2 = "inv_tgst_2";
    public static final String KEY_HISTORY_INV_TGST_3 = "inv_tgst_3";
    /**
     * The total is TEXT, so SQL ordering or comparison on it would follow text rules, not numeric
     * ones.
     */
    public static final String KEY_HISTORY_INV_T_AMOUNT = "inv_t_amount";
    public static final String KEY_HISTORY_INV_CURRENCY = "inv_currency";
    public static final String KEY_HISTORY_INV_NOTE = "inv_note";
    public static final String KEY_HISTORY_INV_U_STATUS = "u_status";

    /////// Invoice Product Table \\\\\\\\\
    public static final String TABLE_INVOICE_PRODUCT_HISTORY_DETAILS = "inv_product_history";
    /**
     * Parent invoice reference, stored as text. getAllInvoiceProduct and
     * deleteInvoiceProductByInvoiceId match rows on it.
     */
    public static final String KEY_PRODUCT_HISTORY_INV_ID = "inv_id";
    public static final String KEY_PRODUCT_HISTORY_COM_ID = "com_id";
    public static final String KEY_HISTORY_INV_PRODUCT_NAME = "inv_p_name";
    public static final String KEY_HISTORY_INV_PRODUCT_DESC = "inv_p_description";
    /**
     * Line quantity column, inv_p_quty, stored as text like the price next to it.
     */
    public static final String KEY_HISTORY_INV_PRODUCT_QTY = "inv_p_quty";
    public static final String KEY_HISTORY_INV_PRODUCT_PRICE = "inv_p_price";
    public static final String KEY_HISTORY_INV_PRODUCT_U_STATUS = "u_status";

    ///////////////   Table Payment Details  \\\\\\\\\\\\\\\\\\\\\\\\\
    public static final String TABLE_INVOICE_PAYMENT_HISTORY_DETAILS = "inv_payment_history";
    /**
     * Parent invoice reference for a payment. getAllInvoicePaymentDetails and
     * deleteInvoicePaymentByInvoiceId select on it.
     */
    public static final String KEY_PAYMENT_INV_ID = "inv_id";
    public static final String KEY_INV_PAYMENT_COM_ID = "com_id";
    public static final String KEY_INV_PAYMENT_DATE = "inv_p_date";
    /**
     * Payment amount is TEXT, like every other money column in this schema.
     */
    public static final String KEY_INV_PAYMENT_AMOUNT = "inv_p_amount";
    public static final String KEY_INV_PAYMENT_METHOD = "inv_p_method";
    public static final String KEY_INV_PAMYMENT_NOTES = "inv_p_note";
    public static final String KEY_HISTORY_INV_PAMYMENT_U_STATUS = "u_status";

    ////// Quotation Histroy Table \\\\\\\\\
    public static final String TABLE_QUOTATION_HISTORY_DETAILS = "quo_manage_history";
    /**
     * Owning company id for quotations, matched as text by the list and by-company delete methods.
     */
    public static final String KEY_HISTORY_QUO_COMPANY_ID = "com_id";
    public static final String KEY_HISTORY_QUO_CLIENT_ID = "cli_id";
    /**
     * Header and serial number have no counterpart in the invoice table. They push every later
     * quotation column one position further than its invoice equivalent.
     */
    public static final String KEY_HISTORY_QUO_HEADER = "quo_header";
    public static final String KEY_HISTORY_QUO_SERIAL_NUM = "quo_snum";
    public static final String KEY_HISTORY_QUO_POSO_NUM = "quo_poso_num";
    public static final String KEY_HISTORY_QUO_DATE = "quo_date";
    /**
     * Expiry column, stored under the name quo_payment_expires_on.
     */
    public static final String KEY_HISTORY_QUO_EXPIRES_ON = "quo_payment_expires_on";
    public static final String KEY_HISTORY_QUO_GST_1 = "quo_gst_1";
    public static final String KEY_HISTORY_QUO_GST_2 = "quo_gst_2";
    public static final String KEY_HISTORY_QUO_GST_3 = "quo_gst_3";
    public static final String KEY_HISTORY_QUO_TGST_1 = "quo_tgst_1";
    public static final String KEY_HISTORY_QUO_TGST_2 = "quo_tgst_2";
    public static final String KEY_HISTORY_QUO_TGST_3 = "quo_tgst_3";
    public static final String KEY_HISTORY_QUO_T_AMOUNT = "quo_t_amount";
    public static final String KEY_HISTORY_QUO_CURRENCY = "quo_currency";
    public static final String KEY_HISTORY_QUO_NOTE = "quo_note";
    public static final String KEY_HISTORY_QUO_U_STATUS = "u_status";

    /////// Quotation Product Table \\\\\\\\\
    public static final String TABLE_QUOTATION_PRODUCT_HISTORY_DETAILS = "quo_product_history";
    /**
     * Parent quotation reference stored as text. getAllQuotationProduct and
     * deleteQuotationProductByQuotationId select on it.
     */
    public static final String KEY_PRODUCT_HISTORY_QUO_ID = "quo_id";
    public static final String KEY_PRODUCT_HISTORY_QUO_COM_ID = "com_id";
    public static final String KEY_HISTORY_QUO_PRODUCT_NAME = "quo_p_name";
    public static final String KEY_HISTORY_QUO_PRODUCT_DESC = "quo_p_description";
    public static final String KEY_HISTORY_QUO_PRODUCT_QTY = "quo_p_quty";
    public static final String KEY_HISTORY_QUO_PRODUCT_PRICE = "quo_p_price";
    public static final String KEY_HISTORY_QUO_PRODUCT_U_STATUS = "u_status";



    //// Creating Company Table ->
    private static final String CREATE_TABLE_COMPANY = "CREATE TABLE "
            + TABLE_INVOICE_COMPANY_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_COMPANY_CGTID + " TEXT," + KEY_COMPANY_NAME + " TEXT,"
            + KEY_COMPANY_ADDRESS_LINE_1 + " TEXT," + KEY_COMPANY_ADDRESS_LINE_2 + " TEXT,"
            + KEY_COMPANY_ADDRESS_LOCALITY + " TEXT," + KEY_COMPANY_ADDRESS_CITY + " TEXT,"
            + KEY_COMPANY_ADDRESS_ZIPCODE + " TEXT," + KEY_COMPANY_ADDRESS_COUNTRY + " TEXT,"
            + KEY_COMPANY_ADDRESS_STATE + " TEXT," + KEY_COMPANY_EMAILID + " TEXT,"
            + KEY_COMPANY_PHONE + " TEXT," + KEY_COMPANY_MOBILE + " TEXT,"
            + KEY_COMPANY_WEBSITE + " TEXT," + KEY_COMPANY_LOGO + " BLOB,"
            + KEY_COMPANY_CURRENCY + " TEXT," + KEY_COMPANY_USERID + " TEXT,"
            + KEY_COMPANY_U_STATUS + " TEXT"
            + ")";

    ///////Creating Product Table \\\\\\\\\
    private static final String CREATE_TABLE_PRODUCT = "CREATE TABLE "
            + TABLE_INVOICE_PRODUCT_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_PRODUCT_COMPANY_ID + " TEXT," + KEY_PRODUCT_NAME + " TEXT,"
            + KEY_PRODUCT_DESCRIPTION + " TEXT," + KEY_PRODUCT_QUANTITY + " TEXT,"
            + KEY_PRODUCT_PRICE + " TEXT," + KEY_PRODUCT_U_STATUS + " TEXT"
            + ")";

    /////// Creating Client Table ->
    String CREATE_TABLE_CLIENT = "CREATE TABLE "
            + TABLE_INVOICE_CLIENT_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_CLIENT_COMPANY_ID + " TEXT," + KEY_CLIENT_NAME + " TEXT,"
            + KEY_CLIENT_EMAILID + " TEXT," + KEY_CLIENT_PHONE + " TEXT,"
            + KEY_CLIENT_MOBILE + " TEXT," + KEY_CLIENT_FNAME + " TEXT,"
            + KEY_CLIENT_LNAME + " TEXT," + KEY_CLIENT_ADDRESS_LINE_1 + " TEXT,"
            + KEY_CLIENT_ADDRESS_LINE_2 + " TEXT," + KEY_CLIENT_ADDRESS_LOCALITY + " TEXT,"
            + KEY_CLIENT_ADDRESS_CITY + " TEXT," + KEY_CLIENT_ADDRESS_ZIPCODE + " TEXT,"
            + KEY_CLIENT_ADDRESS_COUNTRY + " TEXT," + KEY_CLIENT_ADDRESS_STATE + " TEXT,"
            + KEY_CLIENT_WEBSITE + " TEXT," + KEY_CLIENT_U_STATUS + " TEXT,"
            + KEY_CLIENT_CGTID + " TEXT"
            + ")";
    /**
     * Invoice header table of 17 columns, with id first and u_status last. getAllInvoiceHistory
     * reads them by position 0 to 16, so a new column must go at the end, or those indexes must
     * change with it.
     */
    String CREATE_TABLE_INVOICE_HISTORY = "CREATE TABLE "
            + TABLE_INVOICE_HISTORY_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_HISTORY_INV_COMPANY_ID + " TEXT," + KEY_HISTORY_INV_CLIENT_ID + " TEXT,"
            + KEY_HISTORY_INV_NUM + " TEXT," + KEY_HISTORY_INV_POSO_NUM + " TEXT,"
            + KEY_HISTORY_INV_DATE + " TEXT," + KEY_HISTORY_INV_PAYMENT_DUE_DATE + " TEXT,"
            + KEY_HISTORY_INV_GST_1 + " TEXT," + KEY_HISTORY_INV_GST_2 + " TEXT,"
            + KEY_HISTORY_INV_GST_3 + " TEXT," + KEY_HISTORY_INV_TGST_1 + " TEXT,"
            + KEY_HISTORY_INV_TGST_2 + " TEXT," + KEY_HISTORY_INV_TGST_3 + " TEXT,"
            + KEY_HISTORY_INV_T_AMOUNT + " TEXT," + KEY_HISTORY_INV_CURRENCY + " TEXT,"
            + KEY_HISTORY_INV_NOTE + " TEXT," + KEY_HISTORY_INV_U_STATUS + " TEXT"
            + ")";

    //////Creating Invoice Product Table ->
    String CREATE_TABLE_INVOICE_PRODUCT_HISTORY = "CREATE TABLE "
            + TABLE_INVOICE_PRODUCT_HISTORY_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_PRODUCT_HISTORY_INV_ID + " TEXT," + KEY_PRODUCT_HISTORY_COM_ID + " TEXT,"
            + KEY_HISTORY_INV_PRODUCT_NAME + " TEXT," + KEY_HISTORY_INV_PRODUCT_DESC + " TEXT,"
            + KEY_HISTORY_INV_PRODUCT_QTY + " TEXT," + KEY_HISTORY_INV_PRODUCT_PRICE + " TEXT,"
            + KEY_HISTORY_INV_PRODUCT_U_STATUS + " TEXT"
            + ")";
    //////////   Creating Table Payment Report ->
    String CREATE_TABLE_INVOICE_PAYMENT_HISTORY = "CREATE TABLE "
            + TABLE_INVOICE_PAYMENT_HISTORY_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_PAYMENT_INV_ID + " TEXT," + KEY_INV_PAYMENT_COM_ID + " TEXT,"
            + KEY_INV_PAYMENT_DATE + " TEXT," + KEY_INV_PAYMENT_AMOUNT + " TEXT,"
            + KEY_INV_PAYMENT_METHOD + " TEXT," + KEY_INV_PAMYMENT_NOTES + " TEXT,"
            + KEY_HISTORY_INV_PAMYMENT_U_STATUS + " TEXT"
            + ")";

    ////// Creating Quotation History
    String CREATE_TABLE_QUOTATION_HISTORY = "CREATE TABLE "
            + TABLE_QUOTATION_HISTORY_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_HISTORY_QUO_COMPANY_ID + " TEXT," + KEY_HISTORY_QUO_CLIENT_ID + " TEXT,"
            + KEY_HISTORY_QUO_HEADER + " TEXT," + KEY_HISTORY_QUO_SERIAL_NUM + " TEXT,"
            + KEY_HISTORY_QUO_POSO_NUM + " TEXT," + KEY_HISTORY_QUO_DATE + " TEXT,"
            + KEY_HISTORY_QUO_EXPIRES_ON + " TEXT," + KEY_HISTORY_QUO_GST_1 + " TEXT,"
            + KEY_HISTORY_QUO_GST_2 + " TEXT," + KEY_HISTORY_QUO_GST_3 + " TEXT,"
            + KEY_HISTORY_QUO_TGST_1 + " TEXT," + KEY_HISTORY_QUO_TGST_2 + " TEXT,"
            + KEY_HISTORY_QUO_TGST_3 + " TEXT," + KEY_HISTORY_QUO_T_AMOUNT + " TEXT,"
            + KEY_HISTORY_QUO_CURRENCY + " TEXT," + KEY_HISTORY_QUO_NOTE + " TEXT,"
            + KEY_HISTORY_QUO_U_STATUS + " TEXT"
            + ")";

    //////Creating Quotation Product Table ->
    String CREATE_TABLE_QUOTATION_PRODUCT_HISTORY = "CREATE TABLE "
            + TABLE_QUOTATION_PRODUCT_HISTORY_DETAILS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_PRODUCT_HISTORY_QUO_ID + " TEXT," + KEY_PRODUCT_HISTORY_QUO_COM_ID + " TEXT,"
            + KEY_HISTORY_QUO_PRODUCT_NAME + " TEXT," + KEY_HISTORY_QUO_PRODUCT_DESC + " TEXT,"
            + KEY_HISTORY_QUO_PRODUCT_QTY + " TEXT," + KEY_HISTORY_QUO_PRODUCT_PRICE + " TEXT,"
            + KEY_HISTORY_QUO_PRODUCT_U_STATUS + " TEXT"
            + ")";

    /**
     * Creating the helper opens nothing. The file is created or opened on the first
     * getReadableDatabase or getWritableDatabase call; the null argument selects the default
     * cursor factory.
     */
    public InvoiceDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, on the first open of a database file that does not exist yet, and creates all
     * eight tables. Each CREATE string fixes the column order that the positional cursor reads
     * depend on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Company table: 18 columns, from id at position 0 to u_satus at 17, in the order
        // getAllCompany reads them.
        db.execSQL(CREATE_TABLE_COMPANY);
        // Product table: 7 columns, positions 0 to 6, from id to u_status.
        db.execSQL(CREATE_TABLE_PRODUCT);
        // Client table: 18 columns with the tax id last at 17. The insert methods put values in a
        // different order, but ContentValues is keyed by name, so only this declaration fixes
        // positions.
        db.execSQL(CREATE_TABLE_CLIENT);
        // Invoice header table: 17 columns.
        db.execSQL(CREATE_TABLE_INVOICE_HISTORY);
        // Invoice line-item table: 8 columns, with inv_id at 1 and com_id at 2.
        db.execSQL(CREATE_TABLE_INVOICE_PRODUCT_HISTORY);
        // Payment table: 8 columns, with inv_id at 1 and com_id at 2.
        db.execSQL(CREATE_TABLE_INVOICE_PAYMENT_HISTORY);
        // Quotation header table: 18 columns, with header at 3 and serial number at 4.
        db.execSQL(CREATE_TABLE_QUOTATION_HISTORY);
        // Quotation line-item table: 8 columns, laid out like the invoice line-item table.
        db.execSQL(CREATE_TABLE_QUOTATION_PRODUCT_HISTORY);

    }

    /**
     * Left empty. A database opened under a higher DATABASE_VERSION keeps the tables and columns
     * it already has.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

            ///////////////// Company Table \\\\\\\\\\\\\\\\\\\\\\

    public void addCompany (CompanyItem item){

        // Writes one company row and closes the handle afterwards. getReadableDatabase normally
        // returns the same writable connection that getWritableDatabase gives, so the insert goes
        // through it.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        // The item's id is written into the primary key, so SQLite does not choose one. If that id
        // already exists, SQLiteDatabase.insert fails and returns -1, and the method does not read
        // that result.
        values.put(KEY_ID,item.getId());
        values.put(KEY_COMPANY_CGTID,item.getCompanyCgtId());
        values.put(KEY_COMPANY_NAME,item.getCompanyName());
        values.put(KEY_COMPANY_ADDRESS_LINE_1,item.getCompanyAddrLine_1());
        values.put(KEY_COMPANY_ADDRESS_LINE_2,item.getCompanyAddrLine_2());
        values.put(KEY_COMPANY_ADDRESS_LOCALITY,item.getCompanyAddrLocality());
        values.put(KEY_COMPANY_ADDRESS_CITY,item.getCompanyAddrCity());
        values.put(KEY_COMPANY_ADDRESS_ZIPCODE,item.getCompanyAddrZipcode());
        values.put(KEY_COMPANY_ADDRESS_COUNTRY,item.getCompanyAddrCountry());
        values.put(KEY_COMPANY_ADDRESS_STATE,item.getCompanyAddrState());
        values.put(KEY_COMPANY_EMAILID,item.getCompanyEmail());
        values.put(KEY_COMPANY_PHONE,item.getCompanyPhone());
        values.put(KEY_COMPANY_MOBILE,item.getCompanyMobile());
        values.put(KEY_COMPANY_WEBSITE,item.getCompanyWebsite());
        // The logo bytes go into the BLOB column unchanged.
        values.put(KEY_COMPANY_LOGO,item.getCompanyLogo());
        values.put(KEY_COMPANY_CURRENCY,item.getCompanyCurrency());
        values.put(KEY_COMPANY_USERID,item.getCompanyUId());
        values.put(KEY_COMPANY_U_STATUS,item.getCompanyUStatus());

        db.insert(TABLE_INVOICE_COMPANY_DETAILS, null, values);
        // Logs every value that was passed to the insert at info level, after the insert, whether
        // or not it succeeded.
        Log.i("Querry", String.valueOf(values));
        // Closes the helper's connection. The next call to either getter opens it again.
        db.close();
    }

    /**
     * Rewrites all 18 columns of the row whose id equals the id argument, and returns the number
     * of rows changed: 0 when no row has that id, otherwise 1. KEY_ID is among the values, so the
     * row takes item.getId() as its key. For example, an item with id 7 passed with id 5 moves row
     * 5 to id 7, and the update fails with a constraint error if 7 is already used.
     */
    public int updateCompany(CompanyItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, item.getId());
        values.put(KEY_COMPANY_CGTID, item.getCompanyCgtId());
        values.put(KEY_COMPANY_NAME, item.getCompanyName());
        values.put(KEY_COMPANY_ADDRESS_LINE_1, item.getCompanyAddrLine_1());
        values.put(KEY_COMPANY_ADDRESS_LINE_2, item.getCompanyAddrLine_2());
        values.put(KEY_COMPANY_ADDRESS_LOCALITY, item.getCompanyAddrLocality());
        values.put(KEY_COMPANY_ADDRESS_CITY, item.getCompanyAddrCity());
        values.put(KEY_COMPANY_ADDRESS_ZIPCODE, item.getCompanyAddrZipcode());
        values.put(KEY_COMPANY_ADDRESS_COUNTRY, item.getCompanyAddrCountry());
        values.put(KEY_COMPANY_ADDRESS_STATE, item.getCompanyAddrState());
        values.put(KEY_COMPANY_EMAILID, item.getCompanyEmail());
        values.put(KEY_COMPANY_PHONE, item.getCompanyPhone());
        values.put(KEY_COMPANY_MOBILE, item.getCompanyMobile());
        values.put(KEY_COMPANY_WEBSITE, item.getCompanyWebsite());
        values.put(KEY_COMPANY_LOGO, item.getCompanyLogo());
        values.put(KEY_COMPANY_CURRENCY, item.getCompanyCurrency());
        values.put(KEY_COMPANY_USERID, item.getCompanyUId());
        values.put(KEY_COMPANY_U_STATUS, item.getCompanyUStatus());

        return db.update(TABLE_INVOICE_COMPANY_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Sets only the logo column of the row with that id and leaves the others as they are. Returns
     * 0 or 1, because id is the primary key.
     */
    public int updateCompanyLogo(byte[] blob, int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COMPANY_LOGO, blob);

        return db.update(TABLE_INVOICE_COMPANY_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    // Getting All Company by user id
    public List<CompanyItem> getAllCompany(String userId) {
        // Builds the list of one user's companies in the order SQLite returns them, since the
        // query has no ORDER BY. An unknown user id gives an empty list, not null.
        List<CompanyItem> userList = new ArrayList<CompanyItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_INVOICE_COMPANY_DETAILS
                + " WHERE " + KEY_COMPANY_USERID + " = ?";
        // Logs the SQL with its ? placeholder, not the bound user id, at error level.
        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        // userId is bound as a parameter, so its text is compared with usr_id as a value and never
        // becomes part of the SQL. String.valueOf turns a null userId into the text null.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});


        // moveToFirst returns false when no rows match, so the do-while body only runs when a row
        // exists.
        if (cursor.moveToFirst()) {
            do {
                CompanyItem item = new CompanyItem();
                // SELECT * returns columns in CREATE_TABLE_COMPANY order: 0 id, 1 tax id, 2 name,
                // 3 to 9 address, 10 email, 11 phone, 12 mobile, 13 website, 14 logo through
                // getBlob, 15 currency, 16 user id, 17 status. The integer id comes back as
                // decimal text and is parsed, so 12 becomes "12" and then 12 again.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setCompanyCgtId(cursor.getString(1));
                item.setCompanyName(cursor.getString(2));
                item.setCompanyAddrLine_1(cursor.getString(3));
                item.setCompanyAddrLine_2(cursor.getString(4));
                item.setCompanyAddrLocality(cursor.getString(5));
                item.setCompanyAddrCity(cursor.getString(6));
                item.setCompanyAddrZipcode(cursor.getString(7));
                item.setCompanyAddrCountry(cursor.getString(8));
                item.setCompanyAddrState(cursor.getString(9));
                item.setCompanyEmail(cursor.getString(10));
                item.setCompanyPhone(cursor.getString(11));
                item.setCompanyMobile(cursor.getString(12));
                item.setCompanyWebsite(cursor.getString(13));
                item.setCompanyLogo(cursor.getBlob(14));
                item.setCompanyCurrency(cursor.getString(15));
                item.setCompanyUId(cursor.getString(16));
                item.setCompanyUStatus(cursor.getString(17));

                userList.add(item);
            } while (cursor.moveToNext());
        }

        // Only the cursor is closed here. The database handle stays open for later calls.
        cursor.close();
        return userList;
    }

    /**
     * Returns an open Cursor over the company with this id. The caller must move it to a row and
     * close it. The projection leaves out KEY_ID, so every position is one lower than in
     * getAllCompany: 0 tax id, 1 name, 13 logo, 14 currency, 15 user id, 16 status.
     */
    public Cursor getCompanyDetailsByComId( String company_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INVOICE_COMPANY_DETAILS, new String[]
                        { KEY_COMPANY_CGTID, KEY_COMPANY_NAME, KEY_COMPANY_ADDRESS_LINE_1
                                , KEY_COMPANY_ADDRESS_LINE_2, KEY_COMPANY_ADDRESS_LOCALITY
                                , KEY_COMPANY_ADDRESS_CITY, KEY_COMPANY_ADDRESS_ZIPCODE
                                , KEY_COMPANY_ADDRESS_COUNTRY, KEY_COMPANY_ADDRESS_STATE
                                , KEY_COMPANY_EMAILID, KEY_COMPANY_PHONE,KEY_COMPANY_MOBILE
                                , KEY_COMPANY_WEBSITE, KEY_COMPANY_LOGO, KEY_COMPANY_CURRENCY, KEY_COMPANY_USERID
                                , KEY_COMPANY_U_STATUS,}, KEY_ID + "=?",
                new String[]{"" + company_id}, null, null, null, null);
        return cursor;
    }
    /////Delete Company
    public void deleteCompany(int company_id) {
        // Removes only the company row. Its products, clients, invoices and quotations keep their
        // com_id and are removed only through deleteProductByCompanyId, deleteClientByCompanyId,
        // deleteInvoiceHistoryByCompanyId and deleteQuotationHistoryByCompanyId.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_COMPANY_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(company_id)});
        db.close();
    }

            //////////////////// Product Table \\\\\\\\\\\\\\\\\\\\\\\\\\\

    public void addProduct (ProductItem item){

        // Inserts one product and closes the handle, in the same way as addCompany.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        // The item's id becomes the primary key. A duplicate makes insert return -1, and that
        // result is not read.
        values.put(KEY_ID,item.getId());
        values.put(KEY_PRODUCT_COMPANY_ID,item.getCompanyId());
        values.put(KEY_PRODUCT_NAME,item.getProductName());
        values.put(KEY_PRODUCT_DESCRIPTION,item.getProductDescription());
        // Quantity and price are stored as whatever text the item holds. Nothing here parses or
        // validates them.
        values.put(KEY_PRODUCT_QUANTITY,item.getProductQuantity());
        values.put(KEY_PRODUCT_PRICE,item.getProductPrice());
        values.put(KEY_PRODUCT_U_STATUS,item.getProductUStatus());

        db.insert(TABLE_INVOICE_PRODUCT_DETAILS, null, values);
        Log.i("Querry", String.valueOf(values));
        db.close();
    }

    /**
     * Rewrites all 7 product columns of the row with the given id and returns 0 or 1. Because
     * KEY_ID is written too, the row's id becomes item.getId().
     */
    public int updateProduct(ProductItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, item.getId());
        values.put(KEY_PRODUCT_COMPANY_ID,item.getCompanyId());
        values.put(KEY_PRODUCT_NAME, item.getProductName());
        values.put(KEY_PRODUCT_DESCRIPTION, item.getProductDescription());
        values.put(KEY_PRODUCT_QUANTITY, item.getProductQuantity());
        values.put(KEY_PRODUCT_PRICE, item.getProductPrice());
        values.put(KEY_PRODUCT_U_STATUS, item.getProductUStatus());

        return db.update(TABLE_INVOICE_PRODUCT_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /// Getting All Product by company id
    public List<ProductItem> getAllProduct(String companyId) {
        // Lists one company's products with the highest id first. Ids 3, 8 and 5 come back as 8,
        // 5, 3. SQLite column names are case-insensitive, so ID in the SQL matches the id column.
        List<ProductItem> productList = new ArrayList<ProductItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_INVOICE_PRODUCT_DETAILS +
                " WHERE " + KEY_PRODUCT_COMPANY_ID + " = ? ORDER BY ID DESC ";

        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(companyId)});


        if (cursor.moveToFirst()) {
            do {
                ProductItem item = new ProductItem();
                // Positions follow CREATE_TABLE_PRODUCT: 0 id, 1 com_id, 2 name, 3 description, 4
                // quantity, 5 price, 6 status.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setCompanyId(cursor.getString(1));
                item.setProductName(cursor.getString(2));
                item.setProductDescription(cursor.getString(3));
                item.setProductQuantity(cursor.getString(4));
                item.setProductPrice(cursor.getString(5));
                item.setProductUStatus(cursor.getString(6));

                // Adding product to list
                productList.add(item);
            } while (cursor.moveToNext());
        }

        // The cursor is closed, but the database handle stays open.
        cursor.close();
        // return Product list
        return productList;
    }

    // Searching product by name
    public List<ProductItem> searchProduct(String query,String companyId) {

        // Returns at most ten products of one company whose name contains query anywhere, highest
        // id first.
        List<ProductItem> searchResult  = new ArrayList<ProductItem>();

        String selectQuery = "";
        selectQuery = selectQuery + "SELECT * FROM " + TABLE_INVOICE_PRODUCT_DETAILS;
        // LIKE in SQLite ignores case for ASCII letters by default, so "AB" matches "Tablet". A %
        // or _ inside query also acts as a wildcard, because it is not escaped.
        selectQuery = selectQuery + " WHERE " + KEY_PRODUCT_NAME + " LIKE ?";
        selectQuery = selectQuery + " AND " + KEY_PRODUCT_COMPANY_ID + " = ?";
        selectQuery = selectQuery + " ORDER BY id DESC";
        // LIMIT 0,10 in SQLite means skip 0 rows and return up to 10, so matches beyond the tenth
        // are never returned.
        selectQuery = selectQuery + " LIMIT 0,10";
        SQLiteDatabase db = this.getWritableDatabase();
        // The search text is wrapped in % on both sides before binding, so "tab" becomes "%tab%"
        // and matches the text at any position in the name. The company id is bound as the second
        // parameter.
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{"%" + query + "%", String.valueOf(companyId)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ProductItem item = new ProductItem();
                // Same column positions as getAllProduct.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setCompanyId(cursor.getString(1));
                item.setProductName(cursor.getString(2));
                item.setProductDescription(cursor.getString(3));
                item.setProductQuantity(cursor.getString(4));
                item.setProductPrice(cursor.getString(5));
                item.setProductUStatus(cursor.getString(6));

                // Adding product to list
                searchResult.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // This method closes the database as well as the cursor, unlike getAllProduct.
        db.close();

        // return search result
        return searchResult;

    }

    ////Getting Single Product details
    public Cursor getSingleProductDetails( String productName) {
        // Cursor over every product whose name equals productName exactly, from any company. =
        // compares text with BINARY collation, so case matters. Repeated names produce several
        // rows. The projection follows table order, so indexes match getAllProduct. The caller
        // must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INVOICE_PRODUCT_DETAILS, new String[]
                        { KEY_ID, KEY_PRODUCT_COMPANY_ID, KEY_PRODUCT_NAME,KEY_PRODUCT_DESCRIPTION
                                ,KEY_PRODUCT_QUANTITY, KEY_PRODUCT_PRICE, KEY_PRODUCT_U_STATUS}, KEY_PRODUCT_NAME + "=?",
                new String[]{"" + productName}, null, null, null, null);
        return cursor;
    }

    /////////// Delete Product
    public void deleteProduct(int product_id) {
        // Deletes the product row whose primary key equals product_id. The int is passed as text
        // and SQLite converts it to the key's INTEGER type.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_PRODUCT_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(product_id)});
        db.close();
    }
    /**
     * Deletes all products of one company. The id text must equal the stored com_id exactly. The
     * deleted count is not returned, so a caller cannot tell how many rows went.
     */
    public void deleteProductByCompanyId(String productCompanyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_PRODUCT_DETAILS, KEY_PRODUCT_COMPANY_ID + " = ?",
                new String[]{productCompanyId});
        db.close();
    }
            ////////////////////// Cleint Table  \\\\\\\\\\\\\\\\\\\\\\\

    public void addClient (ClientItem item){

        // Inserts one client and closes the handle, in the same way as addCompany.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_CLIENT_COMPANY_ID,item.getCompanyId());
        values.put(KEY_CLIENT_NAME,item.getClientName());
        // The tax id is written through the company constant. Both constants name the
        // c_comgsttaxid column, which the client table declares last.
        values.put(KEY_COMPANY_CGTID,item.getClientCgtId());
        values.put(KEY_CLIENT_EMAILID,item.getClientEmail());
        values.put(KEY_CLIENT_PHONE,item.getClientPhone());
        values.put(KEY_CLIENT_MOBILE,item.getClientMobile());
        values.put(KEY_CLIENT_FNAME,item.getClientFname());
        values.put(KEY_CLIENT_LNAME,item.getClientLname());
        values.put(KEY_CLIENT_ADDRESS_LINE_1,item.getClientAddrLine_1());
        values.put(KEY_CLIENT_ADDRESS_LINE_2,item.getClientAddrLine_2());
        values.put(KEY_CLIENT_ADDRESS_LOCALITY,item.getClientAddrLocality());
        values.put(KEY_CLIENT_ADDRESS_CITY,item.getClientAddrCity());
        values.put(KEY_CLIENT_ADDRESS_ZIPCODE,item.getClientAddrZipcode());
        values.put(KEY_CLIENT_ADDRESS_COUNTRY,item.getClientAddrCountry());
        values.put(KEY_CLIENT_ADDRESS_STATE,item.getClientAddrState());
        values.put(KEY_CLIENT_WEBSITE,item.getClientWebsite());
        values.put(KEY_CLIENT_U_STATUS,item.getClientUStatus());

        // The insert result is not read, so a duplicate id goes unnoticed apart from the log line
        // that follows.
        db.insert(TABLE_INVOICE_CLIENT_DETAILS, null, values);
        Log.i("Querry", String.valueOf(values));
        db.close();
    }

    /**
     * Rewrites every client column of the row with the given id and returns 0 or 1. KEY_ID is
     * written too, so the row's id becomes item.getId().
     */
    public int updateClient(ClientItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, item.getId());
        values.put(KEY_CLIENT_COMPANY_ID, item.getCompanyId());
        values.put(KEY_CLIENT_NAME, item.getClientName());
        values.put(KEY_COMPANY_CGTID,item.getClientCgtId());
        values.put(KEY_CLIENT_EMAILID,item.getClientEmail());
        values.put(KEY_CLIENT_PHONE,item.getClientPhone());
        values.put(KEY_CLIENT_MOBILE,item.getClientMobile());
        values.put(KEY_CLIENT_FNAME,item.getClientFname());
        values.put(KEY_CLIENT_LNAME,item.getClientLname());
        values.put(KEY_CLIENT_ADDRESS_LINE_1,item.getClientAddrLine_1());
        values.put(KEY_CLIENT_ADDRESS_LINE_2,item.getClientAddrLine_2());
        values.put(KEY_CLIENT_ADDRESS_LOCALITY,item.getClientAddrLocality());
        values.put(KEY_CLIENT_ADDRESS_CITY,item.getClientAddrCity());
        values.put(KEY_CLIENT_ADDRESS_ZIPCODE,item.getClientAddrZipcode());
        values.put(KEY_CLIENT_ADDRESS_COUNTRY,item.getClientAddrCountry());
        values.put(KEY_CLIENT_ADDRESS_STATE,item.getClientAddrState());
        values.put(KEY_CLIENT_WEBSITE,item.getClientWebsite());
        values.put(KEY_CLIENT_U_STATUS,item.getClientUStatus());

        return db.update(TABLE_INVOICE_CLIENT_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }


    // Getting All Client by company id
    public List<ClientItem> getAllClient(String cmpanyId) {
        // Lists one company's clients with the highest id first, as getAllProduct does for
        // products.
        List<ClientItem> clientList = new ArrayList<ClientItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_INVOICE_CLIENT_DETAILS +
                " WHERE " + KEY_CLIENT_COMPANY_ID + " = ? ORDER BY ID DESC ";

        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cmpanyId)});


        if (cursor.moveToFirst()) {
            do {
                ClientItem item = new ClientItem();
                // Positions follow CREATE_TABLE_CLIENT, not the order of the puts in addClient: 1
                // com_id, 2 name, 3 email, 4 phone, 5 mobile, 6 first name, 7 last name, 8 to 14
                // address, 15 website, 16 status, 17 tax id.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setCompanyId(cursor.getString(1));
                item.setClientName(cursor.getString(2));
                item.setClientEmail(cursor.getString(3));
                item.setClientPhone(cursor.getString(4));
                item.setClientMobile(cursor.getString(5));
                item.setClientFname(cursor.getString(6));
                item.setClientLname(cursor.getString(7));
                item.setClientAddrLine_1(cursor.getString(8));
                item.setClientAddrLine_2(cursor.getString(9));
                item.setClientAddrLocality(cursor.getString(10));
                item.setClientAddrCity(cursor.getString(11));
                item.setClientAddrZipcode(cursor.getString(12));
                item.setClientAddrCountry(cursor.getString(13));
                item.setClientAddrState(cursor.getString(14));
                item.setClientWebsite(cursor.getString(15));
                item.setClientUStatus(cursor.getString(16));
                // A NULL tax id comes back from the cursor as null. It is stored on the item as an
                // empty string, so the item never holds null for this field.
                if(cursor.getString(17) == null){
                    item.setClientCgtId("");
                }else {
                    item.setClientCgtId(cursor.getString(17));
                }


                // Adding client to list
                clientList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return Client list
        return clientList;
    }
    /////////Search Client by Name
    public List<ClientItem> searchClient(String query) {

        // Returns up to ten clients, from any company, whose name contains query, highest id
        // first. Unlike searchProduct, the query has no com_id condition.
        List<ClientItem> searchResult  = new ArrayList<ClientItem>();

        String selectQuery = "";
        selectQuery = selectQuery + "SELECT * FROM " + TABLE_INVOICE_CLIENT_DETAILS;
        selectQuery = selectQuery + " WHERE " + KEY_CLIENT_NAME + " LIKE ?";
        selectQuery = selectQuery + " ORDER BY id DESC";
        selectQuery = selectQuery + " LIMIT 0,10";
        SQLiteDatabase db = this.getWritableDatabase();
        // The search text is wrapped in % as in searchProduct. The same case rule and the same
        // unescaped % and _ wildcards apply.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + query + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ClientItem item = new ClientItem();
                // Column positions and the NULL tax-id handling below are the same as in
                // getAllClient.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setCompanyId(cursor.getString(1));
                item.setClientName(cursor.getString(2));
                item.setClientEmail(cursor.getString(3));
                item.setClientPhone(cursor.getString(4));
                item.setClientMobile(cursor.getString(5));
                item.setClientFname(cursor.getString(6));
                item.setClientLname(cursor.getString(7));
                item.setClientAddrLine_1(cursor.getString(8));
                item.setClientAddrLine_2(cursor.getString(9));
                item.setClientAddrLocality(cursor.getString(10));
                item.setClientAddrCity(cursor.getString(11));
                item.setClientAddrZipcode(cursor.getString(12));
                item.setClientAddrCountry(cursor.getString(13));
                item.setClientAddrState(cursor.getString(14));
                item.setClientWebsite(cursor.getString(15));
                item.setClientUStatus(cursor.getString(16));
                if(cursor.getString(17) == null){
                    item.setClientCgtId("");
                }else {
                    item.setClientCgtId(cursor.getString(17));
                }

                // Adding client to list
                searchResult.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the database as well as the cursor.
        db.close();

        // return search result
        return searchResult;

    }

    //// Getting Single Client Details by Name
    public Cursor getSingleClientDetailsByName( String clientName) {
        // Cursor over clients whose name equals clientName exactly, from any company. The
        // projection lists all 18 columns in table order, so indexes match getAllClient. The tax
        // id here can still be NULL, because this method does not replace it with an empty string.
        // The caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INVOICE_CLIENT_DETAILS, new String[]
                        { KEY_ID, KEY_CLIENT_COMPANY_ID, KEY_CLIENT_NAME, KEY_CLIENT_EMAILID, KEY_CLIENT_PHONE, KEY_CLIENT_MOBILE
                                , KEY_CLIENT_FNAME, KEY_CLIENT_LNAME, KEY_CLIENT_ADDRESS_LINE_1, KEY_CLIENT_ADDRESS_LINE_2, KEY_CLIENT_ADDRESS_LOCALITY
                                , KEY_CLIENT_ADDRESS_CITY, KEY_CLIENT_ADDRESS_ZIPCODE, KEY_CLIENT_ADDRESS_COUNTRY, KEY_CLIENT_ADDRESS_STATE
                                , KEY_CLIENT_WEBSITE, KEY_CLIENT_U_STATUS, KEY_CLIENT_CGTID}, KEY_CLIENT_NAME + "=?",
                new String[]{"" + clientName}, null, null, null, null);
        return cursor;
    }

    //// Getting Single Client Details by Id
    public Cursor getSingleClientDetailsById( String clientId) {
        // Cursor over the client with this id, so at most one row. The id arrives as text. SQLite
        // applies the key's INTEGER affinity before comparing, so "5" finds row 5. Same projection
        // and order as the by-name lookup.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INVOICE_CLIENT_DETAILS, new String[]
                        { KEY_ID, KEY_CLIENT_COMPANY_ID, KEY_CLIENT_NAME, KEY_CLIENT_EMAILID, KEY_CLIENT_PHONE, KEY_CLIENT_MOBILE
                                , KEY_CLIENT_FNAME, KEY_CLIENT_LNAME, KEY_CLIENT_ADDRESS_LINE_1, KEY_CLIENT_ADDRESS_LINE_2, KEY_CLIENT_ADDRESS_LOCALITY
                                , KEY_CLIENT_ADDRESS_CITY, KEY_CLIENT_ADDRESS_ZIPCODE, KEY_CLIENT_ADDRESS_COUNTRY, KEY_CLIENT_ADDRESS_STATE
                                , KEY_CLIENT_WEBSITE, KEY_CLIENT_U_STATUS, KEY_CLIENT_CGTID}, KEY_ID + "=?",
                new String[]{"" + clientId}, null, null, null, null);
        return cursor;
    }

    /////Delete Client
    public void deleteClient(int clientId) {
        // Deletes the client row with that primary key. Invoices and quotations that point to the
        // client through cli_id are left as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_CLIENT_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(clientId)});
        db.close();
    }

    /**
     * Deletes all clients whose com_id text equals cmpanyId exactly.
     */
    public void deleteClientByCompanyId(String cmpanyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_CLIENT_DETAILS, KEY_CLIENT_COMPANY_ID + " = ?",
                new String[]{cmpanyId});
        db.close();
    }
        ////////////// Invoice History Table \\\\\\\\\\\\\\\\\\\\

    public void addInvoiceHistoryData(InvHistoryItem item){

        // Inserts one invoice header and closes the handle. The item's id is written into the
        // primary key, so a duplicate makes insert return -1, and that result is not read.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_HISTORY_INV_COMPANY_ID,item.getInvHistoryComId());
        values.put(KEY_HISTORY_INV_CLIENT_ID,item.getInvHistoryCliId());
        values.put(KEY_HISTORY_INV_NUM,item.getInvHistoryNum());
        values.put(KEY_HISTORY_INV_POSO_NUM,item.getInvHistoryPoSoNum());
        values.put(KEY_HISTORY_INV_DATE,item.getInvHistoryDate());
        values.put(KEY_HISTORY_INV_PAYMENT_DUE_DATE,item.getInvHistoryPaymentDueDate());
        values.put(KEY_HISTORY_INV_GST_1,item.getInvHistoryGst_1());
        values.put(KEY_HISTORY_INV_GST_2,item.getInvHistoryGst_2());
        values.put(KEY_HISTORY_INV_GST_3,item.getInvHistoryGst_3());
        values.put(KEY_HISTORY_INV_TGST_1,item.getInvHistoryTGst_1());
        values.put(KEY_HISTORY_INV_TGST_2,item.getInvHistoryTGst_2());
        values.put(KEY_HISTORY_INV_TGST_3,item.getInvHistoryTGst_3());
        // The total goes in as the item's text value. This class never recomputes it from the line
        // items or payments.
        values.put(KEY_HISTORY_INV_T_AMOUNT,item.getInvHistoryTotalAmount());
        values.put(KEY_HISTORY_INV_CURRENCY,item.getInvHistoryCurrency());
        values.put(KEY_HISTORY_INV_NOTE,item.getInvHistoryNote());
        values.put(KEY_HISTORY_INV_U_STATUS,item.getInvHistoryUStatus());

        db.insert(TABLE_INVOICE_HISTORY_DETAILS, null, values);
        Log.i("Querry", String.valueOf(values));
        db.close();
    }

    /**
     * Rewrites all 17 invoice header columns of the row with the given id, key included, and
     * returns 0 or 1.
     */
    public int updateInvoiceHistoryData(InvHistoryItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_HISTORY_INV_COMPANY_ID,item.getInvHistoryComId());
        values.put(KEY_HISTORY_INV_CLIENT_ID,item.getInvHistoryCliId());
        values.put(KEY_HISTORY_INV_NUM,item.getInvHistoryNum());
        values.put(KEY_HISTORY_INV_POSO_NUM,item.getInvHistoryPoSoNum());
        values.put(KEY_HISTORY_INV_DATE,item.getInvHistoryDate());
        values.put(KEY_HISTORY_INV_PAYMENT_DUE_DATE,item.getInvHistoryPaymentDueDate());
        values.put(KEY_HISTORY_INV_GST_1,item.getInvHistoryGst_1());
        values.put(KEY_HISTORY_INV_GST_2,item.getInvHistoryGst_2());
        values.put(KEY_HISTORY_INV_GST_3,item.getInvHistoryGst_3());
        values.put(KEY_HISTORY_INV_TGST_1,item.getInvHistoryTGst_1());
        values.put(KEY_HISTORY_INV_TGST_2,item.getInvHistoryTGst_2());
        values.put(KEY_HISTORY_INV_TGST_3,item.getInvHistoryTGst_3());
        values.put(KEY_HISTORY_INV_T_AMOUNT,item.getInvHistoryTotalAmount());
        values.put(KEY_HISTORY_INV_CURRENCY,item.getInvHistoryCurrency());
        values.put(KEY_HISTORY_INV_NOTE,item.getInvHistoryNote());
        values.put(KEY_HISTORY_INV_U_STATUS,item.getInvHistoryUStatus());

        return db.update(TABLE_INVOICE_HISTORY_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }


    // Getting All Invoice History by company id
    public List<InvHistoryItem> getAllInvoiceHistory(String cmpanyId) {
        // Lists one company's invoice headers with the highest id first.
        List<InvHistoryItem> invoiceList = new ArrayList<InvHistoryItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_INVOICE_HISTORY_DETAILS +
                " WHERE " + KEY_HISTORY_INV_COMPANY_ID + " = ? ORDER BY ID DESC ";

        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cmpanyId)});


        if (cursor.moveToFirst()) {
            do {
                InvHistoryItem item = new InvHistoryItem();
                // Positions follow CREATE_TABLE_INVOICE_HISTORY: 0 id, 1 com_id, 2 cli_id, 3
                // number, 4 PO/SO number, 5 date, 6 due date, 7 to 9 GST, 10 to 12 TGST, 13 total,
                // 14 currency, 15 note, 16 status.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setInvHistoryComId(cursor.getString(1));
                item.setInvHistoryCliId(cursor.getString(2));
                item.setInvHistoryNum(cursor.getString(3));
                item.setInvHistoryPoSoNum(cursor.getString(4));
                item.setInvHistoryDate(cursor.getString(5));
                item.setInvHistoryPaymentDueDate(cursor.getString(6));
                item.setInvHistoryGst_1(cursor.getString(7));
                item.setInvHistoryGst_2(cursor.getString(8));
                item.setInvHistoryGst_3(cursor.getString(9));
                item.setInvHistoryTGst_1(cursor.getString(10));
                item.setInvHistoryTGst_2(cursor.getString(11));
                item.setInvHistoryTGst_3(cursor.getString(12));
                item.setInvHistoryTotalAmount(cursor.getString(13));
                item.setInvHistoryCurrency(cursor.getString(14));
                item.setInvHistoryNote(cursor.getString(15));
                item.setInvHistoryUStatus(cursor.getString(16));

                // Adding invoice to list
                invoiceList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return invoice history list
        return invoiceList;
    }

    //// Getting Single Invoice History by invoice id
    public Cursor getInvoiceHistoryById( String invoiceId) {
        // Cursor over the invoice header with this id, so at most one row. The projection lists
        // the columns in table order, so indexes match getAllInvoiceHistory. The caller must close
        // the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INVOICE_HISTORY_DETAILS, new String[] { KEY_ID
                , KEY_HISTORY_INV_COMPANY_ID, KEY_HISTORY_INV_CLIENT_ID, KEY_HISTORY_INV_NUM
                , KEY_HISTORY_INV_POSO_NUM, KEY_HISTORY_INV_DATE, KEY_HISTORY_INV_PAYMENT_DUE_DATE
                , KEY_HISTORY_INV_GST_1, KEY_HISTORY_INV_GST_2,KEY_HISTORY_INV_GST_3, KEY_HISTORY_INV_TGST_1
                , KEY_HISTORY_INV_TGST_2, KEY_HISTORY_INV_TGST_3, KEY_HISTORY_INV_T_AMOUNT
                , KEY_HISTORY_INV_CURRENCY, KEY_HISTORY_INV_NOTE, KEY_HISTORY_INV_U_STATUS }
                , KEY_ID + "=?", new String[]{"" + invoiceId}, null, null, null, null);
        return cursor;
    }

    /////Delete Invoice History by Invoice Id
    public void deleteInvoiceHistory(int invoiceId) {
        // Deletes only the header row. Its line items and payments are removed only by
        // deleteInvoiceProductByInvoiceId and deleteInvoicePaymentByInvoiceId.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_HISTORY_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(invoiceId)});
        db.close();
    }

    ////// Delete Invoice History by Company Id
    public void deleteInvoiceHistoryByCompanyId(String cmpnyId) {
        // Deletes every invoice header of one company by exact com_id text. Line items and
        // payments are keyed by inv_id, so they are not touched.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_HISTORY_DETAILS, KEY_HISTORY_INV_COMPANY_ID + " = ?",
                new String[]{cmpnyId});
        db.close();
    }
        //// Invoice Product Table \\\\\\\\\\\\\\\\\\

    public void addInvoiceProductData(InvProductItem item){

        // Inserts one invoice line item and closes the handle. KEY_ID is not put, so SQLite
        // assigns the rowid itself, normally one above the largest id in the table, and duplicate
        // keys cannot occur here.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_HISTORY_INV_ID,item.getInvId());
        values.put(KEY_PRODUCT_HISTORY_COM_ID,item.getInvComId());
        values.put(KEY_HISTORY_INV_PRODUCT_NAME,item.getInvProductName());
        values.put(KEY_HISTORY_INV_PRODUCT_DESC,item.getInvProductDescription());
        values.put(KEY_HISTORY_INV_PRODUCT_QTY,item.getInvProductQyantity());
        values.put(KEY_HISTORY_INV_PRODUCT_PRICE,item.getInvProductPrice());
        values.put(KEY_HISTORY_INV_PRODUCT_U_STATUS,item.getInvProductUStatus());

        db.insert(TABLE_INVOICE_PRODUCT_HISTORY_DETAILS, null, values);
        Log.i("Querry", String.valueOf(values));
        db.close();
    }

    /**
     * Rewrites the seven non-key columns of the line item with the given id and returns 0 or 1.
     * The id is not among the values, so it stays the same.
     */
    public int updateInvoiceProductData(InvProductItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_HISTORY_INV_ID,item.getInvId());
        values.put(KEY_PRODUCT_HISTORY_COM_ID,item.getInvComId());
        values.put(KEY_HISTORY_INV_PRODUCT_NAME,item.getInvProductName());
        values.put(KEY_HISTORY_INV_PRODUCT_DESC,item.getInvProductDescription());
        values.put(KEY_HISTORY_INV_PRODUCT_QTY,item.getInvProductQyantity());
        values.put(KEY_HISTORY_INV_PRODUCT_PRICE,item.getInvProductPrice());
        values.put(KEY_HISTORY_INV_PRODUCT_U_STATUS,item.getInvProductUStatus());

        return db.update(TABLE_INVOICE_PRODUCT_HISTORY_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    // Getting All Invoice Product  by invoice id
    public List<InvProductItem> getAllInvoiceProduct(String invoiceId) {
        // Lists the line items whose inv_id text equals invoiceId. There is no ORDER BY, so the
        // order is whatever SQLite returns.
        List<InvProductItem> itemList = new ArrayList<InvProductItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_INVOICE_PRODUCT_HISTORY_DETAILS +
                " WHERE " + KEY_PRODUCT_HISTORY_INV_ID + " = ?";
        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(invoiceId)});


        if (cursor.moveToFirst()) {
            do {
                InvProductItem item = new InvProductItem();
                // Positions follow CREATE_TABLE_INVOICE_PRODUCT_HISTORY: 0 id, 1 inv_id, 2 com_id,
                // 3 name, 4 description, 5 quantity, 6 price, 7 status.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setInvId(cursor.getString(1));
                item.setInvComId(cursor.getString(2));
                item.setInvProductName(cursor.getString(3));
                item.setInvProductDescription(cursor.getString(4));
                item.setInvProductQyantity(cursor.getString(5));
                item.setInvProductPrice(cursor.getString(6));
                item.setInvProductUStatus(cursor.getString(7));

                // Adding product to list
                itemList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return invoice product list
        return itemList;
    }
    /////Delete Invoice Product by Id
    public void deleteInvoiceProduct(int productId) {
        // Deletes one line item by its own primary key.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_PRODUCT_HISTORY_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(productId)});
        db.close();
    }

    /**
     * Deletes all line items of an invoice. The int becomes text, so 12 matches a stored inv_id of
     * "12" but not "012", because inv_id is a TEXT column compared as text.
     */
    public void deleteInvoiceProductByInvoiceId(int invoiceId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_PRODUCT_HISTORY_DETAILS, KEY_PRODUCT_HISTORY_INV_ID + " = ?",
                new String[]{String.valueOf(invoiceId)});
        db.close();
    }
                 ///// Invoice Payment History Table \\\\\\\\\\\\\\\\\\\\

    public void addInvoicePaymentData(InvPaymentItem item){

        // Inserts one payment and closes the handle. Unlike the line-item inserts, the item's id
        // goes into the primary key, so a duplicate id makes insert return -1, and that result is
        // not read.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_PAYMENT_INV_ID,item.getInvId());
        values.put(KEY_INV_PAYMENT_COM_ID,item.getInvComId());
        values.put(KEY_INV_PAYMENT_DATE,item.getInvPaymentDate());
        values.put(KEY_INV_PAYMENT_AMOUNT,item.getInvPaymentAmount());
        values.put(KEY_INV_PAYMENT_METHOD,item.getInvPaymentMetod());
        values.put(KEY_INV_PAMYMENT_NOTES,item.getInvPaymentNote());
        values.put(KEY_HISTORY_INV_PAMYMENT_U_STATUS,item.getInvPaymentUStatus());

        db.insert(TABLE_INVOICE_PAYMENT_HISTORY_DETAILS, null, values);
        Log.i("Querry", String.valueOf(values));
        db.close();
    }

    /**
     * Rewrites every payment column of the row with the given id, key included, and returns 0 or
     * 1.
     */
    public int updateInvoicePaymentData(InvPaymentItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_PAYMENT_INV_ID,item.getInvId());
        values.put(KEY_INV_PAYMENT_COM_ID,item.getInvComId());
        values.put(KEY_INV_PAYMENT_DATE,item.getInvPaymentDate());
        values.put(KEY_INV_PAYMENT_AMOUNT,item.getInvPaymentAmount());
        values.put(KEY_INV_PAYMENT_METHOD,item.getInvPaymentMetod());
        values.put(KEY_INV_PAMYMENT_NOTES,item.getInvPaymentNote());
        values.put(KEY_HISTORY_INV_PAMYMENT_U_STATUS,item.getInvPaymentUStatus());


        return db.update(TABLE_INVOICE_PAYMENT_HISTORY_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }
    // Getting All Invoice Payment details by invoice id
    public List<InvPaymentItem> getAllInvoicePaymentDetails(String id) {
        // Lists the payments whose inv_id text equals the id argument, with no ORDER BY. The
        // argument is the parent invoice reference, not a payment id.
        List<InvPaymentItem> itemList = new ArrayList<InvPaymentItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_INVOICE_PAYMENT_HISTORY_DETAILS +
                " WHERE " + KEY_PAYMENT_INV_ID + " = ?";
        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});


        if (cursor.moveToFirst()) {
            do {
                InvPaymentItem item = new InvPaymentItem();
                // Positions follow CREATE_TABLE_INVOICE_PAYMENT_HISTORY: 0 id, 1 inv_id, 2 com_id,
                // 3 date, 4 amount, 5 method, 6 note, 7 status.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setInvId(cursor.getString(1));
                item.setInvComId(cursor.getString(2));
                item.setInvPaymentDate(cursor.getString(3));
                item.setInvPaymentAmount(cursor.getString(4));
                item.setInvPaymentMetod(cursor.getString(5));
                item.setInvPaymentNote(cursor.getString(6));
                item.setInvPaymentUStatus(cursor.getString(7));


                // Adding payment to list
                itemList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return invoice payment details list
        return itemList;
    }
    /////Delete Invoice Payment details by payment id
    public void deleteInvoicePayment(int paymentId) {
        // Deletes one payment by its own primary key.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_PAYMENT_HISTORY_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(paymentId)});
        db.close();
    }

    /**
     * Deletes all payments whose inv_id text equals the decimal form of invoiceId.
     */
    public void deleteInvoicePaymentByInvoiceId(int invoiceId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INVOICE_PAYMENT_HISTORY_DETAILS, KEY_PAYMENT_INV_ID + " = ?",
                new String[]{String.valueOf(invoiceId)});
        db.close();
    }
            ///// Quotation History \\\\\\\\\\\\
    public void addQuotationHistoryData(QuoHistoryItem item){

        // Inserts one quotation header and closes the handle. The item's id is written into the
        // primary key, as with invoices.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_HISTORY_QUO_COMPANY_ID,item.getQuoHistoryComId());
        values.put(KEY_HISTORY_QUO_CLIENT_ID,item.getQuoHistoryCliId());
        // Header and serial number come before the PO/SO number here. This order has to match
        // CREATE_TABLE_QUOTATION_HISTORY only by name, not by position.
        values.put(KEY_HISTORY_QUO_HEADER,item.getQuoHistoryHeader());
        values.put(KEY_HISTORY_QUO_SERIAL_NUM,item.getQuoHistorySerialNum());
        values.put(KEY_HISTORY_QUO_POSO_NUM,item.getQuoHistoryPoSoNum());
        values.put(KEY_HISTORY_QUO_DATE,item.getQuoHistoryDate());
        values.put(KEY_HISTORY_QUO_EXPIRES_ON,item.getQuoHistoryExpiresOn());
        values.put(KEY_HISTORY_QUO_GST_1,item.getQuoHistoryGst_1());
        values.put(KEY_HISTORY_QUO_GST_2,item.getQuoHistoryGst_2());
        values.put(KEY_HISTORY_QUO_GST_3,item.getQuoHistoryGst_3());
        values.put(KEY_HISTORY_QUO_TGST_1,item.getQuoHistoryTGst_1());
        values.put(KEY_HISTORY_QUO_TGST_2,item.getQuoHistoryTGst_2());
        values.put(KEY_HISTORY_QUO_TGST_3,item.getQuoHistoryTGst_3());
        values.put(KEY_HISTORY_QUO_T_AMOUNT,item.getQuoHistoryTotalAmount());
        values.put(KEY_HISTORY_QUO_CURRENCY,item.getQuoHistoryCurrency());
        values.put(KEY_HISTORY_QUO_NOTE,item.getQuoHistoryNote());
        values.put(KEY_HISTORY_QUO_U_STATUS,item.getQuoHistoryUStatus());

        db.insert(TABLE_QUOTATION_HISTORY_DETAILS, null, values);
        Log.i("Querry", String.valueOf(values));
        db.close();
    }

    /**
     * Rewrites all 18 quotation header columns of the row with the given id, key included, and
     * returns 0 or 1.
     */
    public int updateQuotationHistoryData(QuoHistoryItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_HISTORY_QUO_COMPANY_ID,item.getQuoHistoryComId());
        values.put(KEY_HISTORY_QUO_CLIENT_ID,item.getQuoHistoryCliId());
        values.put(KEY_HISTORY_QUO_HEADER,item.getQuoHistoryHeader());
        values.put(KEY_HISTORY_QUO_SERIAL_NUM,item.getQuoHistorySerialNum());
        values.put(KEY_HISTORY_QUO_POSO_NUM,item.getQuoHistoryPoSoNum());
        values.put(KEY_HISTORY_QUO_DATE,item.getQuoHistoryDate());
        values.put(KEY_HISTORY_QUO_EXPIRES_ON,item.getQuoHistoryExpiresOn());
        values.put(KEY_HISTORY_QUO_GST_1,item.getQuoHistoryGst_1());
        values.put(KEY_HISTORY_QUO_GST_2,item.getQuoHistoryGst_2());
        values.put(KEY_HISTORY_QUO_GST_3,item.getQuoHistoryGst_3());
        values.put(KEY_HISTORY_QUO_TGST_1,item.getQuoHistoryTGst_1());
        values.put(KEY_HISTORY_QUO_TGST_2,item.getQuoHistoryTGst_2());
        values.put(KEY_HISTORY_QUO_TGST_3,item.getQuoHistoryTGst_3());
        values.put(KEY_HISTORY_QUO_T_AMOUNT,item.getQuoHistoryTotalAmount());
        values.put(KEY_HISTORY_QUO_CURRENCY,item.getQuoHistoryCurrency());
        values.put(KEY_HISTORY_QUO_NOTE,item.getQuoHistoryNote());
        values.put(KEY_HISTORY_QUO_U_STATUS,item.getQuoHistoryUStatus());

        return db.update(TABLE_QUOTATION_HISTORY_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }


    // Getting All Quotation History by company id
    public List<QuoHistoryItem> getAllQuotationHistory(String cmpanyId) {
        // Lists one company's quotations with the highest id first.
        List<QuoHistoryItem> quoList = new ArrayList<QuoHistoryItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_QUOTATION_HISTORY_DETAILS +
                " WHERE " + KEY_HISTORY_QUO_COMPANY_ID + " = ? ORDER BY ID DESC ";

        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cmpanyId)});


        if (cursor.moveToFirst()) {
            do {
                QuoHistoryItem item = new QuoHistoryItem();
                // Positions follow CREATE_TABLE_QUOTATION_HISTORY: 0 id, 1 com_id, 2 cli_id, 3
                // header, 4 serial, 5 PO/SO, 6 date, 7 expiry, 8 to 10 GST, 11 to 13 TGST, 14
                // total, 15 currency, 16 note, 17 status.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setQuoHistoryComId(cursor.getString(1));
                item.setQuoHistoryCliId(cursor.getString(2));
                item.setQuoHistoryHeader(cursor.getString(3));
                item.setQuoHistorySerialNum(cursor.getString(4));
                item.setQuoHistoryPoSoNum(cursor.getString(5));
                item.setQuoHistoryDate(cursor.getString(6));
                item.setQuoHistoryExpiresOn(cursor.getString(7));
                item.setQuoHistoryGst_1(cursor.getString(8));
                item.setQuoHistoryGst_2(cursor.getString(9));
                item.setQuoHistoryGst_3(cursor.getString(10));
                item.setQuoHistoryTGst_1(cursor.getString(11));
                item.setQuoHistoryTGst_2(cursor.getString(12));
                item.setQuoHistoryTGst_3(cursor.getString(13));
                item.setQuoHistoryTotalAmount(cursor.getString(14));
                item.setQuoHistoryCurrency(cursor.getString(15));
                item.setQuoHistoryNote(cursor.getString(16));
                item.setQuoHistoryUStatus(cursor.getString(17));

                // Adding quotation to list
                quoList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return quotation history list
        return quoList;
    }
    //// Getting Single quotation History by Quotation id
    public Cursor getQuotationHistoryById( String QuotationId) {
        // Cursor over the quotation with this id, so at most one row. The columns are in table
        // order, so indexes match getAllQuotationHistory. The caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_QUOTATION_HISTORY_DETAILS, new String[] {KEY_ID
                        ,KEY_HISTORY_QUO_COMPANY_ID,KEY_HISTORY_QUO_CLIENT_ID,KEY_HISTORY_QUO_HEADER
                        ,KEY_HISTORY_QUO_SERIAL_NUM,KEY_HISTORY_QUO_POSO_NUM,KEY_HISTORY_QUO_DATE
                        ,KEY_HISTORY_QUO_EXPIRES_ON,KEY_HISTORY_QUO_GST_1,KEY_HISTORY_QUO_GST_2
                        ,KEY_HISTORY_QUO_GST_3,KEY_HISTORY_QUO_TGST_1,KEY_HISTORY_QUO_TGST_2
                        ,KEY_HISTORY_QUO_TGST_3,KEY_HISTORY_QUO_T_AMOUNT,KEY_HISTORY_QUO_CURRENCY
                        ,KEY_HISTORY_QUO_NOTE,KEY_HISTORY_QUO_U_STATUS}
                , KEY_ID + "=?", new String[]{"" + QuotationId}, null, null, null, null);
        return cursor;
    }

    /////Delete quotation History by quotation Id
    public void deleteQuotationHistory(int quotationId) {
        // Deletes only the quotation header. Its line items remain until
        // deleteQuotationProductByQuotationId is called with the same id.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_QUOTATION_HISTORY_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(quotationId)});
        db.close();
    }

    ////// Delete quotation History by Company Id
    public void deleteQuotationHistoryByCompanyId(String cmpnyId) {
        // Deletes every quotation of one company by exact com_id text. Line items keyed by quo_id
        // are not touched.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_QUOTATION_HISTORY_DETAILS, KEY_HISTORY_QUO_COMPANY_ID + " = ?",
                new String[]{cmpnyId});
        db.close();
    }
                    //// Quo Product Table \\\\\\\\\\\

    public void addQuotationProductData(QuoProductItem item){

        // Inserts one quotation line item and closes the handle. KEY_ID is not put, so SQLite
        // assigns the rowid.
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_HISTORY_QUO_ID,item.getQuoId());
        values.put(KEY_PRODUCT_HISTORY_QUO_COM_ID,item.getQuoComId());
        values.put(KEY_HISTORY_QUO_PRODUCT_NAME,item.getQuoProductName());
        values.put(KEY_HISTORY_QUO_PRODUCT_DESC,item.getQuoProductDescription());
        values.put(KEY_HISTORY_QUO_PRODUCT_QTY,item.getQuoProductQyantity());
        values.put(KEY_HISTORY_QUO_PRODUCT_PRICE,item.getQuoProductPrice());
        values.put(KEY_HISTORY_QUO_PRODUCT_U_STATUS,item.getQuoProductUStatus());

        db.insert(TABLE_QUOTATION_PRODUCT_HISTORY_DETAILS, null, values);
        Log.i("Querry", String.valueOf(values));
        db.close();
    }

    /**
     * Rewrites the seven non-key columns of the quotation line item with the given id and returns
     * 0 or 1. The key stays the same.
     */
    public int updateQuotationProductData(QuoProductItem item,int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_HISTORY_QUO_ID,item.getQuoId());
        values.put(KEY_PRODUCT_HISTORY_QUO_COM_ID,item.getQuoComId());
        values.put(KEY_HISTORY_QUO_PRODUCT_NAME,item.getQuoProductName());
        values.put(KEY_HISTORY_QUO_PRODUCT_DESC,item.getQuoProductDescription());
        values.put(KEY_HISTORY_QUO_PRODUCT_QTY,item.getQuoProductQyantity());
        values.put(KEY_HISTORY_QUO_PRODUCT_PRICE,item.getQuoProductPrice());
        values.put(KEY_HISTORY_QUO_PRODUCT_U_STATUS,item.getQuoProductUStatus());

        return db.update(TABLE_QUOTATION_PRODUCT_HISTORY_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    // Getting All Quotation Product  by Quotation id
    public List<QuoProductItem> getAllQuotationProduct(String quoId) {
        // Lists the line items whose quo_id text equals quoId, with no ORDER BY.
        List<QuoProductItem> itemList = new ArrayList<QuoProductItem>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_QUOTATION_PRODUCT_HISTORY_DETAILS +
                " WHERE " + KEY_PRODUCT_HISTORY_QUO_ID + " = ?";
        Log.e("Query", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(quoId)});


        if (cursor.moveToFirst()) {
            do {
                QuoProductItem item = new QuoProductItem();
                // Positions follow CREATE_TABLE_QUOTATION_PRODUCT_HISTORY: 0 id, 1 quo_id, 2
                // com_id, 3 name, 4 description, 5 quantity, 6 price, 7 status.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setQuoId(cursor.getString(1));
                item.setQuoComId(cursor.getString(2));
                item.setQuoProductName(cursor.getString(3));
                item.setQuoProductDescription(cursor.getString(4));
                item.setQuoProductQyantity(cursor.getString(5));
                item.setQuoProductPrice(cursor.getString(6));
                item.setQuoProductUStatus(cursor.getString(7));

                // Adding product to list
                itemList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return quotation product list
        return itemList;
    }
    /////Delete Quotation Product by Id
    public void deleteQuotationProduct(int productId) {
        // Deletes one quotation line item by its own primary key.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_QUOTATION_PRODUCT_HISTORY_DETAILS, KEY_ID + " = ?",
                new String[]{String.valueOf(productId)});
        db.close();
    }

    /**
     * Deletes all line items whose quo_id text equals the decimal form of quotationId.
     */
    public void deleteQuotationProductByQuotationId(int quotationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_QUOTATION_PRODUCT_HISTORY_DETAILS, KEY_PRODUCT_HISTORY_QUO_ID + " = ?",
                new String[]{String.valueOf(quotationId)});
        db.close();
    }
}
