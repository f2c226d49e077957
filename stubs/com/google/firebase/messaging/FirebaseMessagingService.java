// Stand-in for Firebase Cloud Messaging; serve() is the FCM send server on this machine.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteMessage message = new RemoteMessage();
        for (String key : intent.getExtras().keySet())
            message.data.put(key, intent.getStringExtra(key));
        onMessageReceived(message);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Firebase has no such method: a local HTTP server at the host and port of the URL plays the
     * role of the send endpoint.
     */
    public static HttpServer serve(Context context, String url) throws Exception {
        URL address = new URL(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            int code = 404;
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                JSONObject data = body.getJSONObject("data");
                Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    intent.putExtra(key, data.getString(key));
                }
                // Headers are not checked, whereas FCM rejects a request without an authorization
                // key; a request to any other token gets 404 here, where FCM's legacy endpoint
                // answers 200 and reports the error in its body.
                if (body.getString("to").equals(FirebaseInstanceId.getInstance().getToken()) && context.startService(intent) != null)
                    code = 200;
            } catch (Exception e) {
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
