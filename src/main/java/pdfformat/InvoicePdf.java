/*
 * Base class for the invoice formats. generate loads the invoice, company and client rows into
 * maps, along with the line items and payments, formats the number and runs computeTotals. It then
 * opens an A4 PDF and lets the subclass's write add its blocks between the company logo and the
 * optional seal and signature. The blocks only read fields that generate has filled, so they work
 * only when called from write. The row maps return "" for absent or NULL columns, and number
 * parses all money text the same lenient way. Because the format name is part of the file name,
 * each format writes its own file.
 */
package pdfformat;

import android.app.Activity;
import android.database.Cursor;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.talvaza.invoice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import database.DatabaseHelper;
import item.InvoiceItemRecord;
import paymentrecord.PaymentRecord;
import pdf.PdfExporter;
import producttax.ProductTax;
import util.AppUtils;

/**
 * What the four invoice PDF formats share: reading a stored invoice (its company, client, lines,
 * taxes, discount and payments, with the totals the view screen shows) and the blocks each format
 * puts together. The file is written to the app's files folder, in the folder of the invoice's
 * header: <external files>/<app name>/<header>/<header>_<number>_<format>.pdf.
 */
abstract class InvoicePdf {

    protected final Activity activity;
    /**
     * Instance fonts shared by every block: a 20-point bold title, plus 10-point bold and normal
     * text.
     */
    protected final Font title = new Font(Font.FontFamily.HELVETICA, 20, Font.BOLD);
    protected final Font bold = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
    protected final Font normal = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);

    // The invoice, company and client rows (column -> text, "" for NULL).
    protected Map<String, String> invoice, company, client;
    // The company's pictures (c_logo, c_seal, c_sign -> bytes), the BLOB columns row leaves out.
    protected final Map<String, byte[]> pictures = new LinkedHashMap<>();
    /**
     * Filled by generate and then read by computeTotals, lines and payments.
     */
    protected List<InvoiceItemRecord> items;
    protected List<PaymentRecord> payments;
    /** Tax rows: name@rate% -> amount. */
    protected final Map<String, Double> taxRows = new LinkedHashMap<>();
    /**
     * Set by computeTotals. taxTotal and paid are added to with += and taxRows only grows, and
     * generate clears none of them, so a second generate on the same instance adds to the first
     * call's sums.
     */
    protected double subtotal, taxTotal, discount, total, paid;
    /**
     * The formatted invoice number, shared by the heading and the file name.
     */
    protected String number = "";

    InvoicePdf(Activity activity) {
        this.activity = activity;
    }

    /** The format's name in the file name. */
    abstract String name();

    /** Adds the format's blocks to the open document. */
    abstract void write(Document document) throws DocumentException;

    /** Writes the PDF of the stored invoice invoiceId; returns the file, or null when it failed. */
    public File generate(String invoiceId) {
        DatabaseHelper database = new DatabaseHelper(activity);
        // The invoice is read first because the company and client ids come from its map. An
        // unknown invoice gives an empty map, so both lookups receive "" as their id.
        invoice = row(database.getInvoice(invoiceId));
        company = row(database.getCompanyById(invoice.get("com_id")));
        client = row(database.getClient(invoice.get("cli_id")));
        items = database.getInvoiceItems(invoiceId);
        payments = database.getPayments(invoiceId);
        number = AppUtils.formatDocumentNumber(invoice.get("inv_num"), invoice.get("inv_date"),
                invoice.get("inv_prefix"), invoice.get("inv_seperator"), invoice.get("inv_suffix"));
        // Totals are computed once, before any block is written; the blocks only read the
        // resulting fields.
        computeTotals(database.getInvoiceTaxes(invoiceId));

        String header = invoice.get("inv_header");
        File folder = new File(activity.getExternalFilesDir(null) + "/" + activity.getString(R.string.pro_app_name) + "/" + header);
        folder.mkdirs();
        // Example: header "Tax Invoice", number "INV-3" and format Advanced give
        // Tax_Invoice_INV-3_Advanced.pdf, so the formats do not overwrite each other.
        File file = new File(folder, (header + "_" + number + "_" + name()).replaceAll("[^A-Za-z0-9_.-]", "_") + ".pdf");
        Document document = new Document(PageSize.A4, 36, 36, 36, 36);
        // try-with-resources closes the stream even when iText fails. On success, document.close
        // has already finished the PDF.
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();
            // The company logo, when there is one, always comes first, and the format's blocks
            // follow it.
            PdfExporter.picture(document, pictures.get("c_logo"), Image.ALIGN_LEFT);
            write(document);
            // Seal and signature come after the format's blocks, each only when its flag is
            // exactly "1". Passing null makes picture add nothing.
            PdfExporter.picture(document, "1".equals(invoice.get("inv_show_seal")) ? pictures.get("c_seal") : null, Image.ALIGN_LEFT);
            PdfExporter.picture(document, "1".equals(invoice.get("inv_show_sign")) ? pictures.get("c_sign") : null, Image.ALIGN_RIGHT);
            document.close();
            return file;
        } catch (IOException | DocumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The view screen's arithmetic: subtotal = sum of quantity x price less the line taxes (taken
     * as percent of the line amount); taxes = the line taxes, or the three stored document taxes;
     * a percent discount is taken from subtotal + taxes; total = subtotal + taxes - discount.
     */
    private void computeTotals(List<ProductTax> lineTaxes) {
        // Example: quantity "2", price "50" and tax percent "10" give gross 100 and line tax 10,
        // so the subtotal is 90.
        double gross = 0, lineTax = 0;
        for (InvoiceItemRecord item : items) {
            double amount = number(item.getQuantity()) * number(item.getPrice());
            gross += amount;
            lineTax += amount * number(item.getTaxPercent()) / 100;
        }
        subtotal = gross - lineTax;
        // Document taxes are used when any of the three raw inv_t_tax_ values is non-empty. In
        // that case line taxes are ignored, even if a document value holds no digits and so adds
        // no row.
        boolean document = !(invoice.get("inv_t_tax_1") + invoice.get("inv_t_tax_2") + invoice.get("inv_t_tax_3")).isEmpty();
        if (document) {
            for (int i = 1; i <= 3; i++) {
                String amount = invoice.get("inv_t_tax_" + i).replaceAll("[^.0-9]", "");
                if (!amount.isEmpty()) {
                    // A document tax is keyed by its header text plus "%". Two headers with the
                    // same text therefore share one row, and the later amount replaces the earlier
                    // one.
                    taxRows.put(invoice.get("inv_h_tax_" + i) + "%", number(amount));
                }
            }
        } else {
            for (ProductTax tax : lineTaxes) {
                String key = tax.getName() + "@" + tax.getRate() + "%";
                // Line taxes with the same name and rate are summed into one row. For example, two
                // lines each carrying a 5% tax of amount 2.5 give one row of 5.0.
                taxRows.put(key, (taxRows.containsKey(key) ? taxRows.get(key) : 0) + number(tax.getAmount()));
            }
        }
        for (double amount : taxRows.values()) {
            taxTotal += amount;
        }
        String percent = invoice.get("inv_dis_per").replaceAll("[^.0-9]", "");
        String fixed = invoice.get("inv_dis_amt").replaceAll("[^.0-9]", "");
        // A percent discount wins over a fixed one and applies to subtotal plus taxes. For
        // example, subtotal 90, taxes 9 and percent "10" give a discount of 9.9 and a total of
        // 89.1.
        if (!percent.isEmpty()) {
            discount = (subtotal + taxTotal) * number(percent) / 100;
        } else if (!fixed.isEmpty()) {
            discount = number(fixed);
        }
        total = subtotal + taxTotal - discount;
        for (PaymentRecord payment : payments) {
            // paid feeds the amount due printed by payments.
            paid += number(payment.getAmount());
        }
    }

    // ------------------------------------------------------------------ blocks

    protected void heading(Document document) throws DocumentException {
        // The header is upper-cased and right-aligned. Number, date and due date are always
        // printed, so a missing due date leaves "Due" with nothing after it.
        Paragraph heading = new Paragraph(invoice.get("inv_header").toUpperCase(), title);
        heading.setAlignment(Element.ALIGN_RIGHT);
        document.add(heading);
        Paragraph meta = new Paragraph("No. " + number + "    Date " + invoice.get("inv_date")
                + "    Due " + invoice.get("inv_payment_due_date"), normal);
        meta.setAlignment(Element.ALIGN_RIGHT);
        meta.setSpacingAfter(10);
        document.add(meta);
    }

    /** Company (from) and client (to), side by side. */
    protected void parties(Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        // Both cells come from party, which reads the same c_ columns from either map.
        table.addCell(party("From", company));
        table.addCell(party("Bill to", client));
        table.setSpacingAfter(10);
        document.add(table);
    }

    private PdfPCell party(String label, Map<String, String> row) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.addElement(new Paragraph(label, bold));
        cell.addElement(new Paragraph(row.get("c_name"), normal));
        for (String line : new String[]{join(row.get("c_addr_line_1"), row.get("c_addr_city"), row.get("c_addr_country")),
                row.get("c_mobile"), row.get("c_email"), row.get("c_gst_tax_num")}) {
            if (!line.isEmpty()) {
                cell.addElement(new Paragraph(line, normal));
            }
        }
        return cell;
    }

    protected void clientLine(Document document) throws DocumentException {
        // Only the client's name is printed, with no company block.
        Paragraph to = new Paragraph("Bill to: " + client.get("c_name"), bold);
        to.setSpacingAfter(10);
        document.add(to);
    }

    /** The lines: item, [code,] quantity, price, [tax %,] [line taxes,] amount. */
    protected void lines(Document document, boolean code, boolean taxPercent, boolean lineTaxes, BaseColor headColor)
            throws DocumentException {
        List<String> heads = new java.util.ArrayList<>();
        // Column titles come from the invoice's inv_title_ fields and fall back to the built-in
        // word when the stored title is empty. The optional code, tax % and taxes columns are
        // added in the same order as their cells below, so header and row cell counts match.
        heads.add(invoice.get("inv_title_items").isEmpty() ? "Item" : invoice.get("inv_title_items"));
        if (code) {
            heads.add(invoice.get("inv_title_code").isEmpty() ? "Code" : invoice.get("inv_title_code"));
        }
        heads.add(invoice.get("inv_title_unit").isEmpty() ? "Qty" : invoice.get("inv_title_unit"));
        heads.add(invoice.get("inv_title_price").isEmpty() ? "Price" : invoice.get("inv_title_price"));
        if (taxPercent) {
            heads.add("Tax %");
        }
        if (lineTaxes) {
            heads.add("Taxes");
        }
        heads.add(invoice.get("inv_title_amount").isEmpty() ? "Amount" : invoice.get("inv_title_amount"));
        // The column count follows the header list, so every item row must add exactly
        // heads.size() cells.
        PdfPTable table = new PdfPTable(heads.size());
        table.setWidthPercentage(100);
        for (String head : heads) {
            PdfPCell cell = new PdfPCell(new Phrase(head, bold));
            if (headColor != null) {
                cell.setBackgroundColor(headColor);
            }
            table.addCell(cell);
        }
        // This helper serves the per-line tax queries, which run only when lineTaxes is set.
        DatabaseHelper database = new DatabaseHelper(activity);
        for (InvoiceItemRecord item : items) {
            table.addCell(new Phrase(item.getItemName(), normal));
            if (code) {
                table.addCell(new Phrase(item.getCode(), normal));
            }
            // Quantity and unit share one cell, separated by a space.
            table.addCell(new Phrase(item.getQuantity() + " " + item.getUnit(), normal));
            table.addCell(new Phrase(item.getPrice(), normal));
            if (taxPercent) {
                table.addCell(new Phrase(item.getTaxPercent(), normal));
            }
            if (lineTaxes) {
                StringBuilder text = new StringBuilder();
                // Taxes are looked up by the invoice's id column and the item's id, with one query
                // per line and one text line per tax.
                for (ProductTax tax : database.getInvoiceItemTaxes(invoice.get("id"), item.getItemId())) {
                    text.append(tax.getName()).append("@").append(tax.getRate()).append("%: ").append(tax.getAmount()).append("\n");
                }
                table.addCell(new Phrase(text.toString().trim(), normal));
            }
            // This cell shows gross quantity × price; the item's tax percent is not taken off here
            // as it is in computeTotals.
            table.addCell(new Phrase(AppUtils.formatAmount(number(item.getQuantity()) * number(item.getPrice())), normal));
        }
        table.setSpacingAfter(10);
        document.add(table);
    }

    /** Subtotal, each tax, discount and total (the currency's code in the total line). */
    protected void totals(Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(50);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        amountRow(table, "Subtotal", AppUtils.formatAmount(subtotal), normal);
        for (Map.Entry<String, Double> tax : taxRows.entrySet()) {
            // Each tax row is labelled with its map key, in insertion order, since taxRows is a
            // LinkedHashMap.
            amountRow(table, tax.getKey(), "(+) " + AppUtils.formatAmount(tax.getValue()), normal);
        }
        if (discount != 0) {
            amountRow(table, "Discount", "(-) " + AppUtils.formatAmount(discount), normal);
        }
        // Only the text before the first space of inv_currency is shown, so "USD $" gives "USD";
        // an empty currency leaves "Total " on its own.
        amountRow(table, "Total " + invoice.get("inv_currency").split(" ")[0], AppUtils.formatAmount(total), bold);
        document.add(table);
    }

    /** The payments received and the amount due. */
    protected void payments(Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(50);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        for (PaymentRecord payment : payments) {
            // One row per payment, labelled with its date and mode. The amount goes through
            // number, so a stored "1,000" is formatted from 1000.
            amountRow(table, "Paid " + payment.getDate() + " " + payment.getPaymentMode(), AppUtils.formatAmount(number(payment.getAmount())), normal);
        }
        // Total less the sum in paid, which is negative when payments exceed the total.
        amountRow(table, "Amount due", AppUtils.formatAmount(total - paid), bold);
        document.add(table);
    }

    protected void bank(Document document) throws DocumentException {
        // Bank details appear only when inv_show_bank is exactly "1".
        if (!"1".equals(invoice.get("inv_show_bank"))) {
            return;
        }
        document.add(new Paragraph("Bank details", bold));
        // Empty bank fields are skipped by join, so a company with none of them set prints an
        // empty paragraph under the heading.
        document.add(new Paragraph(join(company.get("c_bank_name"), company.get("c_ac_number"),
                company.get("c_ac_h_number"), company.get("c_bank_ifsc_code"), company.get("c_bank_swift_code")), normal));
    }

    protected void notes(Document document) throws DocumentException {
        if (!invoice.get("inv_note").isEmpty()) {
            document.add(new Paragraph("Notes: " + invoice.get("inv_note"), normal));
        }
        // Terms come from the company's c_tc rather than the invoice, and need inv_show_t_c to be
        // "1".
        if ("1".equals(invoice.get("inv_show_t_c")) && !company.get("c_tc").isEmpty()) {
            document.add(new Paragraph("Terms: " + company.get("c_tc"), normal));
        }
    }

    protected void delivery(Document document) throws DocumentException {
        if (!"1".equals(invoice.get("inv_show_delivery"))) {
            return;
        }
        document.add(new Paragraph("Delivery", bold));
        // Empty delivery fields are dropped and the rest are joined with ", ".
        document.add(new Paragraph(join(invoice.get("inv_del_note"), invoice.get("inv_mode_terms_payment"),
                invoice.get("inv_order_no"), invoice.get("inv_desp_through"), invoice.get("inv_desp_destination"),
                invoice.get("inv_delv_term")), normal));
    }

    /**
     * A borderless label-and-amount row with the amount right-aligned.
     */
    private void amountRow(PdfPTable table, String label, String amount, Font font) {
        PdfPCell left = new PdfPCell(new Phrase(label, font));
        PdfPCell right = new PdfPCell(new Phrase(amount, font));
        left.setBorder(Rectangle.NO_BORDER);
        right.setBorder(Rectangle.NO_BORDER);
        right.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(left);
        table.addCell(right);
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, String> row(Cursor cursor) {
        // The anonymous subclass makes get return "" for absent keys and NULL values, so callers
        // can use isEmpty, replaceAll or split without null checks.
        Map<String, String> row = new LinkedHashMap<String, String>() {
            @Override
            public String get(Object key) {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        // An empty cursor yields an empty map; otherwise every column of the first row is read.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // BLOB columns go into the shared pictures map by column name, so a later row with
                // the same BLOB column name replaces the earlier bytes.
                if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                } else {
                    pictures.put(cursor.getColumnName(i), cursor.getBlob(i));
                }
            }
        }
        // Each cursor is closed here, so callers pass freshly queried cursors and do not reuse
        // them.
        cursor.close();
        return row;
    }

    protected static double number(String text) {
        // Only digits and dots are kept, so "1,250.50" gives 1250.5 and "-3" gives 3. Null, blank
        // or unparseable text such as "1.2.3" gives 0.
        String digits = text == null ? "" : text.replaceAll("[^.0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                // Non-empty parts are joined with ", "; for example, ("A", null, "", "B") gives
                // "A, B".
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        return text.toString();
    }
}
