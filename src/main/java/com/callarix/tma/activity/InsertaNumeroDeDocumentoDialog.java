/*
 * Downloads a PDF from a URL passed in the launching Intent, saves it in the external cache
 * directory and hands it to a PDF viewer. The TYPE extra picks the flow: TYPE_COUPON hides the
 * dialog layout and downloads at once, while TYPE_INVOICE shows a spinner of document types and
 * waits for download(), which appends docType and docId query parameters first. The spinner
 * callback keeps mDocumentTypeId and mDocumentTypeName in step with the selected position.
 * OpenPDFTask does the network and file work off the UI thread and reports any failure as a null
 * path.
 */
package com.callarix.tma.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class InsertaNumeroDeDocumentoDialog extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Value from document_ids_array at the spinner position; sent as the docType parameter.
     */
    private String mDocumentTypeId;
    private EditText documentIdField;
    /**
     * Base URL from the URL extra; download() appends '&' and the encoded parameters to it
     * directly, so any '?' must already be part of this value.
     */
    private String mDownloadURL;
    public static final String FILENAME = "filename";
    public static final String URL = "url";

    /**
     * Flow selector; a missing extra falls back to TYPE_COUPON, and any other value sets up
     * neither branch in onCreate.
     */
    public static final String TYPE = "type";
    public static final int TYPE_COUPON = 0;
    public static final int TYPE_INVOICE = 1;

    protected static final String TAG = "InsertaNumeroDeDocumentoDialog";
    /**
     * Entry of document_types_array at the same position, used only as the tracking label.
     */
    private String mDocumentTypeName;
    private String mDownloadFileName;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inserta_numero_de_documento_popup);
        mDownloadURL = getIntent().getStringExtra(URL);
        mDownloadFileName = getIntent().getStringExtra(FILENAME);
        mType = getIntent().getIntExtra(TYPE, TYPE_COUPON);
        if(mType == TYPE_COUPON){
            // The coupon flow shows no input, only the progress bar, and downloads the URL
            // unchanged.
            findViewById(R.id.dialog).setVisibility(View.GONE);
            new OpenPDFTask().execute(new String[]{ mDownloadURL, mDownloadFileName });
        }else if(mType == TYPE_INVOICE){
            SnitchUtils.trackView("Insert ID");
            Spinner spinner = (Spinner) findViewById(R.id.spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.document_types_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            // Called directly so both fields hold position 0's values before any selection
            // callback arrives; onItemSelected does not read the null parent or view.
            onItemSelected(null, null, 0, 0);
        }
    }

    public void closeDialog(View v){
        finish();
    }

    public void download(View v) {
        documentIdField = (EditText) findViewById(R.id.editBoxDocumentId);
        String documentNumber = documentIdField.getText().toString();
        if(documentNumber.length()==0) {
            documentIdField.setError(getString(R.string.must_fill_field_error));
            return;
        }
        // Only the length is checked: 1 to 5 characters are rejected and 6 or more pass, with no
        // upper bound or digit check.
        if(6 > documentNumber.length()) {
            documentIdField.setError(getString(R.string.number_too_short_error));
            return;
        }
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("docType", mDocumentTypeId));
        params.add(new BasicNameValuePair("docId", documentIdField.getText().toString()));
        // Names and values are percent-encoded as UTF-8 and joined with '&', e.g.
        // docType=X&docId=123456 for a type id X.
        String paramString = URLEncodedUtils.format(params, "utf-8");
        String url = mDownloadURL + "&" + paramString ;
        new OpenPDFTask().execute(new String[]{ url, mDownloadFileName });
        // Logged as soon as the task starts, before the download result is known.
        SnitchUtils.trackEvent("Invoices and payments", "Click", mDocumentTypeName + "/Sent", 0, Event.EventStatus.SUCCESS);
    }

    /**
     * Takes params[0] as the URL and params[1] as a file name under the external cache directory,
     * and returns the saved file's absolute path or null.
     */
    public class OpenPDFTask extends AsyncTask<String, Integer, String> {

        private ProgressBar mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = (ProgressBar) findViewById(R.id.progress);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = null;

            try {
                /** Create Path to save the PDF */
                System.out.println("downloading " + params[0] + " to " + params[1]);
                // A fixed name per launch means a later download with the same name overwrites
                // this file.
                File file = new File(getExternalCacheDir(), params[1]);

                URL u = new URL(params[0]);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.connect();
                InputStream in = new BufferedInputStream(u.openStream());
                OutputStream out = new FileOutputStream(file); // straight to file

                int count;
                byte data[] = new byte[1024];

                // Copies 1024 bytes at a time; each chunk is also decoded as text and searched for
                // INVALID_CREDENTIALS, which ends the task with null after that chunk is written.
                while ((count = in.read(data)) != -1) {
                    out.write(data, 0, count);
                    if(new String(data, 0, count).contains("INVALID_CREDENTIALS")){
                        out.flush();
                        out.close();
                        in.close();
                        return null;
                    }
                }
                out.flush();
                out.close();
                in.close();
                // Reached only when the stream ends with no chunk containing the marker.
                ret = file.getAbsolutePath();

            } catch (MalformedURLException e) {
                // Any URL or I/O error leaves ret null, so the user sees the same invalid-number
                // toast as for the marker case.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String pdfPath) {
            super.onPostExecute(pdfPath);
            mProgress.setVisibility(View.GONE);
            if(pdfPath == null) {
                Toast toast = Toast.makeText(InsertaNumeroDeDocumentoDialog.this, R.string.invalid_document_number_error, Toast.LENGTH_SHORT);
                toast.show();
            }else{
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + pdfPath), "application/pdf");
                    InsertaNumeroDeDocumentoDialog.this.startActivity(intent);
                    // The dialog closes only once a viewer has been started;
                    // ActivityNotFoundException leaves it open with a toast.
                    InsertaNumeroDeDocumentoDialog.this.finish();
                } catch (ActivityNotFoundException e) {
                    Toast toast = Toast.makeText(InsertaNumeroDeDocumentoDialog.this, R.string.pdf_reader_not_found, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int pos, long id) {
        // Both arrays are read at the same position, so document_ids_array and
        // document_types_array must list matching entries in the same order; each TypedArray is
        // recycled after its read.
        TypedArray document_ids = getResources().obtainTypedArray(R.array.document_ids_array);
        mDocumentTypeId = document_ids.getString(pos);
        document_ids.recycle();

        TypedArray document_names = getResources().obtainTypedArray(R.array.document_types_array);
        mDocumentTypeName = document_names.getString(pos);
        document_names.recycle();
    }

    /**
     * Leaves the last selected id and name in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
