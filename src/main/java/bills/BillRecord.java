/*
 * Holds one stored purchase bill as a picture plus fifty-five text values, kept in one array whose
 * positions line up with COLUMNS, so values[i] belongs to column COLUMNS[i]. A caller can pair the
 * two arrays to build a row without naming each field.
 */
package bills;

/**
 * One purchase bill as it is stored: a manage_bp row (bp_note excepted, which stays empty), in the
 * table's order; the image is the bill's picture or null.
 */
public class BillRecord {

    /** The manage_bp text columns, in the order of getValues(). */
    public static final String[] COLUMNS = {
            "id", "m_u_id", "com_id", "ven_id", "bp_header",
            "bp_num", "bp_poso_num", "bp_date", "bp_due_date", "bp_date_format",
            "bp_h_tax_1", "bp_h_tax_2", "bp_h_tax_3", "bp_t_tax_1", "bp_t_tax_2",
            "bp_t_tax_3", "bp_t_amount", "bp_currency", "bp_bank_details", "bp_term_condition",
            "bp_dis_per", "bp_dis_amt", "bp_title_items", "bp_title_code", "bp_title_unit",
            "bp_title_price", "bp_title_amount", "bp_del_note", "bp_mode_terms_payment", "bp_suppl_ref",
            "bp_other_ref", "bp_order_no", "bp_order_date", "bp_desp_doc_no", "bp_desp_doc_date",
            "bp_desp_through", "bp_desp_destination", "bp_ves_flig_no", "bp_place_receipt_shipper", "bp_city_port_landing",
            "bp_city_port_discharge", "bp_delv_term", "bp_show_bank", "bp_show_t_c", "bp_show_delivery",
            "bp_hide_code", "bp_hide_unit", "bp_hide_price", "bp_hide_amount", "bp_prefix",
            "bp_seperator", "bp_suffix", "bp_against", "bp_stockable", "bp_type",
    };

    /**
     * The picture is kept apart from the text values and has no entry in COLUMNS; it may be null.
     */
    private final byte[] image;
    /**
     * Fifty-five entries, the same count as COLUMNS.
     */
    private final String[] values;

    /**
     * Parameter order matches the array order except for bpImage, which sits between venId and
     * bpHeader and is taken out; every other argument goes into values at its listed position.
     */
    public BillRecord(String id, String mUId, String comId, String venId, byte[] bpImage, String bpHeader, String bpNum, String bpPosoNum, String bpDate, String bpDueDate, String bpDateFormat, String bpHTax1, String bpHTax2, String bpHTax3, String bpTTax1, String bpTTax2, String bpTTax3, String bpTAmount, String bpCurrency, String bpBankDetails, String bpTermCondition, String bpDisPer, String bpDisAmt, String bpTitleItems, String bpTitleCode, String bpTitleUnit, String bpTitlePrice, String bpTitleAmount, String bpDelNote, String bpModeTermsPayment, String bpSupplRef, String bpOtherRef, String bpOrderNo, String bpOrderDate, String bpDespDocNo, String bpDespDocDate, String bpDespThrough, String bpDespDestination, String bpVesFligNo, String bpPlaceReceiptShipper, String bpCityPortLanding, String bpCityPortDischarge, String bpDelvTerm, String bpShowBank, String bpShowTC, String bpShowDelivery, String bpHideCode, String bpHideUnit, String bpHidePrice, String bpHideAmount, String bpPrefix, String bpSeperator, String bpSuffix, String bpAgainst, String bpStockable, String bpType) {
        this.image = bpImage;
        // The order here must match COLUMNS entry by entry: id is at 0 and bpHeader at 4, where
        // COLUMNS[4] is "bp_header"; swapping two arguments would store each in the other's
        // column.
        this.values = new String[]{id, mUId, comId, venId, bpHeader, bpNum, bpPosoNum, bpDate, bpDueDate, bpDateFormat, bpHTax1, bpHTax2, bpHTax3, bpTTax1, bpTTax2, bpTTax3, bpTAmount, bpCurrency, bpBankDetails, bpTermCondition, bpDisPer, bpDisAmt, bpTitleItems, bpTitleCode, bpTitleUnit, bpTitlePrice, bpTitleAmount, bpDelNote, bpModeTermsPayment, bpSupplRef, bpOtherRef, bpOrderNo, bpOrderDate, bpDespDocNo, bpDespDocDate, bpDespThrough, bpDespDestination, bpVesFligNo, bpPlaceReceiptShipper, bpCityPortLanding, bpCityPortDischarge, bpDelvTerm, bpShowBank, bpShowTC, bpShowDelivery, bpHideCode, bpHideUnit, bpHidePrice, bpHideAmount, bpPrefix, bpSeperator, bpSuffix, bpAgainst, bpStockable, bpType};
    }

    public byte[] getImage() {
        return image;
    }

    /** The text values in COLUMNS order. */
    public String[] getValues() {
        // Returns the record's own array, not a copy, so writing into it changes this record.
        return values;
    }
}
