/*
 * Runs a three-page wizard in a ViewPager: the input page picks files, the operation page sets up
 * a rename or group action, and the output page picks a destination and a copy-or-replace mode.
 * createOperation builds a new Operation from the current state of all three fragments each time
 * it is called; the only operation kept afterwards is the one that is running. executeOperation
 * validates the operation and may ask for SD card tree access. It then runs its pre-checks and the
 * operation on a worker thread, and sends dialogs and progress back through mHandler, which is
 * created on the main thread. Storage permissions, SD card tree grants returned to
 * onActivityResult, folder creation, deletion and theme selection are also handled here.
 */
package com.garrovo.utils.fileorganizerfree;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.dialogs.AddDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.DeleteDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.DuplicateDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.ErrorDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SkipDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.StorageAccessDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SuccessDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.WarningDialog;
import com.garrovo.utils.fileorganizerfree.input.InputFragment;
import com.garrovo.utils.fileorganizerfree.operation.DatabaseHelper;
import com.garrovo.utils.fileorganizerfree.operation.EnabledRenameOptions;
import com.garrovo.utils.fileorganizerfree.operation.GroupOperation;
import com.garrovo.utils.fileorganizerfree.operation.Operation;
import com.garrovo.utils.fileorganizerfree.operation.OperationFragment;
import com.garrovo.utils.fileorganizerfree.operation.OperationResult;
import com.garrovo.utils.fileorganizerfree.operation.RenameOperation;
import com.garrovo.utils.fileorganizerfree.output.OutputFragment;
import com.garrovo.utils.fileorganizerfree.preferences.PreferencesDialog;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;
import com.garrovo.utils.fileorganizerfree.pro.ProDialog;
import com.garrovo.utils.fileorganizerfree.tutorial.TutorialDialog;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("all")
public class MainActivity extends FragmentActivity {

    /**
     * Page positions in the pager. ScreenSlidePagerAdapter.getItem, setPage and initFragments all
     * map these same three values to the input, operation and output steps.
     */
    public static final int INPUT_FRAGMENT = 0;
    public static final int OPERATION_FRAGMENT = 1;
    public static final int OUTPUT_FRAGMENT = 2;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They
     * separate a storage tree added by the user from a grant for the SD card the user was asked
     * about.
     */
    public static final int CODE_ADD_STORAGE = 100;
    public static final int CODE_GRANT_STORAGE_PERMISSION = 200;


    /**
     * Holds the application context, which toasts, settings and the worker threads use instead of
     * the activity.
     */
    private Context mContext;
    /**
     * When true, a successful operation also clears the operation page's settings. It is read from
     * settings at startup and updated by the preferences dialog.
     */
    private boolean mReset;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     **/
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     **/
    private PagerAdapter pagerAdapter;

    private InputFragment mInputFragment;
    private OperationFragment mOperationFragment;
    private OutputFragment mOutputFragment;

    private RelativeLayout indicatorLeft, indicatorCenter, indicatorRight;
    private RelativeLayout buttonLeft, buttonRight;
    private ImageView indicatorLeftImage, indicatorCenterImage, indicatorRightImage;

    /**
     * One progress dialog is shared by operations, deletions, folder creation and adapter
     * refreshes. Each user sets its max to the item count before showing it.
     */
    private ProgressDialog mProgress;
    private RelativeLayout mPermLayout;
    /**
     * Created in onCreate on the main thread, so Runnables posted from worker threads run there.
     * handleMessage treats msg.what as the progress value.
     */
    private Handler mHandler;

    private RelativeLayout preferencesLayout;
    private PreferencesDialog preferencesDialog;

    private RelativeLayout proLayout;
    private ProDialog proDialog;

    private DuplicateDialog mDuplicateDialog;
    private AddDialog mAddDialog;
    private DeleteDialog mDeleteDialog;
    private TutorialDialog mTutorialDialog;
    private SuccessDialog mSuccessDialog;
    private WarningDialog mWarningDialog;
    private ErrorDialog mErrorDialog;
    private SkipDialog mSkipDialog;

    /**
     * The operation that is executing, kept so the progress dialog's Cancel button can reach it.
     * It is set just before execute and cleared in each completion callback.
     */
    private Operation mOperation;
    /**
     * Monitor held while the database thread assigns mDatabase.
     */
    private Object LOCK = new Object();
    /**
     * Assigned on a background thread by initDatabase, so it can still be null right after
     * onCreate returns.
     */
    DatabaseHelper mDatabase;

