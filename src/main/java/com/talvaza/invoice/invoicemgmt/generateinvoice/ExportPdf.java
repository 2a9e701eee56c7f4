/*
 * Builds an invoice PDF from stored records and offers it through a share chooser. generatePdf
 * reads the invoice history row, and for each row it loads the company and the client, sums the
 * product lines and payments, and then calls createPdf. Every step passes its results through
 * instance fields instead of return values, so the order of the calls matters. createPdf lays out
 * one iText table: a header with an optional logo and the company details, a bill-to and
 * invoice-details row, the product rows, subtotal, up to three tax lines, total, payments, amount
 * due and notes. The file is written under the app's external files folder.
 */
package com.talvaza.invoice.invoicemgmt.generateinvoice;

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
import com.talvaza.invoice.invoicemgmt.invoicehistory.adapter.product.InvProductItem;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.adapter.InvPaymentItem;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance keeps the data of the last invoice it exported in its fields, and each new export
 * overwrites them, so one instance should not run two exports at once.
 */
public class ExportPdf {

    /**
     * Used to open the database, read string resources, find the external files folder and start
     * the share chooser, so it must stay valid until createPdf returns.
     */
    private Context mContext;

    /**
     * Holds the logo image built from cbyteLogo while the header row is laid out.
     */
    private Image spprtImage;
    /**
     * Output file set in createPdf and read again to build the share URI.
     */
    private File pdffile;
    private File pdfdir;
    private String storagePath;
    Bitmap imageBitmap;
    /**
     * Replaced by a new InvoiceDb in companyDetails, clientDetails and productDetails.
     * InvoicePayAmountDetails uses whatever productDetails left here, so it must run before
     * productDetails closes it.
     */
    private InvoiceDb invoiceDb;
    /**
     * Product lines of the current invoice, filled in productDetails and read again in createPdf
     * for the item rows.
     */
    private List<InvProductItem> pInvArrayList;

    /**
     * Scratch cell for createPdf: each table cell is a new PdfPCell assigned here, set up and then
     * added.
     */
    private PdfPCell cell;
    /**
     * subtTPrice is the sum of quantity times price, invTGst the sum of up to three stored tax
     * amounts, and invTAmt the two added together; each is reset at the start of the method that
     * computes it.
     */
    private Double subtTPrice = 0.0;
    private Double invTGst = 0.0;
    private Double invTAmt = 0.0;

    // Inv company details
    byte[] cbyteLogo;
    String st_companyName, st_companyCGTID, st_companyAddrLine_1 = "", st_companyAddrLine_2 = "";
    String st_companyAddrLocality, st_companyAddrCity, st_companyAddrZipcode, st_companyAddrCountry, st_companyAddrState;
    String st_companyEmail, st_companyPhone, st_companyMobile, st_companyWebsite, st_companyCurrency;
    String stCompanyAddrDetl_1 = "", stCompanyAddrDetl_2 = "";

    // Inv client details
    String st_db_addCliComCusNm, st_db_addCliGstTaxNo;
    String st_db_addCliCntEmail, st_db_addCliCntPhone, st_db_addCliCntMobile, st_db_addCliCntFname, st_db_addCliCntLname;
    String st_db_addCliAddrLine_1, st_db_addCliAddrLine_2, st_db_addCliAddrLocality, st_db_addCliAddrCity;
    String st_db_addCliAddrZipcode, st_db_addCliAddrCountry, st_db_addCliAddrState, st_db_addCliWebsite;
    String stClienFLname = "", stClienAddrDetl_1 = "", stClienAddrDetl_2 = "";

    //Invoice history details
    String stHisInvComId, stHisInvCliId, stHisInvNum, stHisInvPOSONum, stHisInvDate, stHisInvPymDueDate;
    /**
     * stHisInvGst_n hold tax labels and stHisInvTGst_n the matching tax amounts as text; an empty
     * amount leaves that tax out of both the total and the PDF.
     */
    String stHisInvGst_1, stHisInvGst_2, stHisInvGst_3, stHisInvTGst_1, stHisInvTGst_2, stHisInvTGst_3;
    String stHisInvTotalAmnt, stHisInvCurrency, stHisInvNote;
    /**
     * Currency symbol cut from between the parentheses of stHisInvCurrency and printed before
     * every amount; empty when the text has no parentheses.
     */
    String invCurrency;

    // Invoice payment details
    List<InvPaymentItem> invPaymentArrayList;
    /**
     * Scratch value for the payment date being reformatted in createPdf.
     */
    Date date;
    /**
     * The first format parses stored payment dates, the second prints them with a spelled-out
     * month name.
     */
    SimpleDateFormat changeFormat_1, changeFormat_2;
    /**
     * Amount still owed: invTAmt minus tinvPayment, which turns negative when payments exceed the
     * total.
     */
    Double invDueAmt = 0.0;
    /**
     * Sum of all payments for the invoice, rebuilt on each call to InvoicePayAmountDetails.
     */
    Double tinvPayment = 0.0;
    /**
     * Row count of the whole payment table; createPdf lists payments only when it is above zero.
     */
    int paymentCount;

    /**
     * Only stores the context; no database or file work happens until generatePdf.
     */
    public ExportPdf(Context context) {
        this.mContext = context;
    }

    // Generate invoice PDF
    public void generatePdf(String hisInvId) {
        // All of the work, including the database reads, the PDF writing and starting the chooser,
        // runs synchronously on the calling thread.
        invoiceHistoryDetails(hisInvId);
    }

