/*
 * Walks the app's PDF folder recursively into pdfFiles, shows each file as "folder / file" in a
 * list, and opens the tapped one through a chooser. The list rows and pdfFiles share one order,
 * because names is built from pdfFiles in a single pass and neither changes afterwards.
 * onItemClick relies on that order to map a row position back to its file.
 */
package com.talvaza.invoice.pdfmgmt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the PDFs the export screens wrote (under <the app's external files folder>/<app name>/,
 * one folder per document type) and opens the tapped one in a PDF viewer. Up and Back return to
 * the screen that opened it (MainActivity).
 */
public class ManagePdf extends AppCompatActivity {
    /**
     * Filled once by collectPdfs in onCreate, in the order listFiles returns entries; it is not
     * sorted.
     */
    List<File> pdfFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_pdf);
        getSupportActionBar().setTitle(R.string.pdf_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the folder does not exist yet, nothing is collected, so the list stays empty and
        // the no_pdf view shows instead.
        collectPdfs(new File(getExternalFilesDir(null), getString(R.string.app_name)));

        List<String> names = new ArrayList<>();
        for (File file : pdfFiles) {
            // Only the immediate parent's name is shown, so app_name/Invoice/a.pdf reads "Invoice
            // / a.pdf", and a PDF lying directly in the root folder shows the app name.
            names.add(file.getParentFile().getName() + " / " + file.getName());
        }
        ListView pdfList = findViewById(R.id.pdf_list);
        TextView noPdf = findViewById(R.id.no_pdf);
        pdfList.setEmptyView(noPdf);
        pdfList.setAdapter(new ArrayAdapter<>(this, R.layout.search_text, names));
        pdfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPdf(pdfFiles.get(position));
            }
        });
    }

    private void collectPdfs(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable directory, so this covers both a
        // missing root and an unreadable subfolder.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectPdfs(file);
            } else if (file.getName().toLowerCase().endsWith(".pdf")) {
                pdfFiles.add(file);
            }
        }
    }

    private void openPdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.talvaza.invoice.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/pdf");
        // The read grant lets whichever viewer is chosen open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.pdf_open_with)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and finishes this screen rather than starting a new parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