    /**
     * Used for both runtime storage permission requests. onRequestPermissionsResult only reacts to
     * this code, whose value is 1.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views use it.
        updateTheme();
        setContentView(R.layout.activity_main);

        mContext = getApplicationContext();
        mPager = findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);

        preferencesLayout = findViewById(R.id.preferencesLayout);
        indicatorLeft = findViewById(R.id.indicatorLeft);
        indicatorCenter = findViewById(R.id.indicatorCenter);
        indicatorRight = findViewById(R.id.indicatorRight);

        proLayout = findViewById(R.id.proLayout);

        indicatorLeftImage = findViewById(R.id.leftImage);
        indicatorCenterImage = findViewById(R.id.centerImage);
        indicatorRightImage = findViewById(R.id.rightImage);

        buttonLeft = findViewById(R.id.prevButton);
        buttonRight = findViewById(R.id.nextButton);

        mPermLayout = findViewById(R.id.permLayout);
        Button permButton = findViewById(R.id.permButton);
        permButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermissions returns true only when read and write are both already granted,
                // and it requests any that are missing. The banner therefore hides only in the
                // granted case; otherwise the answer arrives later in onRequestPermissionsResult.
                if (checkPermissions()) {
                    dismissPermissionWarning();
                }
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                setPage(i);
                // Validating on arrival gives the output page the operation as it is now
                // configured on the other two pages.
                if (i == OUTPUT_FRAGMENT) {
                    mOutputFragment.validateUI(getOperation());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The fragments are created here so that their callbacks, which reach mOutputFragment and
        // the indicator images, are wired before the user can interact.
        initFragments();


        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPage disables this button on the first page and the next button on the last
                // page, so these taps only step between neighbouring pages.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        mPager.setCurrentItem(INPUT_FRAGMENT);
        // setPage is also called directly because selecting the page that is already current may
        // not fire onPageSelected, and the indicators and buttons still need their first state.
        setPage(INPUT_FRAGMENT);

        if (getIntent() != null) {
            getIntent().hasExtra("theme");
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The progress count travels in msg.what. deleteFiles sends one such message per
                // deleted file.
                mProgress.setProgress(msg.what);
            }
        };

        // Progress Dialog
        mProgress = new ProgressDialog(this);
        // The dialog cannot be closed by back or by an outside touch, so the Cancel button is the
        // only way to stop a running operation from the UI.
        mProgress.setIndeterminate(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("Processing..\nDo not turn off the device.");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only signals the running operation, and cleanup happens in its onCancel
                // callback. When no operation is running, as during a delete, the button just
                // closes the dialog.
                if (mOperation != null) mOperation.cancel();
            }
        });


        boolean showInfo = SettingsUtils.getShowInfo(mContext);
        if (showInfo) {
            // The flag is cleared before the tutorial is shown, so the tutorial appears on the
            // first launch only.
            SettingsUtils.setShowInfo(mContext, false);
            // Show Instructions
            mTutorialDialog = new TutorialDialog(this);
            mTutorialDialog.show();
            mTutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // After the tutorial is dismissed, the permission check and browser load run
                    // 100 ms later on the main thread through mHandler.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!checkPermissions()) {
                                showPermissionWarning();
                            } else {
                                // Passes along the bundle that onSaveInstanceState filled, or null
                                // on a fresh start.
                                reloadBrowser(savedInstanceState);
                                dismissPermissionWarning();
                            }
                        }
                    }, 100);
                }
            });
        } else {
            if (!checkPermissions()) {
                showPermissionWarning();
            } else {
                reloadBrowser(savedInstanceState);
                dismissPermissionWarning();
            }
        }

        mWarningDialog = new WarningDialog(this, new WarningDialog.WarningInterface() {
            @Override
            public void onConfirm() {
                // Confirming the mixed files-and-folders warning runs executeOperation again with
                // force set. That skips the mixed check, but the duplicate and existing-file
                // checks still run.
                executeOperation(true, false);
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Integer division by 300 pixels: a 1080 px wide screen gives 3 columns and a 1440 px
        // screen gives 4.
        Utils.NUM_COLUMNS = displayMetrics.widthPixels / 300;
        Utils.WINDOW_WIDTH = displayMetrics.widthPixels;

        initDatabase();

        try {
            // Any exception from ads initialization is swallowed so that the rest of startup still
            // runs.
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        } catch (Exception e) {
        }

        // Loaded before the dialogs are set up; the preferences callback can overwrite it later.
        mReset = SettingsUtils.getResetOptions(mContext);

        // initialize the preferences dialog
        initPreferencesDialog();
        // initialize the pro dialog
        initProDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes to the foreground, including right after onCreate, so
        // the progress dialog briefly appears at startup.
        refreshAdapter();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mInputFragment != null) {
            StorageFile currentFolder = mInputFragment.getCurrentFolder();
            // Only filesystem folders are saved. For other storage types nothing is put in the
            // bundle, so neither the folder nor the selection is carried over.
            if (currentFolder != null && (currentFolder.getType() == StorageFile.FILE_TYPE_FILE || currentFolder.getType() == StorageFile.FILE_TYPE_FILE_ROOT)) {
                outState.putSerializable(Utils.INSTANCE_CURRENT_FOLDER, currentFolder);
                ArrayList<StorageFile> inputFiles = (ArrayList<StorageFile>) mInputFragment.getInputFiles();
                // The selection is saved only when it has fewer than 500 entries, which bounds the
                // size of the serialized bundle. A selection of 500 or more is dropped and only
                // the folder is saved.
                if (inputFiles != null && inputFiles.size() < 500)
                    outState.putSerializable(Utils.INSTANCE_SELECTED_FILES, inputFiles);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mInputFragment != null) {
            // The input page gets the first chance at a back press. The activity handles it only
            // when the page returns false.
            if (mInputFragment.onBackPressed()) return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPreferencesDialog() {
        preferencesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while the dialog is showing is ignored; otherwise a new dialog is
                // built on each tap.
                if (preferencesDialog != null && preferencesDialog.isShowing()) return;
                preferencesDialog = new PreferencesDialog(MainActivity.this);
                // Each settings change is forwarded straight to the page that uses it. Font size
                // goes to both the input and output pages, and rename options go to the operation
                // page.
                preferencesDialog.setCallback(new PreferencesDialog.SettingsCallback() {
                    @Override
                    public void onSelectionChanged(int selection) {
                        if (mInputFragment != null) mInputFragment.setSelectionType(selection);
                    }

                    @Override
                    public void onShowHiddenChanged(boolean showHidden) {
                        if (mInputFragment != null) mInputFragment.setShowHidden(showHidden);
                    }

                    @Override
                    public void onFontChanged(int textSize) {
                        if (mInputFragment != null) mInputFragment.setFontSize(textSize);
                        if (mOutputFragment != null) mOutputFragment.setFontSize(textSize);
                    }

                    @Override
                    public void onThumbChanged(int thumbSize) {
                        if (mInputFragment != null) mInputFragment.setThumbnailSize(thumbSize);
                    }

                    @Override
                    public void onSortChanged(int sortType, int sortOrder) {
                        if (mInputFragment != null) mInputFragment.setSortTypeAndOrder(sortType, sortOrder);
                    }

                    @Override
                    public void onRenameOptionsChanged(EnabledRenameOptions enabledOptions) {
                        if (mOperationFragment != null) mOperationFragment.setEnabledOptions(enabledOptions);
                    }

                    @Override
                    public void onResetChanged(boolean reset) {
                        // Takes effect at the next successful operation, in clearOperation.
                        mReset = reset;
                    }


                });
                preferencesDialog.show();
            }
        });

    }

    private void initProDialog() {
        proLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the preferences button: ignore taps while the dialog is showing,
                // otherwise build a new one.
                if (proDialog != null && proDialog.isShowing()) return;
                proDialog = new ProDialog(MainActivity.this);
                proDialog.show();
            }
        });
    }

    private void showPermissionWarning() {
        mPermLayout.setVisibility(View.VISIBLE);
    }

    private void dismissPermissionWarning() {
        mPermLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the current page's indicator at full alpha and dims the other two to half. It also
     * disables the back button on the first page and the next button on the last. Values other
     * than the three page constants leave the UI unchanged.
     */
    private void setPage(int page) {
        switch (page) {
            case INPUT_FRAGMENT:
                indicatorLeft.setAlpha(1f);
                indicatorCenter.setAlpha(0.5f);
                indicatorRight.setAlpha(0.5f);

                buttonLeft.setAlpha(0.5f);
                buttonLeft.setEnabled(false);
                buttonLeft.setClickable(false);
                buttonRight.setAlpha(1f);
                buttonRight.setEnabled(true);
                buttonRight.setClickable(true);

                break;
            case OPERATION_FRAGMENT:
                indicatorLeft.setAlpha(0.5f);
                indicatorCenter.setAlpha(1f);
                indicatorRight.setAlpha(0.5f);

                buttonLeft.setAlpha(1f);
                buttonLeft.setEnabled(true);
                buttonLeft.setClickable(true);
                buttonRight.setAlpha(1f);
                buttonRight.setEnabled(true);
                buttonRight.setClickable(true);

                break;
            case OUTPUT_FRAGMENT:
                indicatorLeft.setAlpha(0.5f);
                indicatorCenter.setAlpha(0.5f);
                indicatorRight.setAlpha(1f);

                buttonLeft.setAlpha(1f);
                buttonLeft.setEnabled(true);
                buttonLeft.setClickable(true);
                buttonRight.setAlpha(0.5f);
                buttonRight.setEnabled(false);
                buttonRight.setClickable(false);

                break;
            default:
                break;
        }
    }

