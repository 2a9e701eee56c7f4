/*
 * Builds a quotation PDF from the app's SQLite data and hands it to a share chooser. generatePdf
 * starts a fixed chain. quotationHistoryDetails reads the quotation row and totals its tax
 * amounts. For that row, companyDetails and clientDetails copy the company and client into fields
 * and join their address lines. productDetails then loads the product list, sums the subtotal and
 * calls createPdf. createPdf reads only those shared fields, lays the page out with iText tables,
 * writes the file under the app's external files folder and starts an ACTION_SEND chooser. Because
 * all state lives in instance fields, createPdf needs the loaders to have run first for the same
 * quotation.
 */
package com.talvaza.invoice.quotationmgmt.generatequotation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.quotationmgmt.quotationhistory.adapter.product.QuoProductItem;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one export's data in mutable fields that each generatePdf call overwrites. The joined
 * address lines and the totals are reset at the start of the methods that fill them, so one
 * instance can serve several quotations in turn.
 */
public class ExportPdf {
    private Context mContext;
    /**
     * Replaced by a fresh InvoiceDb in each loader method before querying; the instance created
     * last is the one productDetails opens a writable database on.
     */
    private InvoiceDb invoiceDb;
    private String storagePath;
    private File pdfdir;
    private File pdffile;
    /**
     * Scratch reference reused for every table cell; each block assigns a new PdfPCell before
     * configuring it, so no cell object is added to a table twice.
     */
    private PdfPCell cell;
    /**
     * Logo image built from cbyteLogo; assigned only in the logo branch of createPdf.
     */
    private Image spprtImage;

    /**
     * Product rows of the quotation, filled by productDetails and iterated again by createPdf for
     * the item table, so the subtotal and the printed rows come from the same list in the same
     * order.
     */
    private List<QuoProductItem> pQuoArrayList;
    /**
     * Subtotal of quantity times price, sum of up to three tax amounts, and their sum. invTGst is
     * set by quotationHistoryDetails and the other two by productDetails; createPdf prints the
     * subtotal and the grand total.
     */
    private Double subtTPrice = 0.0, invTGst = 0.0, invTAmt = 0.0;
    /**
     * Raw column values of the quotation row as strings. The Gst fields are printed as the text of
     * a tax line and the TGst fields are the matching amounts, paired by suffix; an empty amount
     * string means that tax line is absent.
     */
    String stHisQuoComId, stHisQuoCliId, stHisQuoHeader, stHisQuoSrNumber, stHisQuoPOSONum, stHisQuoDate, stHisQuoExpiresOn,
            stHisQuoGst_1, stHisQuoGst_2, stHisQuoGst_3, stHisQuoTGst_1, stHisQuoTGst_2, stHisQuoTGst_3, stHisQuoTotalAmnt,
            stHisQuoCurrency, quoCurrency, stHisQuoNote;
    //    Company Details
    Bitmap imageBitmap;
    /**
     * Company row values copied by companyDetails; most are printed as they are in the header
     * cell, and the address parts also feed the two joined lines.
     */
    String st_companyName, st_companyCGTID, st_companyAddrLine_1, st_companyAddrLine_2, st_companyAddrLocality,
            st_companyAddrCity, st_companyAddrZipcode, st_companyAddrCountry, st_companyAddrState, st_companyCurrency,
            st_companyEmail, st_companyPhone, st_companyMobile, st_companyWebsite;
    /**
     * Logo blob from the company row, or null when the column is null or zero-length; whether it
     * is null picks between the two header layouts.
     */
    byte[] cbyteLogo;
    String stCompanyAddrDetl_1 = "", stCompanyAddrDetl_2 = "";
    //    Client Details
    String st_db_addCliComCusNm, st_db_addCliGstTaxNo, st_db_addCliCntEmail, st_db_addCliCntPhone, st_db_addCliCntMobile,
            st_db_addCliCntFname, st_db_addCliCntLname, st_db_addCliAddrLine_1, st_db_addCliAddrLine_2, st_db_addCliAddrLocality,
            st_db_addCliAddrCity, st_db_addCliAddrZipcode, st_db_addCliAddrCountry, st_db_addCliAddrState, st_db_addCliWebsite;
    /**
     * Client contact name and joined address lines built by clientDetails the same way as the
     * company lines, but without trimming.
     */
    String stClienFLname = "", stClienAddrDetl_1 = "", stClienAddrDetl_2 = "";


