/*
 * Shows a remote PDF in one of two ways. If an installed app can open PDFs, the file is downloaded
 * into the app's external Downloads folder and handed to that app; otherwise the URL is opened in
 * an online viewer page shown as HTML. showPDFUrl chooses the route by calling isPDFSupported. The
 * download route reuses an earlier file with the same name. Otherwise it enqueues a
 * DownloadManager request behind a progress dialog, and a one-shot receiver opens the file once
 * that download reports success.
 */
package com.albelix.utils;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import de.fenvemex.android.utils.YesCancelDialog;

import java.io.File;

public class PDFTools {

    private static final String GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url=";

    private static final String PDF_MIME_TYPE = "application/pdf";
    private static final String HTML_MIME_TYPE = "text/html";

    public static void showPDFUrl(final Context context, final String pdfUrl) {

        if (PDFTools.isPDFSupported(context))
            PDFTools.downloadAndOpenPDF(context, pdfUrl);
        else {
            PDFTools.openPDFThroughGoogleDrive(context, pdfUrl);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void downloadAndOpenPDF(final Context context, final String pdfUrl) {

        // The file name is the text after the last "/", e.g. ".../docs/plan.pdf" gives "plan.pdf".
        // Any query string stays in the name, and two URLs ending in the same name share one local
        // file.
        final String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
        final File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

        // A file already on disk is opened straight away, with no dialog and no new download.
        if (tempFile.exists()) {
            PDFTools.openPDF(context, Uri.fromFile(tempFile));
            return;
        }

        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(App.instance().getString(R.string.pdf_show_local_progress_content));
        progress.show();

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            final DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            // A one-element array lets the receiver see the id assigned after registration. The
            // receiver is registered before enqueue so a fast completion is not missed, and until
            // then the -1 causes every broadcast to be ignored.
            final long[] enqueuedId = {-1};
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Completions of other downloads are skipped, as are any that arrive after the
                    // dialog has closed.
                    if (downloadId != enqueuedId[0] || !progress.isShowing()) return;
                    context.unregisterReceiver(this);

                    progress.dismiss();
                    // Only a successful status opens the file; a failed download just closes the
                    // dialog.
                    Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            PDFTools.openPDF(context, Uri.fromFile(tempFile));
                        }
                    }
                    c.close();
                }
            };
            // Cancelling the dialog unregisters the receiver so a later completion opens nothing;
            // the download itself stays enqueued.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    context.unregisterReceiver(receiver);
                }
            });
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            enqueuedId[0] = dm.enqueue(request);
        } catch (Exception e) {
            progress.dismiss();
            YesCancelDialog.showInfo(context, "", context.getString(R.string.pdf_show_local_error));
        }
    }


    public static void openPDFThroughGoogleDrive(final Context context, final String pdfUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The PDF URL is encoded so it survives as a query parameter of the viewer URL. NEW_TASK
        // lets a non-Activity context start the page.
        intent.setDataAndType(Uri.parse(GOOGLE_DRIVE_PDF_READER_PREFIX + Uri.encode(pdfUrl)),HTML_MIME_TYPE);
        context.startActivity(intent);
    }

    public final static void openPDF(Context context, Uri localUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(localUri, PDF_MIME_TYPE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Probes with a file URI in the Downloads folder. The file need not exist, because only intent
     * resolution is checked; true when at least one activity accepts the PDF type.
     */
    public static boolean isPDFSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf");
        Uri testFileUri = Uri.fromFile(tempFile);

        intent.setDataAndType(testFileUri , PDF_MIME_TYPE);

        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