    private void initFragments() {

        // Calls to instantiateItem must be wrapped in startUpdate and finishUpdate.
        // FragmentPagerAdapter reuses a fragment already attached under the same tag, so after
        // recreation these fields point to the restored fragments rather than to new ones.
        pagerAdapter.startUpdate(mPager);

        mInputFragment = (InputFragment) pagerAdapter.instantiateItem(mPager, INPUT_FRAGMENT);
        mInputFragment.setCallback(new InputInterface() {
            @Override
            public void onInputSelected(boolean selected) {
                // Every selection change is passed to the output page. When the selection is
                // cleared, the left indicator's check mark is removed and the output page is
                // cleared too.
                mOutputFragment.onInputFilesSelected();
                if (selected) {
                    indicatorLeftImage.setImageResource(R.drawable.ic_check);
                } else {
                    indicatorLeftImage.setImageResource(android.R.color.transparent);
                    mOutputFragment.clearOutput();
                }
            }
        });
        mOperationFragment = (OperationFragment) pagerAdapter.instantiateItem(mPager, OPERATION_FRAGMENT);
        // The center indicator shows a check mark while the operation page reports a valid choice.
        mOperationFragment.setCallback(new InputInterface() {
            @Override
            public void onInputSelected(boolean selected) {
                if (selected) {
                    indicatorCenterImage.setImageResource(R.drawable.ic_check);
                } else {
                    indicatorCenterImage.setImageResource(android.R.color.transparent);
                }
            }
        });


        mOutputFragment = (OutputFragment) pagerAdapter.instantiateItem(mPager, OUTPUT_FRAGMENT);
        // The right indicator shows a check mark while the output page reports a selection.
        mOutputFragment.setCallback(new InputInterface() {
            @Override
            public void onInputSelected(boolean selected) {
                if (selected) {
                    indicatorRightImage.setImageResource(R.drawable.ic_check);
                } else {
                    indicatorRightImage.setImageResource(android.R.color.transparent);
                }
            }
        });

        pagerAdapter.finishUpdate(mPager);
    }