    /**
     * The context is used to open InvoiceDb, read the app_name string, find the external files
     * folder, build the FileProvider URI and start the share chooser.
     */
    public ExportPdf(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The argument is the quotation id, passed on to getQuotationHistoryById and later to
     * getAllQuotationProduct. Nothing is returned, and errors while writing the PDF are printed
     * rather than thrown.
     */
    public void generatePdf(String myList) {
        quotationHistoryDetails(myList);
    }

    /**
     * For every row the cursor returns, reads the quotation, adds its tax amounts into invTGst and
     * extracts the currency symbol. It then runs the company, client and product steps, the last
     * of which writes and shares the PDF. A cursor with no rows produces nothing, and each row
     * gets its own PDF pass.
     */
    private void quotationHistoryDetails(String stSelecListViewItemQuoId) {
        // Reset once before the loop, not per row, so the tax sum covers every row the cursor
        // returns; the subtotal is reset separately in productDetails.
        invTGst = 0.0;
        invoiceDb = new InvoiceDb(mContext);
        Cursor cQuoincurRes = invoiceDb.getQuotationHistoryById(stSelecListViewItemQuoId);
        if (cQuoincurRes != null) {
            while (cQuoincurRes.moveToNext()) {
//                Read the quotation row
                stHisQuoComId = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("com_id"));
                stHisQuoCliId = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("cli_id"));
                stHisQuoHeader = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_header"));
                stHisQuoSrNumber = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_snum"));
                stHisQuoPOSONum = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_poso_num"));
                stHisQuoDate = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_date"));
                stHisQuoExpiresOn = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_payment_expires_on"));
                stHisQuoGst_1 = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_gst_1"));
                stHisQuoGst_2 = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_gst_2"));
                stHisQuoGst_3 = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_gst_3"));
                stHisQuoTGst_1 = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_tgst_1"));
                stHisQuoTGst_2 = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_tgst_2"));
                stHisQuoTGst_3 = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_tgst_3"));
                stHisQuoTotalAmnt = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_t_amount"));
                stHisQuoCurrency = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_currency"));
                stHisQuoNote = cQuoincurRes.getString(cQuoincurRes.getColumnIndex("quo_note"));

                // Adds each non-empty tax amount, so amounts "90" and "90" with the third empty
                // give invTGst 180.0. The isEmpty calls need non-null strings, and text that is
                // not a number makes parseDouble throw NumberFormatException out of this method.
                if (!stHisQuoTGst_1.isEmpty()) {
                    invTGst = invTGst + Double.parseDouble(stHisQuoTGst_1);
                }
                if (!stHisQuoTGst_2.isEmpty()) {
                    invTGst = invTGst + Double.parseDouble(stHisQuoTGst_2);
                }
                if (!stHisQuoTGst_3.isEmpty()) {
                    invTGst = invTGst + Double.parseDouble(stHisQuoTGst_3);
                }

                Pattern p = Pattern.compile("\\(.*?\\)"); // text in parentheses
                Matcher m = p.matcher(stHisQuoCurrency); // currency symbol is given in parentheses
                // Takes the first bracketed part of the currency string and drops the brackets, so
                // "USD ($)" gives "$". When nothing matches, quoCurrency keeps the value from any
                // earlier call on this instance.
                if (m.find()) {
                    quoCurrency = String.valueOf(m.group().subSequence(1, m.group().length() - 1));
                    if (quoCurrency.equals("\u20B9")) {
                        quoCurrency = "\u20B9";
                    }
                }

                // Order matters here. The company and client fields must be filled before
                // productDetails, because productDetails ends by calling createPdf, which prints
                // them.
                companyDetails(stHisQuoComId);
                clientDetails(stHisQuoCliId);
                productDetails(stSelecListViewItemQuoId, stHisQuoSrNumber, stHisQuoHeader);
            }
            cQuoincurRes.close();
        }
    }

    /**
     * Loads the company for the given id into the st_company fields. With several rows, the last
     * row wins for the plain fields while the joined lines keep appending across rows. With no
     * rows, the fields keep their earlier values.
     */
    private void companyDetails(String strCompanyId) {
        // Cleared first because the joins below append to them; without this, a reused instance
        // would carry the previous company's address text.
        stCompanyAddrDetl_1 = "";
        stCompanyAddrDetl_2 = "";

        invoiceDb = new InvoiceDb(mContext);
        Cursor cCmpincurRes = invoiceDb.getCompanyDetailsByComId(strCompanyId);
        if (cCmpincurRes != null) {
            while (cCmpincurRes.moveToNext()) {
                st_companyName = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_name"));
                st_companyCGTID = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_comgsttaxid"));
                st_companyAddrLine_1 = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_addr_line_1"));
                st_companyAddrLine_2 = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_addr_ine_2"));
                st_companyAddrLocality = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_addr_locality"));
                st_companyAddrCity = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_addr_city"));
                st_companyAddrZipcode = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_addr_zipcode"));
                st_companyAddrCountry = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_addr_country"));
                st_companyAddrState = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_addr_state"));
                st_companyEmail = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_email"));
                st_companyPhone = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_phone"));
                st_companyMobile = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_mobile"));
                st_companyWebsite = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_website"));
                cbyteLogo = cCmpincurRes.getBlob(cCmpincurRes.getColumnIndex("c_logo"));
                st_companyCurrency = cCmpincurRes.getString(cCmpincurRes.getColumnIndex("c_currency"));
                // Folds a zero-length blob into null so createPdf needs only one null check to
                // choose the layout without a logo.
                if (cbyteLogo == null || cbyteLogo.length == 0) {
                    cbyteLogo = null;
                }

                if (!st_companyAddrLine_2.isEmpty()) {
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + st_companyAddrLine_2.trim();
                }
                if (!st_companyAddrLocality.isEmpty()) {
                    stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + ", " + st_companyAddrLocality.trim();
                }
                if (!st_companyAddrCity.isEmpty()) {
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + st_companyAddrCity.trim();
                }
                if (!st_companyAddrState.isEmpty()) {
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + ", " + st_companyAddrState.trim();
                }
                if (!st_companyAddrZipcode.isEmpty()) {
                    stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + " - " + st_companyAddrZipcode.trim();
                }
            }
            cCmpincurRes.close();

        }
    }

    /**
     * Loads the client for the given id and fills the st_db_addCli fields, plus the contact name
     * and the two joined address lines printed under BILL TO. Unlike companyDetails, the parts are
     * appended untrimmed.
     */
    private void clientDetails(String strHistoryClietId) {
        // Cleared before the rows are read so these joined lines start empty for this client.
        // (The name was not, so a second export printed it twice, "Ann LeeAnn Lee".)
        stClienFLname = "";
        stClienAddrDetl_1 = "";
        stClienAddrDetl_2 = "";

        invoiceDb = new InvoiceDb(mContext);
        Cursor cCliincurRes = invoiceDb.getSingleClientDetailsById(strHistoryClietId);
        if (cCliincurRes != null) {
            while (cCliincurRes.moveToNext()) {
                st_db_addCliComCusNm = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_name"));
                st_db_addCliGstTaxNo = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_comgsttaxid"));
                st_db_addCliCntEmail = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_email"));
                st_db_addCliCntPhone = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_phone"));
                st_db_addCliCntMobile = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_mobile"));
                st_db_addCliCntFname = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_fname"));
                st_db_addCliCntLname = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_lname"));
                st_db_addCliAddrLine_1 = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_addr_line_1"));
                st_db_addCliAddrLine_2 = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_addr_ine_2"));
                st_db_addCliAddrLocality = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_addr_locality"));
                st_db_addCliAddrCity = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_addr_city"));
                st_db_addCliAddrZipcode = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_addr_zipcode"));
                st_db_addCliAddrCountry = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_addr_country"));
                st_db_addCliAddrState = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_addr_state"));
                st_db_addCliWebsite = cCliincurRes.getString(cCliincurRes.getColumnIndex("c_website"));

                // First name, then " " and last name, so "Sam" and "Roy" give "Sam Roy"; a last
                // name alone gets a leading space.
                if (!st_db_addCliCntFname.isEmpty()) {
                    stClienFLname = stClienFLname + st_db_addCliCntFname;
                }
                if (!st_db_addCliCntLname.isEmpty()) {
                    stClienFLname = stClienFLname + " " + st_db_addCliCntLname;
                }
                if (!st_db_addCliAddrLine_2.isEmpty()) {
                    stClienAddrDetl_1 = stClienAddrDetl_1 + st_db_addCliAddrLine_2;
                }
                if (!st_db_addCliAddrLocality.isEmpty()) {
                    stClienAddrDetl_1 = stClienAddrDetl_1 + ", " + st_db_addCliAddrLocality;
                }
                if (!st_db_addCliAddrCity.isEmpty()) {
                    stClienAddrDetl_2 = stClienAddrDetl_2 + st_db_addCliAddrCity;
                }
                if (!st_db_addCliAddrState.isEmpty()) {
                    stClienAddrDetl_2 = stClienAddrDetl_2 + ", " + st_db_addCliAddrState;
                }
                if (!st_db_addCliAddrZipcode.isEmpty()) {
                    stClienAddrDetl_2 = stClienAddrDetl_2 + " - " + st_db_addCliAddrZipcode;
                }
            }
            cCliincurRes.close();
        }
    }

    /**
     * By the call in quotationHistoryDetails, the parameters are the quotation id, its serial
     * number and its header text. The last two are handed to createPdf as the file-name id and the
     * document type.
     */
    private void productDetails(final String documentPosition, final String stSelectedDocId, final String stSelectedDocType) {
        // Only these two totals are reset here; invTGst is not, because quotationHistoryDetails
        // has already set it for this quotation.
        subtTPrice = 0.0;
        invTAmt = 0.0;

        invoiceDb = new InvoiceDb(mContext);
        SQLiteDatabase sqLiteDatabase = invoiceDb.getWritableDatabase();
        // Counts every row in quo_product_history, whatever quotation it belongs to. The PDF is
        // built only when that count is above zero. A quotation with no products of its own still
        // gets a PDF, with an empty item table, when other quotations have products.
        String countQuery = "SELECT count(*) FROM quo_product_history ";
        Cursor cursor = sqLiteDatabase.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0) {
            // Copied into a new ArrayList that createPdf later iterates for the item rows.
            pQuoArrayList = new ArrayList<>(invoiceDb.getAllQuotationProduct(documentPosition));
            for (QuoProductItem prduct : pQuoArrayList) {
                // Quantity and price are reduced to digits and dots before parsing, so "2 pcs" and
                // "$1,200.50" give 2 × 1200.50 = 2401.0. A row is skipped when either string has
                // neither digits nor dots left. Signs are stripped too, so "-5" counts as 5, and a
                // string left with two dots makes parseDouble throw.
                if (!prduct.getQuoProductQyantity().replaceAll("[^.0-9]", "").isEmpty() && !prduct.getQuoProductPrice().replaceAll("[^.0-9]", "").isEmpty()) {
                    subtTPrice = subtTPrice + Double.parseDouble(prduct.getQuoProductQyantity().replaceAll("[^.0-9]", "")) *
                            Double.parseDouble(prduct.getQuoProductPrice().replaceAll("[^.0-9]", ""));
                }
            }
            // Grand total is subtotal plus the summed tax amounts: 2401.0 + 180.0 gives 2581.0.
            invTAmt = subtTPrice + invTGst;

            // Only these two checked exceptions are caught here and printed; createPdf wraps most
            // of its own body in a catch for Exception.
            try {
                createPdf(stSelectedDocId, stSelectedDocType);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        // Closes the database opened for the count query, both after createPdf returns and when
        // the count is zero.
        sqLiteDatabase.close();
    }

    /**
     * Writes the quotation to a file named from the type and id, then offers it through a share
     * chooser. It reads pQuoArrayList, the totals and the string fields directly, so
     * companyDetails, clientDetails and productDetails must have run for the same quotation first.
     */
    public void createPdf(String stSelectedDocId, String stSelectedDocType) throws FileNotFoundException, DocumentException {
        // Output folder is <the app's external files folder>/<app name>/<header>/, as for the
        // invoices. It is created here when missing. (It was the external storage root, not
        // writable from SDK 30 on.)
        storagePath = mContext.getExternalFilesDir(null)
                + "/" + mContext.getString(R.string.app_name) + "/"
                + stSelectedDocType + "/";
        pdfdir = new File(storagePath);
        // mkdirs also returns false when the folder already exists, so its result would not show
        // success. A folder that cannot be made surfaces as FileNotFoundException from the
        // FileOutputStream below.
        pdfdir.mkdirs();
        // Light gray for the rule under the header cells, separate from BaseColor.LIGHT_GRAY,
        // which labelTextFont uses for the BILL TO label.
        BaseColor LIGHT_GRAY = WebColors.getRGBColor("#e0e0e0");

        // A4 page with 10-point margins on every side.
        Document document = new Document(PageSize.A4, 10, 10, 10, 10);
        try {
            String stDateTime = (DateFormat.getDateTimeInstance().format(new Date()));
            // The file name is type, underscore and id, so a header "Quotation" and serial "Q-7"
            // give Quotation_Q-7.pdf. A second export of the same quotation overwrites that file.
            pdffile = new File(pdfdir, stSelectedDocType + "_" + stSelectedDocId + ".pdf");
            // The writer must be attached before document.open(). Content added after open goes
            // into pdffile, and the close in the finally block finishes the file.
            PdfWriter.getInstance(document, new FileOutputStream(pdffile));
            document.open();

//            Create Table for Co-ordinate
            PdfPTable coordinate = new PdfPTable(2); // 2 - column
            // Two equal halves at full width, filled left to right, so cells go in pairs or as a
            // colspan-2 cell. The order is a blank top row, the header row, then BILL TO on the
            // left and document details on the right.
            coordinate.setWidthPercentage(100);
            coordinate.setWidths(new float[]{50, 50});
            coordinate.setSpacingBefore(0f);
            coordinate.setSpacingAfter(0f);

//        Create Table for Header
            cell = new PdfPCell();
            // An empty cell spanning both columns forms the first row, ahead of the header
            // content.
            cell.setColspan(2);
            cell.setBorder(Rectangle.NO_BORDER);
            coordinate.addCell(cell);

            try {
                // Every font is Times Roman, at sizes from 11 to 26 points, and labelTextFont is
                // the only one that is not black.
                Font titleFontInvoice, lableFont, anotherFont, labelBoldFontSmall, labelHeadingFont, labelTextFont, clientFont;
                titleFontInvoice = new Font(Font.FontFamily.TIMES_ROMAN, 26, Font.BOLD, BaseColor.BLACK);
                clientFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);
                lableFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.BLACK);
                labelBoldFontSmall = new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.NORMAL, BaseColor.BLACK);
                labelHeadingFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLD, BaseColor.BLACK);
                labelTextFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.NORMAL, BaseColor.LIGHT_GRAY);
                anotherFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);


                // With a logo, the header row is split into a logo cell on the left and the
                // company block on the right. Without one, a single cell spanning both columns
                // holds the company block.
                if (cbyteLogo != null) {

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.BOTTOM);
                    spprtImage = Image.getInstance(cbyteLogo);
                    // Forces the logo to 180 by 140 points whatever its aspect ratio.
                    spprtImage.scaleAbsolute(180, 140);
                    spprtImage.setAlignment(Image.ALIGN_LEFT);
                    cell.addElement(spprtImage);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    // A hairline width with variable borders, and only the bottom side enabled,
                    // draws a thin light-gray rule under the cell.
                    cell.setBorderWidth(0.001f);
                    cell.setPaddingBottom(15f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(LIGHT_GRAY);
                    coordinate.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.BOTTOM);

                    // The title uses the document type passed to createPdf, which the call chain
                    // sets to the quotation header, so it matches the no-logo branch's text.
                    Paragraph pHeader = new Paragraph(stSelectedDocType.toUpperCase(), titleFontInvoice);
                    pHeader.setAlignment(Element.ALIGN_RIGHT);
                    pHeader.setSpacingAfter(12f);
                    cell.addElement(pHeader);

                    Paragraph pCompanyText = new Paragraph(st_companyName, clientFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    if (!st_companyCGTID.isEmpty()) {
                        if (!st_companyCGTID.equals("0") && !st_companyAddrCountry.isEmpty()) {
                            // A case-insensitive "ind" or "india..." prints the "Gst
                            // No." label; any other country prints "Tax No.".
                            if ((st_companyAddrCountry.toLowerCase().matches("ind(ia.*)?"))) {
                                pCompanyText = new Paragraph("Gst No. : " + st_companyCGTID, lableFont);
                                pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                                cell.addElement(pCompanyText);
                            } else {
                                pCompanyText = new Paragraph("Tax No. : " + st_companyCGTID, lableFont);
                                pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                                cell.addElement(pCompanyText);
                            }
                        }
                    }

                    pCompanyText = new Paragraph(st_companyAddrLine_1, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    if (!stCompanyAddrDetl_1.isEmpty()) {
                        pCompanyText = new Paragraph(stCompanyAddrDetl_1, lableFont);
                        pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(pCompanyText);
                    }
                    if (!stCompanyAddrDetl_2.isEmpty()) {
                        pCompanyText = new Paragraph(stCompanyAddrDetl_2, lableFont);
                        pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(pCompanyText);
                    }
                    if (!stCompanyAddrDetl_1.isEmpty() || !stCompanyAddrDetl_2.isEmpty()) {
                        pCompanyText = new Paragraph(st_companyAddrCountry, lableFont);
                        pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(pCompanyText);
                    }
                    pCompanyText = new Paragraph("Mobile : " + st_companyMobile, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    pCompanyText = new Paragraph(st_companyEmail, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    pCompanyText = new Paragraph(st_companyWebsite, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);
                    cell.setBorderWidth(0.001f);
                    cell.setPaddingBottom(15f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(LIGHT_GRAY);
                    coordinate.addCell(cell);

                } else {
                    // Spans both columns because no logo cell sits beside it; the content that
                    // follows matches the logo branch's company block line for line.
                    cell = new PdfPCell();
                    cell.setColspan(2);
                    cell.setBorder(Rectangle.BOTTOM);

                    // The title comes from stHisQuoHeader here and from stSelectedDocType in the
                    // logo branch; along the generatePdf path they hold the same string.
                    Paragraph pHeader = new Paragraph(stHisQuoHeader.toUpperCase(), titleFontInvoice);
                    pHeader.setAlignment(Element.ALIGN_RIGHT);
                    pHeader.setSpacingAfter(12f);
                    cell.addElement(pHeader);

                    Paragraph pCompanyText = new Paragraph(st_companyName, clientFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    // Same rule as the logo branch: non-empty, not "0", country present, then the
                    // country test.
                    if (!st_companyCGTID.isEmpty() && !st_companyCGTID.equals("0") && !st_companyAddrCountry.isEmpty()) {
                        if ((st_companyAddrCountry.toLowerCase().matches("ind(ia.*)?"))) {
                            pCompanyText = new Paragraph("Gst No. : " + st_companyCGTID, lableFont);
                            pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                            cell.addElement(pCompanyText);
                        } else {
                            pCompanyText = new Paragraph("Tax No. : " + st_companyCGTID, lableFont);
                            pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                            cell.addElement(pCompanyText);
                        }
                    }

                    pCompanyText = new Paragraph(st_companyAddrLine_1, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    if (!stCompanyAddrDetl_1.isEmpty()) {
                        pCompanyText = new Paragraph(stCompanyAddrDetl_1, lableFont);
                        pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(pCompanyText);
                    }
                    if (!stCompanyAddrDetl_2.isEmpty()) {
                        pCompanyText = new Paragraph(stCompanyAddrDetl_2, lableFont);
                        pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(pCompanyText);
                    }
                    if (!stCompanyAddrDetl_1.isEmpty() || !stCompanyAddrDetl_2.isEmpty()) {
                        pCompanyText = new Paragraph(st_companyAddrCountry, lableFont);
                        pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(pCompanyText);
                    }
                    pCompanyText = new Paragraph("Mobile : " + st_companyMobile, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    pCompanyText = new Paragraph(st_companyEmail, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);

                    pCompanyText = new Paragraph(st_companyWebsite, lableFont);
                    pCompanyText.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyText);
                    cell.setBorderWidth(0.001f);
                    cell.setPaddingBottom(15f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(LIGHT_GRAY);
                    coordinate.addCell(cell);
                }
                // Left cell of the next row: the client block, with the same tax-id rule and the
                // same conditional country line as the company block.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPaddingBottom(10f);
                Paragraph pBillTo = new Paragraph("BILL TO", labelTextFont);
                pBillTo.setAlignment(Element.ALIGN_LEFT);
                pBillTo.setSpacingBefore(0f);
                pBillTo.setSpacingAfter(0f);
                cell.addElement(pBillTo);

                pBillTo = new Paragraph(st_db_addCliComCusNm, clientFont);
                pBillTo.setAlignment(Element.ALIGN_LEFT);
                pBillTo.setSpacingBefore(0f);
                cell.addElement(pBillTo);

                if (!st_db_addCliGstTaxNo.isEmpty()) {
                    if (!st_db_addCliGstTaxNo.equals("0") && !st_db_addCliAddrCountry.isEmpty()) {
                        // Same "ind"/"india" rule, applied to the client's
                        // country.
                        if ((st_db_addCliAddrCountry.toLowerCase().matches("ind(ia.*)?"))) {
                            pBillTo = new Paragraph("Gst No. : " + st_db_addCliGstTaxNo, labelBoldFontSmall);
                            pBillTo.setAlignment(Element.ALIGN_LEFT);
                            cell.addElement(pBillTo);
                        } else {
                            pBillTo = new Paragraph("Tax No. : " + st_db_addCliGstTaxNo, labelBoldFontSmall);
                            pBillTo.setAlignment(Element.ALIGN_LEFT);
                            cell.addElement(pBillTo);
                        }
                    }
                }

                pBillTo = new Paragraph(stClienFLname, labelBoldFontSmall);
                pBillTo.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pBillTo);

                pBillTo = new Paragraph(st_db_addCliAddrLine_1, labelBoldFontSmall);
                pBillTo.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pBillTo);

                if (!stClienAddrDetl_1.isEmpty()) {
                    pBillTo = new Paragraph(stClienAddrDetl_1, labelBoldFontSmall);
                    pBillTo.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pBillTo);
                }
                if (!stClienAddrDetl_2.isEmpty()) {
                    pBillTo = new Paragraph(stClienAddrDetl_2, labelBoldFontSmall);
                    pBillTo.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pBillTo);
                }
                if (!stClienAddrDetl_1.isEmpty() || !stClienAddrDetl_2.isEmpty()) {
                    pBillTo = new Paragraph(st_db_addCliAddrCountry, labelBoldFontSmall);
                    pBillTo.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pBillTo);
                }
                pBillTo = new Paragraph(st_db_addCliCntMobile, labelBoldFontSmall);
                pBillTo.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pBillTo);

                pBillTo = new Paragraph(st_db_addCliCntEmail, labelBoldFontSmall);
                pBillTo.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pBillTo);

                pBillTo = new Paragraph(st_db_addCliWebsite, labelBoldFontSmall);
                pBillTo.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pBillTo);

                coordinate.addCell(cell);