    // Select invoice history details
    private void invoiceHistoryDetails(String hisInvId){

        // initialize variable
        invTGst = 0.0;

        // A local handle rather than the invoiceDb field, because the calls inside the loop assign
        // and close that field; closing historyDb at the end then closes only this handle.
        InvoiceDb historyDb = new InvoiceDb(mContext);
        // get inv history details table data by id
        Cursor invoiceHisTableById = historyDb.getInvoiceHistoryById(hisInvId);
        // check cursor null or not
        if(invoiceHisTableById!= null){
            // Iterate over the rows
            while (invoiceHisTableById.moveToNext()) {
                // Get table single data by index value
                stHisInvComId = invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("com_id"));
                stHisInvCliId = invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("cli_id"));
                stHisInvNum =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_num"));
                stHisInvPOSONum =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_poso_num"));
                stHisInvDate =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_date"));
                stHisInvPymDueDate =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_payment_due_date"));
                stHisInvGst_1 =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_gst_1"));
                stHisInvGst_2 =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_gst_2"));
                stHisInvGst_3 =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_gst_3"));
                stHisInvTGst_1 =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_tgst_1"));
                stHisInvTGst_2 =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_tgst_2"));
                stHisInvTGst_3 =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_tgst_3"));
                stHisInvTotalAmnt =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_t_amount"));
                stHisInvCurrency =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_currency"));
                stHisInvNote =  invoiceHisTableById.getString(invoiceHisTableById.getColumnIndex("inv_note"));

                // Each stored tax amount is added only when its text is not empty, and a NULL
                // column would make isEmpty throw. Example: amounts 18.0, empty and 5 give an
                // invTGst of 23.0. invTGst is reset once before the loop, so several history rows
                // would add their taxes together.
                if(!stHisInvTGst_1.isEmpty()){
                    invTGst = invTGst + Double.parseDouble(stHisInvTGst_1);
                }
                if(!stHisInvTGst_2.isEmpty()){
                    invTGst = invTGst + Double.parseDouble(stHisInvTGst_2);
                }
                if(!stHisInvTGst_3.isEmpty()){
                    invTGst = invTGst + Double.parseDouble(stHisInvTGst_3);
                }

                // Currency symbol is the text between the parentheses
                Pattern regex = Pattern.compile("\\(.*?\\)");
                Matcher m = regex.matcher(stHisInvCurrency);
                // Cleared before matching, so a currency text without parentheses prints amounts
                // with no symbol instead of the previous invoice's symbol.
                invCurrency = "";
                if(m.find()) {
                    // Example: for the currency text "US Dollar ($)" the lazy pattern finds "($)",
                    // and cutting one character off each end leaves "$". Only the first
                    // parenthesized group is used.
                    invCurrency = String.valueOf(m.group().subSequence(1 ,m.group().length()-1));
                    if(invCurrency.equals("₹")){
                        invCurrency = "\u20B9";
                    }
                }
                // Invoice company details
                companyDetails(stHisInvComId);
                // Invoice client details
                clientDetails(stHisInvCliId);
                // Invoice product details
                productDetails(hisInvId, stHisInvNum );
            }
            // Closed after the loop. By then each row has already produced its PDF through
            // productDetails, which is called last in the loop because createPdf, reached from it,
            // reads the company, client and tax fields set before it.
            invoiceHisTableById.close();
        }
        // Closed even when the cursor was null; a missing history row means no PDF is made.
        historyDb.close();
    }

    // Select company details
    private void companyDetails(String pComId) {

        // initialize variable
        stCompanyAddrDetl_1 = "";
        // Reset on every call because both lines are built by appending; without this, a second
        // export on the same instance would repeat the previous company's address.
        stCompanyAddrDetl_2 = "";

        // Overwrites the invoiceDb field; this method closes it again at the end.
        invoiceDb = new InvoiceDb(mContext);
        // get company details table
        Cursor companyDetails = invoiceDb.getCompanyDetailsByComId(pComId);

        // A null cursor or a missing row leaves the company fields as an earlier export on this
        // instance left them.
        if(companyDetails!= null){
            // Iterate over the rows
            while (companyDetails.moveToNext()) {
                // Get table single data by index value
                st_companyName = companyDetails.getString(companyDetails.getColumnIndex("c_name"));
                st_companyCGTID =  companyDetails.getString(companyDetails.getColumnIndex("c_comgsttaxid"));
                st_companyAddrLine_1 =  companyDetails.getString(companyDetails.getColumnIndex("c_addr_line_1"));
                st_companyAddrLine_2 =  companyDetails.getString(companyDetails.getColumnIndex("c_addr_ine_2"));
                st_companyAddrLocality =  companyDetails.getString(companyDetails.getColumnIndex("c_addr_locality"));
                st_companyAddrCity =  companyDetails.getString(companyDetails.getColumnIndex("c_addr_city"));
                st_companyAddrZipcode =  companyDetails.getString(companyDetails.getColumnIndex("c_addr_zipcode"));
                st_companyAddrCountry =  companyDetails.getString(companyDetails.getColumnIndex("c_addr_country"));
                st_companyAddrState =  companyDetails.getString(companyDetails.getColumnIndex("c_addr_state"));
                st_companyEmail =  companyDetails.getString(companyDetails.getColumnIndex("c_email"));
                st_companyPhone =  companyDetails.getString(companyDetails.getColumnIndex("c_phone"));
                st_companyMobile =  companyDetails.getString(companyDetails.getColumnIndex("c_mobile"));
                st_companyWebsite =  companyDetails.getString(companyDetails.getColumnIndex("c_website"));
                // The blob is read up to three times. A NULL logo and a zero-length logo both end
                // as null, which createPdf uses to pick the header without a logo.
                if (companyDetails.getBlob(companyDetails.getColumnIndex("c_logo")) != null) {
                    if (companyDetails.getBlob(companyDetails.getColumnIndex("c_logo")).length != 0) {
                        cbyteLogo = companyDetails.getBlob(companyDetails.getColumnIndex("c_logo"));
                    }else{
                        cbyteLogo = null;
                    }
                }else{
                    cbyteLogo = null;
                }

                st_companyCurrency =  companyDetails.getString(companyDetails.getColumnIndex("c_currency"));

                if(! st_companyAddrLine_2.isEmpty()){ stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + st_companyAddrLine_2.trim() ; } // Company address line 2
                if(! st_companyAddrLocality.isEmpty()){ stCompanyAddrDetl_1 = stCompanyAddrDetl_1 + "," + " " + st_companyAddrLocality.trim(); } // Company locality
                if(! st_companyAddrCity.isEmpty()){ stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + st_companyAddrCity.trim(); } // Company city
                if(! st_companyAddrState.isEmpty()){ stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + "," + " " + st_companyAddrState.trim(); } // Company state
                if(! st_companyAddrZipcode.isEmpty()){ stCompanyAddrDetl_2 = stCompanyAddrDetl_2 + " " + "-"+ " " + st_companyAddrZipcode.trim(); } // Company zipcode
            }
            // The cursor is closed before the database that produced it.
            companyDetails.close();
        }
        invoiceDb.close();
    }

    // Select client details
    private void clientDetails(String pCliId){

        // initialize variable: the joined name and address lines start empty for this client
        stClienFLname = "";
        stClienAddrDetl_1 = "";
        stClienAddrDetl_2 = "";

        // Overwrites the invoiceDb field again; it is closed at the end of this method.
        invoiceDb = new InvoiceDb(mContext);

        // get single table data by id
        Cursor singleClientDetail = invoiceDb.getSingleClientDetailsById(pCliId);

        // A null cursor or a missing row keeps the previous client values along with the empty
        // joined lines set above.
        if(singleClientDetail!= null){
            while (singleClientDetail.moveToNext()) {
                // Get table single data by index value
                st_db_addCliComCusNm =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_name"));
                st_db_addCliGstTaxNo =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_comgsttaxid"));
                st_db_addCliCntEmail =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_email"));
                st_db_addCliCntPhone =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_phone"));
                st_db_addCliCntMobile =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_mobile"));
                st_db_addCliCntFname =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_fname"));
                st_db_addCliCntLname =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_lname"));
                st_db_addCliAddrLine_1 =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_addr_line_1"));
                st_db_addCliAddrLine_2 =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_addr_ine_2"));
                st_db_addCliAddrLocality =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_addr_locality"));
                st_db_addCliAddrCity =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_addr_city"));
                st_db_addCliAddrZipcode =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_addr_zipcode"));
                st_db_addCliAddrCountry =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_addr_country"));
                st_db_addCliAddrState =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_addr_state"));
                st_db_addCliWebsite =  singleClientDetail.getString(singleClientDetail.getColumnIndex("c_website"));

                // Same joining as for the company, but without trimming. Example: first name "A"
                // and last name "B" give "A B"; with only a last name, the result starts with a
                // space.
                if(! st_db_addCliCntFname.isEmpty()){ stClienFLname = stClienFLname+st_db_addCliCntFname; } // Client first name
                if(! st_db_addCliCntLname.isEmpty()){ stClienFLname = stClienFLname + " " + st_db_addCliCntLname; } // Client last name
                if(! st_db_addCliAddrLine_2.isEmpty()){ stClienAddrDetl_1 = stClienAddrDetl_1+st_db_addCliAddrLine_2; } // Client address line 2
                if(! st_db_addCliAddrLocality.isEmpty()){ stClienAddrDetl_1 = stClienAddrDetl_1 + "," + " " + st_db_addCliAddrLocality;; } // Client locality
                if(! st_db_addCliAddrCity.isEmpty()){ stClienAddrDetl_2 = stClienAddrDetl_2+st_db_addCliAddrCity; } // Client city
                if(! st_db_addCliAddrState.isEmpty()){ stClienAddrDetl_2 = stClienAddrDetl_2 + "," + " " + st_db_addCliAddrState;; } // Client state
                if(! st_db_addCliAddrZipcode.isEmpty()){ stClienAddrDetl_2 = stClienAddrDetl_2 + " " + "-"+ " " + st_db_addCliAddrZipcode; } // Client zipcode

            }
            singleClientDetail.close();
        }
        invoiceDb.close();
    }

    //select product history details
    private void productDetails(String pInvId, String pInvNum){
        // initialize variable
        subtTPrice = 0.0;
        // These three are reset here, but invTGst is not, because invoiceHistoryDetails has just
        // computed it for this invoice.
        invTAmt = 0.0;
        invDueAmt = 0.0;

        invoiceDb = new InvoiceDb(mContext);

        // get product history table count
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        // Counts the rows of the whole product table, not only this invoice's rows, so the branch
        // below is skipped only when the table is empty. An invoice with no lines of its own still
        // gets a PDF with an empty item list.
        Cursor mCountProduct = db.rawQuery("SELECT count(*) FROM inv_product_history ", null);
        // count(*) always returns one row, so moveToFirst succeeds and getInt(0) reads the count.
        mCountProduct.moveToFirst();
        int icountValue = mCountProduct.getInt(0);
        mCountProduct.close();

        // check product history table empty
        if (icountValue> 0) {
            // get  inv product table list
            pInvArrayList =  new ArrayList<InvProductItem>(invoiceDb.getAllInvoiceProduct(pInvId));

            // calculate product amount subtotal price
            for (InvProductItem invProductItem : pInvArrayList){
                // Lines with an empty quantity or price add nothing. Both texts are stripped to
                // digits and dots before parsing, so a price of "$10.50" reads as 10.5. Example:
                // lines of 2 x 10.50 and 1 x 4 give a subtotal of 25.0. A minus sign is stripped
                // as well.
                if(!invProductItem.getInvProductQyantity().isEmpty()&&(!invProductItem.getInvProductPrice().isEmpty())){
                    subtTPrice= subtTPrice + (Double.parseDouble(invProductItem.getInvProductQyantity().replaceAll("[^.0-9]", ""))*Double.parseDouble(invProductItem.getInvProductPrice().replaceAll("[^.0-9]", "")));
                }
            }
            // Total before payments. Example: a subtotal of 25.0 plus taxes of 4.5 gives 29.5.
            invTAmt=  subtTPrice+invTGst;

            //get Invoice payment details
            InvoicePayAmountDetails(pInvId);
            // Must come after InvoicePayAmountDetails, which sets tinvPayment. Example: a total of
            // 29.5 minus payments of 10.0 leaves 19.5 due.
            invDueAmt= invTAmt-tinvPayment;

            // File and iText errors are only printed, and the method still goes on to close the
            // database.
            try {
                createPdf(pInvNum);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        // Closes the field instance this method opened, which InvoicePayAmountDetails also used.
        invoiceDb.close();
    }

    //get payment details
    private void InvoicePayAmountDetails(String pInvId) {
        // initialize variable
        tinvPayment = 0.0;

        // get inv receipt table count
        SQLiteDatabase db = invoiceDb.getWritableDatabase();
        // As with products, the count covers the whole payment table. When it is zero,
        // invPaymentArrayList is not rebuilt and createPdf skips the payment rows.
        Cursor mCountProduct = db.rawQuery("SELECT count(*) FROM inv_payment_history ", null);
        mCountProduct.moveToFirst();
        // Kept in a field because createPdf tests it again before listing payments.
        paymentCount = mCountProduct.getInt(0);
        mCountProduct.close();

        // check receipt table empty
        if (paymentCount > 0) {
            // get inv receipt list
            invPaymentArrayList = new ArrayList<>(invoiceDb.getAllInvoicePaymentDetails(pInvId));

            // calculate payment amount
            for (InvPaymentItem invpaymentItem : invPaymentArrayList) {
                    // Each amount is stripped to digits and dots and then added. An amount left
                    // with no digits, or with two dots, makes parseDouble throw
                    // NumberFormatException, which productDetails does not catch.
                    tinvPayment = tinvPayment + Double.parseDouble(invpaymentItem.getInvPaymentAmount().replaceAll("[^.0-9]", ""));
            }
        }
    }

    // Generate PDF
    public void createPdf(String pInvNum) throws FileNotFoundException, DocumentException {

        /*Store file location*/
        // The app's own external files folder: the external storage root is not writable from
        // SDK 30 on, and the file could not be created there.
        storagePath = mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) + "/" + mContext.getString(R.string.hdr_invc) + "/"; // Inner dir
        // createPdf reads only fields, so the lookups started by generatePdf must already have run
        // on this instance.
        pdfdir = new File(storagePath); // Inner directory
        // mkdirs creates every missing folder on the path and returns false when the folder
        // already exists, a result that is ignored here.
        pdfdir.mkdirs();

        // Initialize color code
        BaseColor blackColor = WebColors.getRGBColor("#e0e0e0");

        // Set the margin for physical output
        Document doc = new Document(PageSize.A4, 10, 10, 10, 10);
        // This outer try catches any Exception and only prints it, so a failure anywhere below
        // ends the export with no PDF shared and nothing reported to the caller.
        try {
            // Create pdf file
            String path = "Invoice_" + pInvNum + ".pdf";  //Output file name
            // Example: invoice number "INV7" gives Invoice_INV7.pdf. An existing file with that
            // name is overwritten, because FileOutputStream truncates it.
            pdffile = new File(pdfdir, path);
            // The writer must be attached before doc.open(), or nothing is written to the file.
            PdfWriter.getInstance(doc, new FileOutputStream(pdffile));

            // Opening fixes the page setup given to the Document: A4 with a 10-point margin on
            // every side.
            doc.open();

            // Initialize a table
            PdfPTable table = new PdfPTable(2);

            // The header table has two equal columns; widths are relative, so 50 and 50 split it
            // in half.
            table.setWidthPercentage(100); // Width 100%
            table.setWidths(new float[] { 50, 50 }); //Set the width of the column
            table.setSpacingBefore(0f); //Set spacing before and after the table
            table.setSpacingAfter(0f);

            //To span across cell columns
            cell = new PdfPCell();
            // This empty full-width cell fills one row on its own before the header row is added.
            cell.setColspan(2);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // The inner try logs iText's DocumentException, and its finally closes the document so
            // the file is finished even when the layout fails.
            try {
                // Create paragraph
                Paragraph chunk;
                //Title paragraph
                Font blackTitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 26, Font.BOLD, BaseColor.BLACK);
                // Fonts by role: 26pt bold for the title, 12pt bold for names and product names,
                // 12pt normal for most text, 11pt normal for client lines, 13pt bold for column
                // heads and totals, and 13pt light gray for the bill-to label.
                Font blackTitleFont_2 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);
                Font blackTitleFontNormal = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.BLACK);
                Font blackTitleFontNormal_2 = new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.NORMAL, BaseColor.BLACK);
                Font blackTitleFontNormal_3 = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLD, BaseColor.BLACK);
                Font grayTitleFontNormal = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.NORMAL, BaseColor.LIGHT_GRAY);
                Font blackTitleFontNormal_4 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);

