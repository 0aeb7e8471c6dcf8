/*
 * Downloads the file named by the download_url extra on a new thread, then, on the main thread,
 * opens it with an install view and stops. download saves into the app's external files directory,
 * or internal storage when there is none, under the url's last path segment. Each start command
 * gets its own thread and its own stopSelf(startId), so the service stops only once no newer start
 * has arrived.
 */
package com.project.dlcat.main;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.project.dlcat.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 下载更新：saves the "download_url" extra to the app's files dir (external when there is one),
 * offers the file for install and stops.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("download_url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url);
                // startActivity and stopSelf are run back on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // A service context needs NEW_TASK to start an activity.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                        }
                        // Runs whether or not the download succeeded.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // Not restarted after being killed, so an interrupted download is not retried.
        return START_NOT_STICKY;
    }

    /**
     * Named after the url's last path segment (update.apk without one); null when the download
     * fails.
     */
    private File download(String url) {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
        try {
            FileUtils.download(url, file);
            return file;
        } catch (IOException e) {
            // Removes a partly written file so a failed download leaves no file behind.
            file.delete();
            return null;
        }
    }
}
