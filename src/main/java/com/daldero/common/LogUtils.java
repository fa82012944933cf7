/*
 * Writes messages to logcat, and logDebug also appends timestamped lines to a private file.
 * logError and logMessage can also show a toast or dialog. These are shown by starting a
 * short-lived thread that posts the UI work to the main looper through a static Handler. The
 * static initializer creates that Handler, or a worker thread creates it if it is still null.
 * writeLogFile keeps the file near 1 MB by deleting it once it grows past that size.
 */
package com.daldero.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    /**
     * Shared by every ToastThread and DialogThread. It stays null only if creating it in the
     * static block threw.
     */
    private static Handler mainHandler = null;

    static {
        try {
            mainHandler = new Handler(Looper.getMainLooper());
        } catch (Exception ex) {
            Log.e("Vendor->Common", "Error creating handler: " + ex.getMessage());
        }
    }

    /**
     * A new formatter is built on each call, so no formatter instance is shared between threads.
     */
    public static String formatDate(long time, String dateFormat) {
        Date date = new Date(time);
        return (new SimpleDateFormat(dateFormat)).format(date);
    }

    public static String formatDate(Date date, String dateFormat) {
        return (new SimpleDateFormat(dateFormat)).format(date);
    }

    /**
     * The adapter shows each object's toString() as its item text.
     */
    public static void populateSpinner(Context context, Spinner spinner, Object[] objects) {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item, objects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * It has no body, so messages passed here never reach the log file; only logDebug writes
     * there.
     */
    private static void ignoreLog(Context context, String line) {
    }

    /**
     * Logcat always gets the line; the file gets it, prefixed with a dd/MM/yyyy HH:mm:ss time,
     * only when a context is given.
     */
    public static void logDebug(Context context, String logTag, String line) {
        Log.d(logTag, line);
        String time = formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");
        if (null != context) {
            String logMsg = time + " " + line;
            writeLogFile(context, logMsg);
        }
    }

    /**
     * With printStack, ex must be non-null, and logcat gets the message, the stack lines and the
     * throwable. Without it, logcat gets only the message. The dialog shows the same text, so it
     * includes the stack only when printStack is set.
     */
    public static void logError(Context context, String logTag, String errorMessage, Exception ex, boolean printStack, boolean showToast, boolean showDialog) {
        StringBuilder sb = new StringBuilder();
        sb.append(errorMessage).append("\n");
        if (printStack) {
            sb.append("Stack Trace:\n");
            for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
                sb.append(stackTraceElement.toString()).append("\n");
            }
        }
        if (printStack) {
            Log.e(logTag, sb.toString(), ex);
        } else {
            Log.e(logTag, errorMessage);
        }
        String time = formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");
        ignoreLog(context, time + " " + errorMessage);

        // Toast and dialog calls return at once, because the work is handed to a new thread.
        if (showToast && null != context) {
            (new ToastThread(context, errorMessage)).start();
        }

        if (showDialog && null != context) {
            showDialog(context, "Error", sb.toString(), true);
        }
    }

    public static void showDialog(Context context, String title, String details, boolean cancelable) {
        (new DialogThread(context, title, details, cancelable)).start();
    }

    public static void logMessage(Context context, String logTag, String line, boolean showToast, boolean showDialog) {
        Log.d(logTag, line);
        String time = formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");
        ignoreLog(context, time + " " + line);

        if (showToast && null != context) {
            (new ToastThread(context, line)).start();
        }

        if (showDialog && null != context) {
            showDialog(context, "Info", line, true);
        }
    }

    /**
     * Each run uses a fresh thread, so calling Looper.prepare never hits an existing looper. The
     * toast itself is built and shown on the main thread by the posted runnable.
     */
    static class ToastThread extends Thread {
        private final Context context;
        private final String text;

        public ToastThread(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void run() {
            try {
                Looper.prepare();
                if (null == mainHandler) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception ex) {
                logError(context, "Vendor->Common", "Error showing log: " + ex.getMessage(), ex, true, true, false);
            }
        }
    }

    /**
     * Works like ToastThread, but the posted runnable builds and shows an AlertDialog on the main
     * thread.
     */
    static class DialogThread extends Thread {
        private final Context context;
        private final String title;
        private final String details;
        private boolean cancelable;

        public DialogThread(Context context, String title, String details, boolean cancelable) {
            this.context = context;
            this.title = title;
            this.details = details;
            this.cancelable = cancelable;
        }

        @Override
        public void run() {
            try {
                Looper.prepare();
                if (null == mainHandler) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(title);
                        builder.setMessage(details);
                        builder.setCancelable(cancelable);
                        builder.show();
                    }
                });
            } catch (Exception ex) {
                logError(context, "Vendor->Common", "Error showing dialog: " + ex.getMessage(), ex, true, true, false);
            }
        }
    }

    /**
     * Appends to "log.txt" in the app's private files directory. The size is checked before
     * writing: a file at 1,024,001 bytes is deleted and reopened empty, so it then holds just the
     * new line. A file at exactly 1,024,000 bytes is kept, so it can pass the limit by one line.
     */
    private static void writeLogFile(Context context, String log) {
        if (null != context) {
            FileOutputStream fos = null;
            try {
                // Only the bare name is used, because openFileOutput takes a file name, not a
                // path.
                File logFile = new File("log.txt");
                //Log output file limited to 1 megabyte
                fos = context.openFileOutput(logFile.toString(), Context.MODE_APPEND);
                if (fos.getChannel().size() > 1024 * 1000) {
                    fos.close();
                    context.deleteFile(logFile.toString());
                    fos = context.openFileOutput(logFile.toString(), Context.MODE_APPEND);
                }
                fos.write((log + "\n").getBytes());
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                Log.e("Vendor->Common", "Error while writing log: " + ex.getMessage());
            } finally {
                // Closing twice is harmless; this closes the file when writing failed.
                try {
                    if (fos != null) fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
