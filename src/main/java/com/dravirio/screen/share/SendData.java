/*
 * Sends one message through an HTTP POST to the URL in the fcm_url resource. The constructor
 * builds the body, doInBackground posts it off the main thread, and onPostExecute reports the
 * result back on the main thread.
 */
package com.dravirio.screen.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SendData extends AsyncTask<Void, Void, Boolean> {
    Context context;
    String body;
    String type;
    ProgressDialog progressDialog;

    public SendData(Context context, String token, JSONObject json, String username, String type, ProgressDialog progressDialog) {
        this.context = context;
        // For example, token "t1" and json {"type":"x"} give {"to":"t1","data":{"type":"x"}};
        // quote escapes the token as a JSON string.
        body = "{\"to\":" + JSONObject.quote(token) + ",\"data\":" + json + "}";
        this.type = type;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.fcm_url)).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
            // Only status 200 counts as sent; any exception, such as a bad URL or no network,
            // gives false.
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // The given dialog is dismissed whether or not sending worked, and a failure adds a toast
        // naming the type.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (!sent)
            Extra.print(context, "Could not send " + type);
    }
}
