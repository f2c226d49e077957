package com.dravirio.screen.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ab extends AppCompatActivity {
    public static Context context;
    public static ImageView screen;
    FloatingActionButton fab;
    ImageView hand;
    String token;
    Timer timer;
    ValueEventListener listener;
    int updated = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ab);

        MainActivity.showAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
        context = this;
        token = getIntent().getStringExtra("token");
        screen = findViewById(R.id.image_screen);
        hand = findViewById(R.id.image_screen_extra);
        fab = findViewById(R.id.fab);
        timer();
        touch();
        listener = FirebaseDatabase.getInstance().getReference().child("image").child(MainActivity.datas.getData("username")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                updated = 0;
                try {
                    byte[] bytes = Base64.decode((String) dataSnapshot.getValue(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    screen.setImageBitmap(bitmap);
                    JSONObject json = new JSONObject();
                    json.put("type", "updated");
                    new SendData(context, token, json, null, "updated", null).execute();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        // The session is closed automatically after one minute.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    try {
                        closeConnection();
                        MainActivity.showAlert();
                    } catch (Exception e) {
                    }
            }
        }, 60000);
    }

    // Finishes the screen when no image update arrived for several timer ticks.
    private void timer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updated++;
                if (updated > 2) {
                    updated = 0;
                    handler.sendEmptyMessage(0);
                    timer.cancel();
                }
            }

            Handler handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    finish();
                    Extra.print(context, "Connection timed out");
                }
            };
        }, 0, 1000 * 15);
    }

    private void sendMessage() {
        LovelyTextInputDialog dialog = new LovelyTextInputDialog(this);
        dialog.setTopColor(getResources().getColor(R.color.colorPrimary)).
                setTitle("Send Message").
                setMessage("You can send message that will visible on other user screen")
                .setConfirmButton("Send", new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("type", "message");
                            json.put("message", text);
                        } catch (Exception e) {
                        }
                        new SendData(context, token, json, null, "message", null).execute();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void touch() {
        Extra.print(context, "Connected Successfully");
        ab.screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                JSONObject jsonObj = new JSONObject();
                try {
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    jsonObj.put("type", "assist");
                    jsonObj.put("x", (int) motionEvent.getX());
                    jsonObj.put("fx", size.x);
                    jsonObj.put("y", (int) motionEvent.getY());
                    jsonObj.put("fy", size.y);
                    jsonObj.put("density", (int) getResources().getDisplayMetrics().density);
                } catch (Exception e) {
                }
                new SendData(context, token, jsonObj, null, "assist", null).execute();
                return false;
            }
        });
    }

    private void placeImage(float X, float Y) {
        int touchX = (int) X;
        int touchY = (int) Y;
        hand.layout(touchX, touchY, touchX + 48, touchY + 48);
        hand.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        FirebaseDatabase.getInstance().getReference().child("image").child(MainActivity.datas.getData("username")).removeEventListener(listener);
    }

    @Override
    public void onBackPressed() {
        closeConnection();
    }

    private void closeConnection() {
        MainActivity.showAd();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Closing the connection...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", FirebaseInstanceId.getInstance().getToken());
            obj.put("type", "finish");
            new SendData(this, token, obj, null, "finish", progressDialog).execute();
        } catch (Exception e) {
        }
        ((Activity) context).finish();
        MainActivity.closed = false;
        updated = 0;
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }
}
