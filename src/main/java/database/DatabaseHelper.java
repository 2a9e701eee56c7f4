/*
 * Keeps the app's records in one SQLite file and turns rows into the app's list, due and report
 * objects. The constructor only names the file; SQLiteOpenHelper opens it on the first
 * getWritableDatabase call and runs onCreate for a new file. The other methods read or write rows
 * through that database, binding values as arguments, and close the cursors they open, except the
 * ones that return a Cursor for the caller to close. Amounts kept as text become numbers by
 * dropping all but digits and dots, and list filters read "00" as any party, month or year.
 * Reports are built from shared helpers such as documentRows, sumAmounts and readDocumentTaxes.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;
import android.content.ContentValues;
import company.CompanyItem;
import i6.EstimateItemRecord;
import invoicerecord.InvoiceRecord;
import invoices.Invoice;
import item.InvoiceItemRecord;
import model.Vendor;
import paymentrecord.PaymentRecord;
import producttax.ProductTax;
import permission.PermissionItem;
import permission.PermissionRecord;
import product.Product;
import userlist.UserItem;
import a4.ExpenseRecord;
import expenselist.Expense;
import model.ExpenseItemRecord;
import util.AppUtils;
import bill.BillDueItem;
import billitems.BillItem;
import bills.BillRecord;
import order.PurchaseOrder;
import s5.PurchaseOrderData;
import t5.PurchaseOrderItem;

/**
 * The newer local database: companies, users and permissions, products, clients/vendors, taxes,
 * invoices, estimates, bills, purchase orders, expenses and the khata books, each in its own
 * table of one file. It has its own file name, apart from InvoiceDb's "GsoftInvoice.db", so both
 * helpers create their own tables.
 * Every "id" column holds the server's id (user_permission numbers its own rows). Links between
 * tables (m_u_id, com_id, cli_id, ven_id, inv_id, ...) are TEXT copies of ids, bound as strings.
 * All other columns are TEXT except the images, which are BLOBs. Dates are stored yyyy-MM-dd and
 * amounts as text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes Android call onUpgrade on devices that already have the file.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * The helper opens or creates the file under this name. onCreate runs only for a file that
     * does not exist yet, so a new name starts from empty tables.
     */
    public static final String DATABASE_NAME = "InvoiceApp.db";

    /**
     * The CREATE statements and the queries below share these table names. Because onUpgrade is
     * empty, renaming one here makes queries on an already created file look for a table that file
     * does not have.
     */
    public static final String TABLE_COMPANY = "manage_company";
    public static final String TABLE_USER = "manage_user";
    public static final String TABLE_USER_PERMISSION = "user_permission";
    public static final String TABLE_PERMISSION = "manage_permission";
    public static final String TABLE_PRODUCT = "manage_product";
    public static final String TABLE_CLIENT = "manage_cv";
    public static final String TABLE_TAX = "manage_tax";
    public static final String TABLE_INVOICE = "manage_invoice";
    public static final String TABLE_INVOICE_ITEM = "inv_item";
    public static final String TABLE_INVOICE_PAYMENT = "inv_payment";
    public static final String TABLE_ESTIMATE = "manage_eq";
    public static final String TABLE_ESTIMATE_ITEM = "eq_item";
    public static final String TABLE_BILL = "manage_bp";
    public static final String TABLE_BILL_ITEM = "bp_item";
    public static final String TABLE_BILL_PAYMENT = "bp_payment";
    public static final String TABLE_PO = "manage_po";
    public static final String TABLE_PO_ITEM = "po_item";
    public static final String TABLE_EXPENSE = "manage_exp";
    public static final String TABLE_EXPENSE_ITEM = "exp_item";
    public static final String TABLE_UDHAR_KHATA = "manage_udhar_khata";
    public static final String TABLE_KHATA_BOOK = "manage_khata_book";

    /**
     * "c_addr_ine_2" and "c_seprator" are the column names the screens read; they stay as written.
     */
    private static final String CREATE_TABLE_COMPANY = "CREATE TABLE " + TABLE_COMPANY + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, c_gst_tax_num TEXT, c_name TEXT,"
            + " c_addr_line_1 TEXT, c_addr_ine_2 TEXT, c_addr_locality TEXT, c_addr_city TEXT,"
            + " c_addr_zipcode TEXT, c_addr_country TEXT, c_addr_state TEXT, c_email TEXT,"
            + " c_phone TEXT, c_mobile TEXT, c_website TEXT, c_logo BLOB, c_currency TEXT,"
            + " c_title_items TEXT, c_title_code TEXT, c_title_unit TEXT, c_title_price TEXT,"
            + " c_title_amount TEXT, c_tax_type TEXT, c_prefix TEXT, c_seprator TEXT, c_suffix TEXT,"
            + " c_tc TEXT, c_tc_show TEXT, c_ac_number TEXT, c_ac_h_number TEXT, c_bank_name TEXT,"
            + " c_bank_ifsc_code TEXT, c_bank_swift_code TEXT, c_bank_address TEXT, c_bank_show TEXT,"
            + " c_seal BLOB, c_seal_show TEXT, c_sign BLOB, c_sign_show TEXT,"
            + " c_logo_status TEXT, c_seal_status TEXT, c_sign_status TEXT"
            + ")";

    /**
     * u_a_company is a comma list of the company ids the user may open.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE " + TABLE_USER + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, u_name TEXT, u_mobile TEXT, u_email TEXT,"
            + " u_a_company TEXT"
            + ")";

    /**
     * One row per granted module/action of a user. The rows carry no server id, so id is
     * numbered here.
     */
    private static final String CREATE_TABLE_USER_PERMISSION = "CREATE TABLE " + TABLE_USER_PERMISSION + "("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, u_id TEXT, head TEXT, sub_head TEXT, status TEXT"
            + ")";

    /**
     * The default data: the list of every module/action a user can be given.
     */
    private static final String CREATE_TABLE_PERMISSION = "CREATE TABLE " + TABLE_PERMISSION + "("
            + "id INTEGER PRIMARY KEY, head TEXT, sub_head TEXT, status TEXT"
            + ")";

    /**
     * p_quantity is the stored stock that getInventoryItems reads as the opening quantity. p_name
     * is the text that bill and invoice lines are matched on there.
     */
    private static final String CREATE_TABLE_PRODUCT = "CREATE TABLE " + TABLE_PRODUCT + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, p_code TEXT, p_name TEXT,"
            + " p_description TEXT, p_quantity TEXT, p_price TEXT"
            + ")";

    /**
     * Clients and vendors share this table: invoices point at it with cli_id, bills and orders
     * with ven_id.
     */
    private static final String CREATE_TABLE_CLIENT = "CREATE TABLE " + TABLE_CLIENT + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, c_gst_tax_num TEXT, c_name TEXT,"
            + " c_email TEXT, c_phone TEXT, c_mobile TEXT, c_fname TEXT, c_lname TEXT,"
            + " c_addr_line_1 TEXT, c_addr_ine_2 TEXT, c_addr_locality TEXT, c_addr_city TEXT,"
            + " c_addr_zipcode TEXT, c_addr_country TEXT, c_addr_state TEXT, c_website TEXT"
            + ")";

    /**
     * getTaxDisplayName looks up a rate by tax_name alone, across every company's rows.
     */
    private static final String CREATE_TABLE_TAX = "CREATE TABLE " + TABLE_TAX + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, tax_name TEXT, tax_rate TEXT"
            + ")";

    /**
     * inv_seperator is the stored spelling. inv_from_date and inv_to_date are set on bills made
     * from a khata book.
     */
    private static final String CREATE_TABLE_INVOICE = "CREATE TABLE " + TABLE_INVOICE + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, cli_id TEXT, inv_header TEXT,"
            + " inv_num TEXT, inv_poso_num TEXT, inv_date TEXT, inv_payment_due_date TEXT,"
            + " inv_date_format TEXT, inv_h_tax_1 TEXT, inv_h_tax_2 TEXT, inv_h_tax_3 TEXT,"
            + " inv_t_tax_1 TEXT, inv_t_tax_2 TEXT, inv_t_tax_3 TEXT, inv_t_amount TEXT,"
            + " inv_currency TEXT, inv_note TEXT, inv_dis_per TEXT, inv_dis_amt TEXT,"
            + " inv_title_items TEXT, inv_title_code TEXT, inv_title_unit TEXT, inv_title_price TEXT,"
            + " inv_title_amount TEXT, inv_del_note TEXT, inv_mode_terms_payment TEXT,"
            + " inv_suppl_ref TEXT, inv_other_ref TEXT, inv_order_no TEXT, inv_order_date TEXT,"
            + " inv_desp_doc_no TEXT, inv_desp_doc_date TEXT, inv_desp_through TEXT,"
            + " inv_desp_destination TEXT, inv_ves_flig_no TEXT, inv_place_receipt_shipper TEXT,"
            + " inv_city_port_landing TEXT, inv_city_port_discharge TEXT, inv_delv_term TEXT,"
            + " inv_show_bank TEXT, inv_show_seal TEXT, inv_show_sign TEXT, inv_show_t_c TEXT,"
            + " inv_show_delivery TEXT, inv_hide_code TEXT, inv_hide_unit TEXT, inv_hide_price TEXT,"
            + " inv_hide_amount TEXT, inv_prefix TEXT, inv_seperator TEXT, inv_suffix TEXT,"
            + " inv_from_date TEXT, inv_to_date TEXT"
            + ")";

    /**
     * inv_item_tax_ids holds the line's tax ids, inv_item_taxes the tax payload of the line.
     */
    private static final String CREATE_TABLE_INVOICE_ITEM = "CREATE TABLE " + TABLE_INVOICE_ITEM + "("
            + "id INTEGER PRIMARY KEY, inv_id TEXT, m_u_id TEXT, com_id TEXT, inv_item_name TEXT,"
            + " inv_item_unit TEXT, inv_item_code TEXT, inv_item_price TEXT, inv_item_quty TEXT,"
            + " inv_item_tax_ids TEXT, inv_item_taxes TEXT"
            + ")";

    /**
     * id is the payment's own id written by paymentValues, and inv_id is the invoice it pays.
     * bp_payment below has the same columns with a bp prefix, so paymentValues can fill either
     * table.
     */
    private static final String CREATE_TABLE_INVOICE_PAYMENT = "CREATE TABLE " + TABLE_INVOICE_PAYMENT + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, inv_id TEXT, inv_p_date TEXT,"
            + " inv_p_amount TEXT, inv_p_method TEXT, inv_p_note TEXT"
            + ")";

    /**
     * Estimates name their taxes eq_h_gst_n/eq_t_gst_n and their terms switch eq_show_tc.
     */
    private static final String CREATE_TABLE_ESTIMATE = "CREATE TABLE " + TABLE_ESTIMATE + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, cli_id TEXT, eq_header TEXT,"
            + " eq_num TEXT, eq_poso_num TEXT, eq_date TEXT, eq_expires_on TEXT, eq_date_format TEXT,"
            + " eq_h_gst_1 TEXT, eq_h_gst_2 TEXT, eq_h_gst_3 TEXT, eq_t_gst_1 TEXT, eq_t_gst_2 TEXT,"
            + " eq_t_gst_3 TEXT, eq_t_amount TEXT, eq_currency TEXT, eq_note TEXT, eq_dis_per TEXT,"
            + " eq_dis_amt TEXT, eq_title_items TEXT, eq_title_code TEXT, eq_title_unit TEXT,"
            + " eq_title_price TEXT, eq_title_amount TEXT, eq_prefix TEXT, eq_seperator TEXT,"
            + " eq_suffix TEXT, eq_show_bank TEXT, eq_show_seal TEXT, eq_show_sign TEXT, eq_show_tc TEXT"
            + ")";

    /**
     * Same layout as inv_item with an eq prefix. This lets lineTaxes read both tables when given
     * the parent, name and tax column names.
     */
    private static final String CREATE_TABLE_ESTIMATE_ITEM = "CREATE TABLE " + TABLE_ESTIMATE_ITEM + "("
            + "id INTEGER PRIMARY KEY, eq_id TEXT, m_u_id TEXT, com_id TEXT, eq_item_name TEXT,"
            + " eq_item_unit TEXT, eq_item_code TEXT, eq_item_price TEXT, eq_item_quty TEXT,"
            + " eq_item_tax_ids TEXT, eq_item_taxes TEXT"
            + ")";

    /**
     * bp_against is the id of the purchase order a bill was made from.
     */
    private static final String CREATE_TABLE_BILL = "CREATE TABLE " + TABLE_BILL + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, ven_id TEXT, bp_image BLOB,"
            + " bp_header TEXT, bp_num TEXT, bp_poso_num TEXT, bp_date TEXT, bp_due_date TEXT,"
            + " bp_date_format TEXT, bp_h_tax_1 TEXT, bp_h_tax_2 TEXT, bp_h_tax_3 TEXT,"
            + " bp_t_tax_1 TEXT, bp_t_tax_2 TEXT, bp_t_tax_3 TEXT, bp_t_amount TEXT, bp_currency TEXT,"
            + " bp_note TEXT, bp_bank_details TEXT, bp_term_condition TEXT, bp_dis_per TEXT,"
            + " bp_dis_amt TEXT, bp_title_items TEXT, bp_title_code TEXT, bp_title_unit TEXT,"
            + " bp_title_price TEXT, bp_title_amount TEXT, bp_del_note TEXT, bp_mode_terms_payment TEXT,"
            + " bp_suppl_ref TEXT, bp_other_ref TEXT, bp_order_no TEXT, bp_order_date TEXT,"
            + " bp_desp_doc_no TEXT, bp_desp_doc_date TEXT, bp_desp_through TEXT,"
            + " bp_desp_destination TEXT, bp_ves_flig_no TEXT, bp_place_receipt_shipper TEXT,"
            + " bp_city_port_landing TEXT, bp_city_port_discharge TEXT, bp_delv_term TEXT,"
            + " bp_show_bank TEXT, bp_show_t_c TEXT, bp_show_delivery TEXT, bp_hide_code TEXT,"
            + " bp_hide_unit TEXT, bp_hide_price TEXT, bp_hide_amount TEXT, bp_prefix TEXT,"
            + " bp_seperator TEXT, bp_suffix TEXT, bp_against TEXT, bp_stockable TEXT, bp_type TEXT"
            + ")";

    /**
     * Unlike inv_item, there is no tax-ids column: bp_item_taxes alone holds the payload that
     * parseTaxPayload and readDocumentTaxes split. Lines are inserted without an id, so SQLite
     * numbers them.
     */
    private static final String CREATE_TABLE_BILL_ITEM = "CREATE TABLE " + TABLE_BILL_ITEM + "("
            + "id INTEGER PRIMARY KEY, bp_id TEXT, m_u_id TEXT, com_id TEXT, bp_item_name TEXT,"
            + " bp_item_unit TEXT, bp_item_code TEXT, bp_item_quty TEXT, bp_item_price TEXT,"
            + " bp_item_discount TEXT, bp_item_taxes TEXT"
            + ")";

    /**
     * Mirrors inv_payment column for column, with bp_ in place of inv_. balance, paidOnBill and
     * companyPayments build their column names on that pattern.
     */
    private static final String CREATE_TABLE_BILL_PAYMENT = "CREATE TABLE " + TABLE_BILL_PAYMENT + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, bp_id TEXT, bp_p_date TEXT,"
            + " bp_p_amount TEXT, bp_p_method TEXT, bp_p_note TEXT"
            + ")";

    /**
     * Orders point at manage_cv through ven_id. getFilteredPurchaseOrders and documentRows join on
     * it to get the vendor name.
     */
    private static final String CREATE_TABLE_PO = "CREATE TABLE " + TABLE_PO + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, ven_id TEXT, po_header TEXT,"
            + " po_num TEXT, po_date TEXT, po_date_format TEXT, po_t_amount TEXT, po_currency TEXT,"
            + " po_term_condition TEXT, po_title_items TEXT, po_title_code TEXT, po_title_unit TEXT,"
            + " po_title_price TEXT, po_title_amount TEXT, po_del_note TEXT, po_mode_terms_payment TEXT,"
            + " po_suppl_ref TEXT, po_other_ref TEXT, po_order_no TEXT, po_order_date TEXT,"
            + " po_desp_doc_no TEXT, po_desp_doc_date TEXT, po_desp_through TEXT,"
            + " po_desp_destination TEXT, po_ves_flig_no TEXT, po_place_receipt_shipper TEXT,"
            + " po_city_port_landing TEXT, po_city_port_discharge TEXT, po_delv_term TEXT,"
            + " po_show_t_c TEXT, po_show_delivery TEXT, po_hide_code TEXT, po_hide_unit TEXT,"
            + " po_hide_price TEXT, po_hide_amount TEXT, po_prefix TEXT, po_seperator TEXT, po_suffix TEXT"
            + ")";

    /**
     * po_item_r_quty is the quantity already received against the order line.
     */
    private static final String CREATE_TABLE_PO_ITEM = "CREATE TABLE " + TABLE_PO_ITEM + "("
            + "id INTEGER PRIMARY KEY, po_id TEXT, m_u_id TEXT, com_id TEXT, po_item_name TEXT,"
            + " po_item_unit TEXT, po_item_code TEXT, po_item_quty TEXT, po_item_r_quty TEXT,"
            + " po_item_price TEXT"
            + ")";

    /**
     * exp_num is the text that getNextExpenseNumber casts to a number, and exp_t_amount is summed
     * by the profit reports.
     */
    private static final String CREATE_TABLE_EXPENSE = "CREATE TABLE " + TABLE_EXPENSE + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, exp_image BLOB, exp_header TEXT,"
            + " exp_num TEXT, exp_date TEXT, exp_date_format TEXT, exp_t_amount TEXT, exp_currency TEXT,"
            + " exp_note TEXT, exp_prefix TEXT, exp_seperator TEXT, exp_suffix TEXT"
            + ")";

    /**
     * Expense lines have no tax columns. exp_item_amount is text, like the other amounts.
     */
    private static final String CREATE_TABLE_EXPENSE_ITEM = "CREATE TABLE " + TABLE_EXPENSE_ITEM + "("
            + "id INTEGER PRIMARY KEY, exp_id TEXT, m_u_id TEXT, com_id TEXT, exp_item_name TEXT,"
            + " exp_item_description TEXT, exp_item_amount TEXT"
            + ")";

    /**
     * Goods given on credit: one row per product line of a client on a day.
     */
    private static final String CREATE_TABLE_UDHAR_KHATA = "CREATE TABLE " + TABLE_UDHAR_KHATA + "("
            + "id INTEGER PRIMARY KEY, m_u_id TEXT, com_id TEXT, cli_id TEXT, uk_date TEXT,"
            + " uk_proid TEXT, uk_item_name TEXT, uk_item_qty TEXT, uk_item_price TEXT"
            + ")";

    /**
     * Money in and out of a client's khata book; kb_type is "payin" or "payout".
     */
    private static final String CREATE_TABLE_KHATA_BOOK = "CREATE TABLE " + TABLE_KHATA_BOOK + "("
            + "id INTEGER PRIMARY KEY, com_id TEXT, cli_id TEXT, kb_amount TEXT, kb_date TEXT,"
            + " kb_type TEXT, kb_note TEXT"
            + ")";

    /**
     * The columns of an invoice list row: the invoice and the name of its client. LEFT JOIN keeps
     * an invoice whose client row is missing (its client name is then null).
     */
    private static final String SELECT_INVOICE_ROWS = "SELECT i.id, i.inv_header, i.inv_num,"
            + " i.inv_prefix, i.inv_seperator, i.inv_suffix, i.inv_date, i.inv_t_amount,"
            + " i.inv_currency, c.c_name"
            + " FROM " + TABLE_INVOICE + " i LEFT JOIN " + TABLE_CLIENT + " c ON c.id = i.cli_id";

    /**
     * The file is opened, and created if missing, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        // A null factory gives the default cursors. Nothing is read or created until a database is
        // first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // None of the statements declares a foreign key, so the tables can be created in any
        // order. Link values are not checked against the rows they name.
        db.execSQL(CREATE_TABLE_COMPANY);
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_USER_PERMISSION);
        db.execSQL(CREATE_TABLE_PERMISSION);
        db.execSQL(CREATE_TABLE_PRODUCT);
        db.execSQL(CREATE_TABLE_CLIENT);
        db.execSQL(CREATE_TABLE_TAX);
        db.execSQL(CREATE_TABLE_INVOICE);
        db.execSQL(CREATE_TABLE_INVOICE_ITEM);
        db.execSQL(CREATE_TABLE_INVOICE_PAYMENT);
        db.execSQL(CREATE_TABLE_ESTIMATE);
        db.execSQL(CREATE_TABLE_ESTIMATE_ITEM);
        db.execSQL(CREATE_TABLE_BILL);
        db.execSQL(CREATE_TABLE_BILL_ITEM);
        db.execSQL(CREATE_TABLE_BILL_PAYMENT);
        db.execSQL(CREATE_TABLE_PO);
        db.execSQL(CREATE_TABLE_PO_ITEM);
        db.execSQL(CREATE_TABLE_EXPENSE);
        db.execSQL(CREATE_TABLE_EXPENSE_ITEM);
        db.execSQL(CREATE_TABLE_UDHAR_KHATA);
        db.execSQL(CREATE_TABLE_KHATA_BOOK);
    }

    /**
     * Called when the stored version is lower than DATABASE_VERSION. The body is empty, so every
     * table and row stays as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /////////////////// Invoice Table \\\\\\\\\\\\\\\\\\\\

    /**
     * The invoices of one company whose inv_date contains the query text anywhere, so a date
     * fragment ("2020-", "-03-", "2020-03-15") is enough. No match gives an empty list.
     */
    public List<Invoice> getInvoicesByDate(String companyId, String query) {
        // The LIKE pattern is open at both ends and the query is bound as a value, so % and _ in
        // it act as wildcards. "03" matches "2020-03-15" but also "2003-01-10" and "2020-01-03".
        // String.valueOf turns a null id into the text "null", which matches only a row holding
        // that text.
        return readInvoices(SELECT_INVOICE_ROWS + " WHERE i.com_id = ? AND i.inv_date LIKE ?",
                new String[]{String.valueOf(companyId), "%" + query + "%"});
    }

    /**
     * The same rows as getInvoicesByDate; the dashboard uses their number to decide whether to
     * offer more.
     */
    public List<Invoice> findInvoices(String companyId, String query) {
        // This shares the whole query, so a change to getInvoicesByDate changes what this returns
        // too.
        return getInvoicesByDate(companyId, query);
    }

    /**
     * Columns are read by name, so the query must select every column named below. getColumnIndex
     * gives -1 for an absent column, and getString then fails. The client side of
     * SELECT_INVOICE_ROWS adds only c_name, so "id" is the invoice's id.
     */
    private List<Invoice> readInvoices(String selectQuery, String[] args) {
        List<Invoice> invoiceList = new ArrayList<Invoice>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args);

        // moveToFirst is false on an empty result, so no match leaves the list empty instead of
        // reading a row.
        if (cursor.moveToFirst()) {
            do {
                invoiceList.add(new Invoice(
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("inv_header")),
                        cursor.getString(cursor.getColumnIndex("inv_num")),
                        cursor.getString(cursor.getColumnIndex("inv_prefix")),
                        cursor.getString(cursor.getColumnIndex("inv_seperator")),
                        cursor.getString(cursor.getColumnIndex("inv_suffix")),
                        cursor.getString(cursor.getColumnIndex("inv_date")),
                        cursor.getString(cursor.getColumnIndex("inv_t_amount")),
                        cursor.getString(cursor.getColumnIndex("inv_currency")),
                        cursor.getString(cursor.getColumnIndex("c_name"))));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return invoiceList;
    }

    /////////////////// Permission Table \\\\\\\\\\\\\\\\\\\\

    /**
     * How many granted (status "1") user_permission rows the user has for module/action, e.g.
     * ("product", "new"); 0 means not allowed. The screens skip it for the owner.
     */
    public int checkPermission(String userId, String head, String subHead) {
        // This counts rows instead of testing for one: a grant stored twice gives 2, and any
        // positive count means allowed. status is compared with the text '1', so only that exact
        // text counts.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER_PERMISSION + " WHERE u_id = ? AND head = ? AND sub_head = ? AND status = '1'",
                new String[]{String.valueOf(userId), String.valueOf(head), String.valueOf(subHead)});
        // getCount walks the whole result; the rows themselves are never read.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The template list of every module/action (manage_permission). */
    public List<PermissionItem> getAllPermissions() {
        // The query has no placeholders, so null is passed for the arguments.
        return readPermissions("SELECT * FROM " + TABLE_PERMISSION, null);
    }

    /** The user's own user_permission rows. */
    public List<PermissionItem> getPermissionsByUserId(String userId) {
        return readPermissions("SELECT * FROM " + TABLE_USER_PERMISSION + " WHERE u_id = ?", new String[]{String.valueOf(userId)});
    }

    /**
     * Both permission tables have head, sub_head and status, so one mapper serves the template and
     * a user's grants. id and u_id are not read.
     */
    private List<PermissionItem> readPermissions(String selectQuery, String[] args) {
        List<PermissionItem> permissionList = new ArrayList<PermissionItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args);
        if (cursor.moveToFirst()) {
            do {
                permissionList.add(new PermissionItem(
                        cursor.getString(cursor.getColumnIndex("head")),
                        cursor.getString(cursor.getColumnIndex("sub_head")),
                        cursor.getString(cursor.getColumnIndex("status"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return permissionList;
    }

    /**
     * The row is added without an id, so AUTOINCREMENT numbers it, and the same grant inserted
     * twice is stored twice. To replace a user's grants, call deleteUserPermissions first, then
     * insert each grant.
     */
    public void insertPermission(String userId, PermissionRecord permission) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("u_id", userId);
        values.put("head", permission.getHead());
        values.put("sub_head", permission.getSubHead());
        values.put("status", permission.getStatus());
        db.insert(TABLE_USER_PERMISSION, null, values);
    }

    public void deleteUserPermissions(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every grant of the user in one statement. The template rows in manage_permission
        // stay.
        db.delete(TABLE_USER_PERMISSION, "u_id = ?", new String[]{String.valueOf(userId)});
    }

    /////////////////// User Table \\\\\\\\\\\\\\\\\\\\

    /**
     * The sub-users of muId. A sub-user passes its own id and is left out of the list; the owner
     * passes "".
     */
    public List<UserItem> getUsers(String muId, String userId) {
        List<UserItem> userList = new ArrayList<UserItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        // id is an INTEGER column, so SQLite converts a numeric text argument before comparing:
        // userId "5" leaves out user 5. The owner's "" cannot be converted and stays text, and an
        // integer never equals text, so no row is left out.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE m_u_id = ? AND id != ?",
                new String[]{String.valueOf(muId), String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            do {
                userList.add(new UserItem(
                        cursor.getString(cursor.getColumnIndex("m_u_id")),
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("u_name")),
                        cursor.getString(cursor.getColumnIndex("u_mobile")),
                        cursor.getString(cursor.getColumnIndex("u_email")),
                        cursor.getString(cursor.getColumnIndex("u_a_company"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return userList;
    }

    /** All stored manage_user rows. */
    public int getUserCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts every manage_user row of any owner by loading the whole table. countUsers narrows
        // the count to one m_u_id with a COUNT query.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public Cursor getUserById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it. It is empty when no user has the
        // id.
        return db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    public void insertUser(UserItem user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = userValues(user);
        // Only the insert writes id. userValues leaves it out, so updateUser never changes a row's
        // key.
        values.put("id", user.getId());
        // CONFLICT_REPLACE deletes an existing row with the same id and inserts this one. Storing
        // a known user again overwrites it instead of failing.
        db.insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateUser(UserItem user, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_USER, userValues(user), "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * One column map serves insert and update, so both write the same columns. A user column added
     * here reaches both.
     */
    private ContentValues userValues(UserItem user) {
        ContentValues values = new ContentValues();
        values.put("m_u_id", user.getMuId());
        values.put("u_name", user.getName());
        values.put("u_mobile", user.getMobile());
        values.put("u_email", user.getEmail());
        values.put("u_a_company", user.getCompanyIds());
        return values;
    }

    /////////////////// Company Table \\\\\\\\\\\\\\\\\\\\

    /**
     * The companies of muId. A non-empty allowedIds ("{,id,id,", the sub-user's user_Company)
     * keeps only the companies named in it.
     */
    public List<CompanyItem> getCompanies(String muId, String allowedIds) {
        List<CompanyItem> companyList = new ArrayList<CompanyItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Companies are selected by owner in SQL; the allowedIds narrowing happens in Java below.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_COMPANY + " WHERE m_u_id = ?", new String[]{String.valueOf(muId)});
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                // The id is wrapped in commas before the search, so the list "{,13,7," admits 13
                // and 7 but not 3 or 1. A null or empty list admits every company of the owner.
                if (allowedIds == null || allowedIds.isEmpty() || allowedIds.contains("," + id + ",")) {
                    companyList.add(new CompanyItem(id, cursor.getString(cursor.getColumnIndex("c_name"))));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return companyList;
    }

    /** The manage_company row of id (an empty cursor when there is none). */
    public Cursor getCompanyById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_COMPANY + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** Stores a company row (values hold its server id). */
    public void addCompany(ContentValues values) {
        // REPLACE removes the old row and inserts the values as given, so a column missing from
        // values ends up NULL, images included. updateCompany keeps columns it is not given.
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict(TABLE_COMPANY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateCompany(ContentValues values, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Changes only the columns present in values. When no row has the id, nothing is written.
        db.update(TABLE_COMPANY, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /////////////////// Product Table \\\\\\\\\\\\\\\\\\\\

    public List<Product> getProductsByCompany(String companyId) {
        List<Product> productList = new ArrayList<Product>();
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no ORDER BY, so products come in whatever order SQLite returns.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PRODUCT + " WHERE com_id = ?", new String[]{String.valueOf(companyId)});
        if (cursor.moveToFirst()) {
            do {
                productList.add(new Product(
                        cursor.getString(cursor.getColumnIndex("m_u_id")),
                        cursor.getString(cursor.getColumnIndex("com_id")),
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("p_code")),
                        cursor.getString(cursor.getColumnIndex("p_name")),
                        cursor.getString(cursor.getColumnIndex("p_description")),
                        cursor.getString(cursor.getColumnIndex("p_quantity")),
                        cursor.getString(cursor.getColumnIndex("p_price"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productList;
    }

    public Cursor getProductCursor(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller closes the cursor. It is empty when no product has the id.
        return db.rawQuery("SELECT * FROM " + TABLE_PRODUCT + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    public void addProduct(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = productValues(product);
        // The server id is put only here. productValues leaves it out, so updateProduct keeps the
        // row's key, while this REPLACE overwrites a product already stored under the id.
        values.put("id", product.getId());
        db.insertWithOnConflict(TABLE_PRODUCT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateProduct(Product product, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_PRODUCT, productValues(product), "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * One column map for add and update keeps both writing the same product columns.
     */
    private ContentValues productValues(Product product) {
        ContentValues values = new ContentValues();
        values.put("m_u_id", product.getMuId());
        values.put("com_id", product.getCompanyId());
        values.put("p_code", product.getCode());
        values.put("p_name", product.getName());
        values.put("p_description", product.getDescription());
        values.put("p_quantity", product.getQuantity());
        values.put("p_price", product.getPrice());
        return values;
    }

    /////////////////// Counts Table \\\\\\\\\\\\\\\\\\\\

    /** Rows of a table whose column equals value (the data sync screen's progress). */
    private long countRows(String table, String column, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        // queryNumEntries runs a COUNT(*) with this selection, so no rows are loaded. The column
        // name is concatenated into the SQL; only the value is bound, and the callers pass fixed
        // column names.
        return DatabaseUtils.queryNumEntries(db, table, column + " = ?", new String[]{String.valueOf(value)});
    }

    public long countCompanies(String muId) {
        // Companies and users are counted by owner (m_u_id); every other table below is counted by
        // company (com_id).
        return countRows(TABLE_COMPANY, "m_u_id", muId);
    }

    public long countUsers(String muId) {
        return countRows(TABLE_USER, "m_u_id", muId);
    }

    public long countClients(String companyId) {
        return countRows(TABLE_CLIENT, "com_id", companyId);
    }

    public long countProducts(String companyId) {
        return countRows(TABLE_PRODUCT, "com_id", companyId);
    }

    public long countTaxes(String companyId) {
        return countRows(TABLE_TAX, "com_id", companyId);
    }

    public long countInvoices(String companyId) {
        return countRows(TABLE_INVOICE, "com_id", companyId);
    }

    public long countInvoiceItems(String companyId) {
        return countRows(TABLE_INVOICE_ITEM, "com_id", companyId);
    }

    public long countInvoicePayments(String companyId) {
        return countRows(TABLE_INVOICE_PAYMENT, "com_id", companyId);
    }

    public long countEstimates(String companyId) {
        return countRows(TABLE_ESTIMATE, "com_id", companyId);
    }

    public long countEstimateItems(String companyId) {
        return countRows(TABLE_ESTIMATE_ITEM, "com_id", companyId);
    }

    public long countBills(String companyId) {
        return countRows(TABLE_BILL, "com_id", companyId);
    }

    public long countBillItems(String companyId) {
        return countRows(TABLE_BILL_ITEM, "com_id", companyId);
    }

    public long countBillPayments(String companyId) {
        return countRows(TABLE_BILL_PAYMENT, "com_id", companyId);
    }

    public long countPurchaseOrders(String companyId) {
        return countRows(TABLE_PO, "com_id", companyId);
    }

    public long countPurchaseOrderItems(String companyId) {
        return countRows(TABLE_PO_ITEM, "com_id", companyId);
    }

    public long countExpenses(String companyId) {
        return countRows(TABLE_EXPENSE, "com_id", companyId);
    }

    public long countExpenseItems(String companyId) {
        return countRows(TABLE_EXPENSE_ITEM, "com_id", companyId);
    }

    public long countUdharKhataEntries(String companyId) {
        return countRows(TABLE_UDHAR_KHATA, "com_id", companyId);
    }

    public long countKhataBookEntries(String companyId) {
        return countRows(TABLE_KHATA_BOOK, "com_id", companyId);
    }

    /** Rows of the default data (the manage_permission template). */
    public long countDefaultData() {
        // There is no selection, because manage_permission has no owner or company column; the
        // table's whole row count is the result.
        SQLiteDatabase db = this.getWritableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_PERMISSION);
    }

    /////////////////// Client Table \\\\\\\\\\\\\\\\\\\\

    /** The clients/vendors (manage_cv) of a company, by name. */
    public List<Vendor> getVendors(String companyId) {
        List<Vendor> vendors = new ArrayList<Vendor>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Clients and vendors come from the same table, so this list holds every party of the
        // company. getKhataBooks walks it.
        Cursor cursor = db.rawQuery("SELECT id, c_name FROM " + TABLE_CLIENT + " WHERE com_id = ? ORDER BY c_name",
                new String[]{companyId});
        // The cursor starts before the first row, so this loop reads every row and does nothing on
        // an empty result. Indexes 0 and 1 follow the SELECT order.
        while (cursor.moveToNext()) {
            vendors.add(new Vendor(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return vendors;
    }

    /** The manage_cv row of the id; an empty cursor when there is none. */
    public Cursor getClient(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_CLIENT + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** Stores a client row (values hold the server's id). */
    public void addClient(ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        // REPLACE rewrites the whole row keyed on the id in values. Columns not given become NULL.
        db.insertWithOnConflict(TABLE_CLIENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /////////////////// Invoice documents \\\\\\\\\\\\\\\\\\\\

    /** The invoices of a company (list rows with the client name). */
    public List<Invoice> getInvoices(String companyId) {
        // Uses the same mapper as the filtered lists. Without ORDER BY, rows come in SQLite's
        // order.
        return readInvoices(SELECT_INVOICE_ROWS + " WHERE i.com_id = ?", new String[]{String.valueOf(companyId)});
    }

    /**
     * The invoices of a company narrowed by client and date; "00" in clientId, month or year means
     * any. inv_date is yyyy-MM-dd: a month alone matches "-MM-", a year alone "yyyy-", both
     * "yyyy-MM".
     */
    public List<Invoice> getFilteredInvoices(String companyId, String clientId, String month, String year) {
        String query = SELECT_INVOICE_ROWS + " WHERE i.com_id = ?";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(companyId));
        // clientId, month and year must be non-null, since equals is called on each. "00" means no
        // condition at all, not a party or month numbered 00.
        if (!clientId.equals("00")) {
            query += " AND i.cli_id = ?";
            args.add(clientId);
        }
        String datePart = "";
        // Worked cases: month "03" with year "00" gives "-03-"; month "00" with year "2020" gives
        // "2020-"; both set gives "2020-03"; both "00" leaves datePart empty and adds no date
        // clause. The third branch is reached only when both are set.
        if (!month.equals("00") && year.equals("00")) {
            datePart = "-" + month + "-";
        } else if (month.equals("00") && !year.equals("00")) {
            datePart = year + "-";
        } else if (!month.equals("00")) {
            datePart = year + "-" + month;
        }
        if (!datePart.isEmpty()) {
            // Placeholders are added in the same order as args: company first, then client, then
            // date.
            query += " AND i.inv_date LIKE ?";
            args.add("%" + datePart + "%");
        }
        return readInvoices(query, args.toArray(new String[0]));
    }

    /** Invoice lines (inv_item) of a company: with countInvoices, the free plan's measure. */
    public long countItems(String companyId) {
        return countInvoiceItems(companyId);
    }

    /** The manage_invoice row of the id; an empty cursor when there is none. */
    public Cursor getInvoice(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_INVOICE + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** The manage_eq row of the id; an empty cursor when there is none. */
    public Cursor getEstimate(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_ESTIMATE + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** The next invoice number of a company: the highest numeric inv_num plus 1, "1" for the first. */
    public String getNextInvoiceNumber(String companyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // CAST takes the leading integer of each text: "12" gives 12, "12A" gives 12, and "INV-12"
        // gives 0. With numbers "7", "12" and "INV-20", the maximum is 12 and the result is "13".
        // nextNumber, used for orders and bills, would read "INV-20" as 20.
        Cursor cursor = db.rawQuery("SELECT MAX(CAST(inv_num AS INTEGER)) FROM " + TABLE_INVOICE + " WHERE com_id = ?",
                new String[]{String.valueOf(companyId)});
        long next = 1;
        // MAX over no rows still returns one row holding NULL. The isNull test, not moveToFirst,
        // is what gives "1" for a company without invoices.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            next = cursor.getLong(0) + 1;
        }
        cursor.close();
        return String.valueOf(next);
    }

    public void addInvoice(InvoiceRecord invoice) {
        SQLiteDatabase db = this.getWritableDatabase();
        // REPLACE is keyed on the primary key in the record's values, so an invoice already stored
        // under that id is replaced whole.
        db.insertWithOnConflict(TABLE_INVOICE, null, invoice.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateInvoice(InvoiceRecord invoice, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_INVOICE, invoice.getValues(), "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteInvoiceItems(String invoiceId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Lines are rewritten, not edited: delete them all, then call addInvoiceItem for each line
        // again. The new lines get new local ids, so an id kept from getInvoiceItems no longer
        // names a line.
        db.delete(TABLE_INVOICE_ITEM, "inv_id = ?", new String[]{String.valueOf(invoiceId)});
    }

    /** Stores a line under a new local id. */
    public void addInvoiceItem(InvoiceItemRecord item) {
        // No id is put, so SQLite numbers the line above the largest id in inv_item.
        ContentValues values = new ContentValues();
        values.put("inv_id", item.getInvoiceId());
        values.put("m_u_id", item.getMuId());
        values.put("com_id", item.getCompanyId());
        values.put("inv_item_name", item.getItemName());
        values.put("inv_item_unit", item.getUnit());
        values.put("inv_item_code", item.getCode());
        values.put("inv_item_price", item.getPrice());
        values.put("inv_item_quty", item.getQuantity());
        // inv_item_tax_ids is filled from getTaxPercent and inv_item_taxes from getTaxes.
        // lineTaxes reads only inv_item_taxes.
        values.put("inv_item_tax_ids", item.getTaxPercent());
        values.put("inv_item_taxes", item.getTaxes());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_INVOICE_ITEM, null, values);
    }

    /** The lines of an invoice in the order they were stored. */
    public List<InvoiceItemRecord> getInvoiceItems(String invoiceId) {
        List<InvoiceItemRecord> items = new ArrayList<InvoiceItemRecord>();
        SQLiteDatabase db = this.getWritableDatabase();
        // ORDER BY id gives storage order, because each new line gets an id above every existing
        // one.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_INVOICE_ITEM + " WHERE inv_id = ? ORDER BY id",
                new String[]{String.valueOf(invoiceId)});
        while (cursor.moveToNext()) {
            // text turns NULL columns into "", so no field of the record is null.
            items.add(new InvoiceItemRecord(text(cursor, "id"), text(cursor, "inv_id"), text(cursor, "m_u_id"),
                    text(cursor, "com_id"), text(cursor, "inv_item_name"), text(cursor, "inv_item_unit"),
                    text(cursor, "inv_item_code"), text(cursor, "inv_item_price"), text(cursor, "inv_item_quty"),
                    text(cursor, "inv_item_tax_ids"), text(cursor, "inv_item_taxes")));
        }
        cursor.close();
        return items;
    }

    /** The lines of an estimate in the order they were stored. */
    public List<EstimateItemRecord> getEstimateItems(String estimateId) {
        List<EstimateItemRecord> items = new ArrayList<EstimateItemRecord>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ESTIMATE_ITEM + " WHERE eq_id = ? ORDER BY id",
                new String[]{String.valueOf(estimateId)});
        while (cursor.moveToNext()) {
            // Estimate lines are read without eq_item_taxes; getEstimateItemTaxes reads their
            // taxes.
            items.add(new EstimateItemRecord(text(cursor, "id"), text(cursor, "eq_item_name"),
                    text(cursor, "eq_item_code"), text(cursor, "eq_item_unit"), text(cursor, "eq_item_price"),
                    text(cursor, "eq_item_quty"), text(cursor, "eq_item_tax_ids")));
        }
        cursor.close();
        return items;
    }

    /** The taxes of one invoice line (by the line's id), from its tax payload. */
    public List<ProductTax> getInvoiceItemTaxes(String invoiceId, String itemId) {
        return lineTaxes(TABLE_INVOICE_ITEM, "inv_id", "inv_item_name", "inv_item_taxes", invoiceId, itemId);
    }

    /** The taxes of one estimate line, from its tax payload. */
    public List<ProductTax> getEstimateItemTaxes(String estimateId, String itemId) {
        return lineTaxes(TABLE_ESTIMATE_ITEM, "eq_id", "eq_item_name", "eq_item_taxes", estimateId, itemId);
    }

    /** Every line tax of an invoice. */
    public List<ProductTax> getInvoiceTaxes(String invoiceId) {
        // A null itemId drops the line condition and returns the taxes of every line, in line
        // order.
        return lineTaxes(TABLE_INVOICE_ITEM, "inv_id", "inv_item_name", "inv_item_taxes", invoiceId, null);
    }

    /**
     * Reads line tax payloads: "{," then one name@rate@amount token per tax, each followed by ",".
     * itemId null means every line of the document.
     */
    private List<ProductTax> lineTaxes(String table, String parentColumn, String nameColumn, String taxColumn,
                                       String parentId, String itemId) {
        List<ProductTax> taxes = new ArrayList<ProductTax>();
        // Table and column names are concatenated into the SQL; only the ids are bound.
        String query = "SELECT " + nameColumn + ", " + taxColumn + " FROM " + table + " WHERE " + parentColumn + " = ?";
        String[] args = {String.valueOf(parentId)};
        if (itemId != null) {
            query += " AND id = ?";
            // The args array is rebuilt so the two values line up with the two placeholders.
            args = new String[]{String.valueOf(parentId), String.valueOf(itemId)};
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query + " ORDER BY id", args);
        while (cursor.moveToNext()) {
            // A NULL payload becomes "", which yields no taxes.
            String payload = cursor.isNull(1) ? "" : cursor.getString(1);
            for (String token : payload.replace("{", "").split(",")) {
                // split("@") drops trailing empty parts, so the token "GST@18@" has two parts and
                // is skipped. parseTaxPayload splits with -1 and keeps such a token with an empty
                // amount. A name containing "@" or "," also breaks the three-part shape.
                String[] parts = token.split("@");
                if (parts.length == 3) {
                    // The arguments are the line's name, then the tax name, rate and amount.
                    taxes.add(new ProductTax(cursor.getString(0), parts[0], parts[1], parts[2]));
                }
            }
        }
        cursor.close();
        return taxes;
    }

    /** The payments of an invoice. */
    public List<PaymentRecord> getPayments(String invoiceId) {
        List<PaymentRecord> payments = new ArrayList<PaymentRecord>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_INVOICE_PAYMENT + " WHERE inv_id = ? ORDER BY id",
                new String[]{String.valueOf(invoiceId)});
        while (cursor.moveToNext()) {
            // PaymentRecord takes the invoice id third and the payment id fourth. This matches
            // paymentValues, which writes getId to inv_id and getPaymentId to id.
            payments.add(new PaymentRecord(text(cursor, "m_u_id"), text(cursor, "com_id"), text(cursor, "inv_id"),
                    text(cursor, "id"), text(cursor, "inv_p_date"), text(cursor, "inv_p_amount"),
                    text(cursor, "inv_p_method"), text(cursor, "inv_p_note")));
        }
        cursor.close();
        return payments;
    }

    /** A column's text, "" for NULL. */
    private static String text(Cursor cursor, String column) {
        // getColumnIndex is -1 for a column the cursor lacks, and getString then fails, so the
        // cursor must carry every column asked for.
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /////////////////// Payments \\\\\\\\\\\\\\\\\\\\

    /** What is still due on an invoice: its total less its payments. */
    public Double getInvBalance(String invoiceId, String total) {
        return balance(TABLE_INVOICE_PAYMENT, "inv_id", "inv_p_amount", invoiceId, total);
    }

    /** What is still due on a bill: its total less its payments. */
    public Double getBpBalance(String billId, String total) {
        return balance(TABLE_BILL_PAYMENT, "bp_id", "bp_p_amount", billId, total);
    }

    private Double balance(String table, String parentColumn, String amountColumn, String parentId, String total) {
        // Every character but digits and dots is dropped, so "Rs 1,180.00" gives 1180.0. A minus
        // sign is dropped too. A text with two dots makes parseDouble throw here, since nothing
        // catches it.
        String digits = total == null ? "" : total.replaceAll("[^.0-9]", "");
        double due = digits.isEmpty() ? 0 : Double.parseDouble(digits);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + amountColumn + " FROM " + table + " WHERE " + parentColumn + " = ?",
                new String[]{String.valueOf(parentId)});
        while (cursor.moveToNext()) {
            String paid = cursor.isNull(0) ? "" : cursor.getString(0).replaceAll("[^.0-9]", "");
            if (!paid.isEmpty()) {
                // Worked case: total "1,180.00" with payments "500" and "180.00" leaves 500.0.
                // With no payments the total is returned, and paying more than the total gives a
                // negative result. NULL or digit-less payments subtract nothing.
                due -= Double.parseDouble(paid);
            }
        }
        cursor.close();
        return due;
    }

    /** The payments of a bill. */
    public List<PaymentRecord> getBpPayments(String billId) {
        List<PaymentRecord> payments = new ArrayList<PaymentRecord>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BILL_PAYMENT + " WHERE bp_id = ? ORDER BY id",
                new String[]{String.valueOf(billId)});
        while (cursor.moveToNext()) {
            payments.add(new PaymentRecord(text(cursor, "m_u_id"), text(cursor, "com_id"), text(cursor, "bp_id"),
                    text(cursor, "id"), text(cursor, "bp_p_date"), text(cursor, "bp_p_amount"),
                    text(cursor, "bp_p_method"), text(cursor, "bp_p_note")));
        }
        cursor.close();
        return payments;
    }

    public void insertPayment(PaymentRecord payment) {
        // getPaymentId is written to id, so REPLACE overwrites a payment already stored under it.
        // A null id makes SQLite assign the next rowid.
        this.getWritableDatabase().insertWithOnConflict(TABLE_INVOICE_PAYMENT, null,
                paymentValues(payment, "inv"), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertBillPayment(PaymentRecord payment) {
        this.getWritableDatabase().insertWithOnConflict(TABLE_BILL_PAYMENT, null,
                paymentValues(payment, "bp"), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveInvoicePayment(PaymentRecord payment, String paymentId) {
        // Unlike the other update methods, this one writes id as well, so the row takes the
        // record's payment id.
        this.getWritableDatabase().update(TABLE_INVOICE_PAYMENT, paymentValues(payment, "inv"), "id = ?",
                new String[]{String.valueOf(paymentId)});
    }

    public void saveBillPayment(PaymentRecord payment, String paymentId) {
        this.getWritableDatabase().update(TABLE_BILL_PAYMENT, paymentValues(payment, "bp"), "id = ?",
                new String[]{String.valueOf(paymentId)});
    }

    public void deleteInvPayment(String paymentId) {
        // After the delete, the invoice's next balance no longer subtracts this payment.
        this.getWritableDatabase().delete(TABLE_INVOICE_PAYMENT, "id = ?", new String[]{String.valueOf(paymentId)});
    }

    public void deleteBpPayment(String paymentId) {
        this.getWritableDatabase().delete(TABLE_BILL_PAYMENT, "id = ?", new String[]{String.valueOf(paymentId)});
    }

    /** prefix "inv" or "bp": the columns of inv_payment or bp_payment. */
    private static ContentValues paymentValues(PaymentRecord payment, String prefix) {
        ContentValues values = new ContentValues();
        // With prefix "bp", the keys become bp_id, bp_p_date, bp_p_amount, bp_p_method and
        // bp_p_note. Any other prefix names columns that neither table has.
        values.put("id", payment.getPaymentId());
        values.put("m_u_id", payment.getMuId());
        values.put("com_id", payment.getCompanyId());
        values.put(prefix + "_id", payment.getId());
        values.put(prefix + "_p_date", payment.getDate());
        values.put(prefix + "_p_amount", payment.getAmount());
        values.put(prefix + "_p_method", payment.getMethod());
        values.put(prefix + "_p_note", payment.getNote());
        return values;
    }

    /////////////////// Graph Amounts \\\\\\\\\\\\\\\\\\\\

    /**
     * The summed inv_t_amount of the company's invoices dated in month ("01".."12") of year
     * ("yyyy"); an empty month sums the whole year. A plain number ("1500.0"), "0" without
     * invoices: the graph tests a month's text against "0".
     */
    public String getInvoiceAmount(String companyId, String month, String year) {
        // CAST to REAL reads only a leading number. "1500" adds 1500, but "1,500.00" adds 1 and
        // "Rs 500" adds 0; the Java sums elsewhere strip such characters first.
        return sumAmount("SELECT SUM(CAST(inv_t_amount AS REAL)) FROM " + TABLE_INVOICE
                + " WHERE com_id = ? AND inv_date LIKE ?", companyId, month, year);
    }

    /** The same for the company's invoice payments (inv_p_amount by inv_p_date). */
    public String getReceiveAmount(String companyId, String month, String year) {
        return sumAmount("SELECT SUM(CAST(inv_p_amount AS REAL)) FROM " + TABLE_INVOICE_PAYMENT
                + " WHERE com_id = ? AND inv_p_date LIKE ?", companyId, month, year);
    }

    private String sumAmount(String query, String companyId, String month, String year) {
        // The pattern has no leading %, so it matches dates that start with the year, or with year
        // and month: month "03" and year "2020" give "2020-03-%". month must be two digits; "3"
        // gives "2020-3-%", which no yyyy-MM-dd date matches.
        String datePattern = month.isEmpty() ? year + "-%" : year + "-" + month + "-%";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(companyId), datePattern});
        String amount = "0";
        // SUM over no rows is one NULL row, so the "0" default stays.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            amount = cursor.getString(0);
        }
        cursor.close();
        return amount;
    }

    /////////////////// Expense Tables \\\\\\\\\\\\\\\\\\\\

    /** The expenses of a company, newest first, each with its number formatted. */
    public List<Expense> getExpenses(String companyId) {
        List<Expense> expenseList = new ArrayList<Expense>();
        SQLiteDatabase db = this.getWritableDatabase();
        // yyyy-MM-dd text sorts in date order, so DESC lists the latest day first. id DESC orders
        // the expenses of one day.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EXPENSE + " WHERE com_id = ? ORDER BY exp_date DESC, id DESC",
                new String[]{String.valueOf(companyId)});
        while (cursor.moveToNext()) {
            expenseList.add(new Expense(
                    cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("exp_header")),
                    AppUtils.formatDocumentNumber(cursor.getString(cursor.getColumnIndex("exp_num")),
                            cursor.getString(cursor.getColumnIndex("exp_date")),
                            cursor.getString(cursor.getColumnIndex("exp_prefix")),
                            cursor.getString(cursor.getColumnIndex("exp_seperator")),
                            cursor.getString(cursor.getColumnIndex("exp_suffix"))),
                    cursor.getString(cursor.getColumnIndex("exp_date")),
                    cursor.getString(cursor.getColumnIndex("exp_t_amount")),
                    cursor.getString(cursor.getColumnIndex("exp_currency"))));
        }
        cursor.close();
        return expenseList;
    }

    /** The manage_exp row of the id; an empty cursor when there is none. */
    public Cursor getExpense(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_EXPENSE + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** The lines of an expense in the order they were stored, numbered 1..n. */
    public List<ExpenseItemRecord> getExpenseItems(String expenseId) {
        List<ExpenseItemRecord> itemList = new ArrayList<ExpenseItemRecord>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EXPENSE_ITEM + " WHERE exp_id = ? ORDER BY id",
                new String[]{String.valueOf(expenseId)});
        while (cursor.moveToNext()) {
            ExpenseItemRecord item = new ExpenseItemRecord(
                    cursor.getString(cursor.getColumnIndex("exp_id")),
                    cursor.getString(cursor.getColumnIndex("m_u_id")),
                    cursor.getString(cursor.getColumnIndex("com_id")),
                    cursor.getString(cursor.getColumnIndex("exp_item_name")),
                    cursor.getString(cursor.getColumnIndex("exp_item_description")),
                    cursor.getString(cursor.getColumnIndex("exp_item_amount")));
            // The number is set before add, so the first line gets "1" and the second "2". It
            // counts read order, not the stored id.
            item.setNumber(String.valueOf(itemList.size() + 1));
            itemList.add(item);
        }
        cursor.close();
        return itemList;
    }

    /** The highest numeric exp_num of the company plus one; "1" when it has none. */
    public String getNextExpenseNumber(String companyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same CAST rule as getNextInvoiceNumber: "INV-5" counts as 0, and the NULL from no rows
        // gives "1".
        Cursor cursor = db.rawQuery("SELECT MAX(CAST(exp_num AS INTEGER)) FROM " + TABLE_EXPENSE + " WHERE com_id = ?",
                new String[]{String.valueOf(companyId)});
        long next = 1;
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            next = cursor.getLong(0) + 1;
        }
        cursor.close();
        return String.valueOf(next);
    }

    public void insertExpense(ExpenseRecord expense) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = expenseValues(expense);
        // The server id is added only on insert. updateExpense uses expenseValues alone and keeps
        // the row's key.
        values.put("id", expense.getId());
        db.insertWithOnConflict(TABLE_EXPENSE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateExpense(ExpenseRecord expense, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_EXPENSE, expenseValues(expense), "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues expenseValues(ExpenseRecord expense) {
        ContentValues values = new ContentValues();
        values.put("m_u_id", expense.getMuId());
        values.put("com_id", expense.getCompanyId());
        values.put("exp_image", expense.getImage());
        values.put("exp_header", expense.getHeader());
        values.put("exp_num", expense.getNumber());
        values.put("exp_date", expense.getDate());
        values.put("exp_date_format", expense.getDateFormat());
        values.put("exp_t_amount", expense.getTotalAmount());
        values.put("exp_currency", expense.getCurrency());
        values.put("exp_note", expense.getNote());
        values.put("exp_prefix", expense.getPrefix());
        values.put("exp_seperator", expense.getSeparator());
        values.put("exp_suffix", expense.getSuffix());
        return values;
    }

    public void deleteExpenseItems(String expenseId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Expense lines are replaced by deleting them all and inserting each again with
        // insertExpenseItem. They are stored without an id, so SQLite numbers them anew.
        db.delete(TABLE_EXPENSE_ITEM, "exp_id = ?", new String[]{String.valueOf(expenseId)});
    }

    public void insertExpenseItem(ExpenseItemRecord item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("exp_id", item.getExpenseId());
        values.put("m_u_id", item.getMuId());
        values.put("com_id", item.getCompanyId());
        values.put("exp_item_name", item.getName());
        values.put("exp_item_description", item.getDescription());
        values.put("exp_item_amount", item.getAmount());
        db.insert(TABLE_EXPENSE_ITEM, null, values);
    }

    /////////////////// Purchase Order Tables \\\\\\\\\\\\\\\\\\\\

    /**
     * The date condition of the list filters: "00" is any month/year; month only matches "-MM-",
     * year only "yyyy-", both "yyyy-MM" in a yyyy-MM-dd column. Adds to where and args.
     */
    private static void addDocumentFilter(StringBuilder where, List<String> args, String partyColumn, String dateColumn,
                                          String partyId, String month, String year) {
        // Conditions and their arguments are appended together, so the order of ? in where always
        // matches args; the caller's company placeholder is already first. The constant comes
        // first in each equals, so a null value is read as "not 00" instead of throwing here.
        if (!"00".equals(partyId)) {
            where.append(" AND ").append(partyColumn).append(" = ?");
            args.add(partyId);
        }
        String date = "";
        if (!"00".equals(month) && "00".equals(year)) {
            date = "-" + month + "-";
        } else if ("00".equals(month) && !"00".equals(year)) {
            date = year + "-";
        } else if (!"00".equals(month) && !"00".equals(year)) {
            date = year + "-" + month;
        }
        if (!date.isEmpty()) {
            where.append(" AND ").append(dateColumn).append(" LIKE ?");
            args.add("%" + date + "%");
        }
    }

    /** The purchase orders of a company with their vendors' names, newest first. */
    public List<PurchaseOrder> getPurchaseOrders(String companyId) {
        // Three "00" values add no party or date condition, so this returns the unfiltered list
        // with the same ordering.
        return getFilteredPurchaseOrders(companyId, "00", "00", "00");
    }

    /** As getPurchaseOrders, for one vendor, month and year ("00" = any). */
    public List<PurchaseOrder> getFilteredPurchaseOrders(String companyId, String vendorId, String month, String year) {
        StringBuilder where = new StringBuilder(" WHERE p.com_id = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(companyId));
        addDocumentFilter(where, args, "p.ven_id", "p.po_date", vendorId, month, year);
        List<PurchaseOrder> orderList = new ArrayList<PurchaseOrder>();
        SQLiteDatabase db = this.getWritableDatabase();
        // LEFT JOIN keeps an order whose vendor row is missing, with c_name null. p.* already
        // holds id and c adds only c_name, so "id" below is the order's. yyyy-MM-dd sorts as text,
        // so date DESC puts the newest first and id DESC orders one day's orders.
        Cursor cursor = db.rawQuery("SELECT p.*, c.c_name FROM " + TABLE_PO + " p LEFT JOIN " + TABLE_CLIENT
                + " c ON c.id = p.ven_id" + where + " ORDER BY p.po_date DESC, p.id DESC", args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                orderList.add(new PurchaseOrder(
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("po_header")),
                        cursor.getString(cursor.getColumnIndex("po_num")),
                        cursor.getString(cursor.getColumnIndex("po_prefix")),
                        cursor.getString(cursor.getColumnIndex("po_seperator")),
                        cursor.getString(cursor.getColumnIndex("po_suffix")),
                        cursor.getString(cursor.getColumnIndex("po_date")),
                        cursor.getString(cursor.getColumnIndex("po_t_amount")),
                        cursor.getString(cursor.getColumnIndex("po_currency")),
                        cursor.getString(cursor.getColumnIndex("c_name"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return orderList;
    }

    /** The manage_po row of id (an empty cursor when there is none). */
    public Cursor getPurchaseOrder(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_PO + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** The company's highest numeric po_num plus one, "1" when it has none. */
    public String getNextPoNumber(String companyId) {
        return nextNumber(TABLE_PO, "po_num", companyId);
    }

    private String nextNumber(String table, String column, String companyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every number is read and compared in Java instead of with MAX, so non-digit characters
        // can be stripped first.
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE com_id = ?", new String[]{String.valueOf(companyId)});
        long highest = 0;
        while (cursor.moveToNext()) {
            // Non-digits are dropped and the rest is read as one number: "PO-0012" gives 12, and
            // "2020/15" gives 202015.
            String digits = cursor.getString(0) == null ? "" : cursor.getString(0).replaceAll("[^0-9]", "");
            // Fewer than 18 digits keeps the value below Long.MAX_VALUE, so parseLong cannot fail.
            // A longer run of digits, or a text without digits, is passed over.
            if (!digits.isEmpty() && digits.length() < 18) {
                highest = Math.max(highest, Long.parseLong(digits));
            }
        }
        cursor.close();
        // With no rows or no usable number, highest stays 0, so the first number is "1".
        return String.valueOf(highest + 1);
    }

    public void insertPurchaseOrder(PurchaseOrderData order) {
        SQLiteDatabase db = this.getWritableDatabase();
        // REPLACE is keyed on the row's primary key, so an order already stored under it is
        // replaced whole.
        db.insertWithOnConflict(TABLE_PO, null, rowValues(PurchaseOrderData.COLUMNS, order.getValues()), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePurchaseOrder(PurchaseOrderData order, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = rowValues(PurchaseOrderData.COLUMNS, order.getValues());
        // Removing id leaves the row's key as it is; only the other columns take the record's
        // values.
        values.remove("id");
        db.update(TABLE_PO, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Pairs columns[i] with rowValues[i]. rowValues must be at least as long as columns, or the
     * loop throws ArrayIndexOutOfBoundsException; extra values are ignored.
     */
    private static ContentValues rowValues(String[] columns, String[] rowValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            values.put(columns[i], rowValues[i]);
        }
        return values;
    }

    public void deletePoItems(String poId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Order lines are replaced by deleting all of them and inserting each again, which gives
        // them new local ids.
        db.delete(TABLE_PO_ITEM, "po_id = ?", new String[]{String.valueOf(poId)});
    }

    /** Stores an order line; the line is numbered here (the back end answers no line ids). */
    public void insertPurchaseOrderItem(PurchaseOrderItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("po_id", item.getPoId());
        values.put("m_u_id", item.getMuId());
        values.put("com_id", item.getCompanyId());
        values.put("po_item_name", item.getName());
        values.put("po_item_unit", item.getUnit());
        values.put("po_item_code", item.getCode());
        values.put("po_item_quty", item.getQuantity());
        // po_item_r_quty takes getRemainingQuantity. updatePoItemReceivedQuantity later overwrites
        // only this column.
        values.put("po_item_r_quty", item.getRemainingQuantity());
        values.put("po_item_price", item.getPrice());
        db.insert(TABLE_PO_ITEM, null, values);
    }

    /** The lines of an order, in the order they were stored. */
    public List<PurchaseOrderItem> getPoItems(String poId) {
        List<PurchaseOrderItem> itemList = new ArrayList<PurchaseOrderItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PO_ITEM + " WHERE po_id = ? ORDER BY id", new String[]{String.valueOf(poId)});
        if (cursor.moveToFirst()) {
            do {
                itemList.add(new PurchaseOrderItem(
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("po_id")),
                        cursor.getString(cursor.getColumnIndex("m_u_id")),
                        cursor.getString(cursor.getColumnIndex("com_id")),
                        cursor.getString(cursor.getColumnIndex("po_item_name")),
                        cursor.getString(cursor.getColumnIndex("po_item_unit")),
                        cursor.getString(cursor.getColumnIndex("po_item_code")),
                        cursor.getString(cursor.getColumnIndex("po_item_quty")),
                        cursor.getString(cursor.getColumnIndex("po_item_r_quty")),
                        cursor.getString(cursor.getColumnIndex("po_item_price"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    /** The line of an order with that item name (an empty cursor when there is none). */
    public Cursor getPoItem(String itemName, String poId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Lines are matched by exact name. Two lines with one name give two rows, lowest id first.
        return db.rawQuery("SELECT * FROM " + TABLE_PO_ITEM + " WHERE po_item_name = ? AND po_id = ? ORDER BY id",
                new String[]{String.valueOf(itemName), String.valueOf(poId)});
    }

    /** Sets the quantity of an order line still to be billed. */
    public void updatePoItemReceivedQuantity(String poItemId, String quantity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("po_item_r_quty", quantity);
        // Only po_item_r_quty changes; the line keeps its id and its other columns.
        db.update(TABLE_PO_ITEM, values, "id = ?", new String[]{String.valueOf(poItemId)});
    }

    /////////////////// Purchase Bill Tables \\\\\\\\\\\\\\\\\\\\

    /** The purchase bills of a company with their vendors' names and amounts due, newest first. */
    public List<BillDueItem> getBillPurchases(String companyId) {
        return getFilteredBillPurchases(companyId, "00", "00", "00");
    }

    /** As getBillPurchases, for one vendor, month and year ("00" = any). */
    public List<BillDueItem> getFilteredBillPurchases(String companyId, String vendorId, String month, String year) {
        StringBuilder where = new StringBuilder(" WHERE b.com_id = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(companyId));
        addDocumentFilter(where, args, "b.ven_id", "b.bp_date", vendorId, month, year);
        List<BillDueItem> billList = new ArrayList<BillDueItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the columns read below are selected. The payment sum for each bill runs as a second
        // query on the same database while this cursor is open.
        Cursor cursor = db.rawQuery("SELECT b.id, b.bp_header, b.bp_num, b.bp_prefix, b.bp_seperator, b.bp_suffix,"
                + " b.bp_date, b.bp_t_amount, b.bp_currency, c.c_name FROM " + TABLE_BILL + " b LEFT JOIN " + TABLE_CLIENT
                + " c ON c.id = b.ven_id" + where + " ORDER BY b.bp_date DESC, b.id DESC", args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String total = cursor.getString(cursor.getColumnIndex("bp_t_amount"));
                String digits = total == null ? "" : total.replaceAll("[^.0-9]", "");
                // Worked case: bp_t_amount "1,000.00" with payments "250" and "250.00" gives a due
                // of 500.0, passed on formatted. A digit-less total counts as 0, so a bill that
                // has payments then shows a negative due.
                double due = (digits.isEmpty() ? 0.0 : Double.parseDouble(digits)) - paidOnBill(db, id);
                billList.add(new BillDueItem(id,
                        cursor.getString(cursor.getColumnIndex("bp_header")),
                        AppUtils.formatDocumentNumber(cursor.getString(cursor.getColumnIndex("bp_num")),
                                cursor.getString(cursor.getColumnIndex("bp_date")),
                                cursor.getString(cursor.getColumnIndex("bp_prefix")),
                                cursor.getString(cursor.getColumnIndex("bp_seperator")),
                                cursor.getString(cursor.getColumnIndex("bp_suffix"))),
                        cursor.getString(cursor.getColumnIndex("bp_date")),
                        cursor.getString(cursor.getColumnIndex("c_name")),
                        cursor.getString(cursor.getColumnIndex("bp_currency")),
                        total,
                        AppUtils.formatAmount(due)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return billList;
    }

    private static double paidOnBill(SQLiteDatabase db, String billId) {
        double paid = 0.0;
        Cursor cursor = db.rawQuery("SELECT bp_p_amount FROM " + TABLE_BILL_PAYMENT + " WHERE bp_id = ?", new String[]{String.valueOf(billId)});
        while (cursor.moveToNext()) {
            // Each payment text loses every character but digits and dots, as in balance. A NULL
            // or digit-less amount adds 0.
            String digits = cursor.getString(0) == null ? "" : cursor.getString(0).replaceAll("[^.0-9]", "");
            paid += digits.isEmpty() ? 0.0 : Double.parseDouble(digits);
        }
        cursor.close();
        return paid;
    }

    /** The manage_bp row of id (an empty cursor when there is none). */
    public Cursor getBillPurchase(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_BILL + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** The company's highest numeric bp_num plus one, "1" when it has none. */
    public String getNextBillNumber(String companyId) {
        return nextNumber(TABLE_BILL, "bp_num", companyId);
    }

    public void insertBill(BillRecord bill) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = rowValues(BillRecord.COLUMNS, bill.getValues());
        // bp_image is put after rowValues, so the image always comes from getImage, even if
        // COLUMNS also names bp_image.
        values.put("bp_image", bill.getImage());
        db.insertWithOnConflict(TABLE_BILL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateBill(BillRecord bill, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = rowValues(BillRecord.COLUMNS, bill.getValues());
        values.remove("id");
        // The image is written on every update, so whatever getImage returns, null included,
        // replaces the stored one.
        values.put("bp_image", bill.getImage());
        db.update(TABLE_BILL, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteBillItems(String billId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Bill lines are replaced by deleting them all and inserting each again, so new local ids
        // follow.
        db.delete(TABLE_BILL_ITEM, "bp_id = ?", new String[]{String.valueOf(billId)});
    }

    /** Stores a bill line; the line is numbered here (the back end answers no line ids). */
    public void insertBillItem(BillItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bp_id", item.getBillId());
        values.put("m_u_id", item.getMuId());
        values.put("com_id", item.getCompanyId());
        values.put("bp_item_name", item.getName());
        values.put("bp_item_unit", item.getUnit());
        values.put("bp_item_code", item.getCode());
        values.put("bp_item_quty", item.getQuantity());
        values.put("bp_item_price", item.getPrice());
        values.put("bp_item_discount", item.getDiscount());
        // bp_item_taxes takes getTaxIds. getBillItemTaxes and the tax report parse this column as
        // name@rate@amount tokens.
        values.put("bp_item_taxes", item.getTaxIds());
        db.insert(TABLE_BILL_ITEM, null, values);
    }

    /** The lines of a bill, in the order they were stored. */
    public List<BillItem> getBillItems(String billId) {
        List<BillItem> itemList = new ArrayList<BillItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BILL_ITEM + " WHERE bp_id = ? ORDER BY id", new String[]{String.valueOf(billId)});
        if (cursor.moveToFirst()) {
            do {
                itemList.add(new BillItem(
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("bp_id")),
                        cursor.getString(cursor.getColumnIndex("m_u_id")),
                        cursor.getString(cursor.getColumnIndex("com_id")),
                        cursor.getString(cursor.getColumnIndex("bp_item_name")),
                        cursor.getString(cursor.getColumnIndex("bp_item_unit")),
                        cursor.getString(cursor.getColumnIndex("bp_item_code")),
                        cursor.getString(cursor.getColumnIndex("bp_item_quty")),
                        cursor.getString(cursor.getColumnIndex("bp_item_price")),
                        cursor.getString(cursor.getColumnIndex("bp_item_discount")),
                        cursor.getString(cursor.getColumnIndex("bp_item_taxes"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    /**
     * The taxes of one bill line, from its bp_item_taxes payload: "{," then name@rate@amount and a
     * comma per tax (taxitem.TaxItem.getDetails()), "{," when it has none.
     */
    public List<ProductTax> getBillItemTaxes(String billId, String itemId) {
        List<ProductTax> taxList = new ArrayList<ProductTax>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Both the bill id and the line id are bound, so a line id from another bill yields
        // nothing.
        Cursor cursor = db.rawQuery("SELECT bp_item_taxes FROM " + TABLE_BILL_ITEM + " WHERE bp_id = ? AND id = ?",
                new String[]{String.valueOf(billId), String.valueOf(itemId)});
        while (cursor.moveToNext()) {
            // parseTaxPayload accepts a null column and returns no taxes for it.
            taxList.addAll(parseTaxPayload(cursor.getString(0)));
        }
        cursor.close();
        return taxList;
    }

    /** The taxes of every line of a bill (the caller sums them by name). */
    public List<ProductTax> getBillPurchaseTaxes(String billId) {
        List<ProductTax> taxList = new ArrayList<ProductTax>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT bp_item_taxes FROM " + TABLE_BILL_ITEM + " WHERE bp_id = ? ORDER BY id",
                new String[]{String.valueOf(billId)});
        while (cursor.moveToNext()) {
            taxList.addAll(parseTaxPayload(cursor.getString(0)));
        }
        cursor.close();
        return taxList;
    }

    private static List<ProductTax> parseTaxPayload(String payload) {
        List<ProductTax> taxList = new ArrayList<ProductTax>();
        for (String token : (payload == null ? "" : payload).split(",")) {
            // The -1 limit keeps empty parts, so "GST@18@" passes with an empty amount, while
            // "A@B@C@D" has four parts and is skipped.
            String[] parts = token.split("@", -1);
            if (parts.length == 3) {
                taxList.add(new ProductTax(parts[0], parts[1], parts[2]));
            }
        }
        return taxList;
    }

    /** The taxes of one bill line as one text ("GST 18%: 36.00, ..."), "" when it has none. */
    public String getBillPurchaseItemDetails(String billId, String itemId) {
        StringBuilder text = new StringBuilder();
        for (ProductTax tax : getBillItemTaxes(billId, itemId)) {
            // The separator goes in only after the first tax. Rate and amount are written as
            // stored, e.g. "GST 18%: 36.00, CESS 1%: 2.00".
            text.append(text.length() > 0 ? ", " : "").append(tax.getName()).append(" ").append(tax.getRate()).append("%: ").append(tax.getAmount());
        }
        return text.toString();
    }

    /////////////////// Udhar khata \\\\\\\\\\\\\\\\\\\\

    /** Stores an udhar khata line under its server id. */
    public void addKhataEntry(khata.KhataEntry entry) {
        ContentValues values = new ContentValues();
        values.put("id", entry.getId());
        values.put("m_u_id", entry.getMuId());
        values.put("com_id", entry.getCompanyId());
        values.put("cli_id", entry.getClientId());
        values.put("uk_date", entry.getDate());
        values.put("uk_proid", entry.getProductId());
        values.put("uk_item_name", entry.getDescription());
        values.put("uk_item_qty", entry.getQuantity());
        values.put("uk_item_price", entry.getPrice());
        // REPLACE keyed on the server id puts a stored-again line over the old one. uk_item_name
        // holds the entry's description.
        this.getWritableDatabase().insertWithOnConflict(TABLE_UDHAR_KHATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The udhar khata lines of a client, newest first; date (yyyy-MM-dd) "" means every day. */
    public List<khata.KhataEntry> getEntries(String date, String clientId) {
        String query = "SELECT * FROM " + TABLE_UDHAR_KHATA + " WHERE cli_id = ?";
        String[] args = {String.valueOf(clientId)};
        // date must not be null; "" adds no date condition. The args array is rebuilt so that
        // client and date follow the placeholder order.
        if (!date.isEmpty()) {
            query += " AND uk_date = ?";
            args = new String[]{String.valueOf(clientId), date};
        }
        // Newest first here means highest id first, not latest uk_date.
        return readKhataEntries(query + " ORDER BY CAST(id AS INTEGER) DESC", args);
    }

    /** The udhar khata lines of a client dated from..to (yyyy-MM-dd, both included), by date. */
    public List<khata.KhataEntry> getKhataEntries(String from, String to, String clientId) {
        // BETWEEN on yyyy-MM-dd text works as a date range because such text sorts by date:
        // "2020-03-01" to "2020-03-31" includes both ends. Lines of one day keep id order.
        return readKhataEntries("SELECT * FROM " + TABLE_UDHAR_KHATA + " WHERE uk_date BETWEEN ? AND ? AND cli_id = ?"
                + " ORDER BY uk_date, CAST(id AS INTEGER)", new String[]{from, to, String.valueOf(clientId)});
    }

    private List<khata.KhataEntry> readKhataEntries(String query, String[] args) {
        List<khata.KhataEntry> entries = new ArrayList<khata.KhataEntry>();
        Cursor cursor = this.getWritableDatabase().rawQuery(query, args);
        while (cursor.moveToNext()) {
            // Uses the KhataEntry constructor that takes every column. text turns NULLs into "".
            entries.add(new khata.KhataEntry(text(cursor, "id"), text(cursor, "m_u_id"), text(cursor, "com_id"),
                    text(cursor, "cli_id"), text(cursor, "uk_date"), text(cursor, "uk_proid"),
                    text(cursor, "uk_item_name"), text(cursor, "uk_item_qty"), text(cursor, "uk_item_price")));
        }
        cursor.close();
        return entries;
    }

    /** The sum of quantity x price of a client's udhar khata lines of a day ("" = every day). */
    public double getTotalAmount(String date, String clientId) {
        double total = 0;
        for (khata.KhataEntry entry : getEntries(date, clientId)) {
            // Worked case: quantity "2" and price "Rs 45.50" add 91.0. An empty quantity or price
            // makes the line add 0.
            total += amount(entry.getQuantity()) * amount(entry.getPrice());
        }
        return total;
    }

    public void deleteLocalEntry(String id) {
        this.getWritableDatabase().delete(TABLE_UDHAR_KHATA, "id = ?", new String[]{String.valueOf(id)});
    }

    /////////////////// Khata book \\\\\\\\\\\\\\\\\\\\

    /** A text amount as a number ("1,180.00" -> 1180); 0 when it holds none. */
    private static double amount(String text) {
        // Only digits and dots are kept, so a minus sign is dropped and "-50" reads as 50. A text
        // with two dots fails parseDouble and counts as 0.
        String digits = text == null ? "" : text.replaceAll("[^.0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The ids of a client's invoices, joined by commas ("" for none). */
    public String getInvoiceIds(String clientId) {
        return joinIds("SELECT id FROM " + TABLE_INVOICE + " WHERE cli_id = ?", clientId);
    }

    /** The ids of a vendor's bills, joined by commas ("" for none). */
    public String getBpIds(String vendorId) {
        return joinIds("SELECT id FROM " + TABLE_BILL + " WHERE ven_id = ?", vendorId);
    }

    private String joinIds(String query, String id) {
        StringBuilder ids = new StringBuilder();
        Cursor cursor = this.getWritableDatabase().rawQuery(query, new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            // getLong prints the integer id without a decimal part, so ids 4, 9 and 12 give
            // "4,9,12". Without ORDER BY, the order is SQLite's.
            ids.append(ids.length() > 0 ? "," : "").append(cursor.getLong(0));
        }
        cursor.close();
        return ids.toString();
    }

    /**
     * A party's khata book account, one line per movement: its invoices and bills ("payout", what
     * was given), the payments of both ("payin") and its own khata book entries (their kb_type).
     */
    public List<khata.KhataEntry> getKhataEntries(String clientId) {
        List<khata.KhataEntry> entries = new ArrayList<khata.KhataEntry>();
        // One id serves as cli_id for invoices and khata rows and as ven_id for bills, because
        // clients and vendors share manage_cv.
        String[] args = {String.valueOf(clientId)};
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT inv_t_amount, inv_date, inv_header, inv_num FROM " + TABLE_INVOICE
                + " WHERE cli_id = ?", args);
        while (cursor.moveToNext()) {
            // The description joins header and number with a space. String concatenation writes a
            // NULL header or number as the text "null".
            entries.add(new khata.KhataEntry(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2) + " " + cursor.getString(3), "payout"));
        }
        cursor.close();
        // The inner JOIN finds payments through their invoice, so a payment whose invoice row is
        // missing is not listed.
        cursor = db.rawQuery("SELECT p.inv_p_amount, p.inv_p_date, p.inv_p_method FROM " + TABLE_INVOICE_PAYMENT
                + " p JOIN " + TABLE_INVOICE + " i ON i.id = p.inv_id WHERE i.cli_id = ?", args);
        while (cursor.moveToNext()) {
            entries.add(new khata.KhataEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), "payin"));
        }
        cursor.close();
        cursor = db.rawQuery("SELECT bp_t_amount, bp_date, bp_header, bp_num FROM " + TABLE_BILL + " WHERE ven_id = ?", args);
        while (cursor.moveToNext()) {
            entries.add(new khata.KhataEntry(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2) + " " + cursor.getString(3), "payout"));
        }
        cursor.close();
        // Bill payments are found through their bill's ven_id, in the same way as invoice
        // payments.
        cursor = db.rawQuery("SELECT p.bp_p_amount, p.bp_p_date, p.bp_p_method FROM " + TABLE_BILL_PAYMENT
                + " p JOIN " + TABLE_BILL + " b ON b.id = p.bp_id WHERE b.ven_id = ?", args);
        while (cursor.moveToNext()) {
            entries.add(new khata.KhataEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), "payin"));
        }
        cursor.close();
        // kb_type is taken as stored. sumKhata counts a row only if it equals "payin" or "payout"
        // exactly.
        cursor = db.rawQuery("SELECT kb_amount, kb_date, kb_note, kb_type FROM " + TABLE_KHATA_BOOK + " WHERE cli_id = ?", args);
        while (cursor.moveToNext()) {
            entries.add(new khata.KhataEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        // Entries are grouped by source (invoices, invoice payments, bills, bill payments, khata
        // rows), not sorted by date.
        return entries;
    }

    /** What was given to a party: its invoices, bills and "payout" entries. */
    public double getTotalGenerated(String clientId) {
        return sumKhata(clientId, "payout");
    }

    /** What was received from a party: its payments and "payin" entries. */
    public double getTotalReceived(String clientId) {
        return sumKhata(clientId, "payin");
    }

    private double sumKhata(String clientId, String type) {
        double total = 0;
        // Each call rebuilds the full account with five queries, and getKhataBooks calls this
        // twice per party.
        for (khata.KhataEntry entry : getKhataEntries(clientId)) {
            // type.equals accepts a null entry type, which then counts in neither total.
            if (type.equals(entry.getType())) {
                total += amount(entry.getAmount());
            }
        }
        return total;
    }

    /**
     * The company's parties with their balance (getTotalGenerated less getTotalReceived). status
     * "due": balance above 0; "paid": below 0 (more received than given); "close": 0; "all": every
     * party.
     */
    public List<khata.KhataBook> getKhataBooks(String companyId, String status) {
        List<khata.KhataBook> books = new ArrayList<khata.KhataBook>();
        for (Vendor party : getVendors(companyId)) {
            // Worked case: 1,000 given and 1,200 received give -200, which is listed under "paid"
            // and "all". Equal totals give 0 and "close". An unknown status lists nothing.
            double balance = getTotalGenerated(party.getId()) - getTotalReceived(party.getId());
            if (status.equals("all") || (status.equals("due") && balance > 0)
                    || (status.equals("paid") && balance < 0) || (status.equals("close") && balance == 0)) {
                books.add(new khata.KhataBook(party.getId(), party.getName(), balance));
            }
        }
        return books;
    }

    /** The first address line of a client; "" when it has none. */
    public String getClientLine1(String clientId) {
        return clientColumn(clientId, "c_addr_line_1");
    }

    /** The mobile number of a client; "" when it has none. */
    public String getClientPhone(String clientId) {
        return clientColumn(clientId, "c_mobile");
    }

    private String clientColumn(String clientId, String column) {
        String value = "";
        Cursor cursor = getClient(clientId);
        // getClient returns an open cursor, which is closed here. No client row, or a NULL column,
        // gives "".
        if (cursor.moveToFirst()) {
            value = text(cursor, column);
        }
        cursor.close();
        return value;
    }

    /** A new khata book entry of a party (its id is numbered here). */
    public void addKhataBookEntry(String companyId, String clientId, String amount, String date, String type, String note) {
        ContentValues values = new ContentValues();
        values.put("com_id", companyId);
        values.put("cli_id", clientId);
        values.put("kb_amount", amount);
        values.put("kb_date", date);
        values.put("kb_type", type);
        values.put("kb_note", note);
        // No id is put, so SQLite numbers the row. type must be "payin" or "payout" for the amount
        // to reach the account totals.
        this.getWritableDatabase().insert(TABLE_KHATA_BOOK, null, values);
    }

    public void deleteKhataBookEntries(String clientId) {
        // Removes every khata book row of the party. Its invoices, bills and payments stay and
        // still appear in its account.
        this.getWritableDatabase().delete(TABLE_KHATA_BOOK, "cli_id = ?", new String[]{String.valueOf(clientId)});
    }

    /////////////////// Reports \\\\\\\\\\\\\\\\\\\\

    /** The sum of the amount texts in column 0 of the query's rows; a text without a number counts 0. */
    private double sumAmounts(String query, String... args) {
        double sum = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // The varargs become the bind arguments, one per ? in order. Column 0 may be NULL, which
        // counts as 0.
        Cursor cursor = db.rawQuery(query, args);
        while (cursor.moveToNext()) {
            sum += amountOf(cursor.isNull(0) ? "" : cursor.getString(0));
        }
        cursor.close();
        return sum;
    }

    /** The number in an amount text ("Rs 1,180.00" gives 1180), 0 when it holds none. */
    private static double amountOf(String text) {
        // Same rule as amount above: only digits and dots are kept, and a malformed number counts
        // as 0.
        String digits = text == null ? "" : text.replaceAll("[^.0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The sum of amountColumn over the company's rows of table dated from..to (yyyy-MM-dd, both included). */
    private double companyTotal(String table, String dateColumn, String amountColumn, String companyId, String from, String to) {
        // Table and column names are concatenated from the callers' constants. The company and the
        // inclusive date range are bound.
        return sumAmounts("SELECT " + amountColumn + " FROM " + table + " WHERE com_id = ? AND " + dateColumn
                + " BETWEEN ? AND ?", String.valueOf(companyId), from, to);
    }

    /**
     * The report rows of a document table (p = column prefix: inv, eq, bp, po) whose whereColumn
     * is value, by date: number as shown, date, party (manage_cv row of partyColumn), total.
     */
    private java.util.ArrayList<billreport.EquotationItem> documentRows(String table, String p, String partyColumn,
                                                                         String whereColumn, String value) {
        java.util.ArrayList<billreport.EquotationItem> rows = new java.util.ArrayList<billreport.EquotationItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        // With p "bp", the selected columns are bp_num, bp_date, bp_t_amount, bp_currency,
        // bp_prefix, bp_seperator and bp_suffix, and the indexes 0 to 8 used below follow this
        // order. LEFT JOIN keeps a document without a party row, and rows come oldest first.
        Cursor cursor = db.rawQuery("SELECT d.id, d." + p + "_num, d." + p + "_date, d." + p + "_t_amount, d." + p
                + "_currency, d." + p + "_prefix, d." + p + "_seperator, d." + p + "_suffix, c.c_name FROM " + table
                + " d LEFT JOIN " + TABLE_CLIENT + " c ON c.id = d." + partyColumn + " WHERE d." + whereColumn
                + " = ? ORDER BY d." + p + "_date, d.id", new String[]{String.valueOf(value)});
        while (cursor.moveToNext()) {
            String total = cursor.isNull(3) ? "" : cursor.getString(3);
            // The total is reduced to digits and dots before formatting. If formatting yields "",
            // the stored text is shown as it is.
            String shownTotal = util.AppUtils.formatAmountText(total.replaceAll("[^.0-9]", ""));
            rows.add(new billreport.EquotationItem(cursor.getString(0),
                    util.AppUtils.formatDocumentNumber(cursor.getString(1), cursor.getString(2), cursor.getString(5),
                            cursor.getString(6), cursor.getString(7)),
                    cursor.isNull(2) ? "" : cursor.getString(2), cursor.isNull(8) ? "" : cursor.getString(8),
                    shownTotal.isEmpty() ? total : shownTotal, cursor.isNull(4) ? "" : cursor.getString(4)));
        }
        cursor.close();
        return rows;
    }

    /**
     * Each report pair differs only in the filter column: com_id lists a company's documents, and
     * the party column lists one client's or vendor's.
     */
    public List<billreport.EquotationItem> getInvoicesByCompany(String companyId) {
        return documentRows(TABLE_INVOICE, "inv", "cli_id", "com_id", companyId);
    }

    public List<billreport.EquotationItem> getInvoicesByCustomer(String clientId) {
        return documentRows(TABLE_INVOICE, "inv", "cli_id", "cli_id", clientId);
    }

    public java.util.ArrayList<billreport.EquotationItem> getCompanyQuotations(String companyId) {
        return documentRows(TABLE_ESTIMATE, "eq", "cli_id", "com_id", companyId);
    }

    public java.util.ArrayList<billreport.EquotationItem> getClientQuotations(String clientId) {
        return documentRows(TABLE_ESTIMATE, "eq", "cli_id", "cli_id", clientId);
    }

    public List<billreport.EquotationItem> getBillsByCompany(String companyId) {
        return documentRows(TABLE_BILL, "bp", "ven_id", "com_id", companyId);
    }

    public List<billreport.EquotationItem> getBillsByVendor(String vendorId) {
        return documentRows(TABLE_BILL, "bp", "ven_id", "ven_id", vendorId);
    }

    public List<billreport.EquotationItem> getPurchaseOrdersByCompany(String companyId) {
        return documentRows(TABLE_PO, "po", "ven_id", "com_id", companyId);
    }

    public List<billreport.EquotationItem> getPurchaseOrdersByVendor(String vendorId) {
        return documentRows(TABLE_PO, "po", "ven_id", "ven_id", vendorId);
    }

    /** The company's clients with email, phone (mobile, else phone), address and tax id, by name. */
    public java.util.ArrayList<Vendor> getCompanyClients(String companyId) {
        java.util.ArrayList<Vendor> clients = new java.util.ArrayList<Vendor>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CLIENT + " WHERE com_id = ? ORDER BY c_name",
                new String[]{String.valueOf(companyId)});
        while (cursor.moveToNext()) {
            StringBuilder address = new StringBuilder();
            for (String column : new String[]{"c_addr_line_1", "c_addr_ine_2", "c_addr_locality", "c_addr_city",
                    "c_addr_state", "c_addr_zipcode", "c_addr_country"}) {
                String part = text(cursor, column);
                if (!part.isEmpty()) {
                    address.append(address.length() > 0 ? ", " : "").append(part);
                }
            }
            // c_mobile is used when set; an empty mobile falls back to c_phone.
            String phone = text(cursor, "c_mobile").isEmpty() ? text(cursor, "c_phone") : text(cursor, "c_mobile");
            clients.add(new Vendor(text(cursor, "id"), text(cursor, "c_name"), text(cursor, "c_email"), phone,
                    address.toString(), text(cursor, "c_gst_tax_num")));
        }
        cursor.close();
        return clients;
    }

    /**
     * Each product of the company: its stored quantity, the quantity bought on its stockable bills
     * (bp_stockable "1") and sold on its invoices, matched by item name.
     */
    public List<z5.InventoryItem> getInventoryItems(String companyId) {
        List<z5.InventoryItem> items = new ArrayList<z5.InventoryItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT p_code, p_name, p_quantity FROM " + TABLE_PRODUCT + " WHERE com_id = ? ORDER BY p_name",
                new String[]{String.valueOf(companyId)});
        while (cursor.moveToNext()) {
            String name = cursor.isNull(1) ? "" : cursor.getString(1);
            double opening = amountOf(cursor.isNull(2) ? "" : cursor.getString(2));
            // The bought quantity counts only lines of bills marked bp_stockable '1' and matched
            // by exact item name. A line whose name differs from p_name in any character is not
            // counted.
            double bought = sumAmounts("SELECT it.bp_item_quty FROM " + TABLE_BILL_ITEM + " it JOIN " + TABLE_BILL
                    + " b ON b.id = it.bp_id WHERE b.com_id = ? AND b.bp_stockable = '1' AND it.bp_item_name = ?",
                    String.valueOf(companyId), name);
            // The sold quantity counts invoice lines of the same name across the company, whatever
            // their date.
            double sold = sumAmounts("SELECT it.inv_item_quty FROM " + TABLE_INVOICE_ITEM + " it JOIN " + TABLE_INVOICE
                    + " i ON i.id = it.inv_id WHERE i.com_id = ? AND it.inv_item_name = ?", String.valueOf(companyId), name);
            // Worked case: p_quantity "10", stockable bill lines of 5 and 3, and one invoice line
            // of 4 give opening 10, bought 8 and sold 4.
            items.add(new z5.InventoryItem(cursor.isNull(0) ? "" : cursor.getString(0), name, opening, bought, sold));
        }
        cursor.close();
        return items;
    }

    /////////////////// Profit and loss \\\\\\\\\\\\\\\\\\\\

    /** Invoice totals (inv_t_amount) of the company dated in month mm of year yyyy. */
    public double getMonthlyInvoiceTotal(String companyId, String month, String year) {
        // The range runs from day 01 to day 31 of the month as text, which covers every real day.
        // month must be two digits: "3" builds "2020-3-01".."2020-3-31", and dates like
        // "2020-03-15" sort below that range.
        return getInvoiceTotal(companyId, year + "-" + month + "-01", year + "-" + month + "-31");
    }

    /** Bill and expense totals of the company dated in the month. */
    public double getMonthlyExpenseTotal(String companyId, String month, String year) {
        return getExpenseTotal(companyId, year + "-" + month + "-01", year + "-" + month + "-31");
    }

    public double getMonthlyProfit(String companyId, String month, String year) {
        // Profit is invoice totals less bill and expense totals for the same month, all taken by
        // document date.
        return getMonthlyInvoiceTotal(companyId, month, year) - getMonthlyExpenseTotal(companyId, month, year);
    }

    /** Invoice payments of the company dated in the month. */
    public double getMonthlyPaidInvoiceTotal(String companyId, String month, String year) {
        return getPaidInvoiceTotal(companyId, year + "-" + month + "-01", year + "-" + month + "-31");
    }

    /** Bill payments and expenses of the company dated in the month. */
    public double getMonthlyPaidExpenseTotal(String companyId, String month, String year) {
        return getPaidExpenseTotal(companyId, year + "-" + month + "-01", year + "-" + month + "-31");
    }

    public double getMonthlyPaidProfit(String companyId, String month, String year) {
        // The paid variant counts invoice and bill payments by payment date. Expenses enter in
        // full in both variants.
        return getMonthlyPaidInvoiceTotal(companyId, month, year) - getMonthlyPaidExpenseTotal(companyId, month, year);
    }

    public double getInvoiceTotal(String companyId, String from, String to) {
        return companyTotal(TABLE_INVOICE, "inv_date", "inv_t_amount", companyId, from, to);
    }

    public double getExpenseTotal(String companyId, String from, String to) {
        // Bills and expenses both count as spending; each sum strips its amounts to digits and
        // dots.
        return companyTotal(TABLE_BILL, "bp_date", "bp_t_amount", companyId, from, to)
                + companyTotal(TABLE_EXPENSE, "exp_date", "exp_t_amount", companyId, from, to);
    }

    public double getProfit(String companyId, String from, String to) {
        return getInvoiceTotal(companyId, from, to) - getExpenseTotal(companyId, from, to);
    }

    public double getPaidInvoiceTotal(String companyId, String from, String to) {
        return companyTotal(TABLE_INVOICE_PAYMENT, "inv_p_date", "inv_p_amount", companyId, from, to);
    }

    public double getPaidExpenseTotal(String companyId, String from, String to) {
        // This uses bill payments, not bill totals, plus the full expense totals, since expenses
        // have no payment table.
        return companyTotal(TABLE_BILL_PAYMENT, "bp_p_date", "bp_p_amount", companyId, from, to)
                + companyTotal(TABLE_EXPENSE, "exp_date", "exp_t_amount", companyId, from, to);
    }

    public double getPaidProfit(String companyId, String from, String to) {
        return getPaidInvoiceTotal(companyId, from, to) - getPaidExpenseTotal(companyId, from, to);
    }

    /////////////////// Account ledger \\\\\\\\\\\\\\\\\\\\

    /** The date (yyyy-MM-dd) of the client's first invoice in the company, "" when it has none. */
    public String getFirstInvoiceDate(String companyId, String clientId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // MIN on yyyy-MM-dd text gives the earliest date. With no invoice there is one NULL row,
        // so the result is "".
        Cursor cursor = db.rawQuery("SELECT MIN(inv_date) FROM " + TABLE_INVOICE + " WHERE com_id = ? AND cli_id = ?",
                new String[]{String.valueOf(companyId), String.valueOf(clientId)});
        String date = "";
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }

    /** The totals of the client's invoices dated from..to. */
    public Double getDebitTotal(String companyId, String clientId, String from, String to) {
        // The double sum is boxed into the Double return.
        return sumAmounts("SELECT inv_t_amount FROM " + TABLE_INVOICE + " WHERE com_id = ? AND cli_id = ?"
                + " AND inv_date BETWEEN ? AND ?", String.valueOf(companyId), String.valueOf(clientId), from, to);
    }

    /** The payments of the client's invoices dated from..to. */
    public Double getCreditTotal(String companyId, String clientId, String from, String to) {
        // Payments are selected by their own date and reached through their invoice's company and
        // client. The JOIN leaves out a payment whose invoice row is missing.
        return sumAmounts("SELECT p.inv_p_amount FROM " + TABLE_INVOICE_PAYMENT + " p JOIN " + TABLE_INVOICE
                + " i ON i.id = p.inv_id WHERE i.com_id = ? AND i.cli_id = ? AND p.inv_p_date BETWEEN ? AND ?",
                String.valueOf(companyId), String.valueOf(clientId), from, to);
    }

    /** The client's invoices dated from..to as debit lines. */
    public List<a6.LedgerRow> getInvoiceRows(String companyId, String clientId, String from, String to) {
        List<a6.LedgerRow> rows = new ArrayList<a6.LedgerRow>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_INVOICE + " WHERE com_id = ? AND cli_id = ?"
                + " AND inv_date BETWEEN ? AND ? ORDER BY inv_date, id",
                new String[]{String.valueOf(companyId), String.valueOf(clientId), from, to});
        while (cursor.moveToNext()) {
            a6.LedgerRow row = new a6.LedgerRow();
            row.setDate(text(cursor, "inv_date"));
            row.setParticulars("Sales");
            // An empty header falls back to "Invoice".
            row.setVoucherType(text(cursor, "inv_header").isEmpty() ? "Invoice" : text(cursor, "inv_header"));
            row.setVoucherNo(util.AppUtils.formatDocumentNumber(text(cursor, "inv_num"), text(cursor, "inv_date"),
                    text(cursor, "inv_prefix"), text(cursor, "inv_seperator"), text(cursor, "inv_suffix")));
            row.setType("Dr");
            // The total is stripped to digits and dots before formatting, and Credit is left "" on
            // a debit line.
            row.setDebit(util.AppUtils.formatAmount(amountOf(text(cursor, "inv_t_amount"))));
            row.setCredit("");
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** The payments of the client's invoices dated from..to as credit lines (voucher no. = the invoice's). */
    public List<a6.LedgerRow> getPaymentRows(String companyId, String clientId, String from, String to) {
        List<a6.LedgerRow> rows = new ArrayList<a6.LedgerRow>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT p.inv_p_date, p.inv_p_amount, p.inv_p_method, i.inv_num, i.inv_date,"
                + " i.inv_prefix, i.inv_seperator, i.inv_suffix FROM " + TABLE_INVOICE_PAYMENT + " p JOIN " + TABLE_INVOICE
                + " i ON i.id = p.inv_id WHERE i.com_id = ? AND i.cli_id = ? AND p.inv_p_date BETWEEN ? AND ?"
                + " ORDER BY p.inv_p_date, p.id",
                new String[]{String.valueOf(companyId), String.valueOf(clientId), from, to});
        while (cursor.moveToNext()) {
            a6.LedgerRow row = new a6.LedgerRow();
            row.setDate(cursor.getString(0));
            // The payment method names the line, or "Payment" when the method is NULL or empty.
            // The voucher number is built from the paid invoice's columns 3 to 7.
            row.setParticulars(cursor.isNull(2) || cursor.getString(2).isEmpty() ? "Payment" : cursor.getString(2));
            row.setVoucherType("Receipt");
            row.setVoucherNo(util.AppUtils.formatDocumentNumber(cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7)));
            row.setType("Cr");
            row.setDebit("");
            row.setCredit(util.AppUtils.formatAmount(amountOf(cursor.isNull(1) ? "" : cursor.getString(1))));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /////////////////// Tax report \\\\\\\\\\\\\\\\\\\\

    /**
     * The company's documents with line taxes (in: bills, out: invoices) into entries, one per
     * document by date, and every tax line into records. Line payloads are "{," then
     * name@rate@amount tokens, each followed by ",".
     */
    private void readDocumentTaxes(boolean in, String companyId, List<d6.TaxEntry> entries, List<d6.TaxRecord> records) {
        String table = in ? TABLE_BILL : TABLE_INVOICE;
        String p = in ? "bp" : "inv";
        String itemTable = in ? TABLE_BILL_ITEM : TABLE_INVOICE_ITEM;
        SQLiteDatabase db = this.getWritableDatabase();
        // When in is true, the bp_ columns are joined on ven_id; otherwise the inv_ columns are
        // joined on cli_id. Documents come oldest first.
        Cursor documents = db.rawQuery("SELECT d.id, d." + p + "_num, d." + p + "_date, d." + p + "_prefix, d." + p
                + "_seperator, d." + p + "_suffix, c.c_name FROM " + table + " d LEFT JOIN " + TABLE_CLIENT + " c ON c.id = d."
                + (in ? "ven_id" : "cli_id") + " WHERE d.com_id = ? ORDER BY d." + p + "_date, d.id",
                new String[]{String.valueOf(companyId)});
        while (documents.moveToNext()) {
            d6.TaxEntry entry = new d6.TaxEntry(util.AppUtils.formatDocumentNumber(documents.getString(1),
                    documents.getString(2), documents.getString(3), documents.getString(4), documents.getString(5)),
                    documents.isNull(6) ? "" : documents.getString(6));
            // One line query runs for each document, while the document cursor is still open on
            // the same database.
            Cursor lines = db.rawQuery("SELECT " + p + "_item_taxes FROM " + itemTable + " WHERE " + p + "_id = ? ORDER BY id",
                    new String[]{documents.getString(0)});
            while (lines.moveToNext()) {
                String payload = lines.isNull(0) ? "" : lines.getString(0);
                // Parsing matches lineTaxes: "{" is removed, tokens are split on ",", and only
                // name@rate@amount tokens are used. The amount goes through amountOf, so "Rs
                // 36.00" counts as 36.
                for (String token : payload.replace("{", "").split(",")) {
                    String[] parts = token.split("@");
                    if (parts.length == 3) {
                        double amount = amountOf(parts[2]);
                        // The entry sums each tax name across lines: two lines with CGST 18 make
                        // one CGST of 36 in the entry, while records get two rows of 18.
                        entry.addTax(parts[0], amount);
                        records.add(new d6.TaxRecord(parts[0], amount));
                    }
                }
            }
            lines.close();
            // A document with no parsed tax is left out of the report.
            if (entry.hasTaxes()) {
                entries.add(entry);
            }
        }
        documents.close();
    }

    public List<d6.TaxEntry> getInTaxEntries(String companyId) {
        List<d6.TaxEntry> entries = new ArrayList<d6.TaxEntry>();
        // Entries and records come from one pass. Each public method discards the list it does not
        // return, so asking for both runs the queries twice.
        readDocumentTaxes(true, companyId, entries, new ArrayList<d6.TaxRecord>());
        return entries;
    }

    public List<d6.TaxEntry> getOutTaxEntries(String companyId) {
        List<d6.TaxEntry> entries = new ArrayList<d6.TaxEntry>();
        readDocumentTaxes(false, companyId, entries, new ArrayList<d6.TaxRecord>());
        return entries;
    }

    public List<d6.TaxRecord> getInTaxRecords(String companyId) {
        List<d6.TaxRecord> records = new ArrayList<d6.TaxRecord>();
        readDocumentTaxes(true, companyId, new ArrayList<d6.TaxEntry>(), records);
        return records;
    }

    public List<d6.TaxRecord> getOutTaxRecords(String companyId) {
        List<d6.TaxRecord> records = new ArrayList<d6.TaxRecord>();
        readDocumentTaxes(false, companyId, new ArrayList<d6.TaxEntry>(), records);
        return records;
    }

    /** The tax paid on the company's bills. */
    public double getTotalTaxIn(String companyId) {
        double total = 0;
        // Adds every tax record of every bill; the rate part is not used.
        for (d6.TaxRecord record : getInTaxRecords(companyId)) {
            total += record.getAmount();
        }
        return total;
    }

    /** The tax charged on the company's invoices. */
    public double getTotalTaxOut(String companyId) {
        double total = 0;
        for (d6.TaxRecord record : getOutTaxRecords(companyId)) {
            total += record.getAmount();
        }
        return total;
    }

    /** A tax's column heading: its name with its rate from manage_tax ("CGST 9%"), else the name alone. */
    public String getTaxDisplayName(String taxName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The lookup filters on tax_name only, with no company, and LIMIT 1 takes whichever
        // matching row SQLite returns first.
        Cursor cursor = db.rawQuery("SELECT tax_rate FROM " + TABLE_TAX + " WHERE tax_name = ? LIMIT 1",
                new String[]{String.valueOf(taxName)});
        String name = taxName;
        if (cursor.moveToFirst() && !cursor.isNull(0) && !cursor.getString(0).isEmpty()) {
            // A NULL or empty rate, or no matching row, keeps the bare name. The rate text is used
            // as stored, so "9.0" shows as "CGST 9.0%".
            name = taxName + " " + cursor.getString(0) + "%";
        }
        cursor.close();
        return name;
    }

    /////////////////// Payment and due lists (MMData) \\\\\\\\\\\\\\\\\\\\

    /** Same as getInvoice. */
    public Cursor getInvoiceCursor(String id) {
        return getInvoice(id);
    }

    /** Same as getBillPurchase. */
    public Cursor getBillCursor(String id) {
        return getBillPurchase(id);
    }

    /** The name of the invoice's client, "" when unknown. */
    public String getInvoiceVendorName(String invoiceId) {
        // With the inner JOIN, an invoice without a client row gives no row, and so "".
        return singleText("SELECT c.c_name FROM " + TABLE_INVOICE + " i JOIN " + TABLE_CLIENT
                + " c ON c.id = i.cli_id WHERE i.id = ?", invoiceId);
    }

    /** The name of the bill's vendor, "" when unknown. */
    public String getBillVendorName(String billId) {
        return singleText("SELECT c.c_name FROM " + TABLE_BILL + " b JOIN " + TABLE_CLIENT
                + " c ON c.id = b.ven_id WHERE b.id = ?", billId);
    }

    private String singleText(String query, String id) {
        Cursor cursor = this.getWritableDatabase().rawQuery(query, new String[]{String.valueOf(id)});
        String value = "";
        // Only the first row's first column is read. NULL, or no row, gives "".
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /** The ids of the client's invoices joined by commas ("" when it has none). */
    public String getInvoiceIdsForClient(String clientId) {
        return idList("SELECT id FROM " + TABLE_INVOICE + " WHERE cli_id = ?", clientId);
    }

    /** The ids of the vendor's bills joined by commas ("" when it has none). */
    public String getBillIdsForVendor(String vendorId) {
        return idList("SELECT id FROM " + TABLE_BILL + " WHERE ven_id = ?", vendorId);
    }

    private String idList(String query, String partyId) {
        StringBuilder ids = new StringBuilder();
        Cursor cursor = this.getWritableDatabase().rawQuery(query, new String[]{String.valueOf(partyId)});
        while (cursor.moveToNext()) {
            // Ids 4 and 9 give "4,9"; no rows give "".
            ids.append(ids.length() > 0 ? "," : "").append(cursor.getLong(0));
        }
        cursor.close();
        return ids.toString();
    }

    /** All invoice payments of a company. */
    public List<PaymentRecord> getInvoicePayments(String companyId) {
        return getInvoicePaymentsFiltered(companyId, "00", "00", "00");
    }

    /** The company's invoice payments for one client (of the invoice) and the payment's month/year ("00" = any). */
    public List<PaymentRecord> getInvoicePaymentsFiltered(String companyId, String clientId, String month, String year) {
        return companyPayments(TABLE_INVOICE_PAYMENT, "inv", TABLE_INVOICE, "cli_id", companyId, clientId, month, year);
    }

    /** All bill payments of a company. */
    public List<PaymentRecord> getBillPayments(String companyId) {
        return getBillPaymentsFiltered(companyId, "00", "00", "00");
    }

    /** The company's bill payments for one vendor (of the bill) and the payment's month/year ("00" = any). */
    public List<PaymentRecord> getBillPaymentsFiltered(String companyId, String vendorId, String month, String year) {
        return companyPayments(TABLE_BILL_PAYMENT, "bp", TABLE_BILL, "ven_id", companyId, vendorId, month, year);
    }

    /** prefix "inv" or "bp": the payments in table whose document (in documentTable) matches the filter. */
    private List<PaymentRecord> companyPayments(String table, String prefix, String documentTable, String partyColumn,
                                                String companyId, String partyId, String month, String year) {
        StringBuilder where = new StringBuilder(" WHERE p.com_id = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(companyId));
        // The party filter uses the document's column (d.), and the date filter uses the payment's
        // own date (p.).
        addDocumentFilter(where, args, "d." + partyColumn, "p." + prefix + "_p_date", partyId, month, year);
        List<PaymentRecord> payments = new ArrayList<PaymentRecord>();
        // LEFT JOIN starts from the payments. Without a party filter, a payment whose document row
        // is missing is still listed; with one, its NULL party fails the test and it drops out.
        // The company test is on the payment's own com_id.
        Cursor cursor = this.getWritableDatabase().rawQuery("SELECT p.* FROM " + table + " p LEFT JOIN " + documentTable
                + " d ON d.id = p." + prefix + "_id" + where + " ORDER BY p." + prefix + "_p_date DESC, p.id DESC",
                args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            // Columns are read by prefix, so the same mapper serves inv_payment and bp_payment.
            payments.add(new PaymentRecord(text(cursor, "m_u_id"), text(cursor, "com_id"), text(cursor, prefix + "_id"),
                    text(cursor, "id"), text(cursor, prefix + "_p_date"), text(cursor, prefix + "_p_amount"),
                    text(cursor, prefix + "_p_method"), text(cursor, prefix + "_p_note")));
        }
        cursor.close();
        return payments;
    }

    /** The company's invoices with an amount still due. */
    public List<BillDueItem> getInvoiceDues(String companyId) {
        return getInvoiceDuesFiltered(companyId, "00", "00", "00");
    }

    /** As getInvoiceDues, for one client, month and year of the invoice ("00" = any), newest first. */
    public List<BillDueItem> getInvoiceDuesFiltered(String companyId, String clientId, String month, String year) {
        StringBuilder where = new StringBuilder(" WHERE i.com_id = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(companyId));
        addDocumentFilter(where, args, "i.cli_id", "i.inv_date", clientId, month, year);
        List<BillDueItem> dues = new ArrayList<BillDueItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT_INVOICE_ROWS gives the invoice columns and c_name; where adds the filters, and
        // the order is newest first.
        Cursor cursor = db.rawQuery(SELECT_INVOICE_ROWS + where + " ORDER BY i.inv_date DESC, i.id DESC", args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String total = cursor.getString(cursor.getColumnIndex("inv_t_amount"));
            // balance runs one more query for each invoice to subtract its payments.
            double due = balance(TABLE_INVOICE_PAYMENT, "inv_id", "inv_p_amount", id, total);
            // The due is rounded to cents before the test: 0.004 gives 0 and is left out, while
            // 0.005 gives 1 and is listed. Fully paid or overpaid invoices, at 0 or below, are
            // left out.
            if (Math.round(due * 100) > 0) {
                dues.add(new BillDueItem(id, cursor.getString(cursor.getColumnIndex("c_name")),
                        cursor.getString(cursor.getColumnIndex("inv_date")),
                        cursor.getString(cursor.getColumnIndex("inv_header")),
                        AppUtils.formatDocumentNumber(cursor.getString(cursor.getColumnIndex("inv_num")),
                                cursor.getString(cursor.getColumnIndex("inv_date")),
                                cursor.getString(cursor.getColumnIndex("inv_prefix")),
                                cursor.getString(cursor.getColumnIndex("inv_seperator")),
                                cursor.getString(cursor.getColumnIndex("inv_suffix"))),
                        cursor.getString(cursor.getColumnIndex("inv_currency")), total, AppUtils.formatAmount(due), companyId));
            }
        }
        cursor.close();
        return dues;
    }

    /** The company's bills with an amount still due. */
    public List<BillDueItem> getBillDues(String companyId) {
        return getBillDuesFiltered(companyId, "00", "00", "00");
    }

    /** As getBillDues, for one vendor, month and year of the bill ("00" = any), newest first. */
    public List<BillDueItem> getBillDuesFiltered(String companyId, String vendorId, String month, String year) {
        List<BillDueItem> dues = new ArrayList<BillDueItem>();
        // The bill list is reused, and a bill is kept when its getAmount text, parsed and rounded
        // to cents, is above 0. parseDouble throws if that text holds anything but a number.
        for (BillDueItem bill : getFilteredBillPurchases(companyId, vendorId, month, year)) {
            if (Math.round(Double.parseDouble(bill.getAmount()) * 100) > 0) {
                // The kept bill is copied into the due-list shape, with companyId added.
                dues.add(new BillDueItem(bill.getId(), bill.getVendorName(), bill.getDate(), bill.getHeader(),
                        bill.getNumber(), bill.getCurrency(), bill.getTotal(), bill.getAmount(), companyId));
            }
        }
        return dues;
    }

    /** Same as deleteInvPayment. */
    public void deleteInvoicePayment(String paymentId) {
        deleteInvPayment(paymentId);
    }

    /** Same as deleteBpPayment. */
    public void deleteBillPayment(String paymentId) {
        deleteBpPayment(paymentId);
    }
}
