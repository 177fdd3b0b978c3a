/*
 * Confirms the deletion of one stored rename configuration. The cancel button only closes the
 * dialog. The delete button runs DatabaseHelper.deleteConfiguration on a new background thread. A
 * result of -1 posts an error toast through the main-looper handler, and any other result goes to
 * the optional DeleteConfigurationInterface callback with the same configuration object. The
 * dialog is dismissed after either outcome, so the caller learns of success only through the
 * callback.
 */
package com.garrovo.utils.fileorganizerfree.configuration;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.operation.DatabaseHelper;
import com.garrovo.utils.fileorganizerfree.operation.RenameOperation;

public class ConfigurationDeleteDialog extends Dialog {

    private Context mContext;
    private Handler handler;

    private RenameOperation configuration;
    private DatabaseHelper databaseHelper;
    private DeleteConfigurationInterface mCallback;

    public ConfigurationDeleteDialog(Context context, RenameOperation configuration, DatabaseHelper databaseHelper,
                                     DeleteConfigurationInterface callback) {
        super(context);

        mContext = context;
        // Bound to the main looper so that the worker thread started on delete can hand UI work
        // back to the main thread.
        handler = new Handler(Looper.getMainLooper());
        this.configuration = configuration;
        this.databaseHelper = databaseHelper;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.configuration_delete_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button cancelBtn =  findViewById(R.id.cancelButton);
        final Button deleteBtn = findViewById(R.id.deleteButton);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database call runs off the main thread, so the callback below is invoked on
                // this worker thread, not on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long result = databaseHelper.deleteConfiguration(configuration);
                        // Only -1 counts as failure. Any other value, 0 included, is treated as a
                        // successful delete.
                        if (result == -1) {
                            // Toasts must be shown from the main thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "Error! Cannot save configuration.", Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            if (mCallback != null)
                                mCallback.onConfigurationDeleted(configuration);
                        }
                        dismiss();
                    }
                }).start();
            }
        });
    }

    /**
     * Called only after a delete result other than -1. It runs on the background thread and
     * receives the configuration that was passed to the constructor.
     */
    public interface DeleteConfigurationInterface {
        void onConfigurationDeleted(RenameOperation configuration);
    }
}
