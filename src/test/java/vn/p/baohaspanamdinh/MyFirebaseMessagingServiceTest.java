/*
 * Robolectric tests that create MyFirebaseMessagingService, hand it RemoteMessages built from raw
 * Bundles, and read back what it posted through the shadow NotificationManager. A message flagged
 * as carrying a notification must yield exactly one notification on channel THONG_BAO_01, while a
 * data-only message must post nothing.
 */
package vn.p.baohaspanamdinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void create() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationPayloadIsPostedOnItsChannel() {
        Bundle message = new Bundle();
        message.putString("from", "/topics/t1");
        // gcm.n.e set to "1" marks the bundle as a notification message and gcm.n.body supplies
        // its body, while title is a plain data key the service is expected to use as the title.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Body");
        message.putString("title", "Title");
        service.onMessageReceived(new RemoteMessage(message));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon must be the launcher mipmap resource.
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals("THONG_BAO_01", notification.getChannelId());
        // The channel must also exist on the manager, not only be named on the notification.
        assertNotNull(notifications.getNotificationChannel("THONG_BAO_01"));
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        Bundle message = new Bundle();
        message.putString("from", "/topics/t1");
        // Without gcm.n.e the same title is only data, so nothing may be posted.
        message.putString("title", "Title");
        service.onMessageReceived(new RemoteMessage(message));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
