/*
 * Shows a promotional dialog built from a layout and sized to most of the screen, whose button
 * opens a store listing for another app. The constructor keeps the Context; onCreate uses it for
 * screen metrics and the click handler uses it to launch the store, trying the store app's market
 * URI first and a web URL if no app handles it.
 */
package com.garrovo.utils.fileorganizerfree.pro;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garrovo.utils.fileorganizerfree.R;

public class ProDialog extends Dialog {
    private Context mContext;

    public ProDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the layout of the dialog
        setContentView(R.layout.pro_fragment);

        Window window = getWindow();
        // getWindow() can return null, and then the transparent background and sizing are skipped.
        if(window != null) {
            // Set background transparent around edge of pop up
            window.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

            // Set the size of the dialog to 90% of screen width and 80% of screen height.
            double width = mContext.getResources().getDisplayMetrics().widthPixels * 0.9;
            double height = mContext.getResources().getDisplayMetrics().heightPixels * 0.8;

            // Casting truncates: a 1080 x 1920 screen gives 972 x 1536 pixels.
            window.setLayout((int) width, (int) height);
        }

        findViewById(R.id.playStoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStoreApp();
            }
        });
    }

    private void openPlayStoreApp() {
        if (mContext == null) {
            return;
        }

        Uri playstoreURI = Uri.parse("market://details?id=" + "com.garrovo.utils.fileorganizerpro");

        Intent playstoreIntent = new Intent(Intent.ACTION_VIEW, playstoreURI);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task.
        playstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            // ActivityNotFoundException means no app handles the market URI, so the catch opens
            // the same listing as a web page instead.
            mContext.startActivity(playstoreIntent);
        } catch (ActivityNotFoundException e) {
            //go to website in case play store app is not installed
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.garrovo.utils.fileorganizerpro")));
        }
    }
}
