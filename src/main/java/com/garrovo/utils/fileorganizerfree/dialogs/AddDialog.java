/*
 * Shows a dialog that asks for a folder name and passes that name to a CreateFolderInterface
 * callback, together with the parent StorageFile given at construction. The dialog creates nothing
 * itself. It only checks that the name is not empty, calls the callback and closes.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

public class AddDialog extends Dialog {
    private Context mContext;
    private CreateFolderInterface mCallback;
    private StorageFile mFile;

    public AddDialog(Context context, StorageFile file, CreateFolderInterface callback) {
        super(context);
        mContext = context;
        mFile = file;
        mCallback = callback;
    }

    /**
     * Receives the parent passed to the constructor and the name exactly as typed. It is called
     * only for a non-empty name.
     */
    public interface CreateFolderInterface {
        void onCreateFolder(StorageFile parent, String name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = findViewById(R.id.cancelButton);
        Button createButton = findViewById(R.id.deleteButton);
        EditText nameText = findViewById(R.id.folderNameText);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString();
                // Only a zero-length string is refused, so a name made of spaces gets through. On
                // refusal the dialog stays open for another try.
                if(name.isEmpty()){
                    Toast.makeText(mContext,"Folder name can't be empty",Toast.LENGTH_LONG).show();
                }else {
                    // With no callback the dialog still closes, and the typed name is dropped.
                    if (mCallback != null) {
                        mCallback.onCreateFolder(mFile,name);
                    }
                    dismiss();
                }
            }
        });

    }
}
