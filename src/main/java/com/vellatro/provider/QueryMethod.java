/*
 * Builds the single-row cursor that the provider returns for its info query. Each requested column
 * name maps to one value: smart card state and dongle type come from LiveAppInfo, the MAC address
 * is parsed from busybox ifconfig output, and the other two are the selected language and the
 * channel list as JSON. A null projection stands for all six known columns.
 */
package com.vellatro.provider;

import android.content.Context;
import android.database.MatrixCursor;

import com.vellatro.dvb.ComOperationReceiver;
import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.livevideo.utils.SelectLanguageController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class QueryMethod {
    private static final String[] ALL_COLUMNS = {"GET_SMART_CARD_ID", "IS_SMART_CARD_IN", "GET_DONGLE_TYPE",
            "GET_MAC_ADDRESS", "GET_APK_LANGUAGE", "GET_CHANNEL_LIST"};

    protected static MatrixCursor query(String[] columns, Context context) {
        if (columns == null) {
            columns = ALL_COLUMNS;
        }
        MatrixCursor query = new MatrixCursor(columns);
        query.addRow(getColumnValues(columns, context));
        return query;
    }

    /**
     * Values keep the order of the columns, so the row lines up with the cursor's column names. An
     * unknown name gets null, so {"GET_MAC_ADDRESS", "X"} yields {mac, null}.
     */
    private static Object[] getColumnValues(String[] columns, Context context) {
        List<String> values = new ArrayList<String>();
        LiveAppInfo appInfo = new LiveAppInfo();
        for (final String column : columns) {
            if (column.equals("GET_SMART_CARD_ID")) {
                values.add(appInfo.getSmartCardId());
            } else if (column.equals("IS_SMART_CARD_IN")) {
                values.add(appInfo.isSmartCardIn() ? "true" : "false");
            } else if (column.equals("GET_DONGLE_TYPE")) {
                values.add(appInfo.getDongleInfoType());
            } else if (column.equals("GET_MAC_ADDRESS")) {
                values.add(getMacAdress());
            } else if (column.equals("GET_APK_LANGUAGE")) {
                values.add(getApkLanguage());
            } else if (column.equals("GET_CHANNEL_LIST")) {
                values.add(ComOperationReceiver.createChannelListJson());
            } else {
                values.add(null);
            }
        }
        return values.toArray();
    }

    // Returns the first line containing "HWaddr", or null if there is none
    private static String readFromStream(final InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8096);
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                if (line.contains("HWaddr")) {
                    return line;
                }
            }
        } finally {
            // Closing the reader also closes the process's output stream beneath it.
            reader.close();
        }
        return line;
    }

    /**
     * Takes the 17 characters after "HWaddr " (offset 7 skips the word and one space), the length
     * of a colon-separated MAC such as 00:11:22:33:44:55. Returns an empty string if no line has
     * "HWaddr" or reading fails.
     */
    private static String getMacAdress() {
        Process process = null;
        String value = "";
        try {
            process = Runtime.getRuntime().exec("busybox ifconfig");
            final String data = readFromStream(process.getInputStream());
            if (data != null && data.length() > 0) {
                if (data.contains("HWaddr")) {
                    int index = data.indexOf("HWaddr") + 7;
                    value = data.substring(index, index + 17);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The child process is destroyed whether or not parsing succeeded.
                process.destroy();
            }
        }
        return value;
    }

    private static String getApkLanguage() {
        return SelectLanguageController.getSelectLanguageStr();
    }
}
