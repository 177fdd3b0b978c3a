/*
 * Shows the app's settings as a dialog that nearly fills the screen. It has radio groups for
 * theme, selection mode, hidden files, font size, thumbnail size, sort type, sort order and a
 * reset choice, plus rename-option labels that work as on/off toggles. Each time the dialog
 * starts, every control is loaded from SettingsUtils; the rename options are read on a worker
 * thread and posted back to the main thread. Nothing is stored until Apply, when applySettings
 * compares each choice with the stored value, writes the differences, reports them through the
 * optional SettingsCallback and then dismisses.
 */
package com.garrovo.utils.fileorganizerfree.preferences;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.MainActivity;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.operation.EnabledRenameOptions;
import com.garrovo.utils.fileorganizerfree.tutorial.TutorialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * A caller that wants to react to changes must register a listener with setCallback before Apply
 * is pressed. Without one, settings are still stored but nobody is notified.
 */
public class PreferencesDialog extends Dialog {

    /**
     * Used for every SettingsUtils read and write, for sizing the window from the display metrics,
     * and for starting activities and the tutorial dialog.
     */
    private Context mContext;
    /**
     * Bound to the main looper, so rename-option values read on a worker thread in
     * updateRenameOptions are applied to the views on the UI thread.
     */
    private Handler mHandler;
    /**
     * Optional. Each notification in applySettings is skipped when this is null, while the stored
     * values are still written.
     */
    private SettingsCallback mCallback;

    // Settings Views
    private RadioButton mAutoBtn;
    private RadioButton mLightBtn;
    private RadioButton mDarkBtn;
    private RadioButton mFilesBtn;
    private RadioButton mFoldersBtn;
    private RadioButton mFilesAndFoldersBtn;
    private RadioButton mShowHiddenBtn;
    private RadioButton mHideHiddenBtn;
    private RadioButton mFontSmallBtn;
    private RadioButton mFontMediumBtn;
    private RadioButton mFontLargeBtn;
    private RadioButton mThumbSmallBtn;
    private RadioButton mThumbMediumBtn;
    private RadioButton mThumbLargeBtn;
    private RadioButton mNameBtn;
    private RadioButton mDateBtn;
    private RadioButton mSizeBtn;
    private RadioButton mExtensionBtn;
    private RadioButton mAscendingBtn;
    private RadioButton mDescendingBtn;
    private RadioButton mResetBtn;
    private RadioButton mNoResetBtn;

    private Button mApplyBtn;
    private Button mCancelBtn;

    private Button mTutorialBtn;
    /**
     * The last tutorial opened from this dialog. It is kept so that one still showing can be
     * dismissed before a new one is created.
     */
    private TutorialDialog mTutorialDialog;

    // Rename Options TextViews
    private TextView baseNameText;
    private TextView autoIndexingText;
    private TextView caseText;
    private TextView extensionText;
    private TextView prefixText;
    private TextView suffixText;
    private TextView dateText;
    private TextView addCharText;
    private TextView exifText;
    private TextView audioText;
    private TextView trimText;
    private TextView removeCharText;
    private TextView removeCharsText;
    private TextView removeByTypeText;
    private TextView removeAtPositionText;
    private TextView removeRegexText;
    private TextView replaceText;
    private TextView replaceRegexText;

    /**
     * Banner from the dialog layout. The listener set in setupAdBanner shows or hides it.
     */
    private AdView mAdView;

    /**
     * Receives changes from applySettings. Most methods fire only when their value differs from
     * the stored one, but onRenameOptionsChanged fires on every Apply. onSortChanged always
     * carries both the type and the order, even if only one changed.
     */
    public interface SettingsCallback {
        void onThumbChanged(int newThumb);
        void onFontChanged(int newFont);
        void onSortChanged(int sortType, int sortOrder);
        void onShowHiddenChanged(boolean showHidden);
        void onSelectionChanged(int selMode);
        void onResetChanged(boolean reset);

        void onRenameOptionsChanged(EnabledRenameOptions options);
    }

