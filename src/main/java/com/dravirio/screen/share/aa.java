/*
 * Asks the user whether the named sender may see the screen, using extras "username" and "token"
 * from the starting intent. On Accept, it opens the system screen-capture consent screen with
 * request code 1. On Decline, or when consent is refused, it sends "requestcancel" to the sender's
 * token. When consent is granted, it starts the ss service with the original extras plus the
 * consent result. The activity then finishes in every case.
 */
package com.dravirio.screen.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;

public class aa extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not cancelable, so the user must choose one of the two buttons.
        new AlertDialog.Builder(this).setMessage(getIntent().getStringExtra("username") + " wants to see your screen").setCancelable(false)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivityForResult(((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 1);
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Calls the result handler directly, so a decline goes through the same
                        // cancel message and finish as a refused consent.
                        onActivityResult(1, RESULT_CANCELED, null);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. The original intent's extras (username and token) are
        // copied onto the service intent, with the consent result code and data added under "code"
        // and "data".
        if (resultCode == RESULT_OK)
            startService(new Intent(this, ss.class).putExtras(getIntent()).putExtra("code", resultCode).putExtra("data", data));
        else
            try {
                // The cancel message carries only its type, with no own token; errors while
                // sending are dropped.
                new SendData(this, getIntent().getStringExtra("token"), new JSONObject().put("type", "requestcancel"), null, "requestcancel", null).execute();
            } catch (Exception e) {
            }
        // Runs on both paths, so this activity never outlives the user's answer.
        finish();
    }
}
