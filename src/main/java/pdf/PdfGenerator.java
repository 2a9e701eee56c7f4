/*
 * Renders one stored expense into an A4 PDF with iText and returns the file, or null when the
 * expense row is missing or writing fails. generate reads the header, date, formatted number,
 * currency and note, then closes the cursor and builds the path. It then writes a title block, a
 * three-column table of the expense lines ending in a bold total row, and the note when there is
 * one. The helpers cell and text both turn null into "".
 */
package pdf;

import android.content.Context;
import android.database.Cursor;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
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

import database.DatabaseHelper;
import model.ExpenseItemRecord;
import util.AppUtils;

/**
 * Writes an expense as a PDF (iText) into the folder the expense view makes,
 * <app name>/<expense header>/<header>_<number>.pdf: header, number, date, the lines (name, detail,
 * amount), the total with its currency, and the note.
 */
public class PdfGenerator {

    private static final Font TITLE = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
    private static final Font BOLD = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD);
    private static final Font NORMAL = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);

    private final Context context;

    public PdfGenerator(Context context) {
        this.context = context;
    }

    /** The expense expId as a PDF; returns the file, or null when the expense is unknown or can't be written. */
    public File generate(String expId) {
        // A new helper is made on each call; only the expense cursor is closed here.
        DatabaseHelper db = new DatabaseHelper(context);
        Cursor expense = db.getExpense(expId);
        if (!expense.moveToFirst()) {
            expense.close();
            return null;
        }
        String header = text(expense, "exp_header");
        String date = text(expense, "exp_date");
        String number = AppUtils.formatDocumentNumber(text(expense, "exp_num"), date, text(expense, "exp_prefix"),
                text(expense, "exp_seperator"), text(expense, "exp_suffix"));
        String currency = text(expense, "exp_currency");
        String note = text(expense, "exp_note");
        expense.close();

        File dir = new File(context.getExternalFilesDir(null), context.getString(R.string.pro_app_name) + "/" + header);
        dir.mkdirs();
        // Characters other than letters, digits, '.', '_' and '-' become '_', and an existing file
        // of that name is replaced.
        File file = new File(dir, (header + "_" + number).replaceAll("[^A-Za-z0-9._-]", "_") + ".pdf");
        try {
            Document document = new Document(PageSize.A4, 36, 36, 36, 36);
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            document.add(new Paragraph(header, TITLE));
            document.add(new Paragraph(number, BOLD));
            document.add(new Paragraph(date, NORMAL));
            // A single-space paragraph leaves a blank line before the table.
            document.add(new Paragraph(" "));

            PdfPTable table = new PdfPTable(new float[]{3, 4, 2});
            table.setWidthPercentage(100);
            double total = 0.0;
            for (ExpenseItemRecord item : db.getExpenseItems(expId)) {
                // Only amounts holding a digit or dot count toward the total: "12.5" and "7.5" sum
                // to 20.0. A blank amount adds nothing but still gets its row.
                String digits = item.getAmount() == null ? "" : item.getAmount().replaceAll("[^.0-9]", "");
                if (!digits.isEmpty()) {
                    total += Double.parseDouble(digits);
                }
                table.addCell(cell(item.getName(), NORMAL, Element.ALIGN_LEFT));
                table.addCell(cell(item.getDescription(), NORMAL, Element.ALIGN_LEFT));
                // Line amounts are printed as stored text; only the total is formatted.
                table.addCell(cell(item.getAmount(), NORMAL, Element.ALIGN_RIGHT));
            }
            table.addCell(cell(context.getString(R.string.exp_total), BOLD, Element.ALIGN_LEFT));
            // The total row puts the currency text in the detail column.
            table.addCell(cell(currency, BOLD, Element.ALIGN_LEFT));
            table.addCell(cell(AppUtils.formatAmount(total), BOLD, Element.ALIGN_RIGHT));
            document.add(table);
            if (!note.isEmpty()) {
                document.add(new Paragraph(context.getString(R.string.pro_notes) + " : " + note, NORMAL));
            }
            document.close();
            return file;
        } catch (IOException | DocumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PdfPCell cell(String text, Font font, int alignment) {
        // A null text becomes an empty cell, which keeps every row at three cells.
        PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, font));
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
