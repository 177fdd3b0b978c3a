/*
 * Shows either a storage-permission prompt or a storage-import prompt, chosen by the code passed
 * to the constructor, and on OK calls the matching callback method before closing. The same code
 * decides both the layout inflated in onCreate and which callback fires, so the two always
 * correspond.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrovo.utils.fileorganizerfree.MainActivity;
import com.garrovo.utils.fileorganizerfree.R;

public class StorageAccessDialog extends Dialog {

    private Context mContext;
    private StorageDialogInterface mCallback;
    private int code;

    @SuppressWarnings("WeakerAccess")
    public interface StorageDialogInterface {
        void onPermissionGranted();

        void onStorageImported();
    }

    public StorageAccessDialog(Context context, int code, StorageDialogInterface callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (code == MainActivity.CODE_GRANT_STORAGE_PERMISSION)
            setContentView(R.layout.storage_access_dialog);
        else
            setContentView(R.layout.storage_import_dialog);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        // Sizes the window to 95% of screen width and 75% of height, with the cast truncating
        // fractions. For example, 1080 by 1920 pixels gives 1026 by 1440.
        getWindow().setLayout((int) (width * 0.95), (int) (height * 0.75));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both layouts need a view with this id, since the listener is set without a null check.
        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (code == MainActivity.CODE_GRANT_STORAGE_PERMISSION) {
                    mCallback.onPermissionGranted();
                } else {
                    mCallback.onStorageImported();
                }

                dismiss();
            }
        });
    }
}
