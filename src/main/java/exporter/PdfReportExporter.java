package exporter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.talvaza.invoice.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import a6.LedgerRow;
import billreport.EquotationItem;
import d6.TaxEntry;
import database.DatabaseHelper;
import model.Vendor;
import profitloss.ProfitLossRow;
import util.AppUtils;
import z5.InventoryItem;

/**
 * Writes a report as a PDF (iText, A4; landscape for the wide ones) into
 * <external files>/<app name>/<report folder>/<title>/ and offers it to share, as the older
 * ExportPdf shares its invoices. The screens call it from a worker thread: the share is posted to
 * the main thread, and a failure other than the two declared ones is caught here.
 * The static table builders are the reports' contents; ExcelReportExporter writes the same ones.
 */
public class PdfReportExporter {

    private final Context context;

    public PdfReportExporter(Context context) {
        this.context = context;
    }

    public void exportPdf(String title, List<EquotationItem> list) throws FileNotFoundException, DocumentException {
        write(title, false, lines(context, title), documentTable(list));
    }

    public void exportQuotationReport(String title, List<EquotationItem> list) throws FileNotFoundException, DocumentException {
        write(title, false, lines(context, title), documentTable(list));
    }

    public void exportInvoicesPdf(String title, List<EquotationItem> list) throws FileNotFoundException, DocumentException {
        write(title, false, lines(context, title), documentTable(list));
    }

    public void exportClientReport(String title, List<Vendor> list) throws FileNotFoundException, DocumentException {
        write(title, true, lines(context, title), clientTable(list));
    }

    public void exportInventoryPdf(String title, List<InventoryItem> list) throws FileNotFoundException, DocumentException {
        write(title, false, lines(context, title), inventoryTable(list));
    }

    /** The ledger of one client: name, tax id, address lines and period (as shown, dd-MMM-yyyy). */
    public void exportPdf(String title, String name, String taxId, String addressLine1, String addressLine2,
                          String from, String to, List<LedgerRow> list) throws FileNotFoundException, DocumentException {
        write(title, false, lines(context, title, name, taxId, addressLine1, addressLine2, from + " - " + to), ledgerTable(list));
    }

    public void exportProfitLoss(String title, String year, String nextYear, List<ProfitLossRow> list)
            throws FileNotFoundException, DocumentException {
        write(title, true, lines(context, title, "FY " + year + "-" + nextYear), profitLossTable(list));
    }

    /** Tax in (bills) and tax out (invoices), one table each; either may be empty. */
    public void exportTaxPdf(String title, List<TaxEntry> in, List<String> inHeaders, List<TaxEntry> out,
                             List<String> outHeaders) throws FileNotFoundException, DocumentException {
        write(title, true, lines(context, title), taxTable("Tax In", in, inHeaders), taxTable("Tax Out", out, outHeaders));
    }

