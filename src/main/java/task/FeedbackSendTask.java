/*
 * Writes the multipart body by hand on the background thread: three text parts in a fixed order,
 * optional log file parts, then the closing boundary. Reading the status code completes the
 * exchange. onPostExecute then hands the status to the callback on the main thread.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import app.helper.AppConfig;
import app.helper.ResultStatus;

import callback.FeedbackCallback;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the feedback form to AppConfig.feedbackUrl as a multipart POST. Params are the subject,
 * the attached file path and the user's email; with attachLogs the files of the log folder
 * (AppConfig.logDirectory on external storage) go along. HTTP 200 gives SUCCESS, anything else
 * FAILED.
 */
public class FeedbackSendTask extends AsyncTask<String, Void, ResultStatus> {
    /**
     * Every part starts with two dashes plus this value, and the body ends with it followed by two
     * more dashes, so no sent content may contain it.
     */
    private static final String BOUNDARY = "----FeedbackBoundary";

    public boolean attachLogs;
    public FeedbackCallback<ResultStatus> callback;

    public FeedbackSendTask(Context context, boolean attachLogs, FeedbackCallback<ResultStatus> callback) {
        this.attachLogs = attachLogs;
        this.callback = callback;
    }

    @Override
    public ResultStatus doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.feedbackUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // params must hold at least three values in this order; fewer throws
            // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
            writeField(out, "subject", params[0]);
            writeField(out, "file_path", params[1]);
            writeField(out, "email", params[2]);
            if (attachLogs) {
                File[] logs = new File(Environment.getExternalStorageDirectory(), AppConfig.logDirectory).listFiles();
                // listFiles gives null when the folder is missing or unreadable, and then no log
                // parts are sent.
                if (logs != null) {
                    for (File log : logs) {
                        // Subfolders are skipped; each file becomes its own part under the same
                        // field name.
                        if (log.isFile()) {
                            writeFile(out, "logs", log);
                        }
                    }
                }
            }
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.close();
            // Only status 200 counts as success; any other code, even 201, gives FAILED.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? ResultStatus.SUCCESS : ResultStatus.FAILED;
        } catch (IOException e) {
            e.printStackTrace();
            return ResultStatus.FAILED;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(ResultStatus result) {
        callback.onResult(result);
    }

    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        // The value goes out as UTF-8 bytes, which matches the charset declared in the part
        // header.
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void writeFile(DataOutputStream out, String name, File file) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n");
        out.writeBytes("Content-Type: text/plain\r\n\r\n");
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks; read returns -1 at end of file, and only the bytes actually read
        // are written.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.writeBytes("\r\n");
    }
}
