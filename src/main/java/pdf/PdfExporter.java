/*
 * Renders a stored purchase order or purchase bill into an A4 PDF with iText and returns the
 * written file, or null. Each export reads its document row through DatabaseHelper, copies the
 * columns it needs and closes that cursor. It then builds the path with fileFor, opens the
 * document with open, and adds the heading, an item table and a right-aligned totals table through
 * the shared row helpers; an order starts with the company logo. Text columns pass through text,
 * which turns NULL into "", and money text passes through amount, which keeps only digits and
 * dots. picture is public and static, so the invoice formats reuse it for logos, seals and
 * signatures.
 */
package pdf;

import android.content.Context;
import android.database.Cursor;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.talvaza.invoice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import billitems.BillItem;
import database.DatabaseHelper;
import paymentrecord.PaymentRecord;
import producttax.ProductTax;
import t5.PurchaseOrderItem;
import util.AppUtils;

/**
 * Writes a purchase order or a purchase bill as a PDF (iText) into the app's files folder,
 * <app name>/<document header>/<header>_<number>.pdf: company (for an order with its logo), vendor, lines and
 * totals, for a bill also its taxes, discount, payments and the amount due.
 */
public class PdfExporter {

    /**
     * These fonts are static and shared by both exports: an 18-point bold title, 11-point bold
     * labels and a 10-point body.
     */
    private static final Font TITLE = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
    private static final Font BOLD = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD);
    private static final Font NORMAL = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);

    private final Context context;
    /**
     * One helper per exporter, created from the same context and used for every query in both
     * exports.
     */
    private final DatabaseHelper db;

    public PdfExporter(Context context) {
        this.context = context;
        this.db = new DatabaseHelper(context);
    }

    /** The purchase order poId as a PDF; returns the file, or null when the order is unknown or can't be written. */
    public File exportPurchaseOrder(String poId) {
        Cursor order = db.getPurchaseOrder(poId);
        // An unknown id gives an empty cursor. It is closed before returning null, so no folder or
        // file is made.
        if (!order.moveToFirst()) {
            order.close();
            return null;
        }
        String header = text(order, "po_header");
        // The formatted number goes into both the title line and the file name.
        String number = AppUtils.formatDocumentNumber(text(order, "po_num"), text(order, "po_date"),
                text(order, "po_prefix"), text(order, "po_seperator"), text(order, "po_suffix"));
        String date = text(order, "po_date");
        String currency = text(order, "po_currency");
        String companyId = text(order, "com_id");
        String vendorId = text(order, "ven_id");
        // Terms are printed only when po_show_t_c is exactly "1"; any other value, NULL included,
        // leaves them out.
        String terms = "1".equals(text(order, "po_show_t_c")) ? text(order, "po_term_condition") : "";
        // Every needed column is copied to a local first, so this cursor can be closed before the
        // other queries open their own.
        order.close();

        File file = fileFor(header, number);
        try {
            Document document = open(file);
            Cursor company = db.getCompanyById(companyId);
            // The logo is the company row's c_logo BLOB. An unknown company gives null, and
            // picture then adds nothing. This cursor is closed here, and heading queries the
            // company again for its text.
            picture(document, company.moveToFirst() ? company.getBlob(company.getColumnIndex("c_logo")) : null, Image.ALIGN_LEFT);
            company.close();
            // Orders have no due date, and the empty string makes heading leave that part out.
            heading(document, header, number, date, "", companyId, vendorId);
            PdfPTable table = itemTable();
            double total = 0.0;
            for (PurchaseOrderItem item : db.getPoItems(poId)) {
                // Order lines carry no discount or tax, so a line amount is just quantity × price.
                // For example, "2" and "12.50" give 25.0, and that same value is added to total.
                double amount = amount(item.getQuantity()) * amount(item.getPrice());
                total += amount;
                itemRow(table, item.getName(), item.getCode(), item.getQuantity(), item.getPrice(), AppUtils.formatAmount(amount));
            }
            document.add(table);
            PdfPTable totals = totalsTable();
            // The label carries the currency symbol that AppUtils gives for po_currency.
            totalRow(totals, context.getString(R.string.pro_total) + " " + AppUtils.currencySymbol(currency), AppUtils.formatAmount(total));
            document.add(totals);
            if (!terms.isEmpty()) {
                document.add(new Paragraph(context.getString(R.string.pro_tc) + ": " + terms, NORMAL));
            }
            // Closing the iText document finishes the PDF, and the file is returned only after
            // that.
            document.close();
            return file;
        } catch (IOException | DocumentException e) {
            // A write or iText failure gives null, and a partly written file may remain at the
            // path.
            e.printStackTrace();
            return null;
        }
    }

    /** The purchase bill billId as a PDF; returns the file, or null when the bill is unknown or can't be written. */
    public File exportPdf(String billId) {
        Cursor bill = db.getBillPurchase(billId);
        // Same pattern as the order: an unknown bill closes its cursor and returns null before any
        // file is made.
        if (!bill.moveToFirst()) {
            bill.close();
            return null;
        }
        String header = text(bill, "bp_header");
        String number = AppUtils.formatDocumentNumber(text(bill, "bp_num"), text(bill, "bp_date"),
                text(bill, "bp_prefix"), text(bill, "bp_seperator"), text(bill, "bp_suffix"));
        String date = text(bill, "bp_date");
        String dueDate = text(bill, "bp_due_date");
        String currency = text(bill, "bp_currency");
        String companyId = text(bill, "com_id");
        String vendorId = text(bill, "ven_id");
        // Up to three document-level taxes, each held as {label, amount text}.
        String[][] docTaxes = {
                {text(bill, "bp_h_tax_1"), text(bill, "bp_t_tax_1")},
                {text(bill, "bp_h_tax_2"), text(bill, "bp_t_tax_2")},
                {text(bill, "bp_h_tax_3"), text(bill, "bp_t_tax_3")}};
        // The discount may be stored as a percent or as a fixed amount; when both are set, the
        // percent wins.
        String discountPercent = text(bill, "bp_dis_per");
        String discountAmount = text(bill, "bp_dis_amt");
        bill.close();

        File file = fileFor(header, number);
        try {
            Document document = open(file);
            heading(document, header, number, date, dueDate, companyId, vendorId);
            PdfPTable table = itemTable();
            double subtotal = 0.0;
            double taxTotal = 0.0;
            // The totals table is created before the loop but filled after it, so the subtotal row
            // still comes first.
            PdfPTable totals = totalsTable();
            // Line taxes are buffered as "name rate%|amount" lines, one per tax, and printed after
            // the document taxes. The first '|' separates the label from the amount.
            StringBuilder itemTaxes = new StringBuilder();
            for (BillItem item : db.getBillItems(billId)) {
                double amount = amount(item.getQuantity()) * amount(item.getPrice());
                // The line discount is a percent of the line amount. For example, 3 × 10 with
                // discount "10" gives 30 − 3 = 27.
                amount = amount - amount * amount(item.getDiscount()) / 100.0;
                subtotal += amount;
                itemRow(table, item.getName(), item.getCode(), item.getQuantity(), item.getPrice(), AppUtils.formatAmount(amount));
                for (ProductTax tax : db.getBillItemTaxes(billId, item.getId())) {
                    // Each line tax's stored amount is added as it is; its rate is only shown,
                    // never applied.
                    taxTotal += amount(tax.getAmount());
                    itemTaxes.append(tax.getName()).append(" ").append(tax.getRate()).append("%|").append(tax.getAmount()).append("\n");
                }
            }
            document.add(table);
            totalRow(totals, context.getString(R.string.pro_subtotal), AppUtils.formatAmount(subtotal));
            for (String[] tax : docTaxes) {
                // Stripping all but digits and dots tests whether the stored amount holds any
                // number at all. A blank or text-only amount is skipped rather than printed as
                // zero.
                if (!tax[1].replaceAll("[^.0-9]", "").isEmpty()) {
                    taxTotal += amount(tax[1]);
                    totalRow(totals, tax[0], AppUtils.formatAmount(amount(tax[1])));
                }
            }
            // An empty buffer splits into one empty string, which the isEmpty check skips.
            for (String line : itemTaxes.toString().split("\n")) {
                if (!line.isEmpty()) {
                    totalRow(totals, line.substring(0, line.indexOf('|')), line.substring(line.indexOf('|') + 1));
                }
            }
            // Example: subtotal 100, taxes 18 and bp_dis_per "10" give a discount of 11.8 and a
            // total of 106.2. With only bp_dis_amt "5", the total is 113.
            double total = subtotal + taxTotal;
            double discount = 0.0;
            if (!discountPercent.replaceAll("[^.0-9]", "").isEmpty()) {
                discount = total * amount(discountPercent) / 100.0;
            } else if (!discountAmount.replaceAll("[^.0-9]", "").isEmpty()) {
                discount = amount(discountAmount);
            }
            // A zero discount gets no row.
            if (discount != 0.0) {
                totalRow(totals, context.getString(R.string.pro_discount), AppUtils.formatAmount(discount));
            }
            total = total - discount;
            totalRow(totals, context.getString(R.string.pro_total) + " " + AppUtils.currencySymbol(currency), AppUtils.formatAmount(total));
            double paid = 0.0;
            for (PaymentRecord payment : db.getBpPayments(billId)) {
                paid += amount(payment.getAmount());
            }
            // The amount due is the discounted total less the sum of recorded payments. The value
            // passed is negative when payments exceed the total.
            totalRow(totals, context.getString(R.string.pro_amount_due), AppUtils.formatAmount(total - paid));
            document.add(totals);
            document.close();
            return file;
        } catch (IOException | DocumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds <external files>/<app name>/<header>, using the header unchanged for the folder. In
     * the file name, every character other than a letter, digit, '.', '_' or '-' becomes '_'. For
     * example, header "Purchase Order" and number "PO/7" give Purchase_Order_PO_7.pdf. An existing
     * file of that name is overwritten when opened.
     */
    private File fileFor(String header, String number) {
        File dir = new File(context.getExternalFilesDir(null), context.getString(R.string.pro_app_name) + "/" + header);
        dir.mkdirs();
        return new File(dir, (header + "_" + number).replaceAll("[^A-Za-z0-9._-]", "_") + ".pdf");
    }

    private static Document open(File file) throws IOException, DocumentException {
        // A4 with 24-point margins on every side. The PdfWriter must be attached before open, and
        // callers add content only between open and close.
        Document document = new Document(PageSize.A4, 24, 24, 24, 24);
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        return document;
    }

    /** Title, number and dates, then the company and the vendor side by side. */
    private void heading(Document document, String header, String number, String date, String dueDate,
                         String companyId, String vendorId) throws DocumentException {
        Paragraph title = new Paragraph(header, TITLE);
        title.setAlignment(Element.ALIGN_CENTER);
        document.add(title);
        // Number and date share one line, separated by four spaces. The due date is appended only
        // when it is non-empty, and exportPurchaseOrder always passes "".
        String dates = context.getString(R.string.pro_number) + " " + number + "    " + context.getString(R.string.pro_date) + " " + date;
        if (!dueDate.isEmpty()) {
            dates = dates + "    " + context.getString(R.string.pro_due_date) + " " + dueDate;
        }
        document.add(new Paragraph(dates, NORMAL));
        PdfPTable parties = new PdfPTable(2);
        parties.setWidthPercentage(100);
        parties.setSpacingBefore(10);
        // partyCell closes each cursor it receives, so these queries need no close here. The
        // vendor row comes from getClient.
        parties.addCell(partyCell(db.getCompanyById(companyId)));
        parties.addCell(partyCell(db.getClient(vendorId)));
        document.add(parties);
    }

    /** Adds a company picture (logo, seal or signature, as stored) fitted into 120 x 80 points, when there is one. */
    public static void picture(Document document, byte[] picture, int alignment) throws DocumentException, IOException {
        // Null or empty bytes add nothing. scaleToFit keeps the aspect ratio, so a 600 × 200 image
        // becomes 120 × 40. Bytes iText cannot read throw, which ends the export in its catch.
        if (picture != null && picture.length != 0) {
            Image image = Image.getInstance(picture);
            image.scaleToFit(120, 80);
            image.setAlignment(alignment);
            document.add(image);
        }
    }

    private static PdfPCell partyCell(Cursor cursor) {
        StringBuilder lines = new StringBuilder();
        String name = "";
        // An empty cursor yields a blank cell. Otherwise the name is bold, and each non-empty
        // address or contact column follows on its own line in the listed order.
        if (cursor.moveToFirst()) {
            name = text(cursor, "c_name");
            for (String column : new String[]{"c_addr_line_1", "c_addr_ine_2", "c_addr_locality", "c_addr_city",
                    "c_addr_state", "c_addr_zipcode", "c_addr_country", "c_gst_tax_num", "c_mobile", "c_email"}) {
                String value = text(cursor, column);
                if (!value.isEmpty()) {
                    lines.append("\n").append(value);
                }
            }
        }
        cursor.close();
        Phrase phrase = new Phrase(name, BOLD);
        phrase.add(new Phrase(lines.toString(), NORMAL));
        PdfPCell cell = new PdfPCell(phrase);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    private PdfPTable itemTable() throws DocumentException {
        // Five columns with relative widths 4 : 2 : 1.5 : 2 : 2, headed by the localized item,
        // code, quantity, price and amount labels.
        PdfPTable table = new PdfPTable(new float[]{4, 2, 1.5f, 2, 2});
        table.setWidthPercentage(100);
        table.setSpacingBefore(12);
        for (int heading : new int[]{R.string.pro_c_sc_items, R.string.pro_c_sc_hsn_code, R.string.pro_c_sc_quantity,
                R.string.pro_c_sc_price, R.string.pro_c_sc_amount}) {
            table.addCell(new Phrase(context.getString(heading), BOLD));
        }
        return table;
    }

    private static void itemRow(PdfPTable table, String name, String code, String quantity, String price, String amount) {
        for (String value : new String[]{name, code, quantity, price, amount}) {
            // Null values become empty cells, so every row keeps exactly five cells; a short row
            // would shift later cells into the wrong columns.
            table.addCell(new Phrase(value == null ? "" : value, NORMAL));
        }
    }

    private static PdfPTable totalsTable() {
        PdfPTable table = new PdfPTable(2);
        // The table is half the page wide and pinned to the right margin.
        table.setWidthPercentage(50);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.setSpacingBefore(8);
        return table;
    }

    private static void totalRow(PdfPTable table, String label, String value) {
        PdfPCell name = new PdfPCell(new Phrase(label, BOLD));
        PdfPCell amount = new PdfPCell(new Phrase(value, NORMAL));
        // The value is right-aligned so the amounts line up.
        amount.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(name);
        table.addCell(amount);
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        // NULL columns come back as "", so callers can test isEmpty and concatenate without null
        // checks.
        return value == null ? "" : value;
    }

    private static double amount(String text) {
        // Only digits and dots are kept before parsing, so "$1,250.50" gives 1250.5 and "-5" gives
        // 5. Null, or text with no digits, gives 0.
        String digits = text == null ? "" : text.replaceAll("[^.0-9]", "");
        return digits.isEmpty() ? 0.0 : Double.parseDouble(digits);
    }
}
