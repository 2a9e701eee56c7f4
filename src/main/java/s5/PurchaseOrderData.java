/*
 * Holds one manage_po row as a flat array of 40 strings, so a caller can pair getValues() index by
 * index with COLUMNS, for example to build an insert or update. Only the constructor's parameter
 * order links a value to its column. Adding, removing or reordering a column means changing
 * COLUMNS, the parameter list and the array literal together.
 */
package s5;

/**
 * One purchase order as it is stored: the 40 columns of a manage_po row, in the table's order.
 */
public class PurchaseOrderData {

    /** The manage_po column of each value, in the constructor's order. */
    public static final String[] COLUMNS = {
            "id", "m_u_id", "com_id", "ven_id", "po_header",
            "po_num", "po_date", "po_date_format", "po_t_amount", "po_currency",
            "po_term_condition", "po_title_items", "po_title_code", "po_title_unit", "po_title_price",
            "po_title_amount", "po_del_note", "po_mode_terms_payment", "po_suppl_ref", "po_other_ref",
            "po_order_no", "po_order_date", "po_desp_doc_no", "po_desp_doc_date", "po_desp_through",
            "po_desp_destination", "po_ves_flig_no", "po_place_receipt_shipper", "po_city_port_landing", "po_city_port_discharge",
            "po_delv_term", "po_show_t_c", "po_show_delivery", "po_hide_code", "po_hide_unit",
            "po_hide_price", "po_hide_amount", "po_prefix", "po_seperator", "po_suffix",
    };

    /**
     * Filled once by the constructor; its length equals COLUMNS.length, 40.
     */
    private final String[] values;

    /**
     * Values are stored as given, nulls included. For example, values[5] is poNum, which pairs
     * with COLUMNS[5], "po_num", and values[39] is poSuffix, which pairs with "po_suffix".
     */
    public PurchaseOrderData(String id, String mUId, String comId, String venId, String poHeader, String poNum, String poDate, String poDateFormat, String poTAmount, String poCurrency, String poTermCondition, String poTitleItems, String poTitleCode, String poTitleUnit, String poTitlePrice, String poTitleAmount, String poDelNote, String poModeTermsPayment, String poSupplRef, String poOtherRef, String poOrderNo, String poOrderDate, String poDespDocNo, String poDespDocDate, String poDespThrough, String poDespDestination, String poVesFligNo, String poPlaceReceiptShipper, String poCityPortLanding, String poCityPortDischarge, String poDelvTerm, String poShowTC, String poShowDelivery, String poHideCode, String poHideUnit, String poHidePrice, String poHideAmount, String poPrefix, String poSeperator, String poSuffix) {
        this.values = new String[]{id, mUId, comId, venId, poHeader, poNum, poDate, poDateFormat, poTAmount, poCurrency, poTermCondition, poTitleItems, poTitleCode, poTitleUnit, poTitlePrice, poTitleAmount, poDelNote, poModeTermsPayment, poSupplRef, poOtherRef, poOrderNo, poOrderDate, poDespDocNo, poDespDocDate, poDespThrough, poDespDestination, poVesFligNo, poPlaceReceiptShipper, poCityPortLanding, poCityPortDischarge, poDelvTerm, poShowTC, poShowDelivery, poHideCode, poHideUnit, poHidePrice, poHideAmount, poPrefix, poSeperator, poSuffix};
    }

    /** The values in COLUMNS order. */
    public String[] getValues() {
        // Returns the stored array itself, so writes into it by a caller change this object's
        // values.
        return values;
    }
}
