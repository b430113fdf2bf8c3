/*
 * Builds and posts a heads-up notification whose tap opens WebViewActivity. Each call first makes
 * sure the channel exists and sets title and body when given. If an image URL is passed, it
 * downloads the image synchronously on a one-off executor with a five-second limit, so the calling
 * thread blocks for up to that long. A failed or slow download leaves a text-only notification.
 * Ids come from a per-instance counter, so notifications posted through the same controller do not
 * replace one another.
 */
package com.lorderex.app3856ei.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.ImageDownload;
import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.common.Logger;
import com.lorderex.app3856ei.ui.WebViewActivity;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationsController {
    private static final int NOTIFICATION_REQUEST_CODE = 1;
    /**
     * incrementAndGet runs before each post, so the first id is 2, then 3 and so on; the count
     * lives only as long as this instance.
     */
    private final AtomicInteger notificationsCount = new AtomicInteger(1);
    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationsController(Context context) {
        this.context = context;
        notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
    }

    public void showNotification(String title, String body, String image) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Every notification uses the same request code and an identical intent, so they all
        // resolve to one shared PendingIntent. It is not one-shot, so each of them stays tappable.
        int flags = 0;

        // FLAG_IMMUTABLE exists only from API 23, so older devices get a PendingIntent with no
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_REQUEST_CODE, intent, flags);

        // The channel is created or refreshed on every call, and its name string doubles as the
        // channel id the builder needs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                createNotificationChannel().toString()
        )
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setColorized(true) // Turn on colorization
            .setPriority(NotificationCompat.PRIORITY_MAX) // Heads-up notification
            .setContentIntent(pendingIntent);

        if (title != null) {
            builder.setContentTitle(title);
        }

        if (body != null) {
            builder.setContentText(body);
        }

        if (image != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();

            // try-with-resources closes the download when done; when create returns null, no image
            // is added.
            try (ImageDownload imageDownload = ImageDownload.create(image)) {
                if (imageDownload != null) {
                    imageDownload.start(executor);
                    try {
                        Task<Bitmap> task = imageDownload.getTask();
                        // Blocks for at most 5 seconds; a timeout, failure or interrupt is logged
                        // and the notification goes out without an image.
                        Bitmap bitmap = Tasks.await(
                                task,
                                5,
                                TimeUnit.SECONDS
                        );
                        builder.setLargeIcon(bitmap);
                        // bigLargeIcon(null) hides the large icon while expanded, so the bitmap
                        // appears once, as the big picture.
                        builder.setStyle(
                                new NotificationCompat.BigPictureStyle()
                                        .bigPicture(bitmap)
                                        .bigLargeIcon(null)
                        );
                    } catch (ExecutionException | InterruptedException | TimeoutException e) {
                        Logger.d("NotificationsController", "ImageDownload failed to get image", e);
                    }
                }
            }
            // Releases the one-off executor once the download has finished or been given up.
            executor.shutdown();
        }

        int notificationId = notificationsCount.incrementAndGet();
        Logger.d("NotificationsController", "notificationId " + notificationId + " " + this);

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Channel id and name are both the channel_name string, so changing that resource creates a
     * separate channel. On Android O and later the channel is registered with high importance on
     * each call, which gives heads-up display there; older versions rely on the builder priority.
     */
    private CharSequence createNotificationChannel() {
        CharSequence channelName = context.getString(R.string.channel_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelName.toString(), channelName, importance);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }

        return channelName;
    }
}
