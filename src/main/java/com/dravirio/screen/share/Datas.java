/*
 * Keeps string values by name in a private SharedPreferences file called "datas"; open() must run
 * before getData or setData, because until then preferences is null.
 */
package com.dravirio.screen.share;

import android.content.Context;
import android.content.SharedPreferences;

public class Datas {
    Context context;
    SharedPreferences preferences;

    public Datas(Context context) {
        this.context = context;
    }

    public void open() {
        preferences = context.getSharedPreferences("datas", Context.MODE_PRIVATE);
    }

    public String getData(String name) {
        // Gives null for a name that was never set.
        return preferences.getString(name, null);
    }

    public void setData(String name, String value) {
        preferences.edit().putString(name, value).apply();
    }
}
