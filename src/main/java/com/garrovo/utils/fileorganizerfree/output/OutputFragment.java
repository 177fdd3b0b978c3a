/*
 * Runs the output step of a file operation: it previews the input files of the activity's current
 * Operation, lets the user choose whether originals are kept or removed, and picks the output
 * folder. State is kept in mOutputFile, keepFiles and type. Radio changes, folder picks, sorting
 * and input changes all end in validateUI. validateUI reads the Operation from MainActivity,
 * resolves the output folder, refreshes the preview and labels, and then tells the callback
 * whether execution may go ahead. Execution itself and input-file edits are delegated back to
 * MainActivity.
 */
package com.garrovo.utils.fileorganizerfree.output;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.InputInterface;
import com.garrovo.utils.fileorganizerfree.MainActivity;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.dialogs.FileActionDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.operation.GroupOperation;
import com.garrovo.utils.fileorganizerfree.operation.Operation;
import com.garrovo.utils.fileorganizerfree.operation.RenameOperation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Keeps the output folder and keep/delete choice across view recreation, because the fields
 * outlive onCreateView; the adapter and sort dialog are reused the same way.
 */
public class OutputFragment extends Fragment {

    private Button selectButton;

    private RadioGroup mKeepFilesGroup;
    private RadioButton mKeepBtn, mDeleteBtn;
    private PathDialog mPathDialog;
    private Context mContext;
    private TextView outputPathText;
    /**
     * Null means no output folder is set, shown as "Not Selected"; validateUI may fill it in from
     * the first input file.
     */
    public StorageFile mOutputFile;
    private ImageView warningImage;
    /**
     * Stays Operation.NONE until a radio button is checked; while NONE, the callback is always
     * told execution is not possible.
     */
    private int keepFiles = Operation.NONE;
    /**
     * Copy of op.getType() taken at the last validateUI; updateOperationType and
     * buildOperationInfo read this field, not the Operation.
     */
    private int type = Operation.TYPE_GROUP;

    private PreviewAdapter mAdapter;
    private ListView mListView;

    private InputInterface mCallback;
    private TextView mInfoText;

    private ProgressDialog mProgress;
    private Handler mHandler;
    private SortDialog mSortDialog;

    private FileActionDialog mFileDialog;

