/*
 * Runs one of four import or export jobs on an AsyncTask background thread, chosen by an integer
 * code. It reports the boolean result to a single static listener on the main thread. The listener
 * is read only when a task finishes, so setting it any time before completion is enough to get
 * that result.
 */
package com.vellatro.livevideo.data.transfer;

import android.os.AsyncTask;

public class TransferDataManager {
    private static final int DO_IMPORT_LOGO = 100;
    private static final int DO_IMPORT_ALL = 101;
    private static final int DO_EXPORT_ALL = 102;
    private static final int DO_EXPORT_LOGO = 103;
    /**
     * Shared by every task. Setting a new listener replaces the old one for all tasks still
     * running.
     */
    private static TransferCompletionListener transferCompletionListener = null;

    public interface TransferCompletionListener {
        void transferCompletion(boolean result);
    }

    public TransferDataManager() {

    }

    private static class TransferTask extends AsyncTask<Integer, Void, Boolean> {
        private int type = DO_IMPORT_LOGO;

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean ret = false;
            // The first parameter picks the job. A code outside the four constants leaves the
            // result false.
            type = params[0];
            switch (type) {
                case DO_IMPORT_LOGO:
                    ret = ImportAppLauncherLogo.importLauncherLoadingLogo();
                    break;
                case DO_IMPORT_ALL:
                    ret = ImportAppAllData.importAllData();
                    break;
                case DO_EXPORT_ALL:
                    ret = ExportAppAllData.exportAllData();
                    break;
                case DO_EXPORT_LOGO:
                    ret = ExportAppLauncherLogo.exportAppLauncherLogo();
                    break;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no listener set, the result is simply dropped.
            if (transferCompletionListener != null) {
                transferCompletionListener.transferCompletion(result);
            }
        }
    }

    public static void startImportLauncherLoadingLogo() {
        // An AsyncTask instance can run only once, so each start call builds a new task.
        TransferTask transferTask = new TransferTask();
        transferTask.execute(DO_IMPORT_LOGO);
    }
    public static void startExportLauncherLoadingLogo() {
        TransferTask transferTask = new TransferTask();
        transferTask.execute(DO_EXPORT_LOGO);
    }

    public static void startImportALLData() {
        TransferTask transferTask = new TransferTask();
        transferTask.execute(DO_IMPORT_ALL);
    }

    public static void startExportALLData() {
        TransferTask transferTask = new TransferTask();
        transferTask.execute(DO_EXPORT_ALL);
    }

    /**
     * Pass null to stop receiving results.
     */
    public static void setTransferCompletionListener(TransferCompletionListener listener) {
        transferCompletionListener = listener;
    }

}
