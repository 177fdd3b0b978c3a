/*
 * Asks the user to confirm deleting a set of StorageFiles. On confirmation it passes that set to a
 * DeleteInterface callback before closing, and the deletion itself is left to the callback.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.util.ArrayList;
import java.util.List;

public class DeleteDialog extends Dialog {

    private Context mContext;
    private List<StorageFile> mFiles;

    private DeleteInterface mCallback;

    public DeleteDialog(Context context, List<StorageFile> files, DeleteInterface callback) {
        super(context);
        // Copies the caller's list, so later changes to that list alter neither the count in the
        // title nor the list handed back.
        mFiles = new ArrayList<>(files);
        mContext = context;
        mCallback = callback;
    }

    public interface DeleteInterface {
        void onDeleteFiles(List<StorageFile> files);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.delete_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = findViewById(R.id.cancelButton);
        Button deleteButton = findViewById(R.id.deleteButton);
        TextView deleteTitle = findViewById(R.id.deleteTitle);

        // Picks singular or plural wording from the count. One file gives "Delete 1 file?", three
        // give "Delete 3 files?", and an empty list gives "Delete 0 files?".
        if(mFiles.size() == 1) {
            deleteTitle.setText("Delete " + mFiles.size() + " file?");
        }else{
            deleteTitle.setText("Delete " + mFiles.size() + " files?");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied list is the one passed back. With no callback, confirming just closes
                // the dialog.
                if (mCallback != null) {
                    mCallback.onDeleteFiles(mFiles);
                }
                dismiss();
            }
        });
    }
}