    private TextView mOperationHeaderText, mOperationTypeText;
    private View mDivider;

    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment framework attaches the returned view itself.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.output_fragment, container, false);

        // The application context is only used for Toasts, so it does not tie the listener to the
        // activity instance.
        mContext = getActivity().getApplicationContext();

        mListView = rootView.findViewById(R.id.previewListView);
        mOperationHeaderText = rootView.findViewById(R.id.operationTypeHeader);
        mOperationTypeText = rootView.findViewById(R.id.operationTypeInfoText);
        outputPathText = rootView.findViewById(R.id.filePathTextView);
        mDivider = rootView.findViewById(R.id.operationTypeDivider);
        warningImage = rootView.findViewById(R.id.warningImage);

        // Bound to the main looper, so anything posted through it runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        // mListView must already be bound here, because initAdapter also calls setAdapter on it;
        // the adapter survives view recreation and is built only once here.
        if (mAdapter == null) {
            initAdapter();
        }
        mListView.setAdapter(mAdapter);

        mInfoText = rootView.findViewById(R.id.outputInfoText);
        mKeepFilesGroup = rootView.findViewById(R.id.keepFilesGroup);
        mKeepBtn = rootView.findViewById(R.id.keepOldFilesBtn);
        mDeleteBtn = rootView.findViewById(R.id.deleteOldFilesBtn);
        mKeepFilesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, such as -1 from clearCheck, leaves keepFiles unchanged.
                switch (checkedId) {
                    case R.id.keepOldFilesBtn:
                        keepFiles = Operation.KEEP_FILES;
                        break;
                    case R.id.deleteOldFilesBtn:
                        keepFiles = Operation.DELETE_FILES;
                        break;
                }
                // Once a choice is made, the warning icon no longer applies.
                warningImage.setVisibility(View.GONE);
                // Labels are refreshed with the new keepFiles before revalidating, since
                // validateUI does not reread the radio group.
                updateOperationType();

                Operation op = getOperation();
                // The preview is only rebuilt while this fragment is the current page.
                if (op != null && isActive()) {
                    validateUI(op);
                }
                if (mCallback != null) {
                    // Execution is enabled only when both a folder and a keep choice exist, e.g.
                    // KEEP_FILES with a null mOutputFile gives false.
                    mCallback.onInputSelected(mOutputFile == null || keepFiles == Operation.NONE ? false : true);
                }
            }
        });

        selectButton = rootView.findViewById(R.id.pathButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folder picking is blocked for rename unless copy mode is chosen, because replace
                // renames in place; a rename with no choice yet (NONE) is blocked too.
                if (keepFiles != Operation.KEEP_FILES && type == Operation.TYPE_RENAME) {
                    Toast.makeText(mContext, "Only available for copy mode!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new dialog is built on each click; mPathDialog keeps the latest one so
                // reloadCurrentFolder can reach it.
                mPathDialog = new PathDialog(getActivity(), new PathDialog.PathInterface() {
                    @Override
                    public void onFileChosen(StorageFile file) {
                        // A user-picked folder is non-null, so validateUI will no longer replace
                        // it with the first input's parent.
                        mOutputFile = file;
                        outputPathText.setText(file.getAbsolutePath());
                        Operation op = getOperation();
                        if (op != null) {
                            validateUI(op);
                        }
                    }

                    @Override
                    public void onCreateFolder(StorageFile parent) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.createFolder(parent);
                        }
                    }

                    @Override
                    public void onMorePressed(final StorageFile file) {

                        // Offers actions on a folder entry; the SD card permission check is
                        // delegated to the activity for that file.
                        mFileDialog = new FileActionDialog(getActivity(), file, new FileActionDialog.DeleteInterface() {
                            @Override
                            public boolean onCheckSdCardPermission() {
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    return activity.checkSdCardpermission(file);
                                }
                                return false;
                            }
                        });
                        mFileDialog.show();
                        mFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The folder listing is reloaded only when the action dialog
                                // reports that something changed.
                                if (mFileDialog != null && mFileDialog.shouldRefresh()) {
                                    reloadCurrentFolder();
                                }
                            }
                        });
                    }
                });
                mPathDialog.show();
            }
        });

        Button executeButton = rootView.findViewById(R.id.executeButton);
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    // Execution itself happens in the activity, which reads the output and keep
                    // choice through the getters below.
                    activity.executeOperation(false, false);
                }
            }
        });

        // Restores the path label after the view is recreated, since mOutputFile outlives the old
        // view.
        if (mOutputFile != null) {
            outputPathText.setText(mOutputFile.getAbsolutePath());
        }

        ImageView sortBtn = rootView.findViewById(R.id.sortBtn);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mSortDialog is created further down in this method, before the user can tap the
                // button.
                mSortDialog.show();
            }
        });

        // Reused across view recreation, so sort settings kept by the dialog persist.
        if (mSortDialog == null) {
            mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
                @Override
                public void onSettingsChanged(int key, int order) {
                    sortFiles(key, order);
                }
            });
        }

        setupAdBanner(rootView);

        return rootView;
    }

    /**
     * True only when the activity reports the output page as current; false while detached.
     */
    private boolean isActive() {
        MainActivity activity = (MainActivity) getActivity();
        return activity == null ? false : activity.getCurrentFragment() == MainActivity.OUTPUT_FRAGMENT;
    }

    private void showProgress() {
        // Built lazily and made non-cancelable; it is closed by the adapter's onPreviewDone
        // callback.
        if (mProgress == null) {
            mProgress = new ProgressDialog(getActivity());
            mProgress.setMessage("Refreshing preview files..");
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.show();
    }

    private void dismissProgress() {
        // Exceptions are swallowed so that a dismiss after the window is gone does not crash.
        try {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Needs mListView already bound, since it attaches the new adapter at once.
     */
    private void initAdapter() {
        mAdapter = new PreviewAdapter(getActivity());
        mAdapter.setCallback(new PreviewAdapter.PreviewInterface() {
            @Override
            public void onFileDeleted(StorageFile entry) {
                // A file removed from the preview is removed from the activity's input;
                // revalidating then redraws the list and may clear the output when nothing is
                // left.
                removeInputFile(entry);
                Operation op = getOperation();
                if (op != null) {
                    validateUI(op);
                }
            }

            @Override
            public void onPreviewDone() {
                dismissProgress();
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Works even while this page is hidden; callers gate it with isActive where needed.
     */
    public void validateUI(Operation op) {
        if (mAdapter == null) {
            return;
        }
        // Large inputs show a spinner until the adapter signals onPreviewDone, e.g. 301 files show
        // it and 300 do not.
        if (op.getInput().size() > 300) {
            showProgress();
        }

        // With no folder chosen, the first input's parent is used and written into the Operation,
        // e.g. input /sdcard/DCIM/a.jpg gives /sdcard/DCIM.
        if (mOutputFile == null && op.getInput().size() != 0) {
            StorageFile input = op.getInput().get(0);
            if (input != null && input.getParentFile() != null) {
                mOutputFile = input.getParentFile();
                outputPathText.setText(mOutputFile.getAbsolutePath());
                op.setOutput(mOutputFile);
            }
        }
        // An empty input also drops the output, so the next selection derives a fresh default.
        if (mOutputFile != null && op.getInput().size() == 0) {
            mOutputFile = null;
            outputPathText.setText("Not Selected");
        }

        // The preview is built only after the output is resolved, since the Operation's output may
        // have just been set.
        mAdapter.setData(op);

        // type must be stored before the two calls below, because both read the field.
        type = op.getType();
        updateOperationType();

        mOperationTypeText.setText(buildOperationInfo(op));

        if (mCallback != null) {
            mCallback.onInputSelected(mOutputFile == null || keepFiles == Operation.NONE ? false : true);
        }
    }

    private void removeInputFile(StorageFile entry) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.removeInputFile(entry);
        }
    }

    private void refreshInputFiles() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.refreshAdapter();
        }
    }

    /**
     * Null while the fragment is detached; every caller checks for null.
     */
    private Operation getOperation() {
        MainActivity activity = (MainActivity) getActivity();
        return activity == null ? null : activity.getOperation();
    }

    /**
     * Called by the activity when the input changes; it does nothing until the adapter exists.
     */
    public void onInputFilesSelected() {
        if (mAdapter != null) {
            Operation op = getOperation();
            if (op != null) {
                validateUI(op);
            }
        }
    }

    /**
     * Only the type and keepFiles fields are used; with keepFiles NONE, mInfoText keeps its
     * previous text.
     */
    private void updateOperationType() {
        mOperationTypeText.setVisibility(View.VISIBLE);
        if (type == Operation.TYPE_GROUP) {
            mKeepBtn.setText("Copy files");
            mDeleteBtn.setText("Move files");

            outputPathText.setAlpha(1F);
            selectButton.setAlpha(1F);

            if (keepFiles == Operation.KEEP_FILES) {
                mInfoText.setText("The selected files will be copied into the proper folders.");
            } else if (keepFiles == Operation.DELETE_FILES) {
                mInfoText.setText("The selected files will be moved into the proper folders.");
            }
        } else if (type == Operation.TYPE_RENAME) {
            mKeepBtn.setText("Copy files");
            mDeleteBtn.setText("Replace files");

            if (keepFiles == Operation.KEEP_FILES) {
                outputPathText.setAlpha(1F);
                selectButton.setAlpha(1F);
                mInfoText.setText("The selected files will be copied, renamed and placed into the selected output folder." +
                        "");
            } else if (keepFiles == Operation.DELETE_FILES) {
                mInfoText.setText("The selected files will be renamed.");
                // Dimmed to match the click guard that blocks folder picking in rename-replace
                // mode.
                outputPathText.setAlpha(0.5F);
                selectButton.setAlpha(0.5F);
            }

        } else {
            // Any type other than group or rename hides both the info line and its divider.
            mOperationTypeText.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }


    /**
     * Branches on the type field and casts op to match it, so it must run after type is set from
     * the same Operation. The header text is set as a side effect.
     */
    public String buildOperationInfo(Operation op) {
        String info = "not defined";
        if (type == Operation.TYPE_GROUP) {
            mOperationHeaderText.setText("Group:");
            GroupOperation group = (GroupOperation) op;
            switch (group.getKey()) {
                case Operation.KEY_DATE:
                    info = "by date";
                    break;
                case Operation.KEY_EXTENSION:
                    info = "by extension";
                    break;
                case Operation.KEY_SIZE:
                    info = "by size";
                    break;
                case Operation.KEY_NAME:
                    info = "by name";
                    break;
            }
        } else if (type == Operation.TYPE_RENAME) {
            mOperationHeaderText.setText("Rename:");
            // Each configured rename step appends a bullet segment, e.g. prefix plus trim gives "
            // • prefix • trim".
            info = "";
            RenameOperation renameOp = (RenameOperation) op;
            if (renameOp.getPrefix() != null) {
                info += " • prefix";
            }
            if (renameOp.getSuffix() != null) {
                info += " • suffix";
            }
            if (renameOp.getNewName() != null) {
                info += " • base name";
            }
            // Indexing counts only when start index, separator and position are all set.
            if (renameOp.getStartIndex() != -1 && renameOp.getSeparator() != null && renameOp.getIndexPosition() != -1) {
                info += " • auto indexing";
            }
            if (renameOp.getDeleteChars() != null) {
                info += " • delete chars";
            }
            if (renameOp.getDeleteMultipleChars() != null) {
                info += " • delete multiple chars";
            }
            if (renameOp.getReplaceSrcChars() != null && renameOp.getReplaceDstChars() != null) {
                info += " • replace chars";
            }
            if (renameOp.getExtension() != null) {
                info += " • extension";
            }
            if (renameOp.getCapitalize() != -1) {
                info += " • change case";
            }
            if (renameOp.getDatePosition() != -1) {
                info += " • date";
            }
            if (renameOp.getTrim() != -1) {
                info += " • trim";
            }
            if (renameOp.getDeleteType() != -1) {
                switch (renameOp.getDeleteType()) {
                    case RenameOperation.DELETE_TYPE_DIGITS:
                        info += " • delete numbers";
                        break;

                    case RenameOperation.DELETE_TYPE_LETTERS:
                        info += " • delete letters ";
                        break;

                    case RenameOperation.DELETE_TYPE_NON_DIGITS:
                        info += " • delete non-numbers ";
                        break;

                    case RenameOperation.DELETE_TYPE_NON_LETTERS:
                        info += " • delete non-letters ";
                        break;
                }
            }
            if (renameOp.getDeleteRegex() != null) {
                info += " • delete by regex ";
            }
            if (renameOp.getReplaceRegexSrcChars() != null && renameOp.getReplaceRegexDstChars() != null) {
                info += " • replace by regex ";
            }
            // Sets one label depending on which bounds are set, e.g. start 3 and end -1 gives
            // "delete first 3 characters", while 2 and 5 gives "from position 2 to 5".
            if (renameOp.getDeletePositionStart() != -1 || renameOp.getDeletePositionEnd() != -1) {
                if (renameOp.getDeletePositionStart() != -1 && renameOp.getDeletePositionEnd() == -1) {
                    info += " • delete first " + renameOp.getDeletePositionStart() + " characters";
                }
                if (renameOp.getDeletePositionStart() == -1 && renameOp.getDeletePositionEnd() != -1) {
                    info += " • delete last " + renameOp.getDeletePositionEnd() + " characters";
                }
                if (renameOp.getDeletePositionStart() != -1 && renameOp.getDeletePositionEnd() != -1) {
                    info += " • delete characters from position " + renameOp.getDeletePositionStart() + " to " + renameOp.getDeletePositionEnd();
                }
            }
            if (renameOp.getExifPosition() != -1 && renameOp.getExifType() != null) {
                info += " • add EXIF " + renameOp.getExifType();
            }
            if (renameOp.getAudioKey() != null) {
                info += " • add Audio " + renameOp.getAudioKey();
            }
            // A rename with no steps set falls back to the same text as an unmatched group key.
            if (info.isEmpty()) {
                info = "not defined";
            }
        } else {
            // Other types get empty text; updateOperationType has already hidden the view.
            info = "";
        }
        return info;
    }

    /**
     * Resets the preview, the radio group, the keep choice and the output, then tells the
     * callback that execution is no longer possible.
     */
    public void clear() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        // clearCheck fires the listener with -1, which keeps the old keepFiles, so the reset below
        // must follow it.
        mKeepFilesGroup.clearCheck();
        keepFiles = Operation.NONE;
        mOutputFile = null;
        if (outputPathText != null) {
            outputPathText.setText("Not Selected");
        }
        if (mCallback != null) {
            // Always false here, since the output was just nulled.
            mCallback.onInputSelected(mOutputFile == null || keepFiles == Operation.NONE ? false : true);
        }
    }

    /**
     * Unlike clear, this keeps the keep/delete choice and the preview.
     */
    public void clearOutput() {
        mOutputFile = null;
        if (outputPathText != null) {
            outputPathText.setText("Not Selected");
        }
        if (mCallback != null) {
            mCallback.onInputSelected(mOutputFile == null || keepFiles == Operation.NONE ? false : true);
        }
    }

    /**
     * Only refreshes while the folder dialog is open, e.g. after the activity creates a folder.
     */
    public void reloadCurrentFolder() {
        if (mPathDialog != null && mPathDialog.isShowing()) {
            mPathDialog.reloadCurrentFolder();
        }
    }

    public StorageFile getOutputFile() {
        return mOutputFile;
    }

    public int getKeepFiles() {
        return keepFiles;
    }

    public void setCallback(InputInterface callback) {
        this.mCallback = callback;
    }

    /**
     * Rebuilds the adapter and revalidates, so the preview list is drawn again from scratch.
     */
    public void setFontSize(int size) {
        initAdapter();
        Operation op = getOperation();
        if (op != null) {
            validateUI(op);
        }
    }

    /**
     * Sorts the preview, then pushes the sorted list back to the activity so the Operation's input
     * follows the new order. The revalidate then redraws the list from it.
     */
    public void sortFiles(int key, int order) {
        MainActivity activity = (MainActivity) getActivity();
        if (mAdapter != null && activity != null) {
            mAdapter.sortOutput(key, order);
            activity.setInputFiles(mAdapter.getData());
        }
        Operation op = getOperation();
        if (op != null) {
            validateUI(op);
        }
    }

    /**
     * Shown before loading and hidden only if the request fails, so a failed ad takes no space.
     */
    private void setupAdBanner(View view) {
        mAdView = view.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }
}