    private void write(String title, boolean landscape, List<String> heading, List<String[]>... tables)
            throws FileNotFoundException, DocumentException {
        try {
            File file = reportFile(context, title, "pdf");
            Document document = new Document(landscape ? PageSize.A4.rotate() : PageSize.A4, 20, 20, 20, 20);
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            Font bold = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
            Font normal = new Font(Font.FontFamily.HELVETICA, 9, Font.NORMAL);
            for (int i = 0; i < heading.size(); i++) {
                document.add(new Paragraph(heading.get(i), i == 0 ? new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD) : normal));
            }
            for (List<String[]> rows : tables) {
                document.add(new Paragraph(" "));
                int columns = 1;
                for (String[] row : rows) {
                    columns = Math.max(columns, row.length);
                }
                PdfPTable table = new PdfPTable(columns);
                table.setWidthPercentage(100);
                for (int r = 0; r < rows.size(); r++) {
                    String[] row = rows.get(r);
                    boolean header = row.length == 1 || r == (rows.get(0).length == 1 ? 1 : 0);
                    for (int c = 0; c < columns; c++) {
                        PdfPCell cell = new PdfPCell(new Phrase(c < row.length ? row[c] : "", header ? bold : normal));
                        if (row.length == 1) {
                            cell.setColspan(columns);
                            cell.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell);
                            break;
                        }
                        table.addCell(cell);
                    }
                }
                document.add(table);
            }
            document.close();
            share(context, file, "application/pdf");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The report's heading lines: its title, the selected company's name, then the given lines. */
    static List<String> lines(Context context, String title, String... more) {
        List<String> lines = new ArrayList<String>();
        lines.add(title);
        String companyId = context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).getString("companyId", "");
        Cursor company = new DatabaseHelper(context).getCompanyById(companyId);
        if (company.moveToFirst()) {
            String name = company.getString(company.getColumnIndex("c_name"));
            if (name != null && !name.isEmpty()) {
                lines.add(name);
            }
        }
        company.close();
        for (String line : more) {
            if (line != null && !line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** <external files>/<app name>/<report folder>/<title>/<title>_<time>.<extension>; the folders are made. */
    static File reportFile(Context context, String title, String extension) {
        File folder = new File(context.getExternalFilesDir(null) + "/" + context.getString(R.string.pro_app_name) + "/"
                + context.getString(R.string.pro_report_hdr) + "/" + title);
        folder.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(folder, title.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + stamp + "." + extension);
    }

    /** Offers the file to other apps through the app's FileProvider, from the main thread. */
    static void share(final Context context, final File file, final String type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = FileProvider.getUriForFile(context, "com.talvaza.invoice.fileProvider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(type);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                    context.startActivity(Intent.createChooser(intent, "Share File"));
                } catch (RuntimeException e) {
                    // no app to share with
                    e.printStackTrace();
                }
            }
        });
    }

    static List<String[]> documentTable(List<EquotationItem> list) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"No.", "Date", "Party", "Amount"});
        double total = 0;
        for (EquotationItem item : list) {
            rows.add(new String[]{item.getNumber(), item.getDate(), item.getPartyName(), item.getTotal()});
            total += number(item.getTotal());
        }
        rows.add(new String[]{"", "", "Total", AppUtils.formatAmount(total)});
        return rows;
    }

    static List<String[]> clientTable(List<Vendor> list) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"Name", "Email", "Phone", "Address", "Tax Id"});
        for (Vendor client : list) {
            rows.add(new String[]{client.getName(), client.getEmail(), client.getPhone(), client.getAddress(), client.getTaxId()});
        }
        return rows;
    }

    static List<String[]> inventoryTable(List<InventoryItem> list) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"Code", "Product", "Opening", "In", "Out", "Balance"});
        for (InventoryItem item : list) {
            rows.add(new String[]{item.getCode(), item.getName(), AppUtils.formatAmount(item.getOpening()),
                    AppUtils.formatAmount(item.getQuantityIn()), AppUtils.formatAmount(item.getQuantityOut()),
                    AppUtils.formatAmount(item.getBalance())});
        }
        return rows;
    }

    static List<String[]> ledgerTable(List<LedgerRow> list) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"Date", "Particulars", "Vch Type", "Vch No.", "Debit", "Credit", "Dr/Cr"});
        for (LedgerRow row : list) {
            rows.add(new String[]{AppUtils.convertDateFormat("yyyy-MM-dd", "dd-MMM-yyyy", row.getDate()), row.getParticulars(),
                    row.getVoucherType(), row.getVoucherNo(), row.getDebit(), row.getCredit(), row.getType()});
        }
        return rows;
    }

    static List<String[]> profitLossTable(List<ProfitLossRow> list) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec", "Jan", "Feb", "Mar", "Total"});
        for (ProfitLossRow row : list) {
            String[] texts = new String[14];
            texts[0] = row.getTitle();
            System.arraycopy(row.getMonths(), 0, texts, 1, 12);
            texts[13] = row.getTotal();
            rows.add(texts);
        }
        return rows;
    }

    /** A one-cell caption row, then No., Party and a column per tax name, then a total row. */
    static List<String[]> taxTable(String caption, List<TaxEntry> list, List<String> taxNames) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{caption});
        String[] header = new String[taxNames.size() + 2];
        header[0] = "No.";
        header[1] = "Party";
        String[] total = new String[taxNames.size() + 2];
        total[0] = "";
        total[1] = "Total";
        for (int i = 0; i < taxNames.size(); i++) {
            header[i + 2] = taxNames.get(i);
            double sum = 0;
            for (TaxEntry entry : list) {
                sum += entry.getAmount(taxNames.get(i));
            }
            total[i + 2] = AppUtils.formatAmount(sum);
        }
        rows.add(header);
        for (TaxEntry entry : list) {
            String[] row = new String[taxNames.size() + 2];
            row[0] = entry.getNumber();
            row[1] = entry.getParty();
            for (int i = 0; i < taxNames.size(); i++) {
                row[i + 2] = AppUtils.formatAmount(entry.getAmount(taxNames.get(i)));
            }
            rows.add(row);
        }
        rows.add(total);
        return rows;
    }

    private static double number(String text) {
        String digits = text == null ? "" : text.replaceAll("[^.0-9]", "");
        try {
            return digits.isEmpty() ? 0 : (text.contains("-") ? -1 : 1) * Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
