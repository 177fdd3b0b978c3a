/*
 * Shows a full-screen confirmation dialog. When the file count is at or above a threshold, it adds
 * a warning that the gallery may need time to refresh those files. OK dismisses it, and dismissal
 * clears anything queued on its handler.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;

public class SuccessDialog extends Dialog {

    /**
     * Threshold for the warning: 99 files hides it and 100 shows it.
     */
    private final static int MAX_PHOTOS = 100;

    private Context mContext;
    private int mFiles = -1;

    private Handler mHandler;

    public SuccessDialog(Context context, int files) {
        super(context);
        this.mContext = context;
        this.mFiles = files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.success_dialog);

        if (getWindow() != null) {
            // Fills the screen with a transparent background so only the layout's own drawing
            // shows, and applies the DialogAnimation style for the window's enter and exit.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        mHandler = new Handler();

        RelativeLayout warningLayout = findViewById(R.id.warningLayout);
        final TextView warningMessage = findViewById(R.id.warningMessage);
        Button okBtn = findViewById(R.id.okButton);

        // With MAX_PHOTOS or more files the warning is shown, and the default -1 hides it.
        if (mFiles < MAX_PHOTOS) warningLayout.setVisibility(View.GONE);
        else {
            warningLayout.setVisibility(View.VISIBLE);
            // The %d takes mFiles, so 250 files yields "refresh 250 files".
            String msg = String.format("Gallery app might take a minute to refresh %d files. During this, " +
                    "files may appear corrupt.", mFiles);
            warningMessage.setText(msg);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mHandler != null) {
                    // A null token removes every pending callback and message posted to this
                    // handler, so none runs after the dialog is gone.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
