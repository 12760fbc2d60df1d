/*
 * Handles Firebase Cloud Messaging events: data messages are relayed inside the app as a local
 * broadcast and counted in analytics, and token refreshes are sent to the backend when the device
 * had registered before. The token stored in Prefs changes only after the server accepts the new
 * one.
 */
package com.callavia.android.services;

import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.db.Prefs;
import com.callavia.android.utilities.AnalyticsCollector;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public static final int NOTIFICATION_ID = 1234;

    NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        Log.d("RemoteMessage", new Gson().toJson(remoteMessage.getData()));

        // Messages with an empty data map, such as notification-only ones, are logged but neither
        // broadcast nor tracked.
        if(remoteMessage.getData().size() > 0)
        {
            // Forward the message data to local receivers.
            Intent localIntent = new Intent("myFunction");
            // Receivers listen for the "myFunction" action and read the title from "message_body";
            // either extra is null when its key was not sent.
            localIntent.putExtra("message_body", remoteMessage.getData().get("asset_title"));
            localIntent.putExtra("asset_id", remoteMessage.getData().get("asset_id"));

            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            AnalyticsCollector.sendGoogleEvent("tn_notification", "receive", remoteMessage.getData().get("asset_title"));
        }
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        // Devices that have not registered get no request here.
        if(Prefs.isFirebaseTokenRegistered())
        {
            // A token was registered before, so register the new one.
            APIService.registerADeviceToFirebase(token, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    Prefs.setFirebaseToken(token);
                }

                // On failure Prefs keeps the old token and this handler makes no retry.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {

                }
            });
        }
    }
}
