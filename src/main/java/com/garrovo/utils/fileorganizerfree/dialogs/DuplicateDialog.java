/*
 * Warns that a rename will give several files the same name, and lets the user either back out or
 * go on through a DuplicateInterface callback. The caller supplies the duplicate count, which
 * appears in both the title and the body. The caller also supplies a flag that picks which of two
 * explanations is shown.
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

public class DuplicateDialog extends Dialog {

    private Context mContext;
    /**
     * True selects the text about changing the base name for all files, and false selects the
     * general rename-configuration text.
     */
    private boolean baseNameChanged;
    private int mDuplicates;

    private DuplicateInterface mCallback;

    public DuplicateDialog(Context context, int duplicates , boolean base , DuplicateInterface callback) {
        super(context);
        mContext = context;
        baseNameChanged = base;
        mCallback = callback;
        mDuplicates = duplicates;
    }

    public interface DuplicateInterface {
        void onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.duplicate_dialog);

        // Stretches the window to fill the screen in both directions with a see-through
        // background, so the layout draws its own frame. The window also gets the DialogAnimation
        // style for its enter and exit motion.
        if(getWindow() != null){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        Button cancelButton = findViewById(R.id.cancelButton);
        Button confirmButton = findViewById(R.id.confirmButton);
        TextView errorTitle = findViewById(R.id.errorTitle);
        // For a count of 3 the title reads "3 Duplicate files found".
        errorTitle.setText(String.format("%d Duplicate files found",mDuplicates));

        TextView info = findViewById(R.id.infoText);

        if(baseNameChanged) {
            info.setText(String.format("Changing the base name for all files will generate %d files with the same name, overriding each other.\n \nPlease enable auto-indexing to avoid this.", mDuplicates));
        }else{
            info.setText(String.format("The current rename configuration will generate %d files with the same name, overriding each other.\n \nPlease enable auto-indexing to avoid this.", mDuplicates));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm means go ahead despite the clash. Cancel closes without calling back, so
                // the caller acts only when onConfirm arrives.
                if(mCallback != null){
                    mCallback.onConfirm();
                }
                dismiss();
            }
        });
    }
}