    /**
     * Nothing is cached: each call builds a new Operation from what the three pages hold now, so
     * two calls can differ if the user edits in between.
     */
    public Operation getOperation() {
        return createOperation();
    }

    private Operation createOperation() {
        Operation operation;

        // The operation page's type decides between the two kinds. Any type other than TYPE_GROUP
        // produces a rename.
        if (mOperationFragment.getType() == Operation.TYPE_GROUP) {
            operation = new GroupOperation(Operation.TYPE_GROUP, mInputFragment.getInputFiles(),
                    mOutputFragment.getOutputFile(), mOutputFragment.getKeepFiles(),
                    mOperationFragment.getKey(), mOperationFragment.getValue(),
                    mOperationFragment.getUnitType(), mOperationFragment.getSize(),
                    mOperationFragment.getName(), mOperationFragment.getGroupExtension());
        } else {
            // Both kinds take the input files from the input page and the output folder and
            // keep-files mode from the output page; everything else comes from the operation page.
            operation = new RenameOperation(Operation.TYPE_RENAME, mInputFragment.getInputFiles(),
                    mOutputFragment.getOutputFile(), mOutputFragment.getKeepFiles(),
                    mOperationFragment.getPrefix(), mOperationFragment.getSuffix(),
                    mOperationFragment.getNewName(), mOperationFragment.getStartIndex(),
                    mOperationFragment.getSeparator(), mOperationFragment.getIndexPosition(),
                    mOperationFragment.getZeroPadding(), mOperationFragment.getStep(),
                    mOperationFragment.getDeleteChars(), mOperationFragment.getDeleteMultipleChars(),
                    mOperationFragment.getDeleteType(), mOperationFragment.getDeleteRegexChars(),
                    mOperationFragment.getReplaceSrcChars(), mOperationFragment.getReplaceDstChars(),
                    mOperationFragment.getReplaceRegexSrcChars(), mOperationFragment.getReplaceRegexDstChars(),
                    mOperationFragment.getExtension(), mOperationFragment.getCase(),
                    mOperationFragment.getDate(), mOperationFragment.getDatePosition(),
                    mOperationFragment.getDateSeparator(), mOperationFragment.getTrim(),
                    mOperationFragment.getDeletePosition(), mOperationFragment.getAddPosition(),
                    mOperationFragment.getAddCharacters(), mOperationFragment.getExifPosition(),
                    mOperationFragment.getExifCategory(), mOperationFragment.getExif(),
                    mOperationFragment.getAudioPosition(), mOperationFragment.getAudio());
        }

        return operation;
    }

    /**
     * Returns the first selected input file. It returns an empty StorageFile when there is no
     * input page, no selection, or the first entry is null, so the result is never null.
     */
    public StorageFile getSampleFile() {
        StorageFile sampleFile;

        if (mInputFragment != null) {
            if (mInputFragment.getInputFiles() == null || mInputFragment.getInputFiles().isEmpty())
                sampleFile = new StorageFile();
            else {
                sampleFile = mInputFragment.getInputFiles().get(0);

                if (sampleFile == null) sampleFile = new StorageFile();
            }
        } else {
            sampleFile = new StorageFile();
        }

        return sampleFile;
    }

    // Counts sample updates, so only the newest one is shown however the threads finish.
    private final AtomicInteger mSampleCount = new AtomicInteger();

