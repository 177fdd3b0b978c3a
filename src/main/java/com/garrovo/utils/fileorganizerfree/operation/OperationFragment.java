/*
 * Hosts the form that sets up one file operation, a rename made of optional steps or a grouping by
 * name, size, extension or date, and reports whether it is complete. Switches, radio buttons,
 * option spinners and text edits lead to updateUI, which passes isValidAction to the
 * InputInterface callback and asks MainActivity to refresh its sample. Getters read the widgets,
 * with -1 or null meaning an option is unused, and getOperation packs them into a RenameOperation.
 * Saved configurations come from a DatabaseHelper built off the main thread; LOCK orders that
 * build before the first load, and mHandler brings results back to the UI.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.InputInterface;
import com.garrovo.utils.fileorganizerfree.MainActivity;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.configuration.ConfigurationDeleteDialog;
import com.garrovo.utils.fileorganizerfree.configuration.ConfigurationSaveDialog;
import com.garrovo.utils.fileorganizerfree.configuration.ConfigurationSpinnerAdapter;
import com.garrovo.utils.fileorganizerfree.date.DateUnitAdapter;
import com.garrovo.utils.fileorganizerfree.date.DateUnitDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.RegexDialog;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;
import com.garrovo.utils.fileorganizerfree.tutorial.TutorialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The selection lives partly in three int fields (mType, mKey, mValue) and partly in the widgets
 * themselves. The widget getters read widget state each time they run, so there is no cached copy
 * of the rename options to keep in step with the views. A widget getter called before onCreateView
 * finds its widgets null and returns its unused value.
 */
public class OperationFragment extends Fragment {

    /**
     * Application context taken in onCreateView and null before it; used for toasts, for building
     * the DatabaseHelper and for reading the enabled rename options from settings.
     */
    private Context mContext;
    private RelativeLayout mRenameLayout, mGroupLayout, sizeLayout;
    private Spinner configurationSpinner;
    private RelativeLayout configurationSaveBtn;
    ImageView deleteRegexBtn, replaceRegexBtn, renameMenuBtn, groupMenuBtn;
    /**
     * One switch per rename step. All of them share renameSwitchListener, which dims or restores
     * that step's views. Each step's getter returns its unused value, -1 or null, while the switch
     * is off, so the switch is what decides whether a step takes part in validation and in
     * getOperation.
     */
    Switch indexSwitch, changeNameSwitch, sufSwitch, prefSwitch, deleteSwitch, trimSwitch, deletePositionSwitch, deleteTypeSwitch, deleteMultipleSwitch, deleteRegexSwitch, extensionSwitch, capSwitch, replaceSwitch, replaceRegexSwitch, dateSwitch, exifSwitch, addAtPositionSwitch, audioSwitch;
    /**
     * Radio buttons for the rename steps. Every button declared here and just below is handed
     * either to renameCheckBoxListener, which revalidates on each change, or to
     * deletePositionClickListener. The before-name and after-name date buttons and the three
     * delete-position buttons are also kept mutually exclusive in code.
     */
    RadioButton afterNameBtn, beforeNameBtn, indexStartRadioBtn, indexEndRadioBtn, upperButton, lowerButton, sentenceButton, camelButton, titleButton, digitsBtn, lettersBtn, nonDigitsBtn, nonLettersBtn, exifBeforeNameBtn, exifAfterNameBtn, exifStandardBtn, exifCustomBtn, audioBeforeNameBtn, audioAfterNameBtn, addAtPositionEndBtn, addAtPositionStartBtn;
    RadioButton trimStartEndBtn, trimAllBtn, deletePositionStartBtn, deletePositionLastBtn, deletePositionCustomBtn;
    /**
     * Key buttons of the group form; the keyGroup listener maps their ids to the Operation.KEY_*
     * constants through setKey.
     */
    RadioButton nameBtn, sizeBtn, extBtn, dateBtn;

    EditText deletePositionStartText, deletePositionLastText, deletePositionCustomStartText, deletePositionCustomLastText;
    TextView categoryAll, categoryChange, categoryAdd, categoryRemove, sampleInputText, sampleOutputText, zeroPaddingText, stepText;
    EditText startIndexText, prefEditText, sufEditText, newNameText, separatorText;
    ImageView startIncreaseBtn, startDecreaseBtn, paddingIncreaseBtn, paddingDecreaseBtn, stepIncreaseBtn, stepDecreaseBtn;
    LinearLayout addLayout, removeLayout, changeLayout;
    RadioGroup capGroup, keyGroup, trimGroup, exifCategoryGroup;
    RelativeLayout nameLayout, replaceLayout;
    /**
     * Value panels of the group form, one per key. setKey shows exactly the one matching the
     * chosen key and hides the other three, and all four start hidden.
     */
    private RelativeLayout mNameGroupLayout, mDateGroupLayout, mSizeGroupLayout, mExtensionLayout;
    RelativeLayout indexLayout, deleteLayout, deleteMultipleLayout, deletePositionLayout, deleteRegexLayout, prefixLayout, suffixLayout, addAtPositionLayout, audioLayout;
    RelativeLayout replaceRegexLayout, capLayout, extensionLayout, trimLayout, exifLayout, deleteTypeLayout;
    LinearLayout indexPositionLayout, dateLayout;
    Spinner exifSpinner, audioSpinner;
    ArrayAdapter<String> exifSpinnerAdapter, audioSpinnerAdapter;
    /**
     * Size unit chooser for grouping. It has no selection listener, so changing the unit does not
     * revalidate; getUnitType reads its text only when asked.
     */
    private Spinner mUnitSpinner;
    private ArrayAdapter<CharSequence> mTypeAdapter;
    private RadioButton mNameContainsBtn, mNameStarsWithBtn, mNameEndsWithBtn, mDayBtn, mMonthBtn, mYearBtn;
    private RadioButton mSizeAllBtn, mSizeSpecificBtn, mAllExtensionsBtn, mSpecificExtensionBtn;
    private RadioGroup mDateValueGroup, mNameGroup, sizeValueGroup, mExtensionGroup;
    private TextView mDateInfoTextView, mNameInfoText, mSizeInfoText, mExtensionInfoText;
    private EditText mNameEditText, mSizeEditText, mExtensionEditText;
    EditText replaceSrcText, replaceDstText, replaceRegexSrcText, replaceRegexDstText, deleteMultipleText, deleteRegexText, deleteText, extensionText, dateSeparatorText, exifEditText, addAtPositionCharactersText, addAtPositionText;
    TextView dateFormatPreviewText;
    /**
     * Banner from the mobile ads library; setupAdBanner shows it while loading and hides it if
     * loading fails.
     */
    private AdView mAdView;

    RecyclerView mDateRecyclerView;
    /**
     * Adapter for the date-format slots. clearAll and loadConfiguration replace it as a whole
     * rather than resetting it, so code that needs the current one reads this field at call time.
     */
    DateUnitAdapter mDateAdapter;

    /**
     * Receives the result of isValidAction each time updateUI runs. It is null until setCallback
     * is called; until then validity is not reported, though the sample refresh still happens.
     */
    private InputInterface mCallback;
    private RegexDialog mRegexDialog;
    /**
     * The date unit dialog is rebuilt for each slot tap; the tutorial dialog below is dismissed
     * and rebuilt each time the menu opens it.
     */
    DateUnitDialog mDateDialog;
    TutorialDialog mTutorialDialog;

    /**
     * Created on a worker thread by initDatabase and published under LOCK. getConfigurations waits
     * for it under that lock, while setLastConfiguration and loadLastConfig read it without the
     * lock and do nothing if it is still null. The save and delete dialogs receive whatever value
     * it holds when they are opened.
     */
    private DatabaseHelper mDatabase;
    /**
     * Monitor that pairs the notifyAll in initDatabase with the wait loop in getConfigurations; it
     * is held only in those two places.
     */
    private Object LOCK = new Object();
    /**
     * Handler on the main looper, created in onCreateView. Worker threads and dialog callbacks
     * post widget updates to it, and loadConfiguration posts its own work here too, so that work
     * runs in posting order after any earlier posts.
     */
    private Handler mHandler;

    /**
     * Which form is active. It starts as rename, is written only by setType, and is saved in
     * onSaveInstanceState so a re-created view restores it.
     */
    private int mType = Operation.TYPE_RENAME;
    /**
     * Group key and value, -1 meaning not chosen. mKey changes only in setKey; mValue is written
     * by setKey and by each value radio group's listener. isValidAction refuses a group operation
     * while either is -1.
     */
    private int mKey = -1, mValue = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // attachToRoot is false because a fragment returns its view from onCreateView and the
        // framework adds it to the container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.operation_fragment, container, false);

        // context
        mContext = getActivity().getApplicationContext();

        // handler
        mHandler = new Handler(Looper.getMainLooper());

        // layouts
        mGroupLayout = rootView.findViewById(R.id.groupLayout);
        mRenameLayout = rootView.findViewById(R.id.renameLayout);

        // initialize
        initDatabase();

        // grouping
        initGroupViews(rootView);

        // configurations
        initConfigurationViews(rootView);

        // categories
        initCategoryViews(rootView);

        // rename processes
        initRenameViews(rootView);

