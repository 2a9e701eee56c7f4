package attachment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Attachments and pickers the newer screens share. Members are added as the screens that call them
 * come into the build.
 */
public class AttachmentHelper {

    private final Activity activity;
    private AttachmentListener listener;

    public AttachmentHelper(Activity activity) {
        this.activity = activity;
    }

    public AttachmentHelper(Activity activity, AttachmentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Called by the company screen on every open with the session's user id and plan status. What
     * it started is not visible anywhere in the app, so it starts nothing.
     */
    public void start(String userId, String subscriptionStatus) {
    }

    /** The request code of pickImage's picker. */
    public static final int PICK_IMAGE = 7001;

    /** Opens the system image picker; the picked image, Base64-encoded, reaches onFileSelected. */
    public void pickImage(ImageView preview, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        this.preview = preview;
        activity.startActivityForResult(Intent.createChooser(intent, title), PICK_IMAGE);
    }

    /** Passes a picked image to the listener. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && listener != null) {
            showPickedImage(data.getData());
        }
    }


    /** Asks a document tax's name and percent; both given -> onTaxAction(name, rate, "new"). */
    public void showTaxDialog(String companyId, String muId, Button anchor) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint(com.talvaza.invoice.R.string.pick_item_tax_name);
        final EditText rate = new EditText(activity);
        rate.setHint(com.talvaza.invoice.R.string.pick_item_tax_rate);
        form.addView(name);
        form.addView(rate);
        new AlertDialog.Builder(activity).setView(form)
                .setPositiveButton(com.talvaza.invoice.R.string.pick_save, (dialog, which) -> {
                    String taxName = name.getText().toString().trim();
                    String taxRate = rate.getText().toString().replaceAll("[^.0-9]", "");
                    if (!taxName.isEmpty() && !taxRate.isEmpty() && listener != null) {
                        listener.onTaxAction(taxName, taxRate, "new");
                    }
                }).create().show();
    }

