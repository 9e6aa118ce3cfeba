/*
 * Receives push messages and shows the ones that carry a notification payload as a system
 * notification. The notification is titled from the data field "title", and the notification body
 * becomes its text. onMessageReceived catches any exception raised while building it and logs it.
 * Join and hasIn are string helpers: one joins the tail of an array, the other matches
 * comma-separated lists.
 */
package vn.p.baohaspanamdinh;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {


            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // Only messages with a notification payload are shown; data-only messages produce
                // nothing here.
                sendNoti(remoteMessage.getFrom(),remoteMessage.getNotification().getBody(), remoteMessage);
            }

        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

    }

    /**
     * Joins b from index to the end with join between items: {"a","b","c"}, "-", 1 gives "b-c". An
     * index at or past the end gives "".
     */
    String Join(String[] b, String join, int index) {
        String w = "";
        String t = "";
        for (int i = index; i < b.length; i++) {
            w += t + b[i];
            t = join;
        }
        return w;
    }


    /**
     * kiểm tra xem danh sách a có phần tử nào trong b hay không ("*" luôn đúng)
     */
    boolean hasIn(String a, String b) {
        // True when the comma lists a and b share a non-empty item, ignoring case but not spaces:
        // "News,Sport" and "sport" match, while "a, b" and "b" do not. An a of exactly "*" matches
        // any non-empty b, and null or empty inputs give false.
        if (a == null || b == null || a.isEmpty() || b.isEmpty())
            return false;

        if (a.equalsIgnoreCase("*"))
            return true;

        String[] as = a.split(",");
        String[] bs = b.split(",");
        for (int i = 0; i < as.length; i++) {
            for (int j = 0; j < bs.length; j++) {
                String sa = as[i];
                String sb = bs[j];
                if (sa.equalsIgnoreCase(sb)) {
                    if (sa == null || sa.isEmpty())
                        continue;
                    if (sb == null || sb.isEmpty())
                        continue;
                    return true;
                }

            }
        }
        return false;
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    public void sendNoti(String owner, String messageBody, RemoteMessage obj) {
        // The title comes from the data key "title" and is null when that key is absent.
        Map<String, String> data = obj.getData();
        String title = null;
        if (data != null && data.containsKey("title"))
            title = data.get("title");


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Android 8 and later need the channel THONG_BAO_01 to exist, so it is created before
        // notify; creating an existing channel again changes nothing.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "THONG_BAO_01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setLights(getResources().getColor(R.color.colorPrimary), 500, 100);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("THONG_BAO_01", "Thông báo", NotificationManager.IMPORTANCE_DEFAULT));

        // The id is fixed, so each new message replaces the previous notification instead of
        // adding another.
        int id = 1;
        notificationManager.notify(id, notificationBuilder.build());
    }
}