    // update the sample file for the operation Fragment
    public void updateSample() {
        // Each call takes a new ticket number. The UI update below is dropped unless its ticket is
        // still the newest, so if calls 1 and 2 race, the result from call 1 is discarded even
        // when it finishes last.
        final int count = mSampleCount.incrementAndGet();
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Building the operation and computing its sample both happen on this worker
                // thread, off the main thread.
                Operation operation = getOperation();

                // Group operations produce no sample, so the previous sample stays on screen.
                if (operation.getType() == Operation.TYPE_GROUP) return;

                // When there is no input, the sample is shown for a placeholder name.
                String input = "test.png";

                if (!operation.getInput().isEmpty()) {
                    StorageFile inputFile = operation.getInput().get(0);
                    if (inputFile != null) {
                        input = inputFile.getName();
                    }
                }

                final String finalOutput = operation.getSample(mContext);
                final String finalInput = input;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count != mSampleCount.get()) return;
                        // Sends the before and after names to the operation page on the UI thread.
                        if (mOperationFragment != null) mOperationFragment.onSampleUpdate(finalInput, finalOutput);
                    }
                });
            }
        });
        updateThread.start();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: input, action, output
     * folder, keep mode, then folder rules per type. The first four failures also move the pager
     * to the page that needs fixing; folder-rule failures only show a toast. A null argument is
     * replaced by a newly built operation.
     */
    public boolean validateOperation(Operation operation) {
        if (operation == null) operation = getOperation();

        if (operation.getInput().isEmpty()) {
            showToast("No Input Files");
            mPager.setCurrentItem(INPUT_FRAGMENT);
            return false;
        }

        if (!mOperationFragment.isValidAction()) {
            showToast("Action Not Selected.");
            mPager.setCurrentItem(OPERATION_FRAGMENT);
            return false;
        }

        if (operation.getOutput() == null) {
            showToast("Output Path Not Selected");
            mPager.setCurrentItem(OUTPUT_FRAGMENT);
            return false;
        }

        if (operation.getKeepFiles() == Operation.NONE) {
            mPager.setCurrentItem(OUTPUT_FRAGMENT);
            showToast("Copy or replace files option not selected");
            return false;
        }

        if (operation.getType() == Operation.TYPE_GROUP) {
            // A group operation rejects the whole run if any input entry is a folder.
            for (StorageFile inputFile : operation.getInput()) {
                if (inputFile.isDirectory()) {
                    showToast("Group operation not allowed for folders!\n" +
                            "Please deselect all folders and retry.");
                    return false;
                }
            }
        }

        if (operation.getType() == Operation.TYPE_RENAME) {
            // A rename that copies files (KEEP_FILES) rejects folders; choosing replace allows
            // them.
            if (operation.getKeepFiles() == Operation.KEEP_FILES) {
                for (StorageFile inputFile : operation.getInput()) {
                    if (inputFile.isDirectory()) {
                        showToast("Copy Files not allowed for folders!\n" +
                                "Please deselect all folders or select 'Replace files' option.");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * force skips the mixed files-and-folders warning, and ignoreExisting skips the existing-file
     * check. The warning and skip dialogs call back in with one of these set to true, so the next
     * run passes that check.
     */
    public void executeOperation(final boolean force, final boolean ignoreExisting) {
        // This instance drives validation, the storage check, the progress maximum and the mixed
        // and existing-file checks. The instance actually executed is rebuilt on the worker
        // thread.
        final Operation operation = createOperation();

        //Validate Operation
        if (!validateOperation(operation)) return;

        // Request SDCard Permission
        if (operation.getOutput().getType() == StorageFile.FILE_TYPE_FILE_ROOT ||
                operation.getOutput().getType() == StorageFile.FILE_TYPE_FILE) {
            // A filesystem output outside internal storage needs a saved tree URI for its storage
            // root. Without one, the user is asked to grant it and this run stops; the user has to
            // start the operation again afterwards.
            if (!FileUtils.isInternalStorage(operation.getOutput().getPath())) {
                String requestedURI = FileUtils.getStorageFromPath(operation.getOutput().getPath());
                String savedURI = SettingsUtils.getURI(mContext, requestedURI);
                if (savedURI == null) {
                    requestSdCardPermission(requestedURI);
                    return;
                }
            }
        }

        // Progress counts input entries, so 5 selected entries give a bar from 0 to 5.
        mProgress.setMax(operation.getInput().size());
        mProgress.setProgress(0);
        mProgress.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // A second instance built from the current pages. The duplicate check and execute
                // use op; the mixed-type and existing-file checks use operation.
                final Operation op = getOperation();

                if (!force) {
                    boolean foundFile = false;
                    boolean foundFolder = false;
                    for (StorageFile file : operation.getInput()) {
                        if (file.isDirectory()) foundFolder = true;
                        if (file.isFile()) foundFile = true;
                        // The scan stops as soon as both a file and a folder have been seen. For
                        // example, the sequence file, file, folder stops at the third entry.
                        if (foundFile && foundFolder) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    if (mWarningDialog != null && !mWarningDialog.isShowing())
                                        mWarningDialog.show();
                                }
                            });
                            return;
                        }
                    }
                }

                // Duplicate names are checked only when renaming two or more entries, since one
                // entry cannot collide with another.
                if (operation.getType() == Operation.TYPE_RENAME && operation.getInput().size() > 1) {
                    final int duplicates = op.checkDuplicateFiles(mContext);
                    if (duplicates > 0) {
                        // Tells the dialog whether a new base name is set, judged by the operation
                        // page's new-name value being non-null.
                        final boolean baseNameChanged = mOperationFragment.getNewName() != null;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                        mDuplicateDialog = new DuplicateDialog(MainActivity.this, duplicates, baseNameChanged,
                                        new DuplicateDialog.DuplicateInterface() {
                                    @Override
                                    public void onConfirm() {
                                        // go to operation fragment and set index operation
                                        mPager.setCurrentItem(OPERATION_FRAGMENT);
                                        // Indexing is turned on 300 ms after the switch to the
                                        // operation page, and a toast then confirms it.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mOperationFragment.enableIndexing();
                                                showToast("Auto-indexing enabled.");
                                            }
                                        }, 300);
                                    }
                                });
                                mDuplicateDialog.show();
                                dismissProgressDialog();
                            }
                        });
                        return;
                    }
                }

                // Choosing to skip in the skip dialog restarts the whole flow with ignoreExisting
                // set. force keeps its current value, so a user who already confirmed the mixed
                // warning is not asked again.
                if (!ignoreExisting) {
                    final int existing = operation.checkExistingFiles(mContext);
                    if (existing > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                mSkipDialog = new SkipDialog(MainActivity.this, existing,
                                        new SkipDialog.SkipInterface() {
                                    @Override
                                    public void onConfirm() {
                                        executeOperation(force, true);
                                    }
                                });
                                mSkipDialog.show();
                            }
                        });
                        return;
                    }
                }

                // Set before execute so the Cancel button can reach the running operation.
                mOperation = op;

                // Orientation is locked for the run because a rotation would recreate the
                // activity. The success, error and cancel callbacks each unlock it again.
                setLockScreenOrientation(true);
                // execute receives mHandler, and reports progress, success, error and cancel
                // through the callbacks below.
                op.execute(mHandler, mContext, new Operation.OperationInterface() {
                    @Override
                    public void onProgressUpdate(final int progress) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        // Only renames are saved as the operation page's last configuration; group
                        // operations are not.
                        if(op.getType() == Operation.TYPE_RENAME){
                            mOperationFragment.setLastConfiguration((RenameOperation) op);
                        }

                        // Temporary files are cleared in all three outcomes: success, error and
                        // cancel.
                        FileUtils.clearTempFiles();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The bar is set to full before clearOperation resets the pages
                                // and the success dialog replaces the progress dialog.
                                mProgress.setProgress(mProgress.getMax());
                                clearOperation();
                                dismissProgressDialog();
                                showOperationSuccessDialog(op.getInput().size());
                                setLockScreenOrientation(false);
                            }
                        });
                        mOperation = null;
                    }

                    @Override
                    public void onError(final String message) {
                        FileUtils.clearTempFiles();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setProgress(mProgress.getMax());
                                dismissProgressDialog();
                                // For a message X this reads "Operation Failed: X"; a null message
                                // gives just "Operation Failed".
                                String errorMessage = message != null ? "Operation Failed: " + message
                                        : "Operation Failed";
                                showError("Error!", errorMessage, false);
                                setLockScreenOrientation(false);
                            }
                        });
                        mOperation = null;
                    }

                    @Override
                    public void onCancel() {
                        FileUtils.clearTempFiles();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setProgress(mProgress.getMax());
                                // On cancel, the selection is cleared and the current folder is
                                // reloaded to show what it now holds. The progress dialog was
                                // already closed by the Cancel button press.
                                mInputFragment.clearSelection();
                                mInputFragment.reloadCurrentFolder();
                                setLockScreenOrientation(false);
                            }
                        });
                        mOperation = null;
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Exceptions from changing orientation are ignored so that the completion callbacks still
     * finish.
     */
    protected void setLockScreenOrientation(boolean lock) {
        try {
            if (lock) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        } catch (Exception e) {
            // rotation error. ignore
        }
    }

    private void clearOperation() {
        // After a success the input and output pages are cleared; the operation settings are
        // cleared only when mReset is on.
        if (mInputFragment != null) mInputFragment.clear();
        if (mReset) {
            if (mOperationFragment != null) mOperationFragment.clearAll();
        }
        if (mOutputFragment != null) mOutputFragment.clear();
    }

    public StorageFile getOutputFile() {
        return mOutputFragment.getOutputFile();
    }

    public int getCurrentFragment() {
        // Returns -1 before the pager exists.
        if (mPager != null) return mPager.getCurrentItem();
        return -1;
    }

    public void removeInputFile(final StorageFile file) {
        // Posts to the UI thread, so this method may be called from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInputFragment.removeSelectedFile(file);
            }
        });
    }

    public void setInputFiles(List<StorageFile> inputSet) {
        mInputFragment.setInputFiles(inputSet);
    }

    public void sortOutputFiles(int sortType, int sortOrder) {
        if (mOutputFragment != null)
            mOutputFragment.sortFiles(sortType, sortOrder);
    }

    /**
     * Shows the progress dialog and asks the input page, on a worker thread, whether its files
     * changed. Then, on the main thread, it revalidates the output page only if they changed, and
     * dismisses the dialog.
     */
    public void refreshAdapter() {
        mProgress.show();
        Thread refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Holds the value computed on this thread for the posted Runnable. It stays false
                // when there is no input page.
                final AtomicBoolean shouldRefresh = new AtomicBoolean();
                if (mInputFragment != null)
                    shouldRefresh.set(mInputFragment.shouldRefreshAdapterFiles());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldRefresh.get())
                            mOutputFragment.validateUI(getOperation());

                        mProgress.dismiss();
                    }
                });
            }
        });
        refreshThread.start();
    }

    /**
     * Storage roots are initialized off the main thread, and then the input page reloads on the
     * main thread with the given bundle.
     */
    private void reloadBrowser(final Bundle savedInstanceState) {
        Thread reloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.initStorages(getApplicationContext());
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mInputFragment != null) mInputFragment.reloadAdapter(savedInstanceState);
                        }
                    });
                }
            }
        });
        reloadThread.start();
    }

    public void deleteFiles(final List<StorageFile> files) {
        // An empty list returns without showing a dialog.
        if (files.isEmpty()) return;

        mDeleteDialog = new DeleteDialog(this, files, new DeleteDialog.DeleteInterface() {
            @Override
            public void onDeleteFiles(final List<StorageFile> files) {
                mProgress.setMax(files.size());
                mProgress.setProgress(0);
                mProgress.show();


                Thread deleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Files are deleted one at a time. The first failure reloads the input
                        // page, shows an error and stops; earlier deletions stay done and the
                        // remaining files are left untouched.
                        for (final StorageFile file : files) {

                            final OperationResult result = FileUtils.deleteFile(file, mContext);

                            if (result.getValue() == Operation.RESULT_FAIL) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mInputFragment.clearSelection();
                                        mInputFragment.reloadCurrentFolder();
                                        String errorMessage = result.getMessage() != null
                                                ? "Operation Failed - " + result.getMessage()
                                                : "Operation Failed";
                                        showError("Error!", errorMessage, false);
                                        dismissProgressDialog();
                                    }
                                });
                                return;
                            }

                            // Progress is the list index of the file just deleted, so after the
                            // second of three files the bar shows 1. The final post sets it to
                            // full.
                            Message message = mHandler.obtainMessage(files.indexOf(file));
                            mHandler.sendMessage(message);
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mInputFragment.clearSelection();
                                mInputFragment.reloadCurrentFolder();
                                mOutputFragment.reloadCurrentFolder();
                                showToast("Files Deleted");
                                mProgress.setProgress(mProgress.getMax());
                                dismissProgressDialog();
                            }
                        });
                    }
                });
                deleteThread.start();
            }
        });

        // The dialog cannot be cancelled, so only its own buttons close it.
        mDeleteDialog.setCancelable(false);
        mDeleteDialog.show();
    }

    public void createFolder(final StorageFile destination) {
        // Null means no storage has been picked yet.
        if (destination == null) {
            showToast("Please select internal or external storage.");
            return;
        }

        if (destination.getType() == StorageFile.FILE_TYPE_FILE_ROOT) {
            // An SD card root that is not valid triggers a tree access request instead of the
            // dialog. The user has to tap again once access is granted.
            if (destination.isSdCard() && !destination.isValid()) {
                requestSdCardPermission(FileUtils.getStorageFromPath(destination.getPath()));
                return;
            }
        }

        mAddDialog = new AddDialog(MainActivity.this, destination, new AddDialog.CreateFolderInterface() {
            @Override
            public void onCreateFolder(final StorageFile destination, final String textField) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setProgress(0);
                                mProgress.setMax(1);
                                mProgress.show();
                            }
                        });

                        // Existing names are compared with equals, which is case-sensitive, so
                        // "Photos" and "photos" count as different.
                        for (StorageFile file : destination.listFiles()) {
                            if (file.getName().equals(textField)) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "Folder already exists", Toast.LENGTH_LONG).show();
                                        dismissProgressDialog();
                                    }
                                });
                                return;
                            }
                        }

                        // The folder is created on this worker thread.
                        final OperationResult result = FileUtils.createFolder(destination, textField, mContext);

                        if (result.getValue() == Operation.RESULT_FAIL) {
                            String errorMessage = result.getMessage() != null
                                    ? "Operation Failed: " + result.getMessage() :
                                    "Operation Failed";
                            // showError and dismissProgressDialog both post to the UI thread
                            // themselves, so calling them from this worker thread is fine.
                            showError("Error!", errorMessage, false);
                            dismissProgressDialog();
                            return;
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                mInputFragment.reloadCurrentFolder();
                                mOutputFragment.reloadCurrentFolder();
                            }
                        });
                    }
                }).start();
            }
        });
        mAddDialog.show();
    }


    /**
     * Returns true for internal paths, or when a tree URI is already saved for the path's storage.
     * Otherwise it starts the grant request and returns false. Unlike executeOperation, it checks
     * any storage type.
     */
    public boolean checkSdCardpermission(StorageFile file) {
        if (file == null) {
            showToast("Please select internal or external storage.");
            return false;
        }

        if (!FileUtils.isInternalStorage(file.getPath())) {
            String requestedURI = FileUtils.getStorageFromPath(file.getPath());
            String savedURI = SettingsUtils.getURI(mContext, requestedURI);
            if (savedURI == null) {
                requestSdCardPermission(requestedURI);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when read and write are both granted. Each missing permission triggers its
     * own request with the same code, so two system prompts can follow one call.
     */
    private boolean checkPermissions() {
        boolean writeStorage = false;
        boolean readStorage = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            writeStorage = true;

        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            readStorage = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }

        return readStorage && writeStorage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked. checkPermissions then runs again, so the
                // banner hides and the browser loads only once both permissions are held; a
                // permission still missing is requested again.
                if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermissions()) {
                        dismissPermissionWarning();
                        reloadBrowser(null);
                    }
                }
                break;
        }
    }

    /**
     * Stores the requested storage name in settings so onActivityResult can compare it with the
     * folder the user picks.
     */
    public void requestSdCardPermission(String sdCardName) {
        if (sdCardName == null) {
            showToast("Error - Can't request SD Card permission");
            return;
        }

        // The document tree picker only exists from Lollipop on, so older versions get a toast
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(MainActivity.this, "Can't write on SD Card for Android 4.4 (KitKat)." +
                    " Please use the internal storage.", Toast.LENGTH_LONG).show();
            return;
        }

        SettingsUtils.setRequestedUri(mContext, sdCardName);

        new StorageAccessDialog(this, CODE_GRANT_STORAGE_PERMISSION, new StorageAccessDialog.StorageDialogInterface() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // These extras ask the system picker to show advanced storage locations and file
                // sizes.
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
                startActivityForResult(intent, CODE_GRANT_STORAGE_PERMISSION);
            }

            @Override
            public void onStorageImported() {
                // not implemented
            }

        }).show();

    }

    /**
     * Lets the user add a storage tree through the same picker; the result arrives in
     * onActivityResult under CODE_ADD_STORAGE.
     */
    public void onStorageAdd() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(MainActivity.this, "Can't write on SD Card for Android 4.4 (KitKat)." +
                    " Please use the internal storage.", Toast.LENGTH_LONG).show();
            return;
        }

        new StorageAccessDialog(this, CODE_ADD_STORAGE, new StorageAccessDialog.StorageDialogInterface() {
            @Override
            public void onStorageImported() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
                startActivityForResult(intent, CODE_ADD_STORAGE);
            }

            @Override
            public void onPermissionGranted() {
                // not implemented
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results without a URI are ignored.
        if (resultCode != Activity.RESULT_OK) return;

        Uri treeUri = data.getData();
        if (treeUri == null) return;

        if (requestCode == CODE_ADD_STORAGE) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
            // The tree permission is persisted so access survives restarts. This happens before
            // the null and duplicate checks run.
            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            if (documentFile == null) {
                showToast("Invalid Storage Selected");
                return;
            }

            // check if storage is already added
            List<StorageFile> storageFiles = FileUtils.getStorageRoots();
            for (StorageFile storage : storageFiles) {
                // A tree counts as already added when its URI string equals the path of an
                // existing storage root.
                if (storage.getPath().equals(documentFile.getUri().toString())) {
                    showToast("Storage already added");
                    return;
                }
            }

            SettingsUtils.addStorage(mContext, documentFile.getUri().toString());
            reloadBrowser(null);

        } else if (requestCode == CODE_GRANT_STORAGE_PERMISSION) {

            String requestedURI = SettingsUtils.getRequestedURI(mContext);
            if (requestedURI == null) {
                showToast("Error! Can't grant SD Card permission..");
                return;
            }

            DocumentFile documentFile = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
            if (documentFile == null) return;

            // The chosen tree is accepted only when its display name equals the requested storage
            // name. Otherwise an error with a retry button reopens the request.
            if (requestedURI.equals(documentFile.getName())) {
                grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                SettingsUtils.setUri(getApplicationContext(), requestedURI, treeUri.toString());

                // The requested name is cleared only after a successful match, so a wrong pick can
                // be retried with the same name.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SettingsUtils.clearRequestedUri(mContext);
                        reloadBrowser(null);
                    }
                });
                thread.start();

            } else {
                showError("SD Card permission not granted!",
                        "You selected the wrong folder! (\"" + documentFile.getName() + "\")\n" +
                                "Please select the root folder of the SD Card.", true);
            }
        }
    }

    /**
     * Can be called from any thread because the dialog is built on the UI thread, and it does
     * nothing once the activity is finishing or destroyed. With retry on, the dialog reopens the
     * SD card request for the stored name.
     */
    private void showError(final String title, final String message, final boolean shouldShowRetry) {

        if (isDestroyed() || isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mErrorDialog = new ErrorDialog(MainActivity.this, title, message);
                if (shouldShowRetry) {
                    mErrorDialog.setCallback(new ErrorDialog.ErrorInterface() {
                        @Override
                        public void onRetry() {
                            requestSdCardPermission(SettingsUtils.getRequestedURI(mContext));
                        }
                    });
                }
                mErrorDialog.show();
            }
        });
    }

    private void showToast(final String message) {

        // Like showError, this skips finishing or destroyed activities and posts the toast to the
        // UI thread.
        if (isDestroyed() || isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showOperationSuccessDialog(final int items) {
        if (isDestroyed() || isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSuccessDialog = new SuccessDialog(MainActivity.this, items);
                mSuccessDialog.show();
                // Dismissing the success dialog returns the pager to the input page for the next
                // run.
                mSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mPager.setCurrentItem(INPUT_FRAGMENT);
                    }
                });
            }
        });
    }

    private void dismissProgressDialog() {
        if (isDestroyed() || isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only if it is showing, so repeated calls from several
                // outcomes do no harm.
                if (mProgress != null) if (mProgress.isShowing()) mProgress.dismiss();
            }
        });
    }

    /**
     * An explicit app-wide night mode decides the answer directly. For follow-system or any other
     * mode, it falls back to the night bits of the current configuration.
     */
    public static boolean isNightModeActive(Context context) {
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        switch (currentNightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                return false;
            case AppCompatDelegate.MODE_NIGHT_YES:
                return true;
            default:
                int nightModeFlags = context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    private void updateTheme() {
        int theme = SettingsUtils.getTheme(getApplicationContext());
        // Theme values other than the three listed leave the theme from the manifest in place.
        switch (theme) {
            case SettingsUtils.THEME_AUTO:
                if (isNightModeActive(this)) {
                    setTheme(R.style.DarkTheme);
                } else {
                    setTheme(R.style.AppTheme_NoActionBar);
                }
                break;
            case SettingsUtils.THEME_LIGHT:
                setTheme(R.style.AppTheme_NoActionBar);
                break;
            case SettingsUtils.THEME_DARK:
                setTheme(R.style.DarkTheme);
                break;
        }
    }

    private void initDatabase() {
        // initialize the database off the main thread
        Thread dbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The helper is created off the main thread, and mDatabase is null until this
                // thread finishes.
                synchronized (LOCK) {
                    mDatabase = new DatabaseHelper(mContext);
                }
            }
        });
        dbThread.start();
    }

    /**
     * Creates each page fragment by position. FragmentPagerAdapter keeps the fragments it creates,
     * so getItem runs only when no fragment exists yet for that position.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == INPUT_FRAGMENT) {
                return new InputFragment();
            } else if (position == OPERATION_FRAGMENT) {
                return new OperationFragment();
            } else if (position == OUTPUT_FRAGMENT) {
                return new OutputFragment();
            } else {
                // Not reached while getCount returns 3 and positions stay within it.
                return null;
            }

        }

        @Override
        public int getCount() {
            // Must match the three page constants above.
            return 3;
        }
    }
}
