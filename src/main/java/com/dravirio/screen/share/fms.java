package com.dravirio.screen.share;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class fms extends FirebaseMessagingService {
    Datas datas;

    @Override
    public void onCreate() {
        super.onCreate();
        datas = new Datas(this);
        datas.open();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final Map<String, String> map = remoteMessage.getData();
        String type = map.get("type");
        if (type.equalsIgnoreCase("request"))
            newRequest(map);
        else if (type.equalsIgnoreCase("requestdeliver")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.dialog != null && MainActivity.dialog.isShowing()) {
                        MainActivity.dialog.setMessage("Successfully delivered.\nWaiting to accept your request...");
                    }
                }
            });
        } else if (type.equalsIgnoreCase("requestcancel")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.dialog != null && MainActivity.dialog.isShowing()) {
                        MainActivity.dialog.dismiss();
                        Extra.print(fms.this, "Request cancelled by user");
                    }

                }
            });
        } else if (type.equalsIgnoreCase("image")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        if (MainActivity.dialog != null && MainActivity.dialog.isShowing())
                            MainActivity.dialog.dismiss();
                        if (MainActivity.closed) {
                            Intent intent = new Intent(fms.this, ab.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("token", map.get("token"));
                            startActivity(intent);
                        }
                        obj.put("token", FirebaseInstanceId.getInstance().getToken());
                        obj.put("type", "ACK");
                    } catch (Exception e) {
                    }
                }
            });
        } else if (type.equalsIgnoreCase("ACK")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (type.equalsIgnoreCase("finish")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ss.instance != null) {
                        ss.instance.shutDown();
                        Extra.print(fms.this, "Connection closed by other user");
                    }
                }
            });
        } else if (type.equalsIgnoreCase("shutdown")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ab.context != null) {
                        ((Activity) ab.context).finish();
                    }
                }
            });
        } else if (type.equals("assist")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ss.instance != null) {
                        assist(map);
                    }
                }
            });
        } else if (type.equals("message")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Extra.print(fms.this, map.get("message"));
                }
            });
        } else if (type.equals("updated")) {
            ss.updated = 0;
        }
    }

    private void assist(Map<String, String> map) {
        if (ss.instance != null) {
            try {
                ss.instance.touchTry(Integer.parseInt(map.get("x")), Integer.parseInt(map.get("y")),
                        Integer.parseInt(map.get("density")), Integer.parseInt(map.get("fx")), Integer.parseInt(map.get("fy")));
            } catch (Exception e) {
            }
        }
    }


    private void newRequest(Map<String, String> map) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", datas.getData("username"));
            obj.put("type", "requestdeliver");
            obj.put("token", FirebaseInstanceId.getInstance().getToken());
            new SendData(this, map.get("token"), obj, datas.getData("username"), "requestdeliver", null).execute();
            Intent intent = new Intent(this, aa.class);
            intent.putExtra("username", map.get("username"));
            intent.putExtra("token", map.get("token"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void showNotifications(String title, String text) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(0, mBuilder.build());
    }
}