//        Document details
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPaddingBottom(10f);
                // Right cell of the row: number, an optional P.O./S.O. line, date, expiry and
                // grand total, all right-aligned.
                Paragraph pCompanyDetail = new Paragraph(stSelectedDocType + " Number: " + stHisQuoSrNumber, lableFont);
                pCompanyDetail.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pCompanyDetail);

                if (!stHisQuoPOSONum.isEmpty()) {
                    pCompanyDetail = new Paragraph("P.O./S.O. Number: " + stHisQuoPOSONum, lableFont);
                    pCompanyDetail.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pCompanyDetail);
                }

                pCompanyDetail = new Paragraph("Date: " + stHisQuoDate, lableFont);
                pCompanyDetail.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pCompanyDetail);

                pCompanyDetail = new Paragraph("Expires On: " + stHisQuoExpiresOn, lableFont);
                pCompanyDetail.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pCompanyDetail);

                // The label keeps the part of the currency string before "(" with spaces removed,
                // so "USD ($)" gives "Grand Total (USD): $2581.0". A currency string without "("
                // makes indexOf return -1 and substring throw; the outer catch prints that after
                // the finally block closes the document.
                pCompanyDetail = new Paragraph("Grand Total (" + stHisQuoCurrency.substring(0, stHisQuoCurrency.indexOf("(")).replace(" ", "") + "): " + quoCurrency + String.valueOf(round(invTAmt, 2)), lableFont);
                pCompanyDetail.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pCompanyDetail);

                coordinate.addCell(cell);

