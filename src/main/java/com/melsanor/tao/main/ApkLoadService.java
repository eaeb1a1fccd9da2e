/*
 * Runs one download per queued intent on the IntentService worker thread, streaming the URL into
 * the app's external downloads folder and reporting progress by broadcast. Listeners register for
 * the action string the caller supplied. Progress arrives only when the whole percent changes, and
 * a final broadcast carries the saved path.
 */
package com.melsanor.tao.main;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.melsanor.tao.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads extra "url" into a file named by extra "name", broadcasting on extra "action" the int
 * "number" (percent done) and, at the end, "isCompete" true with "apk" the file's path.
 */
public class ApkLoadService extends IntentService {

    public ApkLoadService() {
        super("ApkLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getStringExtra("action");
        File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), intent.getStringExtra("name"));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
            // This is -1 when the server sends no length, and then no progress broadcasts happen
            // until the final one.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long, so done * 100 cannot overflow on large files. percent starts at
                // -1, so the first chunk always reports. With length 1,000,000, the first 8192
                // bytes report 0 and 16384 bytes report 1.
                if (length > 0 && done * 100 / length != percent) {
                    percent = (int) (done * 100 / length);
                    sendBroadcast(new Intent(action).putExtra("number", percent));
                }
            }
            out.close();
            in.close();
            sendBroadcast(new Intent(action).putExtra("number", 100).putExtra("isCompete", true).putExtra("apk", apk.getPath()));
        } catch (IOException e) {
            // A failed download only logs, and no final broadcast is sent.
            AppUtils.log("测试下载失败", e.toString());
        }
    }
}