        // set operation type (1 = group, 2 = rename)
        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, and 0 is treated as no saved type, so a bundle
            // without the key still starts in rename mode.
            int type = savedInstanceState.getInt(Utils.INSTANCE_OPERATION_TYPE);
            if (type != 0) {
                setType(type);
            } else {
                setType(Operation.TYPE_RENAME);
            }
        } else {
            setType(Operation.TYPE_RENAME);
        }

        // load saved configurations
        getConfigurations(null);

        // load the enabled options
        getEnabledOptions();

        // ad
        setupAdBanner(rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mType is stored; onCreateView reads it back under the same key.
        outState.putInt(Utils.INSTANCE_OPERATION_TYPE, mType);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * callback is attached afterwards through setCallback rather than a constructor argument.
     */
    public OperationFragment() {
    }

    /**
     * Until this is called, updateUI skips the validity report but still refreshes the sample.
     */
    public void setCallback(InputInterface inputInterface) {
        mCallback = inputInterface;
    }

    /**
     * Wires the group form: the key radio group picks which value panel shows, each value panel's
     * radio group writes mValue and revalidates, and the name, size and extension text fields
     * revalidate on each edit through mWatcher.
     */
    private void initGroupViews(final ViewGroup rootView) {

        // Views
        groupMenuBtn = rootView.findViewById(R.id.groupMenuBtn);
        // Opens the same popup as the rename form's menu button; the popup adapter is given the
        // current mType.
        groupMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPopupWindow(groupMenuBtn);
            }
        });

        // key group
        keyGroup = rootView.findViewById(R.id.keyGroup);
        nameBtn = rootView.findViewById(R.id.nameBtn);
        sizeBtn = rootView.findViewById(R.id.sizeBtn);
        extBtn = rootView.findViewById(R.id.extensionBtn);
        dateBtn = rootView.findViewById(R.id.dateBtn);

        // Ids other than the four key buttons fall through with no change, so mKey keeps its
        // previous value.
        keyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.nameBtn:
                        setKey(Operation.KEY_NAME);
                        break;
                    case R.id.sizeBtn:
                        setKey(Operation.KEY_SIZE);
                        break;
                    case R.id.extensionBtn:
                        setKey(Operation.KEY_EXTENSION);
                        break;
                    case R.id.dateBtn:
                        setKey(Operation.KEY_DATE);
                        break;
                }
            }
        });


        // Date
        mDateGroupLayout = rootView.findViewById(R.id.dateLayout);

        mDateValueGroup = rootView.findViewById(R.id.dateValueGroup);
        mDateInfoTextView = rootView.findViewById(R.id.dateInfoTextView);
        mDayBtn = rootView.findViewById(R.id.dayBtn);
        mMonthBtn = rootView.findViewById(R.id.monthBtn);
        mYearBtn = rootView.findViewById(R.id.yearBtn);

        // Each date choice stores its Operation value in mValue right away. mKey is untouched here
        // because this panel only becomes visible after setKey has set KEY_DATE.
        mDateValueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.dayBtn:
                        mValue = Operation.VALUE_DAY;
                        mDateInfoTextView.setText("Group files by day.");
                        break;
                    case R.id.monthBtn:
                        mValue = Operation.VALUE_MONTH;
                        mDateInfoTextView.setText("Group files by month.");
                        break;
                    case R.id.yearBtn:
                        mValue = Operation.VALUE_YEAR;
                        mDateInfoTextView.setText("Group files by year.");
                        break;
                }
                updateUI();
            }
        });

        // Size
        mSizeGroupLayout = rootView.findViewById(R.id.sizeGroupLayout);

        sizeLayout = rootView.findViewById(R.id.sizeLayout);
        sizeValueGroup = rootView.findViewById(R.id.sizeValueGroup);
        mSizeAllBtn = rootView.findViewById(R.id.allSizesBtn);
        mSizeSpecificBtn = rootView.findViewById(R.id.specificSizeBtn);
        mSizeEditText = rootView.findViewById(R.id.sizeEditText);
        mSizeInfoText = rootView.findViewById(R.id.sizeInfoTextView);
        mUnitSpinner = rootView.findViewById(R.id.unitSpinner);
        // The units come from a string-array resource, and the entry with the text MB is
        // preselected; getUnitType returns the selected entry's text.
        mTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.typeArray, R.layout.unit_spinner_item);
        mTypeAdapter.setDropDownViewResource(R.layout.unit_spinner_dropdown_item);
        mUnitSpinner.setAdapter(mTypeAdapter);
        mUnitSpinner.setSelection(mTypeAdapter.getPosition("MB"));

        // Choosing all sizes makes the typed size irrelevant, so the field is disabled and its row
        // dimmed to 0.3 alpha. Choosing a specific size re-enables it, and isValidAction then
        // demands a whole number in it.
        sizeValueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.allSizesBtn:

                        mValue = Operation.VALUE_SIZE_ALL;

                        mSizeInfoText.setText("Create folders for each size found.");
                        mSizeEditText.setEnabled(false);
                        mSizeEditText.setClickable(false);
                        sizeLayout.setAlpha(0.3f);

                        break;
                    case R.id.specificSizeBtn:

                        mValue = Operation.VALUE_SIZE_SPECIFIC;

                        mSizeInfoText.setText("Group files with a specific size.");
                        mSizeEditText.setEnabled(true);
                        mSizeEditText.setClickable(true);
                        sizeLayout.setAlpha(1f);

                        break;
                }
                updateUI();
            }
        });

        // Every keystroke in the size field revalidates, so the reported validity tracks whether
        // the text currently parses as an int.
        mSizeEditText.addTextChangedListener(mWatcher);

        // Name
        mNameGroupLayout = rootView.findViewById(R.id.groupNameLayout);
        mNameGroup = rootView.findViewById(R.id.nameValueGroup);
        mNameInfoText = rootView.findViewById(R.id.nameInfoTextView);
        mNameEditText = rootView.findViewById(R.id.nameEditText);
        mNameContainsBtn = rootView.findViewById(R.id.containsBtn);
        mNameStarsWithBtn = rootView.findViewById(R.id.startsWithBtn);
        mNameEndsWithBtn = rootView.findViewById(R.id.endsWithBtn);

        // The three name matches only change mValue and the label; the typed text is read later by
        // getName, and isValidAction for the name key needs both a checked match and non-empty
        // text.
        mNameGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.containsBtn:
                        mValue = Operation.VALUE_NAME_CONTAINS;
                        mNameInfoText.setText("Group files with names containing:");
                        break;
                    case R.id.startsWithBtn:
                        mValue = Operation.VALUE_NAME_STARTS_WITH;
                        mNameInfoText.setText("Group files with names starting with:");
                        break;
                    case R.id.endsWithBtn:
                        mValue = Operation.VALUE_NAME_ENDS_WITH;
                        mNameInfoText.setText("Group files with names ending with:");
                        break;
                }
                updateUI();
            }
        });

        mNameEditText.addTextChangedListener(mWatcher);

        // Extension
        mExtensionLayout = rootView.findViewById(R.id.extensionGroupLayout);
        mExtensionGroup = rootView.findViewById(R.id.extensionValueGroup);
        mExtensionInfoText = rootView.findViewById(R.id.extensionInfoTextView);
        mExtensionEditText = rootView.findViewById(R.id.extensionEditText);
        mAllExtensionsBtn = rootView.findViewById(R.id.allExtensionsBtn);
        mSpecificExtensionBtn = rootView.findViewById(R.id.specificExtensionBtn);

        // Same pattern as size: all extensions disables and dims the text field, which
        // isValidAction then ignores, while specific extension needs non-empty text from
        // getGroupExtension.
        mExtensionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.allExtensionsBtn:

                        mValue = Operation.VALUE_EXTENSION_ALL;

                        mExtensionInfoText.setText("Group files for every extension found.");
                        mExtensionEditText.setEnabled(false);
                        mExtensionEditText.setClickable(false);
                        mExtensionEditText.setAlpha(0.3f);

                        break;
                    case R.id.specificExtensionBtn:

                        mValue = Operation.VALUE_EXTENSION_SPECIFIC;

                        mExtensionInfoText.setText("Group files with a specific extension.");
                        mExtensionEditText.setEnabled(true);
                        mExtensionEditText.setClickable(true);
                        mExtensionEditText.setAlpha(1f);

                        break;
                }
                updateUI();
            }
        });

        mExtensionEditText.addTextChangedListener(mWatcher);

        // Initials
        mNameGroupLayout.setVisibility(View.GONE);
        mDateGroupLayout.setVisibility(View.GONE);
        mExtensionLayout.setVisibility(View.GONE);
        mSizeGroupLayout.setVisibility(View.GONE);

    }

    /**
     * Sets up the four category toggles above the rename steps. Each of three toggles shows or
     * hides one of the change, add and remove sections, while All drives all three at once.
     */
    private void initCategoryViews(final ViewGroup rootView) {
        // Views
        categoryAll = rootView.findViewById(R.id.categoryAll);
        categoryChange = rootView.findViewById(R.id.categoryChange);
        categoryAdd = rootView.findViewById(R.id.categoryAdd);
        categoryRemove = rootView.findViewById(R.id.categoryDelete);

        // Layouts
        changeLayout = rootView.findViewById(R.id.renameChangeLayout);
        addLayout = rootView.findViewById(R.id.renameAddLayout);
        removeLayout = rootView.findViewById(R.id.renameDeleteLayout);

        // Listener
        View.OnClickListener categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.categoryAll:
                        // All decides from the change section alone: if it is hidden, all three
                        // sections are shown, otherwise all three are hidden. For example, with
                        // change hidden and add visible, a tap on All shows every section and
                        // brightens every toggle.
                        boolean enable = changeLayout.getVisibility() == View.GONE ? true : false;
                        if (enable) {
                            changeLayout.setVisibility(View.VISIBLE);
                            addLayout.setVisibility(View.VISIBLE);
                            removeLayout.setVisibility(View.VISIBLE);

                            setButtonEnabled(categoryAll, true);
                            setButtonEnabled(categoryChange, true);
                            setButtonEnabled(categoryAdd, true);
                            setButtonEnabled(categoryRemove, true);
                        } else {
                            changeLayout.setVisibility(View.GONE);
                            addLayout.setVisibility(View.GONE);
                            removeLayout.setVisibility(View.GONE);

                            setButtonEnabled(categoryAll, false);
                            setButtonEnabled(categoryChange, false);
                            setButtonEnabled(categoryAdd, false);
                            setButtonEnabled(categoryRemove, false);
                        }
                        break;
                    case R.id.categoryChange:
                        if (changeLayout.getVisibility() == View.GONE) {
                            changeLayout.setVisibility(View.VISIBLE);
                            setButtonEnabled(categoryChange, true);
                        } else {
                            changeLayout.setVisibility(View.GONE);
                            setButtonEnabled(categoryChange, false);
                        }
                        // After a single section flips, the All toggle is brought in line with the
                        // three sections.
                        updateAllButtonState();
                        break;
                    case R.id.categoryAdd:
                        if (addLayout.getVisibility() == View.GONE) {
                            addLayout.setVisibility(View.VISIBLE);
                            setButtonEnabled(categoryAdd, true);
                        } else {
                            addLayout.setVisibility(View.GONE);
                            setButtonEnabled(categoryAdd, false);
                        }
                        updateAllButtonState();
                        break;
                    case R.id.categoryDelete:
                        if (removeLayout.getVisibility() == View.GONE) {
                            removeLayout.setVisibility(View.VISIBLE);
                            setButtonEnabled(categoryRemove, true);
                        } else {
                            removeLayout.setVisibility(View.GONE);
                            setButtonEnabled(categoryRemove, false);
                        }
                        updateAllButtonState();
                        break;
                }
            }
        };

        categoryAll.setOnClickListener(categoryClickListener);
        categoryChange.setOnClickListener(categoryClickListener);
        categoryAdd.setOnClickListener(categoryClickListener);
        categoryRemove.setOnClickListener(categoryClickListener);

    }

    /**
     * Both branches keep the view enabled and differ only in alpha, 1 for on and 0.4 for off, so a
     * dimmed category stays tappable and can be switched back on.
     */
    private void setButtonEnabled(TextView categoryButton, boolean enable) {
        if (enable) {
            categoryButton.setEnabled(true);
            categoryButton.setAlpha(1f);
        } else {
            categoryButton.setEnabled(true);
            categoryButton.setAlpha(0.4f);
        }
    }


    /**
     * All is brightened only when all three sections are visible and dimmed only when all three
     * are hidden; a mix leaves it as it was. For example, change visible with add and remove
     * hidden keeps whatever alpha All already had.
     */
    private void updateAllButtonState() {
        if (changeLayout.getVisibility() == View.VISIBLE &&
                addLayout.getVisibility() == View.VISIBLE &&
                removeLayout.getVisibility() == View.VISIBLE) {
            setButtonEnabled(categoryAll, true);
        }

        if (changeLayout.getVisibility() == View.GONE &&
                addLayout.getVisibility() == View.GONE &&
                removeLayout.getVisibility() == View.GONE) {
            setButtonEnabled(categoryAll, false);
        }
    }

    /**
     * Looks up every rename widget, attaches mWatcher to the text fields and the shared switch and
     * radio listeners, then sets initial switch states and creates the regex dialog.
     * setEnabledOptions later relies on the root layouts found first.
     */
    private void initRenameViews(final ViewGroup rootView) {

        // rename layout
        baseNameRootLayout = rootView.findViewById(R.id.baseNameRootLayout);
        indexRootLayout = rootView.findViewById(R.id.autoIndexingRootLayout);
        extensionRootLayout = rootView.findViewById(R.id.extensionRootLayout);
        capRootLayout = rootView.findViewById(R.id.capitalizationRootLayout);
        prefixRootLayout = rootView.findViewById(R.id.prefixRootLayout);
        suffixRootLayout = rootView.findViewById(R.id.suffixRootLayout);
        dateRootLayout = rootView.findViewById(R.id.dateRootLayout);
        addAtPositionRootLayout = rootView.findViewById(R.id.addAtPositionRootLayout);
        exifRootLayout = rootView.findViewById(R.id.exifRootLayout);
        audioRootLayout = rootView.findViewById(R.id.audioRootLayout);
        trimRootLayout = rootView.findViewById(R.id.trimRootLayout);
        removeCharRootLayout = rootView.findViewById(R.id.removeCharRootLayout);
        removeCharsRootLayout = rootView.findViewById(R.id.removeCharsRootLayout);
        removeByTypeRootLayout = rootView.findViewById(R.id.removeByTypeRootLayout);
        removeAtPositionRootLayout = rootView.findViewById(R.id.removeAtPositionRootLayout);
        removeRegexRootLayout = rootView.findViewById(R.id.removeRegexRootLayout);
        replaceRootLayout = rootView.findViewById(R.id.replaceRootLayout);
        replaceRegexRootLayout = rootView.findViewById(R.id.replaceRegexRootLayout);

        // menu button
        renameMenuBtn = rootView.findViewById(R.id.renameMenuBtn);
        renameMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPopupWindow(renameMenuBtn);
            }
        });

        // Sample input and outputs
        sampleInputText = rootView.findViewById(R.id.sampleInput);
        sampleOutputText = rootView.findViewById(R.id.sampleOutput);

        // Delete type
        deleteTypeSwitch = rootView.findViewById(R.id.deleteTypeSwitch);
        deleteTypeLayout = rootView.findViewById(R.id.deleteTypeLayout);
        digitsBtn = rootView.findViewById(R.id.digitsButton);
        lettersBtn = rootView.findViewById(R.id.lettersButton);
        nonDigitsBtn = rootView.findViewById(R.id.nonDigitsButton);
        nonLettersBtn = rootView.findViewById(R.id.nonLettersButton);

        //Add at a specific position
        addAtPositionSwitch = rootView.findViewById(R.id.addAtPositionSwitch);
        addAtPositionLayout = rootView.findViewById(R.id.addAtPositionLayout);
        addAtPositionText = rootView.findViewById(R.id.addAtPositionText);
        addAtPositionCharactersText = rootView.findViewById(R.id.addAtPositionCharText);
        addAtPositionStartBtn = rootView.findViewById(R.id.addCharStartRadioBtn);
        addAtPositionEndBtn = rootView.findViewById(R.id.addCharEndRadioBtn);

        // Both add-at-position fields revalidate on every edit because getAddCharacters needs the
        // position text as well as the characters.
        addAtPositionText.addTextChangedListener(mWatcher);
        addAtPositionCharactersText.addTextChangedListener(mWatcher);

        // Trim text
        trimSwitch = rootView.findViewById(R.id.trimSwitch);
        trimLayout = rootView.findViewById(R.id.trimLayout);
        trimGroup = rootView.findViewById(R.id.trimGroup);
        trimStartEndBtn = rootView.findViewById(R.id.startEndBtn);
        trimAllBtn = rootView.findViewById(R.id.allBtn);

        // Delete at position
        deletePositionSwitch = rootView.findViewById(R.id.deletePositionSwitch);
        deletePositionLayout = rootView.findViewById(R.id.deletePositionLayout);
        deletePositionStartBtn = rootView.findViewById(R.id.firstPositionBtn);
        deletePositionLastBtn = rootView.findViewById(R.id.lastPositionBtn);
        deletePositionCustomBtn = rootView.findViewById(R.id.customPositionBtn);
        deletePositionStartText = rootView.findViewById(R.id.firstPositionEditText);
        deletePositionLastText = rootView.findViewById(R.id.lastPositionEditText);
        deletePositionCustomStartText = rootView.findViewById(R.id.customPositionStartEditText);
        deletePositionCustomLastText = rootView.findViewById(R.id.customPositionLastEditText);


        // Each of the four delete-position fields revalidates on edit; getDeletePosition reads
        // only the field or pair that matches the checked button.
        deletePositionStartText.addTextChangedListener(mWatcher);
        deletePositionLastText.addTextChangedListener(mWatcher);
        deletePositionCustomStartText.addTextChangedListener(mWatcher);
        deletePositionCustomLastText.addTextChangedListener(mWatcher);

        // Prefix
        prefSwitch = rootView.findViewById(R.id.prefixSwitch);
        prefixLayout = rootView.findViewById(R.id.prefixLayout);
        prefEditText = rootView.findViewById(R.id.prefixEditText);

        prefEditText.addTextChangedListener(mWatcher);


        // Name
        changeNameSwitch = rootView.findViewById(R.id.changeNameSwitch);
        newNameText = rootView.findViewById(R.id.newNameText);
        nameLayout = rootView.findViewById(R.id.nameLayout);

        newNameText.addTextChangedListener(mWatcher);


        // Suffix
        sufSwitch = rootView.findViewById(R.id.suffixSwitch);
        sufEditText = rootView.findViewById(R.id.suffixEditText);
        suffixLayout = rootView.findViewById(R.id.suffixLayout);

        sufEditText.addTextChangedListener(mWatcher);


        // Indexing
        indexSwitch = rootView.findViewById(R.id.indexSwitch);
        separatorText = rootView.findViewById(R.id.separatorText);
        indexStartRadioBtn = rootView.findViewById(R.id.startRadioBtn);
        indexEndRadioBtn = rootView.findViewById(R.id.endRadioBtn);
        indexLayout = rootView.findViewById(R.id.indexLayout);
        indexPositionLayout = rootView.findViewById(R.id.indexPositionLayout);
        zeroPaddingText = rootView.findViewById(R.id.paddingText);
        startIndexText = rootView.findViewById(R.id.startText);

        startIncreaseBtn = rootView.findViewById(R.id.startIncreaseButton);
        startDecreaseBtn = rootView.findViewById(R.id.startDecreaseButton);

        // Start index stepper. Unlike padding and step it has no lower bound, so repeated taps on
        // minus take the index below zero.
        View.OnClickListener startClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty start index is treated as 0 before stepping, so the first tap on minus
                // gives -1; so is text that is no int, such as a lone sign.
                if (startIndexText.getText().toString().isEmpty()) {
                    startIndexText.setText("0");
                }
                int startIndex = 0;
                try {
                    startIndex = Integer.valueOf(startIndexText.getText().toString());
                } catch (NumberFormatException e) {}
                switch (view.getId()) {
                    case R.id.startIncreaseButton:
                        startIndex = startIndex + 1;
                        break;
                    case R.id.startDecreaseButton:
                        startIndex = startIndex - 1;
                        break;
                }
                // Writing the parsed value back also normalises the text, so 05 plus one shows as
                // 6.
                startIndexText.setText(String.valueOf(startIndex));
                updateUI();
            }
        };

        startIncreaseBtn.setOnClickListener(startClickListener);
        startDecreaseBtn.setOnClickListener(startClickListener);



        paddingIncreaseBtn = rootView.findViewById(R.id.paddingIncreaseButton);
        paddingDecreaseBtn = rootView.findViewById(R.id.paddingDecreaseButton);

        // Zero-padding stepper. The count never goes below 0, so minus at 0 leaves 0, and
        // getZeroPadding then reports 0 as unused.
        View.OnClickListener paddingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int padding = Integer.valueOf(zeroPaddingText.getText().toString());
                switch (view.getId()) {
                    case R.id.paddingIncreaseButton:
                        padding = padding + 1;
                        break;
                    case R.id.paddingDecreaseButton:
                        padding = (padding > 0) ? padding -1 : padding;
                        break;
                }
                zeroPaddingText.setText(String.valueOf(padding));
                updateUI();

            }
        };

        paddingIncreaseBtn.setOnClickListener(paddingClickListener);
        paddingDecreaseBtn.setOnClickListener(paddingClickListener);


        // Step
        stepText = rootView.findViewById(R.id.stepText);

        stepIncreaseBtn = rootView.findViewById(R.id.stepIncreaseButton);
        stepDecreaseBtn = rootView.findViewById(R.id.stepDecreaseButton);

        // Step stepper with a floor of 1: minus at 4 gives 3, minus at 1 keeps 1. getStep maps
        // anything under 1 to -1, a value these buttons cannot produce.
        View.OnClickListener stepClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int step = Integer.valueOf(stepText.getText().toString());
                switch (view.getId()) {
                    case R.id.stepIncreaseButton:
                        step = step + 1;
                        break;
                    case R.id.stepDecreaseButton:
                        step = (step > 1) ? step - 1 : step;
                        break;
                }
                stepText.setText(String.valueOf(step));
                updateUI();
            }
        };

        stepIncreaseBtn.setOnClickListener(stepClickListener);
        stepDecreaseBtn.setOnClickListener(stepClickListener);



        // The separator only matters while indexing is on; getSeparator returns it, even when
        // empty, as long as the index switch is checked.
        separatorText.addTextChangedListener(mWatcher);

        // Delete Characters
        deleteSwitch = rootView.findViewById(R.id.deleteSwitch);
        deleteLayout = rootView.findViewById(R.id.deleteLayout);
        deleteText = rootView.findViewById(R.id.deleteText);

        deleteText.addTextChangedListener(mWatcher);

        // Delete Multiple Characters
        deleteMultipleSwitch = rootView.findViewById(R.id.deleteMultipleSwitch);
        deleteMultipleLayout = rootView.findViewById(R.id.deleteMultipleLayout);
        deleteMultipleText = rootView.findViewById(R.id.deleteMultipleText);

        deleteMultipleText.addTextChangedListener(mWatcher);

        // Delete with Regular Expressions
        deleteRegexSwitch = rootView.findViewById(R.id.deleteRegexSwitch);
        deleteRegexLayout = rootView.findViewById(R.id.deleteRegexLayout);
        deleteRegexText = rootView.findViewById(R.id.deleteRegexText);
        deleteRegexBtn = rootView.findViewById(R.id.removeRegexBtn);

        deleteRegexText.addTextChangedListener(mWatcher);

        // Both regex buttons open the one RegexDialog built at the end of this method. The field
        // is read when tapped, so its later assignment is in place by then, and a dialog already
        // on screen is not shown again.
        deleteRegexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRegexDialog != null && !mRegexDialog.isShowing()) {
                    mRegexDialog.show();
                }
            }
        });

        // Replace
        replaceSwitch = rootView.findViewById(R.id.replaceSwitch);
        replaceLayout = rootView.findViewById(R.id.replaceLayout);
        replaceSrcText = rootView.findViewById(R.id.replaceSrcText);
        replaceDstText = rootView.findViewById(R.id.replaceDstText);

        replaceSrcText.addTextChangedListener(mWatcher);
        replaceDstText.addTextChangedListener(mWatcher);


        // Replace Regex
        replaceRegexBtn = rootView.findViewById(R.id.replaceRegexBtn);
        replaceRegexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRegexDialog != null && !mRegexDialog.isShowing()) {
                    mRegexDialog.show();
                }
            }
        });

        replaceRegexSwitch = rootView.findViewById(R.id.replaceRegexSwitch);
        replaceRegexLayout = rootView.findViewById(R.id.replaceRegexLayout);
        replaceRegexSrcText = rootView.findViewById(R.id.replaceRegexSrcText);
        replaceRegexDstText = rootView.findViewById(R.id.replaceRegexDstText);

        replaceRegexSrcText.addTextChangedListener(mWatcher);
        replaceRegexDstText.addTextChangedListener(mWatcher);

        // Extension
        extensionSwitch = rootView.findViewById(R.id.extensionSwitch);
        extensionLayout = rootView.findViewById(R.id.extensionLayout);
        extensionText = rootView.findViewById(R.id.extensionText);

        extensionText.addTextChangedListener(mWatcher);

        // Capitalization
        capSwitch = rootView.findViewById(R.id.capSwitch);
        capLayout = rootView.findViewById(R.id.capLayout);
        capGroup = rootView.findViewById(R.id.capGroup);
        upperButton = rootView.findViewById(R.id.upperButton);
        lowerButton = rootView.findViewById(R.id.lowerButton);
        sentenceButton = rootView.findViewById(R.id.sentenceCaseButton);
        camelButton = rootView.findViewById(R.id.camelCaseButton);
        titleButton = rootView.findViewById(R.id.titleCaseButton);

        // Date
        dateSwitch = rootView.findViewById(R.id.dateSwitch);
        dateLayout = rootView.findViewById(R.id.groupDateLayout);
        beforeNameBtn = dateLayout.findViewById(R.id.beforeNameRadioBtn);
        afterNameBtn = dateLayout.findViewById(R.id.afterNameRadioBtn);
        dateFormatPreviewText = dateLayout.findViewById(R.id.dateFormatPreviewText);
        dateSeparatorText = dateLayout.findViewById(R.id.dateSeparatorText);
        mDateRecyclerView = dateLayout.findViewById(R.id.dateRecyclerView);

        // An adapter that already exists is kept, so a re-created view reuses the same slots; the
        // first time, initDateAdapter starts with no format and no separator.
        if (mDateAdapter == null) {
            mDateAdapter = initDateAdapter(null, null);
        }

        mDateRecyclerView.setAdapter(mDateAdapter);
        // Slots are laid out six per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        mDateRecyclerView.setLayoutManager(layoutManager);
        mDateRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets the new separator first and the preview is rebuilt after, so the
        // preview reads the adapter's state with the change applied.
        dateSeparatorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (mDateAdapter != null) {
                    mDateAdapter.setSeparator(charSequence.toString());
                }
                updateDatePreview();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Exif
        exifSwitch = rootView.findViewById(R.id.exifSwitch);
        exifLayout = rootView.findViewById(R.id.exifLayout);
        exifBeforeNameBtn = rootView.findViewById(R.id.exifBeforeNameRadioBtn);
        exifAfterNameBtn = rootView.findViewById(R.id.exifAfterNameRadioBtn);
        exifCategoryGroup = rootView.findViewById(R.id.exifGroup);
        exifStandardBtn = rootView.findViewById(R.id.exifStandardBtn);
        exifCustomBtn = rootView.findViewById(R.id.exifCustomBtn);
        exifSpinner = rootView.findViewById(R.id.exifSpinner);
        exifEditText = rootView.findViewById(R.id.exifCustomText);

        // The standard EXIF list comes from ExifHelper.EXIF_ATTRS. getExif reads the item at the
        // selected position and loadConfiguration selects by indexOf in the same list, so saving
        // and loading agree on positions.
        exifSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.exif_spinner_item, ExifHelper.EXIF_ATTRS);
        exifSpinnerAdapter.setDropDownViewResource(R.layout.exif_spinner_dropdown_item);
        exifSpinner.setAdapter(exifSpinnerAdapter);

        // This listener only swaps which input shows, the spinner for standard and the text field
        // for custom; revalidation for these buttons comes from renameCheckBoxListener, which they
        // also carry.
        exifCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.exifStandardBtn) {
                    exifSpinner.setVisibility(View.VISIBLE);
                    exifEditText.setVisibility(View.GONE);
                } else {
                    exifSpinner.setVisibility(View.GONE);
                    exifEditText.setVisibility(View.VISIBLE);
                }
            }
        });

        // A new EXIF attribute changes the result of getExif, so the selection revalidates and
        // refreshes the sample.
        exifSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        exifEditText.addTextChangedListener(mWatcher);

        // Audio
        audioSwitch = rootView.findViewById(R.id.audioSwitch);
        audioLayout = rootView.findViewById(R.id.audioLayout);
        audioBeforeNameBtn = rootView.findViewById(R.id.audioBeforeNameRadioBtn);
        audioAfterNameBtn = rootView.findViewById(R.id.audioAfterNameRadioBtn);
        audioSpinner = rootView.findViewById(R.id.audioSpinner);

        // Audio tags reuse the EXIF spinner layouts; the values come from AudioHelper.AUDIO_ATTRS,
        // which loadConfiguration also searches with indexOf.
        audioSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.exif_spinner_item, AudioHelper.AUDIO_ATTRS);
        audioSpinnerAdapter.setDropDownViewResource(R.layout.exif_spinner_dropdown_item);
        audioSpinner.setAdapter(audioSpinnerAdapter);

        audioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Listeners
        trimSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deletePositionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        prefSwitch.setOnCheckedChangeListener(renameSwitchListener);
        changeNameSwitch.setOnCheckedChangeListener(renameSwitchListener);
        sufSwitch.setOnCheckedChangeListener(renameSwitchListener);
        indexSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteMultipleSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteTypeSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteRegexSwitch.setOnCheckedChangeListener(renameSwitchListener);
        replaceSwitch.setOnCheckedChangeListener(renameSwitchListener);
        replaceRegexSwitch.setOnCheckedChangeListener(renameSwitchListener);
        extensionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        capSwitch.setOnCheckedChangeListener(renameSwitchListener);
        dateSwitch.setOnCheckedChangeListener(renameSwitchListener);
        addAtPositionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        exifSwitch.setOnCheckedChangeListener(renameSwitchListener);
        audioSwitch.setOnCheckedChangeListener(renameSwitchListener);

        // Every rename radio button revalidates through renameCheckBoxListener. When a check moves
        // from one button to another, both the unchecked and the checked button fire it, so one
        // tap can run updateUI twice.
        beforeNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        afterNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        indexStartRadioBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        indexEndRadioBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        lowerButton.setOnCheckedChangeListener(renameCheckBoxListener);
        upperButton.setOnCheckedChangeListener(renameCheckBoxListener);
        sentenceButton.setOnCheckedChangeListener(renameCheckBoxListener);
        camelButton.setOnCheckedChangeListener(renameCheckBoxListener);
        titleButton.setOnCheckedChangeListener(renameCheckBoxListener);
        trimStartEndBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        trimAllBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        digitsBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        lettersBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        nonDigitsBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        nonLettersBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        exifBeforeNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        exifAfterNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        exifStandardBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        exifCustomBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        audioBeforeNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        audioAfterNameBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        addAtPositionStartBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        addAtPositionEndBtn.setOnCheckedChangeListener(renameCheckBoxListener);


        // The three delete-position modes are handled by hand: a tap checks its own button,
        // unchecks the other two and enables only the text fields that mode reads, start for
        // first, last for last, and both custom fields for a range.
        View.OnClickListener deletePositionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.firstPositionBtn:
                        deletePositionStartBtn.setChecked(true);
                        deletePositionLastBtn.setChecked(false);
                        deletePositionCustomBtn.setChecked(false);

                        deletePositionStartText.setEnabled(true);
                        deletePositionLastText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);
                        break;
                    case R.id.lastPositionBtn:
                        deletePositionStartBtn.setChecked(false);
                        deletePositionLastBtn.setChecked(true);
                        deletePositionCustomBtn.setChecked(false);

                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(true);
                        deletePositionCustomStartText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);
                        break;
                    case R.id.customPositionBtn:
                        deletePositionStartBtn.setChecked(false);
                        deletePositionLastBtn.setChecked(false);
                        deletePositionCustomBtn.setChecked(true);

                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(true);
                        deletePositionCustomLastText.setEnabled(true);
                        break;
                }
                updateUI();
            }
        };

        deletePositionStartBtn.setOnClickListener(deletePositionClickListener);
        deletePositionLastBtn.setOnClickListener(deletePositionClickListener);
        deletePositionCustomBtn.setOnClickListener(deletePositionClickListener);


        // Initials
        trimSwitch.setChecked(false);
        prefSwitch.setChecked(false);
        changeNameSwitch.setChecked(false);
        sufSwitch.setChecked(false);
        indexSwitch.setChecked(false);
        deleteSwitch.setChecked(false);
        replaceSwitch.setChecked(false);

        // Regex Dialog
        mRegexDialog = new RegexDialog(getActivity());
    }

    /**
     * Shows the shared menu under a menu button, half as wide as the button's parent, with mType
     * passed to its adapter.
     */
    private void showListPopupWindow(View anchorView) {
        final ListPopupWindow popWindow = new ListPopupWindow(getActivity());
        popWindow.setWidth((((View) anchorView.getParent()).getWidth()/2));
        popWindow.setAnchorView(anchorView);
        popWindow.setAdapter(new PopUpListAdapter(getActivity(), mType));

        popWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions 0 and 3 return before dismiss, so tapping them leaves the popup open
                // and changes nothing; every other handled position dismisses it after acting.
                switch (position) {
                    case 0:
                        return;
                    case 1:
                        setType(Operation.TYPE_RENAME);
                        break;
                    case 2:
                        setType(Operation.TYPE_GROUP);
                        break;
                    case 3:
                        return;
                    case 4:
                        clearAll();
                        break;
                    case 5:
                        loadLastConfig();
                        break;
                    case 6:
                        // Any tutorial already showing is dismissed before a new one is built, so
                        // this menu leaves at most one on screen.
                        if (mTutorialDialog != null && mTutorialDialog.isShowing()) {
                            mTutorialDialog.dismiss();
                        }
                        mTutorialDialog = new TutorialDialog(getActivity());
                        mTutorialDialog.show();
                        break;
                }

                popWindow.dismiss();
            }
        });
        popWindow.show();
    }

    /**
     * Besides storing the key, this re-reads mValue from the panel that belongs to the new key, so
     * returning to a panel keeps the choice made there. For example, switching to the size key
     * while specific size is still checked sets VALUE_SIZE_SPECIFIC; if no button in that panel is
     * checked, mValue becomes -1 and isValidAction fails.
     */
    private void setKey(int key) {
        mKey = key;

        // 1 = date, 2 = extension, 3 = size, 4 = name
        switch (key) {
            case Operation.KEY_NAME:
                mValue = getNameValueType();
                mNameGroupLayout.setVisibility(View.VISIBLE);
                mDateGroupLayout.setVisibility(View.GONE);
                mSizeGroupLayout.setVisibility(View.GONE);
                mExtensionLayout.setVisibility(View.GONE);
                break;
            case Operation.KEY_EXTENSION:
                mValue = getExtensionValueType();
                mExtensionLayout.setVisibility(View.VISIBLE);
                mDateGroupLayout.setVisibility(View.GONE);
                mNameGroupLayout.setVisibility(View.GONE);
                mSizeGroupLayout.setVisibility(View.GONE);
                break;
            case Operation.KEY_SIZE:
                mValue = getSizeValueType();
                mSizeGroupLayout.setVisibility(View.VISIBLE);
                mDateGroupLayout.setVisibility(View.GONE);
                mNameGroupLayout.setVisibility(View.GONE);
                mExtensionLayout.setVisibility(View.GONE);
                break;
            case Operation.KEY_DATE:
                mDateGroupLayout.setVisibility(View.VISIBLE);
                mSizeGroupLayout.setVisibility(View.GONE);
                mNameGroupLayout.setVisibility(View.GONE);
                mExtensionLayout.setVisibility(View.GONE);
                mValue = getDateValueType();
                break;
        }

        updateUI();
    }

    /**
     * Shows the layout for the chosen form and hides the other; any other value is still stored in
     * mType but leaves both layouts as they were. Revalidates at the end because isValidAction
     * branches on mType.
     */
    private void setType(int type) {
        mType = type;

        switch (type) {

            case Operation.TYPE_RENAME:
                mRenameLayout.setVisibility(View.VISIBLE);
                mGroupLayout.setVisibility(View.GONE);

                break;

            case Operation.TYPE_GROUP:
                mGroupLayout.setVisibility(View.VISIBLE);
                mRenameLayout.setVisibility(View.GONE);

                break;

        }

        updateUI();
    }

    public int getType() {
        return mType;
    }

    public int getKey() {
        return mKey;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns -1 unless the trim switch is on. When on, anything other than start-and-end being
     * checked is reported as trim all, including neither button being checked.
     */
    public int getTrim() {
        if (trimSwitch == null || trimGroup == null || trimStartEndBtn == null || trimAllBtn == null) {
            return -1;
        }

        int trim = -1;
        if (trimSwitch.isChecked()) {
            if (trimStartEndBtn.isChecked()) {
                trim = RenameOperation.TRIM_START_END;
            } else {
                trim = RenameOperation.TRIM_ALL;
            }
        }

        return trim;
    }

    /**
     * Encodes the chosen mode in the pair: first gives (n, -1), last gives (-1, n), custom gives
     * (start, last). Modes are tested in the order first, last, custom, and the first checked one
     * decides. Empty fields give (-1, -1) silently; unparsable ones give (-1, -1) with a toast.
     */
    public Pair<Integer, Integer> getDeletePosition() {

        if (deletePositionSwitch == null || deletePositionStartBtn == null || deletePositionLastBtn == null || deletePositionCustomBtn == null
                || deletePositionStartText == null || deletePositionLastText == null || deletePositionCustomStartText == null || deletePositionCustomLastText == null) {
            return new Pair<Integer, Integer>(-1, -1);
        }

        if (!deletePositionSwitch.isChecked()) {
            return new Pair<Integer, Integer>(-1, -1);
        }

        String textStart = deletePositionStartText.getText().toString();
        if (deletePositionStartBtn.isChecked()) {
            if (textStart != null && !textStart.isEmpty()) {
                try {
                    int start = Integer.valueOf(textStart);
                    return new Pair<Integer, Integer>(start, -1);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "Invalid Number", Toast.LENGTH_SHORT).show();
                    return new Pair<Integer, Integer>(-1, -1);
                }
            } else {
                return new Pair<Integer, Integer>(-1, -1);
            }
        }

        String textLast = deletePositionLastText.getText().toString();
        if (deletePositionLastBtn.isChecked()) {
            if (textLast != null && !textLast.isEmpty()) {
                try {
                    int last = Integer.valueOf(textLast);
                    return new Pair<Integer, Integer>(-1, last);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "Invalid Number", Toast.LENGTH_SHORT).show();
                    return new Pair<Integer, Integer>(-1, -1);
                }
            } else {
                return new Pair<Integer, Integer>(-1, -1);
            }
        }

        if (deletePositionCustomBtn.isChecked()) {
            String startText = deletePositionCustomStartText.getText().toString();
            String lastText = deletePositionCustomLastText.getText().toString();

            int start = -1;
            int last = -1;
            if (startText != null && !startText.isEmpty()) {
                if (lastText != null && !lastText.isEmpty()) {
                    try {
                        start = Integer.valueOf(startText);
                        last = Integer.valueOf(lastText);

                        // A range whose start is past its end is rejected: 2 and 5 give (2, 5),
                        // while 5 and 2 give (-1, -1) with no toast.
                        if (start > last) {
                            return new Pair<Integer, Integer>(-1, -1);
                        } else {
                            return new Pair<Integer, Integer>(start, last);
                        }

                    } catch (NumberFormatException e) {
                        // This toast is skipped when mContext is null and any exception from
                        // showing it is ignored, so the method still returns (-1, -1).
                        try {
                            if (mContext != null) {
                                Toast.makeText(mContext, "Invalid range", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e1) {
                        }
                        return new Pair<Integer, Integer>(-1, -1);
                    }
                }
            }
        }

        return new Pair<Integer, Integer>(-1, -1);

    }

    /**
     * Empty text and an off switch both give null, and the empty check comes first, so a
     * switched-on prefix with no text does not count as a rename step.
     */
    public String getPrefix() {
        if (prefSwitch == null || prefEditText == null || prefEditText.getText() == null || prefEditText.getText().toString().isEmpty()) {
            return null;
        }

        String prefix = null;
        if (prefSwitch.isChecked()) {
            prefix = prefEditText.getText().toString();
        }

        return prefix;
    }

    /**
     * Same rule as getPrefix: null unless the switch is on and the text is non-empty.
     */
    public String getSuffix() {
        if (sufSwitch == null || sufEditText == null || sufEditText.getText() == null || sufEditText.getText().toString().isEmpty()) {
            return null;
        }

        String suffix = null;
        if (sufSwitch.isChecked()) {
            suffix = sufEditText.getText().toString();
        }

        return suffix;
    }

    /**
     * Turns the typed number into a signed position: with the start button 3 stays 3, with the end
     * button 3 becomes -3. loadConfiguration reverses this by checking the sign.
     */
    public int getAddPosition() {
        if (addAtPositionSwitch == null || addAtPositionText == null || addAtPositionStartBtn == null || addAtPositionEndBtn == null ||
                addAtPositionText.getText().toString().isEmpty()) {
            // The -1 returned for empty text is also the value for "1 from the end" after
            // negation.
            return -1;
        }

        int position = -1;
        if (addAtPositionSwitch.isChecked()) {
            try {
                position = Integer.valueOf(addAtPositionText.getText().toString());
                if (addAtPositionEndBtn.isChecked()) {
                    position = -position;
                }

            } catch (NumberFormatException e) {}
        }

        return position;
    }

    /**
     * Gives the characters only when the switch is on and both the characters and the position
     * field are non-empty, so isValidAction counts this step only once both fields are filled.
     */
    public String getAddCharacters() {
        if (addAtPositionSwitch == null || addAtPositionCharactersText == null || addAtPositionCharactersText.getText() == null ||
        addAtPositionCharactersText.getText().toString().isEmpty()) {
            return null;
        }

        String chars = null;
        if (addAtPositionSwitch.isChecked()) {
            if (addAtPositionText != null && !addAtPositionText.getText().toString().isEmpty()) {
                chars = addAtPositionCharactersText.getText().toString();
            }
        }

        return chars;
    }

    /**
     * Unlike the prefix, an empty field still returns an empty string while the switch is on, so
     * turning the switch on alone is enough for isValidAction.
     */
    public String getNewName() {
        if (changeNameSwitch == null || newNameText == null || newNameText.getText() == null) {
            return null;
        }

        String name = null;
        if (changeNameSwitch.isChecked()) {
            name = newNameText.getText().toString();
        }

        return name;
    }

    /**
     * An empty field with the switch on counts as 1: the method returns 1 at once and posts a
     * write of 1 into the field. Posting makes the write happen after the current updateUI pass
     * instead of during it.
     */
    public int getStartIndex() {
        if (indexSwitch == null || startIndexText == null || startIndexText.getText() == null) {
            return -1;
        }

        int startIndex = -1;
        if (indexSwitch.isChecked()) {
            if (startIndexText.getText().toString().isEmpty()) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startIndexText.setText("1");
                        }
                    });
                }
                return 1;
            }
            try {
                startIndex = Integer.valueOf(startIndexText.getText().toString());
            } catch (NumberFormatException e) {}
        }

        return startIndex;
    }

    /**
     * Returns the separator even when it is empty, as long as indexing is on, so an empty
     * separator still lets the index step validate.
     */
    public String getSeparator() {
        if (indexSwitch == null || separatorText == null || separatorText.getText() == null) {
            return null;
        }

        String separator = null;
        if (indexSwitch.isChecked()) {
            separator = separatorText.getText().toString();
        }

        return separator;
    }

    /**
     * Returns -1 with indexing on but neither position button checked, which makes the index step
     * invalid in isValidAction.
     */
    public int getIndexPosition() {
        if (indexSwitch == null || indexStartRadioBtn == null) {
            return -1;
        }

        int indexPosition = -1;
        if (indexSwitch.isChecked()) {
            if (indexStartRadioBtn.isChecked()) {
                indexPosition = RenameOperation.POSITION_START;
            } else if (indexEndRadioBtn.isChecked()) {
                indexPosition = RenameOperation.POSITION_END;
            }
        }

        return indexPosition;
    }

    /**
     * Padding of 0 is reported as -1, the same as indexing off, so the two cannot be told apart;
     * loadConfiguration turns a negative value back into 0 on the screen.
     */
    public int getZeroPadding() {
        if (indexSwitch == null || paddingIncreaseBtn == null || paddingDecreaseBtn == null) {
            return -1;
        }

        int padding = -1;
        if (indexSwitch.isChecked()) {
            padding = Integer.valueOf(zeroPaddingText.getText().toString());

            if (padding <= 0) {
                return -1;
            }
        }

        return padding;
    }

    /**
     * The stepper buttons never lower the text below 1, but text set by loadConfiguration is
     * checked here too, and anything under 1 becomes -1.
     */
    public int getStep() {
        if (indexSwitch == null || stepIncreaseBtn == null || stepDecreaseBtn == null) {
            return -1;
        }

        int step = -1;
        if (indexSwitch.isChecked()) {
            step = Integer.valueOf(stepText.getText().toString());

            if (step < 1) {
                return -1;
            }
        }

        return step;
    }

    /**
     * Null unless the switch is on and the field is non-empty; the text is passed through as
     * typed.
     */
    public String getDeleteChars() {
        if (deleteSwitch == null || deleteText == null || deleteText.getText() == null ||
                deleteText.getText().toString().isEmpty()) {
            return null;
        }

        String deleteString = null;
        if (deleteSwitch.isChecked()) {
            deleteString = deleteText.getText().toString();
        }

        return deleteString;
    }

    public String getDeleteMultipleChars() {
        if (deleteMultipleSwitch == null || deleteMultipleText == null || deleteMultipleText.getText() == null ||
                deleteMultipleText.getText().toString().isEmpty()) {
            return null;
        }

        String deleteString = null;
        if (deleteMultipleSwitch.isChecked()) {
            deleteString = deleteMultipleText.getText().toString();
        }

        return deleteString;
    }

    /**
     * Checks the switch before the text, the reverse of the other delete getters, but the result
     * follows the same rule: null unless the switch is on and the pattern is non-empty.
     */
    public String getDeleteRegexChars() {
        if (deleteRegexSwitch == null || deleteRegexText == null) {
            return null;
        }

        String deleteString = null;
        if (deleteRegexSwitch.isChecked()) {
            if (deleteRegexText.getText() != null && !deleteRegexText.getText().toString().isEmpty()) {
                deleteString = deleteRegexText.getText().toString();
            }
        }

        return deleteString;
    }

    /**
     * The final else means non-letters is reported whenever the switch is on and none of the first
     * three buttons is checked, even if no button is checked at all.
     */
    public int getDeleteType() {
        if (deleteTypeSwitch == null || digitsBtn == null || lettersBtn == null || nonDigitsBtn == null || nonLettersBtn == null) {
            return -1;
        }

        // 1 = digits, 2 = letters, 3 = non-digits, 4 = non-letters
        int deleteType = -1;
        if (deleteTypeSwitch.isChecked()) {
            if (digitsBtn.isChecked()) {
                deleteType = RenameOperation.DELETE_TYPE_DIGITS;
            } else if (lettersBtn.isChecked()) {
                deleteType = RenameOperation.DELETE_TYPE_LETTERS;
            } else if (nonDigitsBtn.isChecked()) {
                deleteType = RenameOperation.DELETE_TYPE_NON_DIGITS;
            } else {
                deleteType = RenameOperation.DELETE_TYPE_NON_LETTERS;
            }
        }

        return deleteType;
    }

    /**
     * The source must be non-empty but the destination may be empty, so source _ with an empty
     * destination still forms a valid replace step in isValidAction.
     */
    public String getReplaceSrcChars() {
        if (replaceSwitch == null || replaceSrcText == null || replaceSrcText.getText() == null
                || replaceSrcText.getText().toString().isEmpty()) {
            return null;
        }

        String srcString = null;
        if (replaceSwitch.isChecked()) {
            srcString = replaceSrcText.getText().toString();
        }

        return srcString;
    }

    public String getReplaceDstChars() {
        if (replaceSwitch == null || replaceDstText == null || replaceDstText.getText() == null) {
            return null;
        }

        String dstString = null;
        if (replaceSwitch.isChecked()) {
            dstString = replaceDstText.getText().toString();
        }

        return dstString;
    }

    /**
     * Regex replace follows the same rule as plain replace: a non-empty source and a destination
     * that may be empty.
     */
    public String getReplaceRegexSrcChars() {
        if (replaceRegexSwitch == null || replaceRegexSrcText == null || replaceRegexSrcText.getText() == null
                || replaceRegexSrcText.getText().toString().isEmpty()) {
            return null;
        }

        String srcString = null;
        if (replaceRegexSwitch.isChecked()) {
            srcString = replaceRegexSrcText.getText().toString();
        }

        return srcString;
    }

    public String getReplaceRegexDstChars() {
        if (replaceRegexSwitch == null || replaceRegexDstText == null || replaceRegexDstText.getText() == null) {
            return null;
        }

        String dstString = null;
        if (replaceRegexSwitch.isChecked()) {
            dstString = replaceRegexDstText.getText().toString();
        }

        return dstString;
    }

    /**
     * An empty extension still returns an empty string while the switch is on, so switching it on
     * alone counts as a rename step.
     */
    public String getExtension() {
        if (extensionSwitch == null || extensionText == null || extensionText.getText() == null) {
            return null;
        }

        String extension = null;
        if (extensionSwitch.isChecked()) {
            extension = extensionText.getText().toString();
        }

        return extension;
    }

    /**
     * If more than one button were checked, the first in the order upper, lower, sentence, camel,
     * title would decide.
     */
    public int getCase() {
        if (capSwitch == null || upperButton == null || lowerButton == null) {
            return -1;
        }

        // With the switch on but no capitalization button checked, this yields -1.
        int capitalize = -1;
        if (capSwitch.isChecked()) {

            // Uppercase
            if (upperButton.isChecked()) {
                capitalize = RenameOperation.UPPER_CASE;
            }

            // Lowercase
            else if (lowerButton.isChecked()) {
                capitalize = RenameOperation.LOWER_CASE;
            }

            // Sentence Case
            else if (sentenceButton.isChecked()) {
                capitalize = RenameOperation.SENTENCE_CASE;
            }

            // Camel Case
            else if (camelButton.isChecked()) {
                capitalize = RenameOperation.CAMEL_CASE;
            }

            // Title case
            else if (titleButton.isChecked()) {
                capitalize = RenameOperation.TITLE_CASE;
            }
        }

        return capitalize;
    }

    /**
     * Null when the switch is off or the slots give no format; otherwise the adapter's pattern as
     * is, without testing it against SimpleDateFormat.
     */
    public String getDate() {
        if (dateSwitch == null) {
            return null;
        }

        if (!dateSwitch.isChecked()) {
            return null;
        }

        return buildDatePattern();
    }

    /**
     * Start for before-name, end for after-name, and -1 when the switch is on but neither is
     * checked, which isValidAction treats as an incomplete date step.
     */
    public int getDatePosition() {
        if (dateSwitch == null || beforeNameBtn == null || afterNameBtn == null) {
            return -1;
        }

        int datePosition = -1;
        if (dateSwitch.isChecked()) {
            if (beforeNameBtn.isChecked()) {
                datePosition = RenameOperation.POSITION_START;
            } else if (afterNameBtn.isChecked()) {
                datePosition = RenameOperation.POSITION_END;
            }
        }

        return datePosition;
    }

    /**
     * Returns the separator field's text, possibly empty, whenever the date switch is on.
     */
    public String getDateSeparator() {
        if (dateSwitch == null || !dateSwitch.isChecked() || beforeNameBtn == null) {
            return null;
        }

        return dateSeparatorText.getText().toString();
    }

    /**
     * Rebuilds the preview under the date slots from the adapter's current pattern and the sample
     * file's modification time. A missing or empty pattern shows Not Defined; a pattern
     * SimpleDateFormat rejects shows Invalid Format with a toast and returns before updateUI.
     */
    private void updateDatePreview() {

        if (mDateAdapter == null) {
            return;
        }

        String dateFormat = mDateAdapter.getDateFormat();
        if (dateFormat != null && !dateFormat.isEmpty()) {

            SimpleDateFormat format = null;
            try {
                format = new SimpleDateFormat(dateFormat);
            } catch (Exception e) {
                dateFormatPreviewText.setText("Invalid Format");
                Toast.makeText(mContext, "Invalid Date Format!", Toast.LENGTH_SHORT).show();
                return;
            }

            StorageFile sampleFile;
            // The host activity is cast to MainActivity; when detached, a new StorageFile is
            // formatted instead.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                sampleFile = activity.getSampleFile();
            } else {
                sampleFile = new StorageFile();
            }

            if (sampleFile != null) {
                String preview = format.format(sampleFile.getLastModified());
                dateFormatPreviewText.setText(preview);
            }
        } else {
            dateFormatPreviewText.setText("Not Defined");
        }

        // The pattern feeds getDate, so the form revalidates after every preview change that
        // reaches this point.
        updateUI();
    }

    /**
     * Turns a missing or empty adapter pattern into null so getDate can report the step as unused.
     */
    private String buildDatePattern() {
        if (mDateAdapter == null) {
            return null;
        }

        String dateFormat = mDateAdapter.getDateFormat();
        if (dateFormat == null || dateFormat.isEmpty()) {
            return null;
        }

        return dateFormat;
    }

    /**
     * Unlike getDatePosition, the switch check is part of the guard, so an off switch returns
     * before the buttons are read.
     */
    public int getExifPosition() {
        if (exifSwitch == null || !exifSwitch.isChecked() || exifBeforeNameBtn == null || exifAfterNameBtn == null) {
            return -1;
        }

        int exifPosition = -1;
        if (exifBeforeNameBtn.isChecked()) {
            exifPosition = RenameOperation.POSITION_START;
        } else if (exifAfterNameBtn.isChecked()) {
            exifPosition = RenameOperation.POSITION_END;
        }

        return exifPosition;
    }

    public int getExifCategory() {
        if (exifSwitch == null || !exifSwitch.isChecked() || exifStandardBtn == null || exifCustomBtn == null) {
            return -1;
        }

        // 1 = standard, 2 = custom
        int exifCategory = -1;
        if (exifStandardBtn.isChecked()) {
            exifCategory = RenameOperation.CATEGORY_STANDARD;
        } else if (exifCustomBtn.isChecked()){
            exifCategory = RenameOperation.CATEGORY_CUSTOM;
        }

        return exifCategory;
    }

    /**
     * Standard mode returns the spinner's selected attribute name; custom mode returns the typed
     * name, or null if the field is empty. isValidAction pairs this with getExifPosition, so both
     * must be set.
     */
    public String getExif() {
        if (exifSwitch == null || !exifSwitch.isChecked() || exifStandardBtn == null || exifCustomBtn == null ||
                exifSpinner == null || exifSpinnerAdapter == null || exifEditText == null) {
            return null;
        }

        String attr = null;
        if (exifStandardBtn.isChecked()) {
            int position = exifSpinner.getSelectedItemPosition();
            attr = exifSpinnerAdapter.getItem(position);
        } else {
            String text = exifEditText.getText().toString();
            if (!text.isEmpty()) {
                attr = text;
            }
        }

        return attr;
    }

    public int getAudioPosition() {
        if (audioSwitch == null || !audioSwitch.isChecked() || audioBeforeNameBtn == null || audioAfterNameBtn == null) {
            return -1;
        }

        int audioPosition = -1;
        if (audioBeforeNameBtn.isChecked()) {
            audioPosition = RenameOperation.POSITION_START;
        } else if (audioAfterNameBtn.isChecked()) {
            audioPosition = RenameOperation.POSITION_END;
        }

        return audioPosition;
    }

    /**
     * Only the switch decides: with it on, the selected spinner entry is returned, so the audio
     * step validates without any position check.
     */
    public String getAudio() {
        if (audioSwitch == null || !audioSwitch.isChecked() || audioSpinner == null || audioSpinnerAdapter == null) {
            return null;
        }

        int position = audioSpinner.getSelectedItemPosition();
        return audioSpinnerAdapter.getItem(position);
    }

    /**
     * Reads which size option is checked; setKey uses it to restore mValue when the size key is
     * picked again.
     */
    public int getSizeValueType() {
        if (mSizeAllBtn == null || mSizeSpecificBtn == null) {
            return -1;
        }

        int value = -1;
        if (mSizeAllBtn.isChecked()) {
            value = Operation.VALUE_SIZE_ALL;
        } else if (mSizeSpecificBtn.isChecked()) {
            value = Operation.VALUE_SIZE_SPECIFIC;
        }

        return value;
    }

    /**
     * Parses the whole field as an int, so 250 gives 250 and 2.5 gives -1; the unit is read
     * separately through getUnitType.
     */
    public int getSize() {
        if (mSizeEditText == null || mSizeEditText.getText() == null) {
            return -1;
        }

        if (mSizeEditText.getText().toString().isEmpty()) {
            return -1;
        }

        // A size too large for an int gives -1, as an empty field does.
        int size = -1;
        try {
            size = Integer.valueOf(mSizeEditText.getText().toString());
        } catch (NumberFormatException e) {}

        return size;
    }

    /**
     * Returns the selected unit's text, for instance MB after the default selection made in
     * initGroupViews.
     */
    public String getUnitType() {
        if (mUnitSpinner == null || mUnitSpinner.getSelectedItem() == null) {
            return null;
        }

        return mUnitSpinner.getSelectedItem().toString();
    }

    /**
     * Group name text, null when empty; isValidAction requires it for the name key whatever match
     * type is chosen.
     */
    public String getName() {
        if (mNameEditText == null || mNameEditText.getText() == null) {
            return null;
        }

        if (mNameEditText.getText().toString().isEmpty()) {
            return null;
        }

        return mNameEditText.getText().toString();
    }

    /**
     * Maps the checked match button to its Operation value, -1 when none is checked; setKey uses
     * this when the name key is picked.
     */
    public int getNameValueType() {
        if (mNameContainsBtn == null || mNameStarsWithBtn == null || mNameEndsWithBtn == null) {
            return -1;
        }

        int value = -1;
        if (mNameContainsBtn.isChecked()) {
            value = Operation.VALUE_NAME_CONTAINS;
        } else if (mNameStarsWithBtn.isChecked()) {
            value = Operation.VALUE_NAME_STARTS_WITH;
        } else if (mNameEndsWithBtn.isChecked()) {
            value = Operation.VALUE_NAME_ENDS_WITH;
        }

        return value;
    }

    /**
     * Same mapping for the date panel: day, month or year, or -1 when none is checked.
     */
    public int getDateValueType() {
        if (mDayBtn == null || mMonthBtn == null || mYearBtn == null) {
            return -1;
        }

        int value = -1;
        if (mDayBtn.isChecked()) {
            value = Operation.VALUE_DAY;
        } else if (mMonthBtn.isChecked()) {
            value = Operation.VALUE_MONTH;
        } else if (mYearBtn.isChecked()) {
            value = Operation.VALUE_YEAR;
        }

        return value;
    }

    public int getExtensionValueType() {
        if (mAllExtensionsBtn == null || mSpecificExtensionBtn == null) {
            return -1;
        }

        int value = -1;
        if (mAllExtensionsBtn.isChecked()) {
            value = Operation.VALUE_EXTENSION_ALL;
        } else if (mSpecificExtensionBtn.isChecked()) {
            value = Operation.VALUE_EXTENSION_SPECIFIC;
        }

        return value;
    }

    /**
     * Group extension text, null when empty; only consulted for validation when the
     * specific-extension option is chosen.
     */
    public String getGroupExtension() {
        if (mExtensionEditText == null || mExtensionEditText.getText() == null) {
            return null;
        }

        if (mExtensionEditText.getText().toString().isEmpty()) {
            return null;
        }

        return mExtensionEditText.getText().toString();
    }

    /**
     * Central refresh: reports validity to the callback, if any, then asks the activity to rebuild
     * the sample. Listeners throughout the form end here, so it runs many times in a row during
     * clearAll and loadConfiguration.
     */
    private void updateUI() {

        if (mCallback != null) {
            mCallback.onInputSelected(isValidAction());
        }

        // update sample file preview
        updateSample();
    }

    /**
     * Delegates to the host activity; while detached, nothing is refreshed.
     */
    private void updateSample() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.updateSample();
        }
    }

    /**
     * Ignores the update unless both names are present, so the two sample views change together.
     */
    public void onSampleUpdate(String input, String output) {
        if (input == null || output == null) {
            return;
        }

        sampleInputText.setText(input);
        sampleOutputText.setText(output);


    }

    /**
     * Group mode needs both key and value; then only three cases need input: a specific size must
     * parse, a name key needs a checked match and text, and a specific extension needs text. Every
     * other key and value pair is valid as is, for example the date key with day.
     */
    public boolean isValidAction() {
        boolean valid = false;

        if (mType == Operation.TYPE_GROUP) {
            if (mKey != -1 && mValue != -1) {
                if (mKey == Operation.KEY_SIZE && mValue == Operation.VALUE_SIZE_SPECIFIC) {
                    valid = getSize() != -1;
                } else if (mKey == Operation.KEY_NAME) {
                    valid = getNameValueType() != -1 && getName() != null;
                } else if (mKey == Operation.KEY_EXTENSION && mValue == Operation.VALUE_EXTENSION_SPECIFIC) {
                    valid = getGroupExtension() != null;
                } else {
                    valid = true;
                }
            } else {
                valid = false;
            }
        } else if (mType == Operation.TYPE_RENAME){
            // Rename mode is valid if any single step is complete. Indexing needs start, separator
            // and position together; replace needs both halves; date needs pattern and position;
            // EXIF needs position and attribute. Step and zero padding alone never make the form
            // valid.
            valid = getPrefix() != null ||
                    getSuffix() != null ||
                    getNewName() != null ||
                    (getStartIndex() != -1 && getSeparator() != null && getIndexPosition() != -1) ||
                    getDeleteChars() != null ||
                    getDeleteMultipleChars() != null ||
                    getDeleteType() != -1 ||
                    getDeleteRegexChars() != null ||
                    (getReplaceSrcChars() != null && getReplaceDstChars() != null) ||
                    (getReplaceRegexSrcChars() != null && getReplaceRegexDstChars() != null) ||
                    getExtension() != null ||
                    getCase() != -1 ||
                    (getDate() != null && getDatePosition() != -1) ||
                    getTrim() != -1 ||
                    getDeletePosition().first != -1 ||
                    getDeletePosition().second != -1 ||
                    getAddCharacters() != null ||
                    (getExifPosition() != -1 && getExif() != null) ||
                    getAudio() != null;
        }

        return valid;
    }

    /**
     * Shared text watcher; it revalidates on every change, including text set by code in clearAll
     * and loadConfiguration, not only typing.
     */
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateUI();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Branches on the switch id to enable or disable that step's views, using alpha 1 when on and
     * 0.5 when off, then revalidates once whichever switch fired. Ids without a case only
     * revalidate.
     */
    private CompoundButton.OnCheckedChangeListener renameSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {

            switch (compoundButton.getId()) {

                case R.id.trimSwitch:
                    if (enabled) {
                        trimLayout.setEnabled(true);
                        trimLayout.setAlpha(1f);
                        trimGroup.setEnabled(true);
                        trimGroup.setClickable(true);
                        trimStartEndBtn.setClickable(true);
                        trimStartEndBtn.setEnabled(true);
                        trimAllBtn.setClickable(true);
                        trimAllBtn.setEnabled(true);

                    } else {
                        trimLayout.setEnabled(false);
                        trimLayout.setAlpha(0.5f);
                        trimGroup.setEnabled(false);
                        trimGroup.setClickable(false);
                        trimStartEndBtn.setClickable(false);
                        trimStartEndBtn.setEnabled(false);
                        trimAllBtn.setClickable(false);
                        trimAllBtn.setEnabled(false);
                    }
                    break;

                case R.id.deletePositionSwitch:
                    if (enabled) {
                        deletePositionLayout.setEnabled(true);
                        deletePositionLayout.setAlpha(1f);
                        deletePositionStartBtn.setEnabled(true);
                        deletePositionLastBtn.setEnabled(true);
                        deletePositionCustomBtn.setEnabled(true);
                        deletePositionStartText.setEnabled(true);
                        deletePositionLastText.setEnabled(true);
                        deletePositionCustomLastText.setEnabled(true);
                        deletePositionCustomStartText.setEnabled(true);
                    } else {
                        deletePositionLayout.setEnabled(false);
                        deletePositionLayout.setAlpha(0.5f);
                        deletePositionStartBtn.setEnabled(false);
                        deletePositionLastBtn.setEnabled(false);
                        deletePositionCustomBtn.setEnabled(false);
                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(false);
                    }
                    break;

                case R.id.changeNameSwitch:
                    if (enabled) {
                        nameLayout.setEnabled(true);
                        nameLayout.setAlpha(1f);
                        nameLayout.setClickable(true);
                        newNameText.setEnabled(true);
                        // Turning on a new name also turns on indexing, which fires this listener
                        // again for the index switch if indexing was off, and fills an empty start
                        // index with 1.
                        enableIndexing();
                    } else {
                        newNameText.setEnabled(false);
                        nameLayout.setEnabled(false);
                        nameLayout.setAlpha(0.5f);
                        nameLayout.setClickable(false);
                    }
                    break;

                case R.id.prefixSwitch:
                    if (enabled) {
                        prefixLayout.setEnabled(true);
                        prefixLayout.setAlpha(1f);
                        prefEditText.setEnabled(true);
                    } else {
                        prefixLayout.setEnabled(false);
                        prefixLayout.setAlpha(0.5f);
                        prefEditText.setEnabled(false);
                    }
                    break;

                case R.id.addAtPositionSwitch:

                    if (enabled) {

                        addAtPositionLayout.setEnabled(true);
                        addAtPositionText.setEnabled(true);
                        addAtPositionCharactersText.setEnabled(true);
                        addAtPositionLayout.setAlpha(1f);
                        addAtPositionStartBtn.setEnabled(true);
                        addAtPositionEndBtn.setEnabled(true);
                    } else {

                        addAtPositionLayout.setEnabled(false);
                        addAtPositionText.setEnabled(false);
                        addAtPositionCharactersText.setEnabled(false);
                        addAtPositionLayout.setAlpha(0.5f);
                        addAtPositionStartBtn.setEnabled(false);
                        addAtPositionEndBtn.setEnabled(false);

                    }


                    break;

                case R.id.suffixSwitch:
                    if (enabled) {
                        suffixLayout.setEnabled(true);
                        suffixLayout.setAlpha(1f);
                        sufEditText.setEnabled(true);
                    } else {
                        sufEditText.setEnabled(false);
                        suffixLayout.setEnabled(false);
                        suffixLayout.setAlpha(0.5f);
                    }
                    break;
                case R.id.indexSwitch:

                    if (enabled) {
                        indexLayout.setEnabled(true);
                        indexLayout.setAlpha(1f);
                        indexPositionLayout.setEnabled(true);
                        indexPositionLayout.setAlpha(1f);
                        separatorText.setEnabled(true);
                        startIndexText.setEnabled(true);
                        indexStartRadioBtn.setEnabled(true);
                        indexEndRadioBtn.setEnabled(true);
                        paddingIncreaseBtn.setEnabled(true);
                        paddingDecreaseBtn.setEnabled(true);
                    } else {
                        indexLayout.setEnabled(false);
                        indexLayout.setAlpha(0.5f);
                        indexPositionLayout.setEnabled(false);
                        indexPositionLayout.setAlpha(0.5f);
                        separatorText.setEnabled(false);
                        startIndexText.setEnabled(false);
                        indexStartRadioBtn.setEnabled(false);
                        indexEndRadioBtn.setEnabled(false);
                        paddingIncreaseBtn.setEnabled(false);
                        paddingDecreaseBtn.setEnabled(false);
                    }


                    break;
                case R.id.deleteSwitch:


                    if (enabled) {
                        deleteLayout.setEnabled(true);
                        deleteLayout.setAlpha(1f);
                        deleteLayout.setClickable(true);
                        deleteText.setEnabled(true);
                    } else {
                        deleteLayout.setEnabled(false);
                        deleteLayout.setAlpha(0.5f);
                        deleteLayout.setClickable(false);
                        deleteText.setEnabled(false);
                    }


                    break;

                case R.id.deleteMultipleSwitch:
                    if (enabled) {
                        deleteMultipleLayout.setEnabled(true);
                        deleteMultipleLayout.setAlpha(1f);
                        deleteMultipleLayout.setClickable(true);
                        deleteMultipleText.setEnabled(true);
                    } else {
                        deleteMultipleLayout.setEnabled(false);
                        deleteMultipleLayout.setAlpha(0.5f);
                        deleteMultipleLayout.setClickable(false);
                        deleteMultipleText.setEnabled(false);
                    }
                    break;
                case R.id.deleteTypeSwitch:
                    if (enabled) {
                        deleteTypeLayout.setEnabled(true);
                        deleteTypeLayout.setAlpha(1f);
                        digitsBtn.setEnabled(true);
                        lettersBtn.setEnabled(true);
                        nonDigitsBtn.setEnabled(true);
                        nonLettersBtn.setEnabled(true);
                    } else {
                        deleteTypeLayout.setEnabled(false);
                        deleteTypeLayout.setAlpha(0.5f);
                        digitsBtn.setEnabled(false);
                        lettersBtn.setEnabled(false);
                        nonDigitsBtn.setEnabled(false);
                        nonLettersBtn.setEnabled(false);
                    }
                    break;
                case R.id.deleteRegexSwitch:
                    if (enabled) {
                        deleteRegexLayout.setEnabled(true);
                        deleteRegexLayout.setAlpha(1f);
                        deleteRegexLayout.setClickable(true);
                        deleteRegexText.setEnabled(true);
                    } else {
                        deleteRegexLayout.setEnabled(false);
                        deleteRegexLayout.setAlpha(0.5f);
                        deleteRegexLayout.setClickable(false);
                        deleteRegexText.setEnabled(false);
                    }

                    break;

                case R.id.replaceSwitch:
                    if (enabled) {
                        replaceLayout.setEnabled(true);
                        replaceLayout.setAlpha(1f);
                        replaceLayout.setClickable(true);
                        replaceSrcText.setClickable(true);
                        replaceDstText.setClickable(true);
                        replaceSrcText.setEnabled(true);
                        replaceDstText.setEnabled(true);
                    } else {
                        replaceLayout.setEnabled(false);
                        replaceLayout.setAlpha(0.5f);
                        replaceLayout.setClickable(false);
                        replaceSrcText.setClickable(false);
                        replaceDstText.setClickable(false);
                        replaceSrcText.setEnabled(false);
                        replaceDstText.setEnabled(false);
                    }
                    break;
                case R.id.replaceRegexSwitch:
                    if (enabled) {
                        replaceRegexLayout.setEnabled(true);
                        replaceRegexLayout.setAlpha(1f);
                        replaceRegexLayout.setClickable(true);
                        replaceRegexSrcText.setClickable(true);
                        replaceRegexDstText.setClickable(true);
                        replaceRegexSrcText.setEnabled(true);
                        replaceRegexDstText.setEnabled(true);
                    } else {
                        replaceRegexLayout.setEnabled(false);
                        replaceRegexLayout.setAlpha(0.5f);
                        replaceRegexLayout.setClickable(false);
                        replaceRegexSrcText.setClickable(false);
                        replaceRegexDstText.setClickable(false);
                        replaceRegexSrcText.setEnabled(false);
                        replaceRegexDstText.setEnabled(false);
                    }
                    break;

                case R.id.extensionSwitch:
                    if (enabled) {
                        extensionLayout.setEnabled(true);
                        extensionLayout.setAlpha(1f);
                        extensionLayout.setClickable(true);
                        extensionText.setEnabled(true);
                    } else {
                        extensionLayout.setEnabled(false);
                        extensionLayout.setAlpha(0.5f);
                        extensionLayout.setClickable(false);
                        extensionText.setEnabled(false);
                    }
                    break;

                case R.id.capSwitch:
                    if (enabled) {
                        capGroup.setEnabled(true);
                        capLayout.setAlpha(1f);
                        capGroup.setClickable(true);
                        upperButton.setClickable(true);
                        upperButton.setEnabled(true);
                        lowerButton.setClickable(true);
                        lowerButton.setEnabled(true);
                        sentenceButton.setClickable(true);
                        sentenceButton.setEnabled(true);
                        camelButton.setClickable(true);
                        camelButton.setEnabled(true);
                        titleButton.setClickable(true);
                        titleButton.setEnabled(true);
                    } else {
                        capGroup.setEnabled(false);
                        capLayout.setAlpha(0.5f);
                        capGroup.setClickable(false);
                        upperButton.setClickable(false);
                        upperButton.setEnabled(false);
                        lowerButton.setClickable(false);
                        lowerButton.setEnabled(false);
                        sentenceButton.setClickable(false);
                        sentenceButton.setEnabled(false);
                        camelButton.setClickable(false);
                        camelButton.setEnabled(false);
                        titleButton.setClickable(false);
                        titleButton.setEnabled(false);
                    }
                    break;

                case R.id.dateSwitch:
                    if (enabled) {
                        dateLayout.setEnabled(true);
                        dateLayout.setAlpha(1f);
                        beforeNameBtn.setEnabled(true);
                        afterNameBtn.setEnabled(true);
                        dateSeparatorText.setEnabled(true);
                        mDateRecyclerView.setEnabled(true);
                    } else {
                        dateLayout.setEnabled(false);
                        beforeNameBtn.setEnabled(false);
                        afterNameBtn.setEnabled(false);
                        dateSeparatorText.setEnabled(false);
                        mDateRecyclerView.setEnabled(false);
                        dateLayout.setAlpha(0.5f);
                    }

                    // The preview is refreshed in both directions; updateDatePreview reads only
                    // the adapter, not the switch, and then revalidates.
                    updateDatePreview();

                    break;

                case R.id.exifSwitch:
                    if (enabled) {
                        exifLayout.setEnabled(true);
                        exifBeforeNameBtn.setEnabled(true);
                        exifAfterNameBtn.setEnabled(true);
                        exifCategoryGroup.setEnabled(true);
                        exifStandardBtn.setEnabled(true);
                        exifCustomBtn.setEnabled(true);
                        exifSpinner.setEnabled(true);
                        exifEditText.setEnabled(true);
                        exifLayout.setAlpha(1f);
                    } else {
                        exifLayout.setEnabled(false);
                        exifBeforeNameBtn.setEnabled(false);
                        exifAfterNameBtn.setEnabled(false);
                        exifCategoryGroup.setEnabled(false);
                        exifStandardBtn.setEnabled(false);
                        exifCustomBtn.setEnabled(false);
                        exifSpinner.setEnabled(false);
                        exifEditText.setEnabled(false);
                        exifLayout.setAlpha(0.5f);
                    }
                    break;

                case R.id.audioSwitch:
                    if (enabled) {
                        audioLayout.setEnabled(true);
                        audioBeforeNameBtn.setEnabled(true);
                        audioAfterNameBtn.setEnabled(true);
                        audioSpinner.setEnabled(true);
                        audioLayout.setAlpha(1f);
                    } else {
                        audioLayout.setEnabled(false);
                        audioBeforeNameBtn.setEnabled(false);
                        audioAfterNameBtn.setEnabled(false);
                        audioSpinner.setEnabled(false);
                        audioLayout.setAlpha(0.5f);
                    }
                    break;

                default:
                    break;


            }

            updateUI();
        }

    };


    /**
     * Revalidates first, then keeps the two date position buttons exclusive: checking one unchecks
     * the other, which fires this listener again with checked false and only revalidates.
     */
    private CompoundButton.OnCheckedChangeListener renameCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            updateUI();

            if (compoundButton.getId() == R.id.beforeNameRadioBtn) {
                if (checked) {
                    afterNameBtn.setChecked(false);
                    updateDatePreview();
                }
            } else if (compoundButton.getId() == R.id.afterNameRadioBtn) {
                if (checked) {
                    beforeNameBtn.setChecked(false);
                    updateDatePreview();
                }
            }


        }
    };

    /**
     * Turns indexing on and fills an empty start index with 1; a value already typed is left as
     * is.
     */
    public void enableIndexing() {
        indexSwitch.setChecked(true);

        if (startIndexText.getText().toString().isEmpty()) {
            startIndexText.setText("1");
        }
    }

    /**
     * Resets the rename form: switches off, text cleared, start index 1, separator _, step 1,
     * padding 0, lower case, date separator - before the name, EXIF standard after the name, add
     * at start, trim start and end, delete at first position. Each change fires its listener; the
     * group form is not touched.
     */
    public void clearAll() {

        // rename
        changeNameSwitch.setChecked(false);
        newNameText.setText("");

        // autoindexing
        indexSwitch.setChecked(false);
        startIndexText.setText("1");
        separatorText.setText("_");
        stepText.setText("1");
        indexStartRadioBtn.setChecked(true);
        indexEndRadioBtn.setChecked(false);
        zeroPaddingText.setText("0");

        // capitalization
        capSwitch.setChecked(false);
        upperButton.setChecked(false);
        lowerButton.setChecked(true);

        // extensions
        extensionSwitch.setChecked(false);
        extensionText.setText("");

        prefSwitch.setChecked(false);
        prefEditText.setText("");

        // suffix
        sufSwitch.setChecked(false);
        sufEditText.setText("");

        // date
        dateSwitch.setChecked(false);
        dateSeparatorText.setText("-");
        beforeNameBtn.setChecked(true);

        // A fresh adapter replaces the old one, discarding its slots; if the fragment is detached
        // initDateAdapter returns null and the recycler view and preview are left alone.
        mDateAdapter = initDateAdapter(null, null);
        if (mDateAdapter != null) {
            mDateRecyclerView.setAdapter(mDateAdapter);
            updateDatePreview();
        }

        // exif
        exifSwitch.setChecked(false);
        exifStandardBtn.setChecked(true);
        exifAfterNameBtn.setChecked(true);
        exifEditText.setText("");

        // audio
        audioSwitch.setChecked(false);

        // add at position
        addAtPositionSwitch.setChecked(false);
        addAtPositionCharactersText.setText("");
        addAtPositionText.setText("");
        addAtPositionStartBtn.setChecked(true);

        // trim
        trimSwitch.setChecked(false);
        trimStartEndBtn.setChecked(true);

        // delete
        deleteSwitch.setChecked(false);
        deleteText.setText("");

        deleteMultipleSwitch.setChecked(false);
        deleteMultipleText.setText("");

        deleteTypeSwitch.setChecked(false);

        deletePositionSwitch.setChecked(false);
        deletePositionStartBtn.setChecked(true);
        deletePositionLastBtn.setChecked(false);
        deletePositionCustomBtn.setChecked(false);

        deletePositionStartText.setText("");
        deletePositionLastText.setText("");
        deletePositionCustomStartText.setText("");
        deletePositionCustomLastText.setText("");

        deleteRegexSwitch.setChecked(false);
        deleteRegexText.setText("");

        // replace
        replaceSwitch.setChecked(false);
        replaceSrcText.setText("");
        replaceDstText.setText("");

        replaceRegexSwitch.setChecked(false);
        replaceRegexSrcText.setText("");
        replaceRegexDstText.setText("");

        updateUI();
    }

    /**
     * Each call starts a new thread that builds the helper; onCreateView calls it once per view
     * creation, and getConfigurations waits for the result.
     */
    private void initDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Creation runs off the main thread and under LOCK; getConfigurations, which
                // takes the same lock, waits on it until mDatabase is assigned instead of seeing
                // it as null on the first load from onCreateView.
                synchronized (LOCK) {
                    mDatabase = new DatabaseHelper(mContext);
                    LOCK.notifyAll();
                }
            }
        }).start();
    }

    /**
     * Position 0 of the spinner is the blank entry that getConfigurations inserts first; selecting
     * it clears the form, while any other position loads that saved configuration. Only the load
     * path marks the position in the adapter with setSelected.
     */
    private void initConfigurationViews(ViewGroup rootView) {

        configurationSpinner = rootView.findViewById(R.id.formatSpinner);
        configurationSaveBtn = rootView.findViewById(R.id.saveConfigurationLayout);

        // Spinner Listener
        configurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position == 0) {
                    clearAll();
                    return;
                } else {
                    loadConfiguration(configurationSpinnerAdapter.getItem(position));
                }
                configurationSpinnerAdapter.setSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Save builds a RenameOperation from the current widgets and gives it the id and name of
        // the spinner's selected entry, so the save dialog receives which saved configuration is
        // selected. After saving, the list reloads with the saved configuration so it becomes the
        // selection.
        configurationSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (configurationSpinnerAdapter == null || configurationSpinner == null) {
                    return;
                }
                RenameOperation selectedConfig = configurationSpinnerAdapter.getItem(
                        configurationSpinner.getSelectedItemPosition());

                RenameOperation operation = getOperation();
                operation.setId(selectedConfig.getId());
                operation.setName(selectedConfig.getName());

                new ConfigurationSaveDialog(getActivity(), operation, mDatabase,
                        new ConfigurationSaveDialog.AddConfigurationInterface() {

                            @Override
                            public void onConfigurationAdded(final RenameOperation config) {
                                // Posted to the main handler, so the reload and toast run on the
                                // UI thread whichever thread calls back.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getConfigurations(config);
                                        Toast.makeText(mContext, "Configuration saved.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).show();
            }
        });

    }

    /**
     * Builds a slot adapter with an optional starting pattern and separator, or returns null when
     * detached. Tapping a slot does nothing while the date switch is off; otherwise a unit dialog
     * opens for that slot's current unit, and the chosen unit is written back and the preview
     * refreshed.
     */
    private DateUnitAdapter initDateAdapter(String format, String separator) {
        if (getActivity() == null) {
            return null;
        }
        DateUnitAdapter adapter = new DateUnitAdapter(getActivity(), format, separator,
                new DateUnitAdapter.DateFormatInterface() {
                    @Override
                    public void onSlotSelected(final int position) {

                        if (!dateSwitch.isChecked()) {
                            return;
                        }

                        // Date Dialogs
                        mDateDialog = new DateUnitDialog(getActivity(), mDateAdapter.getUnitForSlot(position), new DateUnitDialog.DateUnitInterface() {
                                    @Override
                                    public void onUnitSelected(String data) {
                                        if (mDateAdapter != null) {
                                            mDateAdapter.setUnitForSlot(data, position);
                                            updateDatePreview();
                                        }
                                    }
                                });
                        mDateDialog.show();
                    }
            }
        );

        return adapter;
    }

    /**
     * Written only inside posts to the main handler, in setConfigurationSpinnerAdapter; read by
     * the spinner listener, the save button and the selection post in getConfigurations.
     */
    private ConfigurationSpinnerAdapter configurationSpinnerAdapter;

    /**
     * Rebuilds the spinner list off the main thread: a blank RenameOperation first, then every
     * saved configuration. The adapter is set and a selection made through two posts to the same
     * main-looper handler from this thread, so they run in that order and the adapter exists when
     * the selection runs.
     */
    public void getConfigurations(final RenameOperation operation) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waiting on LOCK is what orders this read after initDatabase's write, which may
                // not have run yet; without it the first load could find mDatabase still null and
                // leave the spinner with no adapter.
                synchronized(LOCK) {
                    // The loop re-checks after each wake, and an interrupt ends the load without
                    // touching the spinner.
                    while (mDatabase == null) {
                        try {
                            LOCK.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (mDatabase != null) {

                        final ArrayList<RenameOperation> configs =
                        new ArrayList<RenameOperation>();
                        // The blank entry holds position 0, which the spinner listener treats as
                        // clear the form, so saved configurations start at position 1.
                        configs.add(new RenameOperation());
                        configs.addAll(mDatabase.getConfigurations());

                        RenameOperation[] array = new RenameOperation[configs.size()];
                        configs.toArray(array);
                        setConfigurationSpinnerAdapter(array);


                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (configurationSpinnerAdapter == null) {
                                    return;
                                }

                                // With no operation given, the selection is the last entry, or 0
                                // when nothing is saved; for example, three saved configurations
                                // make four entries and position 3 is chosen. With an operation,
                                // its position in the adapter is used.
                                if (operation == null) {
                                    if (configs.size() == 1) {
                                        configurationSpinner.setSelection(0);
                                    } else {
                                        configurationSpinner.setSelection(configs.size() - 1);
                                    }
                                } else {
                                    configurationSpinner.setSelection(configurationSpinnerAdapter
                                            .getPosition(operation));
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the adapter on the main thread and drops the update when the fragment is detached or
     * no array is given. Deleting an entry opens ConfigurationDeleteDialog, and a deletion reloads
     * the list with no target, which selects the last entry.
     */
    private void setConfigurationSpinnerAdapter(final RenameOperation[] array) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                if (array == null) {
                    return;
                }

                configurationSpinnerAdapter = new ConfigurationSpinnerAdapter(getActivity(), array,
                new ConfigurationSpinnerAdapter.ConfigurationInterface() {
                        @Override
                        public void onDeleteConfiguration(RenameOperation operation) {
                            Log.d("FO_", "onDeleteConfiguration " + operation.getId());
                            new ConfigurationDeleteDialog(getActivity(), operation, mDatabase,
                                    new ConfigurationDeleteDialog.DeleteConfigurationInterface() {
                                        @Override
                                        public void onConfigurationDeleted(RenameOperation op) {
                                            getConfigurations(null);
                                        }
                                    }
                            ).show();
                        }
                });

                configurationSpinner.setAdapter(configurationSpinnerAdapter);
            }
        });



    }

    /**
     * Packs the current rename form into a RenameOperation. The leading TYPE_RENAME, two nulls and
     * -1 fill fields this form does not set, and the rest must follow the constructor's order
     * exactly; the group form's key and value are not included.
     */
    private RenameOperation getOperation() {
        return new RenameOperation(Operation.TYPE_RENAME, null, null, -1, getPrefix(), getSuffix(),
                getNewName(), getStartIndex(), getSeparator(), getIndexPosition(),
                getZeroPadding(), getStep(), getDeleteChars(), getDeleteMultipleChars(),
                getDeleteType(), getDeleteRegexChars(),
                getReplaceSrcChars(), getReplaceDstChars(),
                getReplaceRegexSrcChars(), getReplaceRegexDstChars(),
                getExtension(), getCase(), getDate(), getDatePosition(), getDateSeparator(),
                getTrim(), getDeletePosition(), getAddPosition(), getAddCharacters(),
                getExifPosition(), getExifCategory(), getExif(), getAudioPosition(), getAudio());
    }

    /**
     * Posts the load to the main thread, skipping it when the fragment is not added or the handler
     * is not yet created. It clears the form first so every step missing from the configuration
     * ends up off, then turns on and fills each step whose stored value is set, and revalidates
     * once at the end.
     */
    public void loadConfiguration(final RenameOperation operation) {

        if (!isAdded()) {
            return;
        }

        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearAll();

                // new name
                if (operation.getNewName() != null) {
                    changeNameSwitch.setChecked(true);
                    newNameText.setText(operation.getNewName());
                }

                // start index, separator and step
                if (operation.getStartIndex() != -1) {
                    indexSwitch.setChecked(true);
                    // Any stored position other than start selects the end button.
                    if (operation.getIndexPosition() == RenameOperation.POSITION_START) {
                        indexStartRadioBtn.setChecked(true);
                        indexEndRadioBtn.setChecked(false);
                    } else {
                        indexStartRadioBtn.setChecked(false);
                        indexEndRadioBtn.setChecked(true);
                    }
                    startIndexText.setText(String.valueOf(operation.getStartIndex()));
                    separatorText.setText(String.valueOf(operation.getSeparator()));
                    stepText.setText(String.valueOf(operation.getStep()));

                    // A stored padding of -1, which getZeroPadding reports for 0, is shown as 0.
                    if (operation.getZeroPadding() >= 0) {
                        zeroPaddingText.setText(String.valueOf(operation.getZeroPadding()));
                    } else {
                        zeroPaddingText.setText("0");
                    }
                }

                // capitalization
                int cap = operation.getCapitalize();
                if (cap != -1) {
                    // Unknown case values turn the switch off rather than leaving a button
                    // checked.
                    switch(cap) {
                        case RenameOperation.UPPER_CASE:
                            capSwitch.setChecked(true);
                            upperButton.setChecked(true);
                            break;
                        case RenameOperation.LOWER_CASE:
                            capSwitch.setChecked(true);
                            lowerButton.setChecked(true);
                            break;
                        case RenameOperation.SENTENCE_CASE:
                            capSwitch.setChecked(true);
                            sentenceButton.setChecked(true);
                            break;
                        case RenameOperation.CAMEL_CASE:
                            capSwitch.setChecked(true);
                            camelButton.setChecked(true);
                            break;
                        case RenameOperation.TITLE_CASE:
                            capSwitch.setChecked(true);
                            titleButton.setChecked(true);
                            break;
                        default:
                            capSwitch.setChecked(false);
                            break;
                    }
                } else {
                    capSwitch.setChecked(false);
                }

                // extension
                if (operation.getExtension() != null) {
                    extensionSwitch.setChecked(true);
                    extensionText.setText(operation.getExtension());
                }

                // prefix
                if (operation.getPrefix() != null) {
                    prefSwitch.setChecked(true);
                    prefEditText.setText(operation.getPrefix());
                }

                // suffix
                if (operation.getSuffix() != null) {
                    sufSwitch.setChecked(true);
                    sufEditText.setText(operation.getSuffix());

                }

                // date
                if (operation.getDate() != null && operation.getDatePosition() != -1) {
                    dateSwitch.setChecked(true);
                    dateSeparatorText.setText(operation.getDateSeparator());

                    if (operation.getDatePosition() == RenameOperation.POSITION_START) {
                        beforeNameBtn.setChecked(true);
                    } else {
                        afterNameBtn.setChecked(true);
                    }
                    mDateAdapter = initDateAdapter(operation.getDate(), operation.getDateSeparator());
                    mDateRecyclerView.setAdapter(mDateAdapter);
                    updateDatePreview();
                }

                // exif
                if (operation.getExifType() != null && operation.getExifPosition() != -1) {
                    exifSwitch.setChecked(true);

                    if (operation.getExifPosition() == RenameOperation.POSITION_START) {
                        exifBeforeNameBtn.setChecked(true);
                    } else {
                        exifAfterNameBtn.setChecked(true);
                    }

                    if (operation.getExifCategory() == RenameOperation.CATEGORY_STANDARD) {
                        exifStandardBtn.setChecked(true);
                        // The stored name is looked up in the same list the spinner shows, so the
                        // standard attribute is reselected by its position.
                        int index = ExifHelper.EXIF_ATTRS.indexOf(operation.getExifType());
                        exifSpinner.setSelection(index);
                    } else {
                        exifCustomBtn.setChecked(true);
                        exifEditText.setText(operation.getExifType());
                    }
                }

                // audio
                if (operation.getAudioKey() != null && operation.getAudioPosition() != -1) {
                    audioSwitch.setChecked(true);

                    if (operation.getAudioPosition() == RenameOperation.POSITION_START) {
                        audioBeforeNameBtn.setChecked(true);
                    } else {
                        audioAfterNameBtn.setChecked(true);
                    }

                    int index = AudioHelper.AUDIO_ATTRS.indexOf(operation.getAudioKey());
                    audioSpinner.setSelection(index);

                }

                // add characters
                if (operation.getAddCharacters() != null) {
                    addAtPositionSwitch.setChecked(true);
                    addAtPositionCharactersText.setText(operation.getAddCharacters());

                    // a negative position counts from the end
                    int position = operation.getAddCharactersPosition();
                    // For example, a stored -3 checks the end button and shows 3, while a stored 3
                    // checks the start button and shows 3.
                    if (position < 0) {
                        addAtPositionEndBtn.setChecked(true);
                        position = position * -1;
                    } else {
                        addAtPositionStartBtn.setChecked(true);
                    }

                    addAtPositionText.setText(String.valueOf(position));
                }


                // trim
                if (operation.getTrim() != -1) {
                    // Trim values other than the two known ones switch trim on and keep the
                    // start-and-end button that clearAll checked.
                    trimSwitch.setChecked(true);
                    if (operation.getTrim() == RenameOperation.TRIM_START_END) {
                        trimStartEndBtn.setChecked(true);
                    } else if (operation.getTrim() == RenameOperation.TRIM_ALL) {
                        trimAllBtn.setChecked(true);
                    }
                }


                // delete
                if (operation.getDeleteChars() != null) {
                    deleteSwitch.setChecked(true);
                    deleteText.setText(operation.getDeleteChars());
                }

                if (operation.getDeleteMultipleChars() != null) {
                    deleteMultipleSwitch.setChecked(true);
                    deleteMultipleText.setText(operation.getDeleteMultipleChars());
                }

                if (operation.getDeleteType() != -1) {
                    deleteTypeSwitch.setChecked(true);
                    switch(operation.getDeleteType()) {
                        case RenameOperation.DELETE_TYPE_DIGITS:
                            digitsBtn.setChecked(true);
                            break;
                        case RenameOperation.DELETE_TYPE_LETTERS:
                            lettersBtn.setChecked(true);
                            break;
                        case RenameOperation.DELETE_TYPE_NON_DIGITS:
                            nonDigitsBtn.setChecked(true);
                            break;
                        case RenameOperation.DELETE_TYPE_NON_LETTERS:
                            nonLettersBtn.setChecked(true);
                            break;
                    }
                }

                // Mirrors the encoding of getDeletePosition: (n, -1) restores first position, (-1,
                // n) last position, and two values a custom range, so (2, 5) fills 2 and 5. All
                // three buttons and fields are cleared first because they are managed by hand.
                if (operation.getDeletePositionStart() != -1 || operation.getDeletePositionEnd() != -1) {
                    deletePositionSwitch.setChecked(true);

                    deletePositionStartBtn.setChecked(false);
                    deletePositionLastBtn.setChecked(false);
                    deletePositionCustomBtn.setChecked(false);

                    deletePositionStartText.setText("");
                    deletePositionLastText.setText("");
                    deletePositionCustomStartText.setText("");
                    deletePositionCustomLastText.setText("");


                    if (operation.getDeletePositionStart() != -1 && operation.getDeletePositionEnd() == -1) {
                        deletePositionStartBtn.setChecked(true);
                        deletePositionStartText.setText(String.valueOf(operation.getDeletePositionStart()));
                    }

                    if (operation.getDeletePositionStart() == -1 && operation.getDeletePositionEnd() != -1) {
                        deletePositionLastBtn.setChecked(true);
                        deletePositionLastText.setText(String.valueOf(operation.getDeletePositionEnd()));
                    }

                    if (operation.getDeletePositionStart() != -1 && operation.getDeletePositionEnd() != -1) {
                        deletePositionCustomBtn.setChecked(true);
                        deletePositionCustomStartText.setText(String.valueOf(operation.getDeletePositionStart()));
                        deletePositionCustomLastText.setText(String.valueOf(operation.getDeletePositionEnd()));
                    }
                }

                if (operation.getDeleteRegex() != null) {
                    deleteRegexSwitch.setChecked(true);
                    deleteRegexText.setText(operation.getDeleteRegex());
                }

                // replace
                if (operation.getReplaceSrcChars() != null && operation.getReplaceDstChars() != null) {
                    replaceSwitch.setChecked(true);
                    replaceSrcText.setText(operation.getReplaceSrcChars());
                    replaceDstText.setText(operation.getReplaceDstChars());
                } else {
                    replaceSwitch.setChecked(false);
                    replaceSrcText.setText("");
                    replaceDstText.setText("");
                }

                if (operation.getReplaceRegexSrcChars() != null && operation.getReplaceRegexDstChars() != null) {
                    replaceRegexSwitch.setChecked(true);
                    replaceRegexSrcText.setText(operation.getReplaceRegexSrcChars());
                    replaceRegexDstText.setText(operation.getReplaceRegexDstChars());
                }

                // update sample
                updateUI();
            }
        });
    }

    /**
     * Stores the given operation as the last used configuration on a worker thread; if the
     * database is not built yet the call does nothing, and a negative result is only logged.
     */
    public void setLastConfiguration(final RenameOperation operation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDatabase != null) {
                    long res = mDatabase.setLastConfig(operation);
                    if (res < 0) {
                        Log.d("FO_", "Error Setting Last Config " + String.valueOf(operation));
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the last configuration off the main thread and hands it to loadConfiguration on the
     * main thread, or toasts when none is stored; nothing happens if the database is not built
     * yet.
     */
    private void loadLastConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDatabase != null) {
                    final RenameOperation config = mDatabase.getLastConfig();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (config != null) {
                                loadConfiguration(config);
                            } else {
                                Toast.makeText(mContext, "No recent config..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

        }).start();
    }

    private RelativeLayout baseNameRootLayout, indexRootLayout, extensionRootLayout, capRootLayout, prefixRootLayout,
            suffixRootLayout, dateRootLayout, addAtPositionRootLayout, exifRootLayout, audioRootLayout,
            trimRootLayout, removeCharRootLayout, removeCharsRootLayout, removeByTypeRootLayout,
            removeAtPositionRootLayout, removeRegexRootLayout, replaceRootLayout, replaceRegexRootLayout;

    /**
     * Settings are read on a worker thread with the application context and applied through the
     * main handler.
     */
    private void getEnabledOptions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EnabledRenameOptions options = SettingsUtils.getEnabledOptions(mContext);
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setEnabledOptions(options);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Hides each rename step whose setting is off and shows the others. Hiding does not change a
     * step's switch, so a hidden step that is still switched on keeps counting in isValidAction
     * and getOperation.
     */
    public void setEnabledOptions(EnabledRenameOptions options) {

        // Rename layout
        baseNameRootLayout.setVisibility(options.isBaseName() ? View.VISIBLE : View.GONE);
        indexRootLayout.setVisibility(options.isAutoIndexing() ? View.VISIBLE : View.GONE);
        extensionRootLayout.setVisibility(options.isExtension() ? View.VISIBLE : View.GONE);
        capRootLayout.setVisibility(options.isCapitalization() ? View.VISIBLE : View.GONE);
        prefixRootLayout.setVisibility(options.isPrefix() ? View.VISIBLE : View.GONE);
        suffixRootLayout.setVisibility(options.isSuffix() ? View.VISIBLE : View.GONE);
        dateRootLayout.setVisibility(options.isDate() ? View.VISIBLE : View.GONE);
        addAtPositionRootLayout.setVisibility(options.isAddAtPosition() ? View.VISIBLE : View.GONE);
        exifRootLayout.setVisibility(options.isExif() ? View.VISIBLE : View.GONE);
        audioRootLayout.setVisibility(options.isAudio() ? View.VISIBLE : View.GONE);
        trimRootLayout.setVisibility(options.isTrim() ? View.VISIBLE : View.GONE);
        removeCharRootLayout.setVisibility(options.isRemoveCharacter() ? View.VISIBLE : View.GONE);
        removeCharsRootLayout.setVisibility(options.isRemoveCharacters() ? View.VISIBLE : View.GONE);
        removeByTypeRootLayout.setVisibility(options.isRemoveByType() ? View.VISIBLE : View.GONE);
        removeAtPositionRootLayout.setVisibility(options.isRemoveAtPosition() ? View.VISIBLE : View.GONE);
        removeRegexRootLayout.setVisibility(options.isRemoveRegex() ? View.VISIBLE : View.GONE);
        replaceRootLayout.setVisibility(options.isReplace() ? View.VISIBLE : View.GONE);
        replaceRegexRootLayout.setVisibility(options.isReplaceRegex() ? View.VISIBLE : View.GONE);
    }

    /* Ad banner */
    private void setupAdBanner(View root) {

        mAdView = root.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns an empty string in every case.
     */
    public String getConfigurationName() {
        return "";
    }
}