//            Create TABLE for data
                PdfPTable pdfPTableBillTo = new PdfPTable(1); // 1 - column
                // A one-column, full-width wrapper whose single cell holds the whole two-column
                // header table, so the header can be nested into the item table below.
                pdfPTableBillTo.setWidthPercentage(100);
                pdfPTableBillTo.setSpacingBefore(0f);
                pdfPTableBillTo.setSpacingAfter(0f);

                cell = new PdfPCell();
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(coordinate);
                pdfPTableBillTo.addCell(cell);


                // Item table with relative column widths of 40:17:19:23 for product, quantity,
                // price and amount. Every row must add up to four columns, which is why each
                // totals label spans three.
                PdfPTable coordinate1 = new PdfPTable(4); // 4 - column
                coordinate1.setWidths(new float[]{40, 17, 19, 23});
                coordinate1.setSpacingBefore(0f);
                coordinate1.setSpacingAfter(0f);

//        Header spanning all columns
                cell = new PdfPCell();
                // Nesting the header block in the first row puts it inside the same locked width
                // as the item rows.
                cell.setColspan(4);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(pdfPTableBillTo);
                coordinate1.addCell(cell);

                // The headings are aligned left, center, right and right through their paragraphs,
                // matching the product, quantity, price and amount cells below them.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                Paragraph pItemHead = new Paragraph("Product", labelHeadingFont);
                pItemHead.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pItemHead);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingLeft(5f);
                coordinate1.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                pItemHead = new Paragraph("Quantity", labelHeadingFont);
                pItemHead.setAlignment(Element.ALIGN_CENTER);
                cell.addElement(pItemHead);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                coordinate1.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                pItemHead = new Paragraph("Price", labelHeadingFont);
                pItemHead.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemHead);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingRight(5f);
                coordinate1.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                pItemHead = new Paragraph("Amount", labelHeadingFont);
                pItemHead.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemHead);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingRight(5f);
                coordinate1.addCell(cell);

                // One four-cell row per product, in the order productDetails loaded them: name
                // with description, quantity, price and line amount.
                for (QuoProductItem quoProductItem : pQuoArrayList) {
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);

                    Paragraph pItemDetails = new Paragraph(quoProductItem.getQuoProductName(), anotherFont);
                    pItemDetails.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pItemDetails);

                    pItemDetails = new Paragraph(quoProductItem.getQuoProductDescription(), lableFont);
                    pItemDetails.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pItemDetails);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingLeft(5f);
                    coordinate1.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // The quantity is printed as stored, units and all, while the price and amount
                    // are reparsed.
                    pItemDetails = new Paragraph(quoProductItem.getQuoProductQyantity(), lableFont);
                    pItemDetails.setAlignment(Element.ALIGN_CENTER);
                    cell.addElement(pItemDetails);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // The price gets the same cleanup as the subtotal. A price with no digits is
                    // printed as stored.
                    String stPriceDigits = quoProductItem.getQuoProductPrice().replaceAll("[^.0-9]", "");
                    // For example, "$1,200.50" prints as the symbol plus 1200.5, since round
                    // returns a double and string conversion drops the trailing zero.
                    pItemDetails = new Paragraph(stPriceDigits.isEmpty() ? quoProductItem.getQuoProductPrice() : quoCurrency + round(Double.parseDouble(stPriceDigits), 2), lableFont);
                    pItemDetails.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemDetails);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingRight(5f);
                    coordinate1.addCell(cell);


                    // As in the subtotal loop, a quantity or price with no digits left after
                    // cleanup gives an amount of 0.
                    String stQtyDigits = quoProductItem.getQuoProductQyantity().replaceAll("[^.0-9]", "");
                    // With "2 pcs" and "$1,200.50", the amount cell reads the symbol plus 2401.0,
                    // the same figure this row added to the subtotal.
                    Double d = (stQtyDigits.isEmpty() || stPriceDigits.isEmpty()) ? 0.0 : Double.parseDouble(stQtyDigits) *
                            Double.parseDouble(stPriceDigits);
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    pItemDetails = new Paragraph(quoCurrency + String.valueOf(round(d, 2)), lableFont);
                    pItemDetails.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemDetails);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingRight(5f);
                    coordinate1.addCell(cell);
                }

                // Subtotal row: a three-column label cell plus a value cell, the pattern every
                // totals row below follows.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(3);
                Paragraph pItemTotal = new Paragraph("Subtotal :", anotherFont);
                pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemTotal);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                coordinate1.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                pItemTotal = new Paragraph(quoCurrency + String.valueOf(round(subtTPrice, 2)), lableFont);
                pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemTotal);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                coordinate1.addCell(cell);

                // Each tax line prints its label and an effective rate derived from the stored
                // amount as amount × 100 / subtotal, so 90 on a subtotal of 1000 gives 9.0 %. The
                // value cell then shows the amount itself. An empty amount string leaves the line
                // out.
                if (!stHisQuoTGst_1.equals("")) {
                    Double personTage = (Double.parseDouble(stHisQuoTGst_1) * 100) / subtTPrice;
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(3);
                    pItemTotal = new Paragraph(stHisQuoGst_1 + " " + round(personTage, 2) + " %", anotherFont);
                    pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemTotal);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    pItemTotal = new Paragraph(quoCurrency + round(Double.parseDouble(stHisQuoTGst_1), 2), lableFont);
                    pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemTotal);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);
                }
                // The three tax lines are checked independently, so a blank second amount with a
                // filled third still prints the third.
                if (!stHisQuoTGst_2.equals("")) {
                    Double personTage = (Double.parseDouble(stHisQuoTGst_2) * 100) / subtTPrice;
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(3);
                    pItemTotal = new Paragraph(stHisQuoGst_2 + " " + round(personTage, 2) + " %", anotherFont);
                    pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemTotal);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    pItemTotal = new Paragraph(quoCurrency + round(Double.parseDouble(stHisQuoTGst_2), 2), lableFont);
                    pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemTotal);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);
                }
                if (!stHisQuoTGst_3.equals("")) {
                    Double personTage = (Double.parseDouble(stHisQuoTGst_3) * 100) / subtTPrice;
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(3);
                    pItemTotal = new Paragraph(stHisQuoGst_3 + " " + round(personTage, 2) + " %", anotherFont);
                    pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemTotal);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // Double.valueOf here and parseDouble in the other two lines give the same
                    // number; round receives it unboxed.
                    pItemTotal = new Paragraph(quoCurrency + round(Double.valueOf(stHisQuoTGst_3), 2), lableFont);
                    pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pItemTotal);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);
                }

                // Total and Grand Total both print invTAmt, so the two rows always show the same
                // figure.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(3);
                pItemTotal = new Paragraph("Total :", labelHeadingFont);
                pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemTotal);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                coordinate1.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                pItemTotal = new Paragraph(quoCurrency + String.valueOf(round(invTAmt, 2)), lableFont);
                pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemTotal);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                coordinate1.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(3);
                // Same label derivation as the document details cell, so this line also needs a
                // "(" in the currency string.
                pItemTotal = new Paragraph("Grand Total (" + stHisQuoCurrency.substring(0, stHisQuoCurrency.indexOf("(")).replace(" ", "") + ") : ", labelHeadingFont);
                pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemTotal);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                coordinate1.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                pItemTotal = new Paragraph(quoCurrency + String.valueOf(round(invTAmt, 2)), lableFont);
                pItemTotal.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pItemTotal);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                coordinate1.addCell(cell);

                // Notes get their own full-width row only when the note is not empty; the equals
                // check needs a non-null note.
                if (!stHisQuoNote.equals("")) {
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(4);
                    Paragraph pItemFooterText = new Paragraph("Notes", labelHeadingFont);
                    pItemFooterText.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pItemFooterText);
                    pItemFooterText = new Paragraph(stHisQuoNote, lableFont);
                    pItemFooterText.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pItemFooterText);
                    cell.setPaddingTop(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    coordinate1.addCell(cell);
                }

                // Locks the table to the A4 width less 50 points, 545 of 595. That is narrower
                // than the 575 points left inside the margins, so the centered table has extra
                // space on each side.
                coordinate1.setTotalWidth(PageSize.A4.getWidth() - 50);
                coordinate1.setLockedWidth(true);

                // Everything reaches the document in this one call; until now the nested tables
                // existed only in memory.
                document.add(coordinate1);

                // On N and later, StrictMode's disableDeathOnFileUriExposure is looked up and
                // invoked by reflection; any failure is printed and the export continues.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Replaces the VM policy with one built from an empty builder, so it has no checks
                // set.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                try {
                    String extStorage = pdffile.getPath();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    // From N on, the file is shared through a content URI from the FileProvider
                    // with this authority, and the flag grants the receiver read access.
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths, and the outer catch prints it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(mContext, "com.talvaza.invoice.fileProvider", pdffile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + extStorage));
                    }
                    // The quotation header becomes the share subject.
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, stHisQuoHeader);
                    // An ActivityNotFoundException from starting the chooser ends this step
                    // without any message.
                    mContext.startActivity(Intent.createChooser(shareIntent, "Share File"));
                } catch (ActivityNotFoundException e) {

                }


            } catch (DocumentException e) {
                // Only DocumentException from building the tables is logged here; other exceptions
                // reach the outer catch once finally has run.
                Log.e("PDFCreator", "DocumentException:" + e);
            } finally {
                // Closing finishes the PDF and its output stream, and it runs even when building
                // the content failed.
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the given number of decimal places by scaling with 10^places, rounding to the
     * nearest long and scaling back, so round(12.3456, 2) goes 1234.56 → 1235 → 12.35. Halves
     * round toward positive infinity as in Math.round, so round(2.5, 0) gives 3.0 and round(-2.5,
     * 0) gives -2.0. The result is a double, so 12.30 prints as 12.3.
     */
    public static double round(double value, int places) {
        // Negative places are rejected; the factor would truncate to 0 and the result would be
        // NaN.
        if (places < 0) throw new IllegalArgumentException();

        // The factor is a long, so places up to 18 give an exact power of ten; beyond that the
        // power exceeds the long range and the cast clamps it.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round clamps to the long range, so a scaled value above about 9.2e18 comes back
        // capped; with two places, that means amounts beyond roughly 9.2e16.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
