/*
 * Shows a one-time ad and privacy notice and remembers in private SharedPreferences that the user
 * pressed OK. showConsentIfNeeded reads the stored flag and builds the dialog only when the flag
 * is unset. It hands the dialog the preferences editor, so the OK button is what writes the flag.
 */
package com.talderex.explorationblockcraft.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CookieConsent {
    public static boolean alreadyAccepted = false;

    /**
     * If the flag is unset, the dialog is shown and returns at once. The commit right after it has
     * nothing pending, because the flag is only put when OK is pressed. If the flag is already
     * set, only alreadyAccepted becomes true.
     */
    public static void showConsentIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("blockcraftcookiess", Context.MODE_PRIVATE);
        boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
        if (!dontShowAgain) {
            final SharedPreferences.Editor editor = prefs.edit();
            showConsentDialog(context, editor);
            editor.commit();

        } else {
            alreadyAccepted = true;
        }
    }

    /**
     * Builds a vertical layout of two notice paragraphs, a cyan link that opens the ads-policy
     * page in a browser, and an OK button. Only OK stores the flag; closing the dialog another
     * way, such as with the back key, leaves it unset, so the dialog appears again on the next
     * launch.
     */
    public static void showConsentDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Information");

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView tv = new TextView(context);
        tv.setText("Pinecrest Studio (game developer) don't collect and don't receive your personal informations (including your IP address, email, device identifiers and any other data).\n");
        tv.setPadding(4, 0, 4, 10);
        linearLayout.addView(tv);

        final TextView tv2 = new TextView(context);
        tv2.setText("This game show ads (provided by Google AdMob). For European Union users we show non-personalised ads. Although these ads use cookies for frequency capping, aggregated ad reporting and to combat fraud and abuse. So cookies will not be used to ads personalisation.");
        tv2.setPadding(4, 0, 4, 10);
        linearLayout.addView(tv2);

        final TextView tv3 = new TextView(context);
        tv3.setTextSize(18);
        tv3.setText("See details\n");
        tv3.setTextColor(Color.CYAN);
        tv3.setPadding(4, 0, 4, 10);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.google.com/technologies/ads")));
            }
        });
        linearLayout.addView(tv3);

        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
        });
        linearLayout.addView(okButton);
        dialog.setContentView(linearLayout);

        dialog.show();
    }
}
