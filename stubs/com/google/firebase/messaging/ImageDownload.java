/*
 * create accepts only http and https URLs, and start then runs one download on the given executor
 * and completes getTask's task with the decoded Bitmap or the exception.
 */
package com.google.firebase.messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Stand-in for Firebase Cloud Messaging's download of a notification's image: it downloads the
 * image over HTTP(S) and decodes it to a Bitmap.
 */
public class ImageDownload implements Closeable {

    private final URL url;
    private final TaskCompletionSource<Bitmap> taskCompletionSource = new TaskCompletionSource<>();
    private Future<?> future;

    private ImageDownload(URL url) {
        this.url = url;
    }

    /**
     * @return null when the URL is not an http or https one
     */
    public static ImageDownload create(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            String protocol = url.getProtocol();
            return protocol.equals("http") || protocol.equals("https") ? new ImageDownload(url) : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public void start(ExecutorService executor) {
        future = executor.submit(() -> {
            try {
                taskCompletionSource.trySetResult(download());
            } catch (Exception e) {
                taskCompletionSource.trySetException(e);
            }
        });
    }

    public Task<Bitmap> getTask() {
        return taskCompletionSource.getTask();
    }

    private Bitmap download() throws IOException {
        URLConnection connection = url.openConnection();
        try (InputStream inputStream = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                throw new IOException("Failed to decode image from " + url);
            }
            return bitmap;
        }
    }

    /**
     * Stops a download that is still running.
     */
    @Override
    public void close() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
