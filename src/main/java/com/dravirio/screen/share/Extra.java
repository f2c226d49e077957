/*
 * Shows a text as a long Toast on the given context.
 */
package com.dravirio.screen.share;

import android.content.Context;
import android.widget.Toast;

public class Extra {
    public static void print(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
