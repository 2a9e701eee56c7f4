/*
 * Turns a manage_invoice row, given as positional strings, into ContentValues keyed by column
 * name. Each constructor argument is paired with the COLUMNS entry at the same index, so the
 * argument order and COLUMNS must match one for one. The shorter constructor fills the first 53
 * columns; the longer one calls it and then adds the two date columns.
 */
package invoicerecord;

import android.content.ContentValues;

/**
 * One manage_invoice row as the server answered it, in the table's column order. The 55-value form
 * adds the from/to dates of a bill made from a khata book.
 */
public class InvoiceRecord {

    /**
     * Index i names the column for the i-th constructor argument, so inserting or moving a name
     * shifts every later value into the wrong column. It holds 55 names, and the last two are
     * written only by the longer constructor.
     */
    private static final String[] COLUMNS = {"id", "m_u_id", "com_id", "cli_id", "inv_header", "inv_num",
            "inv_poso_num", "inv_date", "inv_payment_due_date", "inv_date_format", "inv_h_tax_1", "inv_h_tax_2",
            "inv_h_tax_3", "inv_t_tax_1", "inv_t_tax_2", "inv_t_tax_3", "inv_t_amount", "inv_currency", "inv_note",
            "inv_dis_per", "inv_dis_amt", "inv_title_items", "inv_title_code", "inv_title_unit", "inv_title_price",
            "inv_title_amount", "inv_del_note", "inv_mode_terms_payment", "inv_suppl_ref", "inv_other_ref",
            "inv_order_no", "inv_order_date", "inv_desp_doc_no", "inv_desp_doc_date", "inv_desp_through",
            "inv_desp_destination", "inv_ves_flig_no", "inv_place_receipt_shipper", "inv_city_port_landing",
            "inv_city_port_discharge", "inv_delv_term", "inv_show_bank", "inv_show_seal", "inv_show_sign",
            "inv_show_t_c", "inv_show_delivery", "inv_hide_code", "inv_hide_unit", "inv_hide_price",
            "inv_hide_amount", "inv_prefix", "inv_seperator", "inv_suffix", "inv_from_date", "inv_to_date"};

    /**
     * One map per record, filled in the constructors and handed out by getValues.
     */
    private final ContentValues values = new ContentValues();

    /**
     * Takes the 53 columns from id to inv_suffix; records built this way carry no from/to dates.
     */
    public InvoiceRecord(String id, String muId, String comId, String cliId, String header, String num,
                         String posoNum, String date, String paymentDueDate, String dateFormat, String hTax1,
                         String hTax2, String hTax3, String tTax1, String tTax2, String tTax3, String tAmount,
                         String currency, String note, String disPer, String disAmt, String titleItems,
                         String titleCode, String titleUnit, String titlePrice, String titleAmount, String delNote,
                         String modeTermsPayment, String supplRef, String otherRef, String orderNo, String orderDate,
                         String despDocNo, String despDocDate, String despThrough, String despDestination,
                         String vesFligNo, String placeReceiptShipper, String cityPortLanding,
                         String cityPortDischarge, String delvTerm, String showBank, String showSeal,
                         String showSign, String showTC, String showDelivery, String hideCode, String hideUnit,
                         String hidePrice, String hideAmount, String prefix, String seperator, String suffix) {
        // 53 values, in COLUMNS order; a null argument is put as a null value under its column.
        String[] row = {id, muId, comId, cliId, header, num, posoNum, date, paymentDueDate, dateFormat, hTax1, hTax2,
                hTax3, tTax1, tTax2, tTax3, tAmount, currency, note, disPer, disAmt, titleItems, titleCode,
                titleUnit, titlePrice, titleAmount, delNote, modeTermsPayment, supplRef, otherRef, orderNo,
                orderDate, despDocNo, despDocDate, despThrough, despDestination, vesFligNo, placeReceiptShipper,
                cityPortLanding, cityPortDischarge, delvTerm, showBank, showSeal, showSign, showTC, showDelivery,
                hideCode, hideUnit, hidePrice, hideAmount, prefix, seperator, suffix};
        // Bounded by row, not COLUMNS, so for a 53-value record inv_from_date and inv_to_date are
        // left out of the map entirely rather than put as null. If row ever grew past COLUMNS,
        // this loop would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < row.length; i++) {
            values.put(COLUMNS[i], row[i]);
        }
    }

    public InvoiceRecord(String id, String muId, String comId, String cliId, String header, String num,
                         String posoNum, String date, String paymentDueDate, String dateFormat, String hTax1,
                         String hTax2, String hTax3, String tTax1, String tTax2, String tTax3, String tAmount,
                         String currency, String note, String disPer, String disAmt, String titleItems,
                         String titleCode, String titleUnit, String titlePrice, String titleAmount, String delNote,
                         String modeTermsPayment, String supplRef, String otherRef, String orderNo, String orderDate,
                         String despDocNo, String despDocDate, String despThrough, String despDestination,
                         String vesFligNo, String placeReceiptShipper, String cityPortLanding,
                         String cityPortDischarge, String delvTerm, String showBank, String showSeal,
                         String showSign, String showTC, String showDelivery, String hideCode, String hideUnit,
                         String hidePrice, String hideAmount, String prefix, String seperator, String suffix,
                         String fromDate, String toDate) {
        // Every shared column goes through the 53-value constructor, so the index mapping lives in
        // one place.
        this(id, muId, comId, cliId, header, num, posoNum, date, paymentDueDate, dateFormat, hTax1, hTax2, hTax3,
                tTax1, tTax2, tTax3, tAmount, currency, note, disPer, disAmt, titleItems, titleCode, titleUnit,
                titlePrice, titleAmount, delNote, modeTermsPayment, supplRef, otherRef, orderNo, orderDate,
                despDocNo, despDocDate, despThrough, despDestination, vesFligNo, placeReceiptShipper,
                cityPortLanding, cityPortDischarge, delvTerm, showBank, showSeal, showSign, showTC, showDelivery,
                hideCode, hideUnit, hidePrice, hideAmount, prefix, seperator, suffix);
        // Put by name after the loop; these are the last two COLUMNS entries.
        values.put("inv_from_date", fromDate);
        values.put("inv_to_date", toDate);
    }

    /** The row's columns and values, for the database. */
    public ContentValues getValues() {
        // The live map, not a copy: changes a caller makes to it change this record.
        return values;
    }
}