    /**
     * A date picker for dateView (pattern format). minDate, when given in that pattern, is the
     * earliest date offered (a due date is not before the document date).
     */
    public void showDatePicker(final TextView dateView, TextView dueView, final String format, String minDate) {
        final SimpleDateFormat pattern = new SimpleDateFormat(format, Locale.US);
        final TextView target = minDate.isEmpty() ? dateView : dueView;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(pattern.parse(target.getText().toString().trim()));
        } catch (java.text.ParseException e) {
            // today
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                target.setText(pattern.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (!minDate.isEmpty()) {
            try {
                dialog.getDatePicker().setMinDate(pattern.parse(minDate).getTime());
            } catch (java.text.ParseException e) {
                // no limit
            }
        }
        dialog.show();
    }

    /** Lets the user choose the document's heading: one of the two given, shown in headerView. */
    public void showHeaderDialog(TextView anchor, final TextView headerView, String first, String second, String kind) {
        final String[] choices = {first, second};
        new AlertDialog.Builder(activity).setItems(choices, (dialog, which) -> headerView.setText(choices[which]))
                .create().show();
    }

    /**
     * The chooser of the expense list's "New": a stockable expense is a purchase bill that adds to
     * stock (NUBillPurchase, extra "expStaus" = "1", the key it reads), a non-stockable one a plain
     * expense (NUExpense).
     */
    public void showStockOptions(String stockable, String nonStockable) {
        final String[] choices = {stockable, nonStockable};
        new android.support.v7.app.AlertDialog.Builder(activity).setItems(choices, (dialog, which) -> {
            android.content.Intent intent = new android.content.Intent();
            if (which == 0) {
                intent.setClassName(activity, "com.talvaza.invoice.purchase.billpurmgmt.activity.NUBillPurchase");
                intent.putExtra("expStaus", "1");
            } else {
                intent.setClass(activity, com.talvaza.invoice.expense.activity.NUExpense.class);
            }
            activity.startActivity(intent);
        }).create().show();
    }

    /** The preview of the image being picked (pickImage). */
    private ImageView preview;

    /** Shows the picked image in the preview and hands it, encoded, to setEncodedImage and onFileSelected. */
    private void showPickedImage(android.net.Uri uri) {
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(uri)) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return;
            }
            if (preview != null) {
                preview.setVisibility(android.view.View.VISIBLE);
                preview.setImageBitmap(bitmap);
            }
            String encoded = encodeBitmap(bitmap);
            listener.setEncodedImage(encoded);
            listener.onFileSelected(encoded);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** The image as Base64 JPEG text, the form the back end takes for an image field. */
    public String encodeBitmap(android.graphics.Bitmap bitmap) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, bytes);
        return android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.DEFAULT);
    }

    /**
     * The date range of a khata bill, in pattern format. With minDate "" the from date is picked and
     * then the to date (not before it), then onBillStart; with minDate (the from date) only the to
     * date is picked, then onBillChanged.
     */
    public void showDateRangePicker(final TextView fromView, final TextView toView, final String format, String minDate) {
        final boolean toOnly = !minDate.isEmpty();
        pickDate(toOnly ? toView : fromView, format, minDate, new Runnable() {
            @Override
            public void run() {
                if (toOnly) {
                    if (listener != null) {
                        listener.onBillChanged();
                    }
                    return;
                }
                pickDate(toView, format, fromView.getText().toString().trim(), new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBillStart();
                        }
                    }
                });
            }
        });
    }

    /** A date picker for dateView (not before minDate when given); then runs done. */
    private void pickDate(final TextView dateView, String format, String minDate, final Runnable done) {
        final SimpleDateFormat pattern = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(pattern.parse(dateView.getText().toString().trim()));
        } catch (java.text.ParseException e) {
            // today
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                dateView.setText(pattern.format(picked.getTime()));
                done.run();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (!minDate.isEmpty()) {
            try {
                dialog.getDatePicker().setMinDate(pattern.parse(minDate).getTime());
            } catch (java.text.ParseException e) {
                // no limit
            }
        }
        dialog.show();
    }

    /** Sends text and an image (a picture of the screen) to phone on WhatsApp. */
    public void shareToWhatsApp(String text, String phone, android.graphics.Bitmap bitmap) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("jid", phone.replaceAll("[^0-9]", "") + "@s.whatsapp.net");
        String path = android.provider.MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "khata", null);
        if (path != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(path));
        } else {
            intent.setType("text/plain");
        }
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            util.ToastHelper.makeToast(activity, activity.getString(com.talvaza.invoice.R.string.kb_no_whatsapp),
                    util.ToastHelper.DEFAULT_DURATION, 3).show();
        }
    }

    private j4.DatePickedListener datePickedListener;

    /** The ledger's date range: each pick is reported to datePickedListener. */
    public AttachmentHelper(Activity activity, j4.DatePickedListener datePickedListener) {
        this.activity = activity;
        this.datePickedListener = datePickedListener;
    }

    /**
     * A date picker for a range: mode "" sets fromView, any other mode toView (pattern format).
     * minDate, when given in that pattern, is the earliest date offered. The listener is told
     * after the date is set.
     */
    public void showDatePicker(TextView fromView, TextView toView, String format, String minDate, String mode) {
        final SimpleDateFormat pattern = new SimpleDateFormat(format, Locale.US);
        final TextView target = mode.isEmpty() ? fromView : toView;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(pattern.parse(target.getText().toString().trim()));
        } catch (java.text.ParseException e) {
            // today
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                target.setText(pattern.format(picked.getTime()));
                if (datePickedListener != null) {
                    datePickedListener.refreshLedger();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (!minDate.isEmpty()) {
            try {
                dialog.getDatePicker().setMinDate(pattern.parse(minDate).getTime());
            } catch (java.text.ParseException e) {
                // no limit
            }
        }
        dialog.show();
    }
}
