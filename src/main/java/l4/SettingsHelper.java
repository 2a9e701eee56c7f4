/*
 * Builds and shows a dialog for editing a document's numbering parts, five column headings and tax
 * mode, and reports the edited values to the listener given at construction. showSettings fills
 * each field from its arguments. Only the OK button reports; closing the dialog any other way
 * reports nothing.
 */
package l4;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvaza.invoice.R;

/**
 * The document settings dialog: numbering parts (prefix, separator, suffix), the five column
 * headings and the tax mode. OK hands every value to onSettingsChanged.
 */
public class SettingsHelper {

    private final Activity activity;
    /**
     * Called once per OK press, with the values as they stand at that moment.
     */
    private final InvoiceActionListener listener;

    public SettingsHelper(Activity activity, InvoiceActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** companyTaxType is the company's own tax mode, chosen when the document has none yet. */
    public void showSettings(String companyTaxType, String suffix, String prefix, String separator, String col2,
                             String col1, String col3, String col4, String col5, String itemMode) {
        // The form adds fields top to bottom in call order, so the field calls below set the
        // screen order: prefix, separator, suffix, headings col1 to col5, then the tax mode
        // buttons.
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText prefixField = field(form, R.string.set_prefix, prefix);
        final EditText separatorField = field(form, R.string.set_separator, separator);
        final EditText suffixField = field(form, R.string.set_suffix, suffix);
        final EditText col1Field = field(form, R.string.pro_c_sc_items, col1);
        final EditText col2Field = field(form, R.string.pro_c_sc_hsn_code, col2);
        final EditText col3Field = field(form, R.string.pro_c_sc_quantity, col3);
        final EditText col4Field = field(form, R.string.pro_c_sc_price, col4);
        final EditText col5Field = field(form, R.string.pro_c_sc_amount, col5);
        RadioGroup mode = new RadioGroup(activity);
        final RadioButton perItem = new RadioButton(activity);
        perItem.setText(R.string.set_tax_prd);
        RadioButton perDocument = new RadioButton(activity);
        perDocument.setText(R.string.set_tax_doc);
        mode.addView(perItem);
        mode.addView(perDocument);
        // An empty itemMode means the document has no mode yet, so the company's mode is used;
        // itemMode must not be null. Any value other than "doc" checks per-item: itemMode "" with
        // companyTaxType "prd" checks perItem, and so does "xyz".
        String current = itemMode.isEmpty() ? companyTaxType : itemMode;
        (current.equals("doc") ? perDocument : perItem).setChecked(true);
        form.addView(mode);
        // On OK each text is trimmed, so " INV " arrives as "INV". The values go in
        // onSettingsChanged's own order (suffix first, col2 before col1), not in screen order, and
        // the mode is "prd" when per-item is checked, else "doc".
        new AlertDialog.Builder(activity).setView(form)
                .setPositiveButton(R.string.pick_save, (dialog, which) -> listener.onSettingsChanged(
                        suffixField.getText().toString().trim(), prefixField.getText().toString().trim(),
                        separatorField.getText().toString().trim(), col2Field.getText().toString().trim(),
                        col1Field.getText().toString().trim(), col3Field.getText().toString().trim(),
                        col4Field.getText().toString().trim(), col5Field.getText().toString().trim(),
                        perItem.isChecked() ? "prd" : "doc"))
                .create().show();
    }

    /**
     * Adds one EditText showing value, with the hint visible only while the text is empty, and
     * returns it so the OK handler can read it later.
     */
    private EditText field(LinearLayout form, int hint, String value) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setText(value);
        form.addView(field);
        return field;
    }
}
