/*
 * Tests the push service by starting it with the intents FCM delivers and reading back what
 * Robolectric's notification manager recorded. Before each test, an HTTP server on a free loopback
 * port serves a real drawable as an image. A second path answers only after seven seconds and
 * sends no response. The server is stopped after each test. Because results can arrive off the
 * test thread, the helpers poll with short sleeps instead of idling the looper.
 */
package com.lorderex.app3856ei.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.ui.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    private HttpServer server;
    private String baseUrl;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf(context.getSystemService(NotificationManager.class));

    @Before
    public void serveImages() throws Exception {
        // The app's own status icon supplies real PNG bytes, so the image path can decode; the
        // path is relative to the working directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_name.png"));
        // Port 0 lets the system choose a free port, read back into baseUrl after start; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            // Sending the length up front gives the client a fixed-length body, which is complete
            // once the bytes are written.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        // Closing after seven seconds without any response makes this image fail, and the test
        // expects its notification to appear without a picture.
        server.createContext("/slow.png", exchange -> {
            try {
                Thread.sleep(7000);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) returns without waiting for open exchanges, so a slow handler still sleeping
        // doesn't hold up the next test.
        server.stop(0);
    }

    /**
     * Starts the service with a push, as Android does, and waits for the notification with that id.
     */
    private Notification push(int id, String title, String body, String image) throws Exception {
        // The extras use the gcm.notification keys FCM puts in a notification intent, and a null
        // value leaves that field out.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body)
                .putExtra("gcm.notification.image", image);
        // The test waits for a notification under the same id it passes as the start id, so the
        // service is expected to post under that id.
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, id);
        // Polls every 50 ms for up to 200 rounds, about ten seconds, which outlasts the
        // seven-second slow image; on timeout it returns null and the caller's asserts fail.
        for (int i = 0; i < 200 && notifications.getNotification(id) == null; i++) {
            Thread.sleep(50);
        }
        return notifications.getNotification(id);
    }

    @Test
    public void pushPostsANotificationWithTitleBodyAndImageThatOpensTheApp() throws Exception {
        Notification notification = push(2, "Market open", "Trade now", baseUrl + "/image.png");

        String channelName = context.getString(R.string.channel_name);
        // The channel id is expected to equal the channel name string, and a channel under that id
        // must exist with the description string.
        assertEquals(channelName, notification.getChannelId());
        assertEquals(context.getString(R.string.channel_description),
                context.getSystemService(NotificationManager.class).getNotificationChannel(channelName).getDescription());
        assertEquals("Market open", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Trade now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        // The downloaded image is expected both as the large icon and as the big picture.
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // getSavedIntent gives the intent wrapped in the PendingIntent, so the target activity is
        // checked without sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void missingPartsAndFailedImagesAreLeftOutOfSeparateNotificationsThatEachOpenTheApp() throws Exception {
        // With all three fields null a notification still appears, but with no title, text or
        // large icon.
        Notification empty = push(2, null, null, null);
        assertNull(empty.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNull(empty.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNull(empty.getLargeIcon());

        // The server answers an unregistered path with 404, so this image fails at once, while the
        // slow one fails only after its delay.
        Notification notFound = push(3, "Not found", null, baseUrl + "/missing.png");
        Notification slow = push(4, "Slow", null, baseUrl + "/slow.png");
        assertEquals("Not found", notFound.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notFound.getLargeIcon());
        assertNull(slow.getLargeIcon());
        assertNull(slow.extras.get(Notification.EXTRA_PICTURE));
        // Three ids must give three notifications, so none of them replaced another.
        assertEquals(3, notifications.size());

        // Each one still opens the app after another has been tapped.
        for (Notification notification : new Notification[] {empty, notFound, slow}) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own send.
            notification.contentIntent.send();
            assertEquals(WebViewActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newTokenReachesOnNewToken() throws Exception {
        // The NEW_TOKEN action with a token extra is how the service is told about a new
        // registration token.
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token");
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms, about five seconds, for the service's log line.
        for (int i = 0; i < 100 && !logged("[FCM]: onNewToken"); i++) {
            Thread.sleep(50);
        }
        assertTrue(logged("[FCM]: onNewToken"));
    }

    private static boolean logged(String message) {
        // The match is on the whole message, under the tag FcmMessagingService.
        return ShadowLog.getLogsForTag("FcmMessagingService").stream().anyMatch(log -> log.msg.equals(message));
    }
}
