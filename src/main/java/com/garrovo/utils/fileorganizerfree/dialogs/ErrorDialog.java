/*
 * Builds a full-screen error dialog from the title and message given at construction. Cancel
 * always just dismisses it. Retry runs the callback's onRetry and then dismisses. The Retry button
 * shows only when a callback was set before the dialog was first shown, because onCreate decides
 * its visibility once.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;

/**
 * Shows an error title and message; a Retry button is offered only when a callback is set.
 */
public class ErrorDialog extends Dialog {

    private String mTitle;
    private String mMessage;

    private ErrorInterface mCallback;

    public ErrorDialog(Context context, String title, String message) {
        super(context);
        mTitle = title;
        mMessage = message;
    }

    public interface ErrorInterface {
        void onRetry();
    }

    public void setCallback(ErrorInterface callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.error_dialog);

        // getWindow can return null, and then window sizing is skipped. The transparent background
        // lets the layout's own shapes show instead of the default dialog frame.
        if(getWindow() != null){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        TextView errorTitle = findViewById(R.id.errorTitle);
        errorTitle.setText(mTitle);
        TextView info = findViewById(R.id.infoText);
        info.setText(mMessage);

        Button cancelButton = findViewById(R.id.cancelButton);
        Button confirmButton = findViewById(R.id.confirmButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This is checked only here in onCreate, so a callback set after the first show does not
        // bring the Retry button back.
        if(mCallback == null){
            confirmButton.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onRetry();
                dismiss();
            }
        });
    }
}
