/*
 * Tells the user that some target files already exist and asks whether to skip them and carry on,
 * reporting a yes through a SkipInterface callback. The count given at construction appears in the
 * message. The window is shown full-screen and transparent with the DialogAnimation style.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;

public class SkipDialog extends Dialog {

    private Context mContext;
    /**
     * The number of files that already exist, used only in the message text.
     */
    private int mDuplicates;

    private SkipInterface mCallback;

    public SkipDialog(Context context, int duplicates , SkipInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        mDuplicates = duplicates;
    }

    public interface SkipInterface {
        void onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.skip_dialog);

        if(getWindow() != null){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        Button cancelButton = findViewById(R.id.cancelButton);
        Button confirmButton = findViewById(R.id.confirmButton);

        TextView info = findViewById(R.id.infoText);
        // For a count of 4 the text ends with "(4 files)". The count is shown as given, with no
        // singular form for 1.
        info.setText(String.format("Some files already exist. Ignore these files and continue? (%d files) ", mDuplicates));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm means skip the existing files and continue. Cancel closes without a
                // callback, so the caller does nothing.
                if(mCallback != null){
                    mCallback.onConfirm();
                }
                dismiss();
            }
        });
    }
}
