/*
 * Handles incoming push messages by logging the sender and any data payload. When a message
 * carries both a notification and data, it shows a notification whose tap opens DijSplashActivity
 * with the message and image url as extras. A message with only data, or only a notification, is
 * logged and nothing more.
 */
package com.soldaria.adult.hindi.jokes;

import android.content.Intent;
import android.util.Log;

import com.soldaria.adult.hindi.jokes.dijother.AppHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    AppHelper helper = new AppHelper();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            String mainTitle = remoteMessage.getNotification().getTitle();
            // The notification title travels as mainTitle, while message and url come from the
            // data map and are null when those keys are missing; DijSplashActivity reads only
            // message and url.
            if (remoteMessage.getData().size() > 0) {
                String msg = remoteMessage.getData().get("message");
                String url = remoteMessage.getData().get("url");

                Intent intent = new Intent(this, DijSplashActivity.class);
                intent.putExtra("mainTitle", mainTitle);
                intent.putExtra("message", msg);
                intent.putExtra("url", url);

                helper.showNotification(this, getString(R.string.app_name),
                        msg, intent, url);
            }
        }
    }
}