//                Row 1
                // Check company logo empty or not
                if (cbyteLogo != null) {
                   /* Invoice Invoice title, company logo*/
                    cell = new PdfPCell();
                    // With a logo, the header row uses both columns: the logo on the left, and the
                    // title and company details in the right cell.
                    cell.setBorder(Rectangle.BOTTOM);

                    // Company logo
                    spprtImage = Image.getInstance(cbyteLogo);
                    // The logo is stretched to 180 by 140 points whatever its own aspect ratio.
                    // Bytes that are not a readable image make Image.getInstance throw, which ends
                    // the export in a catch.
                    spprtImage.scaleAbsolute(180,140);
                    spprtImage.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(spprtImage);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);

                    //Gray bottom line
                    cell.setBorderWidth((float)0.001);
                    // A near-zero width turns the bottom border into a hairline, and variable
                    // borders allow only the bottom color to be set.
                    cell.setPaddingBottom(15f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(blackColor);
                    table.addCell(cell);


                    cell = new PdfPCell();
                    // Right cell of the header row; its content is the same as the single cell in
                    // the no-logo branch below.
                    cell.setBorder(Rectangle.BOTTOM);

                    // Invoice title paragraph
                    chunk = new Paragraph(mContext.getString(R.string.hdr_invc).toUpperCase(), blackTitleFont); // make it upper case
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    chunk.setSpacingAfter(12);
                    cell.addElement(chunk);

                    // Company detail paragraph
                    chunk = new Paragraph(st_companyName, blackTitleFont_2);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company tax id or Gst no
                    if(!st_companyCGTID.isEmpty()) {
                        // A tax id of "0" is treated the same as having no id.
                        if (!st_companyCGTID.equals("0")) {
                            if (!st_companyAddrCountry.isEmpty()) {
                                // The country is compared in lower case. A match on "ind" or
                                // "india..." prints the id as a Gst number; any other country
                                // prints it as a tax number. An id that is empty or "0", or a blank
                                // country, prints no id line at all.
                                if (st_companyAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                                    chunk = new Paragraph("Gst No. : " + st_companyCGTID, blackTitleFontNormal);
                                    chunk.setAlignment(Element.ALIGN_RIGHT);
                                    cell.addElement(chunk);
                                }else{
                                    chunk = new Paragraph("Tax No. : " + st_companyCGTID, blackTitleFontNormal);
                                    chunk.setAlignment(Element.ALIGN_RIGHT);
                                    cell.addElement(chunk);
                                }
                            }
                        }
                    }
                    // Company addrress line 1
                    chunk = new Paragraph(st_companyAddrLine_1, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company addrress line 2
                    if (!stCompanyAddrDetl_1.isEmpty()) {
                        chunk = new Paragraph(stCompanyAddrDetl_1, blackTitleFontNormal);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                    }
                    // Company addrress line 3
                    if (!stCompanyAddrDetl_2.isEmpty()) {
                        chunk = new Paragraph(stCompanyAddrDetl_2, blackTitleFontNormal);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                    }

                    // Company addrress country
                    if (!stCompanyAddrDetl_1.isEmpty() || !stCompanyAddrDetl_2.isEmpty() ) { // Company addrress country
                        chunk = new Paragraph(st_companyAddrCountry, blackTitleFontNormal);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                    }

                    // Company mobile paragraph
                    chunk = new Paragraph("Mobile : " + st_companyMobile, blackTitleFontNormal);
                    // The label is printed even when the mobile number is empty, while the email
                    // and website below have no label and no check.
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company email paragraph
                    chunk = new Paragraph(st_companyEmail, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company website paragraph
                    chunk = new Paragraph(st_companyWebsite, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    //Gray bottom line
                    cell.setBorderWidth(0.001f);
                    // The same hairline gray bottom border as the logo cell, so both halves of the
                    // header sit on one line.
                    cell.setPaddingBottom(15f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(blackColor);

                    table.addCell(cell);

                }else{
                    /* Invoice company details*/
                    cell = new PdfPCell(); // to span across cell columns
                    // Without a logo, this single details cell spans both columns so the row is
                    // still complete.
                    cell.setColspan(2);
                    cell.setBorder(Rectangle.BOTTOM);

                    // Invoice title paragraph
                    chunk = new Paragraph(mContext.getString(R.string.hdr_invc).toUpperCase(), blackTitleFont); // make it upper case
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    chunk.setSpacingAfter(12);
                    cell.addElement(chunk);

                    // Company detail paragraph
                    chunk = new Paragraph(st_companyName, blackTitleFont_2);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company tax id or Gst no
                    if(!st_companyCGTID.isEmpty()) {
                        if (!st_companyCGTID.equals("0")) {
                            if (!st_companyAddrCountry.isEmpty()) {
                                // Same country rule as in the logo branch.
                                if (st_companyAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                                    chunk = new Paragraph("Gst No. : " + st_companyCGTID, blackTitleFontNormal);
                                    chunk.setAlignment(Element.ALIGN_RIGHT);
                                    cell.addElement(chunk);
                                }else{
                                    chunk = new Paragraph("Tax No. : " + st_companyCGTID, blackTitleFontNormal);
                                    chunk.setAlignment(Element.ALIGN_RIGHT);
                                    cell.addElement(chunk);
                                }
                            }
                        }
                    }
                    // Company addrress line 1
                    chunk = new Paragraph(st_companyAddrLine_1, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company addrress line 2
                    if(!stCompanyAddrDetl_1.isEmpty()) {
                        chunk = new Paragraph(stCompanyAddrDetl_1, blackTitleFontNormal);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                    }
                    // Company addrress line 3
                    if(!stCompanyAddrDetl_2.isEmpty()){
                        chunk = new Paragraph(stCompanyAddrDetl_2, blackTitleFontNormal);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                    }

                    // Company addrress country
                    if(!stCompanyAddrDetl_1.isEmpty()|| !stCompanyAddrDetl_2.isEmpty() ) {
                        chunk = new Paragraph(st_companyAddrCountry, blackTitleFontNormal);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                    }

                    // Company mobile paragraph
                    chunk = new Paragraph("Mobile : " + st_companyMobile, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company email paragraph
                    chunk = new Paragraph(st_companyEmail, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    // Company website paragraph
                    chunk = new Paragraph(st_companyWebsite, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);

                    //Gray bottom line
                    cell.setBorderWidth(0.001f);
                    cell.setPaddingBottom(15f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(blackColor);

                    table.addCell(cell);
                }

//                Row 2
                /* Invoice client details*/

                cell = new PdfPCell();
                // Left cell of the second row: the bill-to block, left-aligned and without a
                // border.
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPaddingBottom(10f);

                // Bill to  title paragraph
                chunk = new Paragraph("BILL TO", grayTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_LEFT);
                chunk.setSpacingBefore(0);
                chunk.setSpacingAfter(0);
                cell.addElement(chunk);


                // Client company name
                chunk = new Paragraph(st_db_addCliComCusNm, blackTitleFont_2);
                chunk.setAlignment(Element.ALIGN_LEFT);
                chunk.setSpacingBefore(0);
                cell.addElement(chunk);

                // Client tax id or Gst no
                if(!st_db_addCliGstTaxNo.isEmpty()) {
                    // Same id rules as for the company: an id that is empty or "0" prints nothing,
                    // and so does an empty client country.
                    if (!st_db_addCliGstTaxNo.equals("0")) {
                        if (!st_db_addCliAddrCountry.isEmpty()) {
                            if (st_db_addCliAddrCountry.toLowerCase().matches("ind(ia.*)?")) {
                                chunk = new Paragraph("Gst No. : " + st_db_addCliGstTaxNo, blackTitleFontNormal_2);
                                chunk.setAlignment(Element.ALIGN_LEFT);
                                cell.addElement(chunk);
                            }else{
                                chunk = new Paragraph("Tax No. : " + st_db_addCliGstTaxNo, blackTitleFontNormal_2);
                                chunk.setAlignment(Element.ALIGN_LEFT);
                                cell.addElement(chunk);
                            }
                        }
                    }
                }

                //Client name
                chunk = new Paragraph(stClienFLname, blackTitleFontNormal_2);
                chunk.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(chunk);

                // Client addrress line 1
                chunk = new Paragraph(st_db_addCliAddrLine_1, blackTitleFontNormal_2);
                chunk.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(chunk);

                // Client addrress line 2
                if (!stClienAddrDetl_1.isEmpty()) {
                    chunk = new Paragraph(stClienAddrDetl_1, blackTitleFontNormal_2);
                    chunk.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(chunk);
                }
                // Client addrress line 3
                if (!stClienAddrDetl_2.isEmpty()) {
                    chunk = new Paragraph(stClienAddrDetl_2, blackTitleFontNormal_2);
                    chunk.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(chunk);
                }

                // Client addrress country
                if (!stClienAddrDetl_1.isEmpty() || !stClienAddrDetl_2.isEmpty() ) {
                    // As for the company, the client country appears only when a joined address
                    // line is not empty.
                    chunk = new Paragraph(st_db_addCliAddrCountry, blackTitleFontNormal_2);
                    chunk.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(chunk);
                }

                // Client mobile paragraph
                chunk = new Paragraph(st_db_addCliCntMobile, blackTitleFontNormal_2);
                chunk.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(chunk);

                // Client email paragraph
                chunk = new Paragraph(st_db_addCliCntEmail, blackTitleFontNormal_2);
                chunk.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(chunk);

                // Client website paragraph
                chunk = new Paragraph(st_db_addCliWebsite, blackTitleFontNormal_2);
                chunk.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(chunk);

                table.addCell(cell);


                /* Invoice invoice details*/

                cell = new PdfPCell();
                // Right cell of the second row, holding the invoice number, the optional P.O./S.O.
                // number, the dates and the amount due; together with the client cell it completes
                // the two-column row.
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPaddingBottom(10f);

                // Invoice number paragraph
                chunk = new Paragraph("Invoice Number: " + pInvNum, blackTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);

                // The PO/SO number paragraph
                if(!stHisInvPOSONum.isEmpty()) {
                    chunk = new Paragraph("P.O./S.O. Number: " + stHisInvPOSONum, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                }
                // Invoice date paragraph
                chunk = new Paragraph("Invoice Date: " + stHisInvDate, blackTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);

                // Payment due date paragraph
                chunk = new Paragraph("Payment Due: " + stHisInvPymDueDate, blackTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);

                // Amount due paragraph
                chunk = new Paragraph("Amount Due (" + stHisInvCurrency.substring(0, stHisInvCurrency.indexOf("(")).replace(" ","") + "): " + invCurrency + String.valueOf(round(invDueAmt,2)), blackTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);

                table.addCell(cell);

                // Invoice invoice item details
                PdfPTable inner_table = new PdfPTable(1);
                // The two-column header table is nested in a one-column table, which is nested
                // again in the four-column item table, so the whole invoice is a single table
                // added to the document once.
                inner_table.setWidthPercentage(100); // Width 100%
                inner_table.setSpacingBefore(0f); //Set spacing before cell pdf
                inner_table.setSpacingAfter(0f); //Set spacing after cell pdf

                //To span across cell columns
                cell = new PdfPCell();
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(table);

                inner_table.addCell(cell);

                // Outer table
                PdfPTable item_table = new PdfPTable(4);
                // Relative widths summing to 99. With the 545-point total width set later, the
                // Product column is about 545 x 40 / 99 = 220 points wide.
                item_table.setWidths(new float[] { 40, 17, 19 , 23}); //Set the width of the column
                item_table.setSpacingBefore(0f); //Set spacing before cell pdf
                item_table.setSpacingAfter(0f); //Set spacing after cell pdf

                //To span across cell columns
                cell = new PdfPCell();
                // The nested header spans all four columns and fills the first row of the item
                // table.
                cell.setColspan(4);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(inner_table);
                item_table.addCell(cell);

                // Product title paragraph
                cell = new PdfPCell();
                // Column heads. Each row of this table takes exactly four cells, and the totals
                // below keep that by pairing a three-column label with one value cell.
                cell.setBorder(Rectangle.NO_BORDER);
                chunk = new Paragraph("Product", blackTitleFontNormal_3);
                chunk.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(chunk);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingLeft(5f);
                item_table.addCell(cell);

                // Quantity title paragraph
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                chunk = new Paragraph("Quantity", blackTitleFontNormal_3);
                chunk.setAlignment(Element.ALIGN_CENTER);
                cell.addElement(chunk);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                item_table.addCell(cell);

                // Price title paragraph
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                chunk = new Paragraph("Price", blackTitleFontNormal_3);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingRight(5f);
                item_table.addCell(cell);

                // Amount title paragraph
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                chunk = new Paragraph("Amount", blackTitleFontNormal_3);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingRight(5f);
                item_table.addCell(cell);

                // One row per product line, in list order: the name with its description, the
                // quantity as entered, the unit price and the line amount. pInvArrayList is filled
                // by productDetails before it calls createPdf, and on a fresh instance it would be
                // null.
                for (InvProductItem invProductItem : pInvArrayList) {

                    // Product name paragraph
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    chunk = new Paragraph(invProductItem.getInvProductName(), blackTitleFontNormal_4);
                    chunk.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(chunk);

                    // Product description paragraph
                    chunk = new Paragraph(invProductItem.getInvProductDescription(), blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(chunk);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingLeft(5f);
                    item_table.addCell(cell);

                    // Invoice product quantity
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // The quantity is printed as stored, without stripping.
                    chunk = new Paragraph(invProductItem. getInvProductQyantity(), blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_CENTER);
                    cell.addElement(chunk);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);

                    // Invoice product price
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // The price gets the same stripping as the amount column; an empty value
                    // shows as zero.
                    chunk = new Paragraph(invCurrency + round(parseAmount(invProductItem.getInvProductPrice()),2), blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingRight(5f);
                    item_table.addCell(cell);

                    //calculate Total amount of products
                    Double productTotalAmt = parseAmount(invProductItem.getInvProductQyantity())*parseAmount(invProductItem.getInvProductPrice());

                    // Invoice product total amount
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // The line amount uses parseAmount, so an empty quantity or price shows 0.0
                    // here, which matches how productDetails left such lines out of the subtotal.
                    // Example: 2 x 10.50 prints 21.0.
                    chunk = new Paragraph(invCurrency + round(productTotalAmt,2), blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingRight(5f);
                    item_table.addCell(cell);
                }

                // Invoice subtotal price
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                // The label spans three columns so that each total row still has four cells.
                cell.setColspan(3);
                chunk = new Paragraph("Subtotal :", blackTitleFontNormal_4);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                item_table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                // round returns a double, so amounts print with Java's default formatting: 25.0
                // rather than 25.00, and 19.5 rather than 19.50.
                chunk = new Paragraph(invCurrency+round(subtTPrice,2), blackTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                item_table.addCell(cell);

                //calculate gst , tax value
                Double invTGst_1, invTGst_2, invTGst_3;
                if(!stHisInvTGst_1.equals("")) {
                    // The rate shown is the tax amount as a percentage of the subtotal, not a
                    // stored rate. Example: a tax of 4.5 on a subtotal of 25.0 gives 4.5 x 100 /
                    // 25.0 = 18.0 %.
                    invTGst_1 = (Double.parseDouble(stHisInvTGst_1) * 100) / subtTPrice;

                    // Invoice tax name and value paragraph
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(3);
                    chunk = new Paragraph(stHisInvGst_1 + " " + round(invTGst_1,2) + " %", blackTitleFontNormal_4);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);

                    // Invoice tax amount
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // The amount column shows the stored tax amount, rounded to two places.
                    chunk = new Paragraph(invCurrency+round(Double.parseDouble(stHisInvTGst_1),2), blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);
                }

                // Each of the three tax slots is checked on its own, so an empty second slot
                // followed by a filled third one still prints the third.
                if(!stHisInvTGst_2.equals("")){
                    invTGst_2 =  (Double.parseDouble(stHisInvTGst_2) * 100) / subtTPrice;

                    // Invoice tax name and value paragraph
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(3);
                    chunk = new Paragraph(stHisInvGst_2 + " " + round(invTGst_2,2) + " %", blackTitleFontNormal_4);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);

                    // Invoice tax amount
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    chunk = new Paragraph(invCurrency+round(Double.parseDouble(stHisInvTGst_2),2), blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);
                }
                if(!stHisInvTGst_3.equals("")){
                    invTGst_3 = (Double.parseDouble(stHisInvTGst_3) * 100) / subtTPrice;

                    // Invoice tax name and value paragraph
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(3);
                    chunk = new Paragraph(stHisInvGst_3 + " " + round(invTGst_3,2) + " %", blackTitleFontNormal_4);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);

                    // Invoice tax amount
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    chunk = new Paragraph(invCurrency+round(Double.parseDouble(stHisInvTGst_3),2), blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);

                }
                // Invoice Total price
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(3);
                chunk = new Paragraph("Total :", blackTitleFontNormal_3);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                item_table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                // The total is invTAmt, the subtotal plus every non-empty tax amount, before
                // payments.
                chunk = new Paragraph(invCurrency+round(invTAmt,2), blackTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                item_table.addCell(cell);
                // Because paymentCount counts the whole payment table, this may list no rows even
                // when it is above zero. Whenever it is positive, invPaymentArrayList was rebuilt
                // during the same export.
                if(paymentCount > 0) {
                    // Stored dates are read as day/month/year and printed again with the full
                    // month name, in the device's default locale.
                    changeFormat_1 = new SimpleDateFormat("dd/MM/yyyy");
                    changeFormat_2 = new SimpleDateFormat("MMMM dd, yyyy");
                    for (InvPaymentItem invpaymentItem : invPaymentArrayList) {
                        try {
                            // Reset first, so a date that fails to parse does not keep the
                            // previous payment's date.
                            date = null;
                            date = changeFormat_1.parse(invpaymentItem.getInvPaymentDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        cell = new PdfPCell();
                        cell.setBorder(Rectangle.NO_BORDER);
                        cell.setColspan(3);
                        // The method is lower-cased inside the label, so a stored "Cash" reads as
                        // "using a cash :".
                        chunk = new Paragraph("Payment on " + changeFormat_2.format(date) + " using a " + invpaymentItem.getInvPaymentMetod().toLowerCase() + " :", blackTitleFontNormal_3);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                        cell.setPaddingTop(5f);
                        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        item_table.addCell(cell);

                        cell = new PdfPCell();
                        cell.setBorder(Rectangle.NO_BORDER);
                        // Same stripping as the payment sum, so the listed amounts add up to
                        // tinvPayment before rounding.
                        chunk = new Paragraph(invCurrency + round(Double.parseDouble(invpaymentItem.getInvPaymentAmount().replaceAll("[^.0-9]", "")), 2), blackTitleFontNormal);
                        chunk.setAlignment(Element.ALIGN_RIGHT);
                        cell.addElement(chunk);
                        cell.setPaddingTop(5f);
                        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        item_table.addCell(cell);
                    }
                }
                    // Invoice payment due amount
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(3);
                    // The same currency name as in the invoice details, which again needs a "(" in
                    // the currency text.
                    chunk = new Paragraph("Amount Due (" + stHisInvCurrency.substring(0, stHisInvCurrency.indexOf("(")).replace(" ","") + ") : ", blackTitleFontNormal_3);
                    chunk.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(5f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                // invDueAmt from productDetails; it is negative when payments exceed the total.
                chunk = new Paragraph(invCurrency+round(invDueAmt,2), blackTitleFontNormal);
                chunk.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(chunk);
                cell.setPaddingTop(5f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                item_table.addCell(cell);

                // A non-empty note adds one full-width cell holding the "Notes" heading and the
                // note text.
                if(!stHisInvNote.equals("")) {
                    // Invoice note title and description
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(4);
                    chunk = new Paragraph("Notes", blackTitleFontNormal_3);
                    chunk.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(chunk);

                    chunk = new Paragraph(stHisInvNote, blackTitleFontNormal);
                    chunk.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(chunk);
                    cell.setPaddingTop(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    item_table.addCell(cell);
                }

                //Set table total width
                item_table.setTotalWidth(PageSize.A4.getWidth() - 50);
                item_table.setLockedWidth(true);
                // The one add call that puts all the content on the page; iText splits the table
                // across pages when it is taller than one page.
                doc.add(item_table);

                // The method is reached through reflection, and any failure is only printed; from
                // this SDK level on, the FileProvider branch below is used in any case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // allow sharing the PDF through a file:// uri
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A policy built with no options replaces the process's current VM policy, which
                // turns off the VM checks that were set before.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                try {
                    String pdf_path = pdffile.getPath();
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("application/pdf");
                    // From SDK N, the file is shared as a content URI through FileProvider with a
                    // read grant; getUriForFile throws IllegalArgumentException when the file is
                    // outside the paths configured for that authority. Older versions get a plain
                    // file URI built from the path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //sharelink filepath
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, "com.talvaza.invoice.fileProvider", pdffile));
                    } else {
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pdf_path));
                    }
                    intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Invoice");
                    // The chooser lets the user pick the receiving app, with the PDF attached as
                    // EXTRA_STREAM and the subject "Invoice".
                    mContext.startActivity(Intent.createChooser(intentShareFile, "Share File"));

                } catch (android.content.ActivityNotFoundException ex) {
                    // No app available to share the PDF
                }

            } catch (DocumentException de) {
                // Layout errors from iText are logged under the PDFCreator tag instead of being
                // printed.
                Log.e("PDFCreator", "DocumentException:" + de);
            } finally {
                // Closing writes the rest of the PDF to the file.
                doc.close();
            }
        } catch (Exception e) {
            // Errors such as a failed file open, an unreadable logo or a currency text without "("
            // end up here and are only printed.
            e.printStackTrace();
        }
    }

// round off value
public static double round(double value, int places) {
    // Negative places are rejected, because the factor would truncate to zero.
    if (places < 0) throw new IllegalArgumentException();

    // Up to 18 places the factor is exact in a long. Example: places 2 gives a factor of 100.
    long factor = (long) Math.pow(10, places);
    value = value * factor;
    // Math.round takes the nearest whole number, with halves going toward positive infinity.
    // Example: 12.3456 x 100 = 1234.56 rounds to 1235, returned as 12.35; -0.125 x 100 = -12.5
    // rounds to -12, giving -0.12.
    long tmp = Math.round(value);
    // The cast makes this a floating-point division; a long division would drop the decimals.
    return (double) tmp / factor;
}

// Strip everything except digits and dots; an empty result counts as zero
private static double parseAmount(String value) {
    // Example: "$1,250.50" becomes "1250.50" and parses to 1250.5. Minus signs are stripped too,
    // and text with two dots still makes parseDouble throw.
    String digits = value.replaceAll("[^.0-9]", "");
    // Text that is empty after stripping, such as "" or "N/A", counts as zero instead of throwing.
    return digits.isEmpty() ? 0.0 : Double.parseDouble(digits);
}

}
