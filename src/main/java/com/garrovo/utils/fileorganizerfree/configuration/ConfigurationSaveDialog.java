/*
 * Asks for a name and stores the given rename configuration in the database, either as a new row
 * or as an update. The name field is prefilled from the configuration. An empty name is rejected
 * with a toast on the main thread, and nothing is saved. A non-empty name is written into the
 * configuration on a background thread, which then inserts or updates while holding a lock on the
 * configuration object. A result of -1 posts an error toast through the main-looper handler,
 * success is reported to the optional AddConfigurationInterface callback, and the dialog closes in
 * either case.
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
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.operation.DatabaseHelper;
import com.garrovo.utils.fileorganizerfree.operation.RenameOperation;

public class ConfigurationSaveDialog extends Dialog {

    private Context mContext;
    private Handler handler;

    private RenameOperation configuration;
    private DatabaseHelper databaseHelper;
    private AddConfigurationInterface mCallback;

    public ConfigurationSaveDialog(Context context, RenameOperation configuration, DatabaseHelper databaseHelper,
                                   AddConfigurationInterface callback) {
        super(context);
        mContext = context;
        // Bound to the main looper so the save thread can post its error toast back to the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        this.configuration = configuration;
        this.databaseHelper = databaseHelper;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.configuration_save_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button cancelBtn =  findViewById(R.id.cancelButton);
        // The save button is looked up by the layout id deleteButton.
        final Button saveBtn = findViewById(R.id.deleteButton);
        final EditText nameText = findViewById(R.id.folderNameText);


        // A null configuration or a null name leaves the field as the layout defines it.
        if (configuration != null && configuration.getName() != null) {
            nameText.setText(configuration.getName());
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on the main thread before the worker starts, so the thread works with a
                // fixed String instead of touching the view.
                final String name = nameText.getText().toString();

                if (!name.isEmpty()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The name is set on the caller's object before the write, so the
                            // object keeps the new name even if the database write then fails.
                            configuration.setName(name);

                            long res;
                            // An id of -1 marks an unsaved configuration: it gets the next id and
                            // is inserted; any other id updates the existing row. A second save of
                            // the same object waits here and then updates the row the first made.
                            synchronized (configuration) {
                                if (configuration.getId() == -1) {
                                    configuration.setId(databaseHelper.getNextConfigurationId());
                                    res = databaseHelper.addConfiguration(configuration);
                                } else {
                                    res = databaseHelper.updateConfiguration(configuration);
                                }
                            }
                            // A -1 from either addConfiguration or updateConfiguration is treated
                            // as failure.
                            if (res == -1) {
                                // Toasts must be shown from the main thread
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "Error! Cannot save configuration.", Toast.LENGTH_LONG).show();
                                    }
                                });

                            } else {
                                // Runs on the worker thread. For an insert, the configuration now
                                // carries the id assigned above.
                                if (mCallback != null)
                                    mCallback.onConfigurationAdded(configuration);
                            }
                            dismiss();
                        }
                    }).start();

                } else {
                    Toast.makeText(mContext, "Configuration name can't be empty", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Called only on success, from the background thread. It receives the same object, now holding
     * the entered name.
     */
    public interface AddConfigurationInterface {
        void onConfigurationAdded(RenameOperation configuration);
    }
}
