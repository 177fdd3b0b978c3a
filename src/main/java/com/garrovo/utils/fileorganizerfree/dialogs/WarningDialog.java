/*
 * Asks the user to confirm an action: Confirm calls the optional callback and then closes, while
 * Cancel just closes.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrovo.utils.fileorganizerfree.R;

import java.io.File;
import java.util.List;

public class WarningDialog extends Dialog {

    private Context mContext;
    private List<File> mFiles;

    private WarningInterface mCallback;

    /**
     * Implemented by the caller to run the confirmed action, which is invoked once per Confirm
     * press before dismissal.
     */
    public interface WarningInterface {
        void onConfirm();
    }

    public WarningDialog(Context context, WarningInterface callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.warning_dialog);

        // The transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancel = findViewById(R.id.cancelButton);
        Button confirm = findViewById(R.id.confirmButton);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback may be null, in which case Confirm behaves like Cancel.
                if (mCallback != null) {
                    mCallback.onConfirm();
                }

                dismiss();
            }
        });

    }

}
