/*
 * Lets the user rename one StorageFile, starting from a field filled with the current name. On
 * confirm, a background thread checks the parent folder for a sibling with the same name and then
 * calls FileUtils.rename. Back on the main thread, it updates the StorageFile's name and hands the
 * file to the RenameInterface callback. Each toast and progress change from the worker is posted
 * to mHandler. Show and dismiss of the progress dialog keep their order because both queue on the
 * same main-thread handler.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.operation.Operation;
import com.garrovo.utils.fileorganizerfree.operation.OperationResult;

import java.util.ArrayList;

public class RenameDialog extends Dialog {
    private Context mContext;
    private RenameInterface mCallback;
    private StorageFile mFile;

    /**
     * Created on first use and reused for later attempts in the same dialog.
     */
    private ProgressDialog mProgress;
    private Handler mHandler;

    public RenameDialog(Context context, StorageFile file, RenameInterface callback) {
        super(context);
        mContext = context;
        mFile = file;
        mCallback = callback;
    }

    public interface RenameInterface {
        void onRename(StorageFile file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rename_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Must exist before any click, since the worker thread posts every UI update through it.
        mHandler = new Handler(Looper.getMainLooper());

        Button cancelButton = findViewById(R.id.cancelButton);
        Button renameButton = findViewById(R.id.deleteButton);
        EditText nameText = findViewById(R.id.folderNameText);
        // With a null file the field stays empty.
        if(mFile != null) {
            nameText.setText(mFile.getName());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name check, the listing of the parent and the rename all run off the main
                // thread, so a large folder or slow storage does not block the UI.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String name = nameText.getText().toString();
                        if(name.isEmpty()){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext,"Name can't be empty",Toast.LENGTH_LONG).show();
                                }
                            });
                        }else {

                            // The spinner is queued here. Both exits below, a name clash and a
                            // finished rename, queue a dismiss after it.
                            showProgress();

                            // A sibling whose name equals the new one exactly, with case counted,
                            // stops the rename with a toast and leaves the dialog open. With no
                            // parent or no listing, the check is skipped and the rename is tried
                            // directly.
                            StorageFile parent = mFile.getParentFile();
                            if (parent != null) {
                                if (parent.getListFilesCount() >= 0) {
                                    ArrayList<StorageFile> files = parent.listFiles();
                                    if (files != null) {
                                        for (StorageFile f : files) {
                                            if (f != null) {
                                                if (f.getName() != null) {
                                                    if(f.getName().equals(name)){
                                                        dismissProgress();
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(mContext,"File already exists",Toast.LENGTH_LONG).show();
                                                            }
                                                        });

                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The result is read only in the posted runnable below, after the
                            // rename call has returned on this thread.
                            OperationResult result = FileUtils.rename(mFile,name,mContext);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    // On success, the in-memory StorageFile takes the new name
                                    // before it goes to the callback. The dialog closes only when
                                    // a callback is set. On failure, the message is only logged
                                    // and the dialog stays open for another try.
                                    if(result.getValue() == Operation.RESULT_SUCCESS) {
                                        if (mCallback != null) {
                                            mFile.setName(name);
                                            mCallback.onRename(mFile);
                                            dismiss();
                                        }
                                    }else{
                                        Log.d("FO_","Rename Failed "+result.getMessage());
                                    }
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Posts instead of showing directly because it is called from the worker thread. The try block
     * keeps any exception from show out of the main thread's message loop.
     */
    private void showProgress(){
        mHandler.post(new Runnable(){
            @Override
            public void run(){
                try {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setMessage("Loading..");
                        mProgress.setIndeterminate(true);
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                    }

                    mProgress.show();
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Dismisses only a spinner that exists and is showing, so a dismiss queued before any show
     * does nothing.
     */
    private void dismissProgress(){
        mHandler.post(new Runnable(){
            @Override
            public void run(){
                try {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }catch(Exception e){

                }
            }
        });
    }
}
