/*
 * Lets the user enter a name and either registers this device or asks another device to share its
 * screen. The first non-empty name is saved locally as this device's username, and the device's
 * messaging token is written under users/<name> in the database. Each name entered after that is
 * looked up under users/<name>, and a "request" message is sent to the token found there. The
 * message carries the local username and this device's own token so the other side can reply. The
 * static fields let other classes reach the stored data, the progress dialog and the alert.
 */
package com.dravirio.screen.share;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public static Datas datas;
    public static ProgressDialog dialog;
    public static boolean closed = false;
    /**
     * Holds the most recently created activity, which showAlert and request use, so they only work
     * once onCreate has run.
     */
    static Context context;
    EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        datas = new Datas(this);
        datas.open();
        name = findViewById(R.id.edit_name);
        findViewById(R.id.button_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = name.getText().toString().trim();
                // The reference is built before the empty check but is only used in the branches
                // where text is non-empty.
                DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child(text);
                if (text.isEmpty())
                    Extra.print(context, "Enter a username");
                else if (datas.getData("username") == null) {
                    // The saved username only decides that this is the first use; every later
                    // click treats the typed name as the user to contact, never as a new username.
                    datas.setData("username", text);
                    user.setValue(FirebaseInstanceId.getInstance().getToken());
                    Extra.print(context, "Registered");
                } else
                    user.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The value is null when no token is stored under that name, and
                            // request reports "No such user" in that case.
                            request((String) dataSnapshot.getValue());
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
            }
        });
    }

    private void request(String token) {
        if (token == null) {
            Extra.print(context, "No such user");
            return;
        }
        // The progress dialog is kept in a static field and is not passed to SendData, so SendData
        // never dismisses it; it stays up even when sending fails.
        closed = true;
        dialog = ProgressDialog.show(context, null, "Sending request...");
        try {
            // The message sent is {"username": own name, "type": "request", "token": own token};
            // exceptions from building or sending it are dropped silently.
            JSONObject obj = new JSONObject().put("username", datas.getData("username")).put("type", "request");
            new SendData(context, token, obj.put("token", FirebaseInstanceId.getInstance().getToken()), null, "request", null).execute();
        } catch (Exception e) {
        }
    }

    // Stand-in: no ad service here.
    public static void showAd() {
    }

    /**
     * The alert is built on the static context, so it appears over the last MainActivity that was
     * created.
     */
    public static void showAlert() {
        new AlertDialog.Builder(context).setMessage("The session was closed after one minute.").setPositiveButton("OK", null).show();
    }
}