    /**
     * The handler is created here rather than in onCreate, so it already exists when onStart
     * starts the rename-option load.
     */
    public PreferencesDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Can be called before or after show, since the callback is read only when Apply is pressed.
     */
    public void setCallback(SettingsCallback callback){
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below. The rename listeners and the ad
        // banner also need their views bound first, so this order has to be kept.
        setContentView(R.layout.preferences_fragment);

        if(getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible around
            // the content, instead of the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sizes the window from the screen in pixels, truncated to int. For example, a 1080 x
            // 2340 display gives 1069 x 2223 (1080 × 0.99 = 1069.2, 2340 × 0.95 = 2223).
            getWindow().setLayout((int)(mContext.getResources().getDisplayMetrics().widthPixels * 0.99), (int)(mContext.getResources().getDisplayMetrics().heightPixels * 0.95));
        }

        // The update methods tolerate missing radio buttons. The rename labels and the Apply,
        // Cancel, tutorial, store and ad views are used without checks, so the layout must contain
        // all of those ids.
        mAutoBtn = findViewById(R.id.autoBtn);
        mLightBtn = findViewById(R.id.lightBtn);
        mDarkBtn = findViewById(R.id.darkBtn);
        mFoldersBtn = findViewById(R.id.foldersBtn);
        mFilesBtn = findViewById(R.id.filesBtn);
        mFilesAndFoldersBtn = findViewById(R.id.filesFoldersBtn);
        mShowHiddenBtn = findViewById(R.id.showBtn);
        mHideHiddenBtn = findViewById(R.id.hideBtn);
        mFontSmallBtn = findViewById(R.id.smallFontBtn);
        mFontMediumBtn = findViewById(R.id.mediumFontBtn);
        mFontLargeBtn = findViewById(R.id.largeFontBtn);
        mThumbSmallBtn = findViewById(R.id.smallThumbBtn);
        mThumbMediumBtn = findViewById(R.id.mediumThumbBtn);
        mThumbLargeBtn = findViewById(R.id.largeThumbBtn);
        mNameBtn = findViewById(R.id.nameBtn);
        mDateBtn = findViewById(R.id.dateBtn);
        mSizeBtn = findViewById(R.id.sizeBtn);
        mExtensionBtn = findViewById(R.id.extensionBtn);
        mAscendingBtn = findViewById(R.id.ascendingBtn);
        mDescendingBtn = findViewById(R.id.descendingBtn);
        mResetBtn = findViewById(R.id.resetBtn);
        mNoResetBtn = findViewById(R.id.noResetBtn);

        baseNameText = findViewById(R.id.baseNameOptionBtn);
        autoIndexingText = findViewById(R.id.indexingOptionBtn);
        caseText = findViewById(R.id.caseOptionBtn);
        extensionText = findViewById(R.id.extensionOptionBtn);
        prefixText = findViewById(R.id.prefixOptionBtn);
        suffixText = findViewById(R.id.suffixOptionBtn);
        dateText = findViewById(R.id.dateOptionBtn);
        addCharText = findViewById(R.id.addCharOptionBtn);
        exifText = findViewById(R.id.exifOptionBtn);
        audioText = findViewById(R.id.audioOptionBtn);
        trimText = findViewById(R.id.trimOptionBtn);
        removeCharText = findViewById(R.id.removeCharOptionBtn);
        removeCharsText = findViewById(R.id.removeMultipleCharOptionBtn);
        removeByTypeText = findViewById(R.id.removeTypeOptionBtn);
        removeAtPositionText = findViewById(R.id.removeAtPositionOptionBtn);
        removeRegexText = findViewById(R.id.removeRegexOptionBtn);
        replaceText = findViewById(R.id.replaceCharOptionBtn);
        replaceRegexText = findViewById(R.id.replaceRegexOptionBtn);

        // Must come after the label lookups above, because it attaches the shared toggle listener
        // to each label.
        setRenameOptionsListener();

        ImageView playStoreBtn = findViewById(R.id.playStoreButton);

        playStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStoreApp();
            }
        });

        mApplyBtn = findViewById(R.id.applyButton);
        // Apply saves the changed settings and closes the dialog; see applySettings.
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySettings();
            }
        });

        mCancelBtn = findViewById(R.id.cancelButton);
        // Cancel writes nothing. Any edited radio and toggle states are replaced from storage the
        // next time onStart runs.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTutorialBtn = findViewById(R.id.tutorialBtn);
        mTutorialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes a tutorial still on screen before creating a new one, so repeated taps
                // leave only one open from this dialog.
                if(mTutorialDialog != null && mTutorialDialog.isShowing()){
                    mTutorialDialog.dismiss();
                }
                mTutorialDialog = new TutorialDialog(mContext);
                mTutorialDialog.show();
            }
        });

        // Runs last, once the layout and listeners are in place.
        setupAdBanner();
    }

    @Override
    public void onStart() {
        // Runs every time the dialog is shown. Reopening after Cancel therefore shows the stored
        // settings, not the last unsaved edits.
        super.onStart();

        updateTheme();
        updateSelection();
        updateHiddenFiles();
        updateFont();
        updateThumb();
        updateSortType();
        updateSortOrder();
        updateResetOptions();
        // Unlike the calls above, this returns before the labels change. Their alpha is updated
        // later, when the posted runnable runs on the main thread.
        updateRenameOptions();
    }

    private void updateTheme() {

        // Returns without change if any theme button is missing. A stored value outside the three
        // cases leaves the group's check state as it was.
        if (mAutoBtn == null || mLightBtn == null || mDarkBtn == null)
            return;

        int theme = SettingsUtils.getTheme(mContext);

        switch (theme) {
            case SettingsUtils.THEME_AUTO:
                mAutoBtn.setChecked(true);
                break;
            case SettingsUtils.THEME_LIGHT:
                mLightBtn.setChecked(true);
                break;
            case SettingsUtils.THEME_DARK:
                mDarkBtn.setChecked(true);
                break;
        }
    }

    private void updateSelection() {

        // Same pattern as updateTheme: all three buttons must exist, and only a recognised stored
        // value checks one of them.
        if (mFilesBtn == null || mFoldersBtn == null || mFilesAndFoldersBtn == null)
            return;

        int selectionMode = SettingsUtils.getSelection(mContext);

        switch (selectionMode) {
            case SettingsUtils.SELECTION_FILES:
                mFilesBtn.setChecked(true);
                break;
            case SettingsUtils.SELECTION_FOLDERS:
                mFoldersBtn.setChecked(true);
                break;
            case SettingsUtils.SELECTION_FILES_AND_FOLDERS:
                mFilesAndFoldersBtn.setChecked(true);
                break;
        }
    }

    private void updateHiddenFiles() {

        if (mShowHiddenBtn == null || mHideHiddenBtn == null)
            return;

        boolean showHiddenFiles = SettingsUtils.getShowHiddenFiles(mContext);

        // A boolean setting always checks exactly one of its two buttons, so this group is never
        // left with neither checked.
        if (showHiddenFiles)
            mShowHiddenBtn.setChecked(true);
        else
            mHideHiddenBtn.setChecked(true);
    }

    private void updateFont() {

        if (mFontSmallBtn == null || mFontMediumBtn == null || mFontLargeBtn == null)
            return;

        int font = SettingsUtils.getFont(mContext);

        switch (font) {
            case SettingsUtils.SMALL:
                mFontSmallBtn.setChecked(true);
                break;
            case SettingsUtils.MEDIUM:
                mFontMediumBtn.setChecked(true);
                break;
            case SettingsUtils.LARGE:
                mFontLargeBtn.setChecked(true);
                break;
        }
    }

    private void updateThumb() {

        if (mThumbSmallBtn == null || mThumbMediumBtn == null || mThumbLargeBtn == null)
            return;

        int thumb = SettingsUtils.getThumb(mContext);

        switch (thumb) {
            case SettingsUtils.SMALL:
                mThumbSmallBtn.setChecked(true);
                break;
            case SettingsUtils.MEDIUM:
                mThumbMediumBtn.setChecked(true);
                break;
            case SettingsUtils.LARGE:
                mThumbLargeBtn.setChecked(true);
                break;
        }
    }

    private void updateSortType() {

        if (mNameBtn == null || mDateBtn == null || mSizeBtn == null || mExtensionBtn == null)
            return;

        int sortType = SettingsUtils.getSortType(mContext);

        // Sort values use SortDialog's constants, so this dialog and the sort dialog store the
        // same numbers.
        switch (sortType) {
            case SortDialog.SORT_BY_NAME:
                mNameBtn.setChecked(true);
                break;
            case SortDialog.SORT_BY_DATE:
                mDateBtn.setChecked(true);
                break;
            case SortDialog.SORT_BY_SIZE:
                mSizeBtn.setChecked(true);
                break;
            case SortDialog.SORT_BY_EXTENSION:
                mExtensionBtn.setChecked(true);
                break;
        }
    }

    private void updateSortOrder() {

        if (mAscendingBtn == null || mDescendingBtn == null)
            return;

        int sortOrder = SettingsUtils.getSortOrder(mContext);

        switch (sortOrder) {
            case SortDialog.ORDER_ASCENDING:
                mAscendingBtn.setChecked(true);
                break;
            case SortDialog.ORDER_DESCENDING:
                mDescendingBtn.setChecked(true);
                break;
        }
    }

    private void updateResetOptions() {

        if (mResetBtn == null || mNoResetBtn == null)
            return;

        // Same pattern as updateHiddenFiles: true checks the reset button, false checks the
        // no-reset button.
        boolean reset = SettingsUtils.getResetOptions(mContext);

        if (reset)
            mResetBtn.setChecked(true);
        else
            mNoResetBtn.setChecked(true);
    }

    private void applySettings() {

        if (mAutoBtn == null || mLightBtn == null || mDarkBtn == null || mFilesBtn == null || mFoldersBtn == null || mFilesAndFoldersBtn == null ||
                mFontSmallBtn == null || mFontMediumBtn == null || mFontLargeBtn == null || mThumbSmallBtn == null || mThumbMediumBtn == null ||
                mThumbLargeBtn == null)
            return;

        int newSelectionMode;
        // Folders is tested first. Files-and-folders is the fallback when neither folders nor
        // files is checked.
        if (mFoldersBtn.isChecked()) {
            newSelectionMode = SettingsUtils.SELECTION_FOLDERS;
        } else if (mFilesBtn.isChecked()) {
            newSelectionMode = SettingsUtils.SELECTION_FILES;
        } else {
            newSelectionMode = SettingsUtils.SELECTION_FILES_AND_FOLDERS;
        }

        boolean newHiddenMode;
        if (mShowHiddenBtn.isChecked()) {
            newHiddenMode = true;
        } else {
            newHiddenMode = false;
        }

        int newFont;
        // If no font button is checked, MEDIUM is used, the same fallback as for thumbnails below.
        if (mFontSmallBtn.isChecked()) {
            newFont = SettingsUtils.SMALL;
        } else if (mFontMediumBtn.isChecked()) {
            newFont = SettingsUtils.MEDIUM;
        } else if (mFontLargeBtn.isChecked()) {
            newFont = SettingsUtils.LARGE;
        } else {
            newFont = SettingsUtils.MEDIUM;
        }

        int newThumb;
        if (mThumbSmallBtn.isChecked()) {
            newThumb = SettingsUtils.SMALL;
        } else if (mThumbMediumBtn.isChecked()) {
            newThumb = SettingsUtils.MEDIUM;
        } else if (mThumbLargeBtn.isChecked()) {
            newThumb = SettingsUtils.LARGE;
        } else {
            newThumb = SettingsUtils.MEDIUM;
        }

        int newSortType;
        // If no sort-type button is checked, DATE is chosen. Sort order below falls back to
        // ASCENDING in the same case.
        if (mNameBtn.isChecked()) {
            newSortType = SortDialog.SORT_BY_NAME;
        } else if (mDateBtn.isChecked()) {
            newSortType = SortDialog.SORT_BY_DATE;
        } else if (mSizeBtn.isChecked()) {
            newSortType = SortDialog.SORT_BY_SIZE;
        } else if (mExtensionBtn.isChecked()) {
            newSortType = SortDialog.SORT_BY_EXTENSION;
        } else {
            newSortType = SortDialog.SORT_BY_DATE;
        }

        int newSortOrder;
        if (mAscendingBtn.isChecked()) {
            newSortOrder = SortDialog.ORDER_ASCENDING;
        } else if (mDescendingBtn.isChecked()) {
            newSortOrder = SortDialog.ORDER_DESCENDING;
        } else {
            newSortOrder = SortDialog.ORDER_ASCENDING;
        }

        boolean newResetOptions;
        if (mResetBtn.isChecked()) {
            newResetOptions = true;
        } else {
            newResetOptions = false;
        }

        // Starts at AUTO, so a theme group with nothing checked is stored as AUTO.
        int theme = SettingsUtils.THEME_AUTO;
        if (mAutoBtn.isChecked()) {
            theme = SettingsUtils.THEME_AUTO;
        } else if (mLightBtn.isChecked()) {
            theme = SettingsUtils.THEME_LIGHT;
        } else if (mDarkBtn.isChecked()) {
            theme = SettingsUtils.THEME_DARK;
        }

        // Each setting is written and reported only when it differs from the stored value.
        // Pressing Apply with no edits therefore fires none of these callbacks.
        if (newSelectionMode != SettingsUtils.getSelection(mContext)) {
            SettingsUtils.setSelection(mContext, newSelectionMode);
            if (mCallback != null) {
                mCallback.onSelectionChanged(newSelectionMode);
            }
        }
        if (newHiddenMode != SettingsUtils.getShowHiddenFiles(mContext)) {
            SettingsUtils.setShowHiddenFiles(mContext, newHiddenMode);
            if (mCallback != null) {
                mCallback.onShowHiddenChanged(newHiddenMode);
            }
        }

        if (newFont != SettingsUtils.getFont(mContext)) {
            SettingsUtils.setFont(mContext, newFont);
            if (mCallback != null) {
                mCallback.onFontChanged(newFont);
            }
        }

        if (newThumb != SettingsUtils.getThumb(mContext)) {
            SettingsUtils.setThumb(mContext, newThumb);
            if (mCallback != null) {
                mCallback.onThumbChanged(newThumb);
            }
        }

        // Type and order are compared separately, but a change in either sends one onSortChanged
        // with both values. Example: the type changes from name to size while the order stays
        // ascending, so only the type is written and the callback gets (SORT_BY_SIZE,
        // ORDER_ASCENDING).
        boolean newSortTypeDiff = newSortType != SettingsUtils.getSortType(mContext);
        if (newSortTypeDiff) {
            SettingsUtils.setSortType(mContext, newSortType);
        }

        boolean newSortOrderDiff = newSortOrder != SettingsUtils.getSortOrder(mContext);
        if (newSortOrderDiff) {
            SettingsUtils.setSortOrder(mContext, newSortOrder);
        }

        if (newSortTypeDiff || newSortOrderDiff) {
            if (mCallback != null) {
                mCallback.onSortChanged(newSortType, newSortOrder);
            }
        }

        if (newResetOptions != SettingsUtils.getResetOptions(mContext)) {
            SettingsUtils.setResetOptions(mContext, newResetOptions);
            if (mCallback != null) {
                mCallback.onResetChanged(newResetOptions);
            }
        }

        // Rebuilt from each label's alpha, where exactly 1 means enabled. Unlike the settings
        // above, these are saved and reported on every Apply, even when unchanged.
        EnabledRenameOptions enabledOptions = new EnabledRenameOptions();
        enabledOptions.setBaseName(baseNameText.getAlpha() == 1);
        enabledOptions.setAutoIndexing(autoIndexingText.getAlpha() == 1);
        enabledOptions.setCapitalization(caseText.getAlpha() == 1);
        enabledOptions.setExtension(extensionText.getAlpha() == 1);
        enabledOptions.setPrefix(prefixText.getAlpha() == 1);
        enabledOptions.setSuffix(suffixText.getAlpha() == 1);
        enabledOptions.setDate(dateText.getAlpha() == 1);
        enabledOptions.setAddAtPosition(addCharText.getAlpha() == 1);
        enabledOptions.setExif(exifText.getAlpha() == 1);
        enabledOptions.setAudio(audioText.getAlpha() == 1);
        enabledOptions.setTrim(trimText.getAlpha() == 1);
        enabledOptions.setRemoveCharacter(removeCharText.getAlpha() == 1);
        enabledOptions.setRemoveCharacters(removeCharsText.getAlpha() == 1);
        enabledOptions.setRemoveByType(removeByTypeText.getAlpha() == 1);
        enabledOptions.setRemoveAtPosition(removeAtPositionText.getAlpha() == 1);
        enabledOptions.setRemoveRegex(removeRegexText.getAlpha() == 1);
        enabledOptions.setReplace(replaceText.getAlpha() == 1);
        enabledOptions.setReplaceRegex(replaceRegexText.getAlpha() == 1);
        SettingsUtils.setEnabledRenameOptions(mContext, enabledOptions);
        if (mCallback != null) {
            mCallback.onRenameOptionsChanged(enabledOptions);
        }

        // The theme is handled last, so every other setting is already stored and reported when
        // MainActivity is started. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
        // instance. The boolean "theme" extra lets MainActivity tell this start apart.
        if (theme != SettingsUtils.getTheme(mContext)) {
            SettingsUtils.setTheme(mContext, theme);
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("theme", true);
            mContext.startActivity(intent);
        }

        // When the early null guard returns, nothing is saved and the dialog stays open.
        dismiss();
    }

    private void setRenameOptionsListener(){

        // One shared listener toggles whichever label was tapped, so adding a rename option only
        // needs another setOnClickListener line below.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean currentState = false;

                // Alpha is the only record of state. A label at exactly 1 is turned off and any
                // other value is turned on. Example: tapping a label at 0.4 gives currentState
                // false, so updateOption receives true and sets the alpha to 1.
                if (v.getAlpha() == 1){
                    currentState = true;
                } else {
                    currentState = false;
                }

                updateOption(v, !currentState);
            }
        };

        baseNameText.setOnClickListener(clickListener);
        autoIndexingText.setOnClickListener(clickListener);
        caseText.setOnClickListener(clickListener);
        extensionText.setOnClickListener(clickListener);
        prefixText.setOnClickListener(clickListener);
        suffixText.setOnClickListener(clickListener);
        dateText.setOnClickListener(clickListener);
        addCharText.setOnClickListener(clickListener);
        exifText.setOnClickListener(clickListener);
        audioText.setOnClickListener(clickListener);
        trimText.setOnClickListener(clickListener);
        removeCharText.setOnClickListener(clickListener);
        removeCharsText.setOnClickListener(clickListener);
        removeByTypeText.setOnClickListener(clickListener);
        removeAtPositionText.setOnClickListener(clickListener);
        removeRegexText.setOnClickListener(clickListener);
        replaceText.setOnClickListener(clickListener);
        replaceRegexText.setOnClickListener(clickListener);
    }

    private void updateRenameOptions() {

        // The stored options are read off the main thread. The labels are updated only through
        // mHandler, because views may be touched only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EnabledRenameOptions option = SettingsUtils.getEnabledOptions(mContext);

                if (mHandler != null) {
                    // Applies every stored flag to its label in one posted runnable, so all labels
                    // change together on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateOption(baseNameText, option.isBaseName());
                            updateOption(autoIndexingText, option.isAutoIndexing());
                            updateOption(caseText, option.isCapitalization());
                            updateOption(extensionText, option.isExtension());
                            updateOption(prefixText, option.isPrefix());
                            updateOption(suffixText, option.isSuffix());
                            updateOption(dateText, option.isDate());
                            updateOption(addCharText, option.isAddAtPosition());
                            updateOption(exifText, option.isExif());
                            updateOption(audioText, option.isAudio());
                            updateOption(trimText, option.isTrim());
                            updateOption(removeCharText, option.isRemoveCharacter());
                            updateOption(removeCharsText, option.isRemoveCharacters());
                            updateOption(removeByTypeText, option.isRemoveByType());
                            updateOption(removeAtPositionText, option.isRemoveAtPosition());
                            updateOption(removeRegexText, option.isRemoveRegex());
                            updateOption(replaceText, option.isReplace());
                            updateOption(replaceRegexText, option.isReplaceRegex());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Records a rename option's on/off state in the view's alpha: 1 for on, 0.4 for off.
     * applySettings later reads it with an exact comparison to 1. The view stays enabled in both
     * branches, so it can still be tapped to toggle back.
     */
    private void updateOption(View optionView, boolean isChecked){

        if (isChecked){
            optionView.setEnabled(true);
            optionView.setAlpha(1f);
        } else {
            optionView.setEnabled(true);
            optionView.setAlpha(0.4f);
        }
    }

    private void openPlayStoreApp() {
        // The market scheme opens the package's page in an installed store app, if there is one.
        Uri uri = Uri.parse("market://details?id=" + "com.garrovo.utils.fileorganizerpro");

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
        // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent
                    .ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + "com.garrovo.utils.fileorganizerpro")));
        }
    }

    private void setupAdBanner() {

        // The banner is made visible before loading. It stays visible on success and is removed
        // from the layout on failure.
        mAdView = findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE rather than INVISIBLE, so a failed ad takes up no space in the dialog.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
