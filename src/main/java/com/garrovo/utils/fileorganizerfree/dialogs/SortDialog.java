/*
 * Lets the user pick a sort key and a sort direction, starting from the values stored through
 * SettingsUtils, and passes the choice to a caller-supplied callback when Sort is pressed.
 * onCreate binds the views and attaches the click and check listeners. It then checks the saved
 * options, so those listeners copy them into sortType and orderType. These two fields are the only
 * state the callback sees, and Cancel closes without calling it. Choosing extension greys out and
 * disables the order buttons but leaves orderType unchanged.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

public class SortDialog extends Dialog {

    /**
     * The order codes are compared with SettingsUtils.getSortOrder, and the sort-key codes below
     * with getSortType, so both sides must agree on these numbers.
     */
    public static final int ORDER_ASCENDING = 1;
    public static final int ORDER_DESCENDING = 2;
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_DATE = 2;
    public static final int SORT_BY_SIZE = 3;
    public static final int SORT_BY_EXTENSION = 4;

    private Context mContext;

    /**
     * These defaults only survive if the saved settings match none of the cases in updateSortType
     * or updateSortOrder, because checking a button rewrites these fields.
     */
    private int sortType = SORT_BY_NAME;
    private int orderType = ORDER_ASCENDING;

    private SortDialogInterface mCallback;

    private RadioGroup mSortGroup, mOrderGroup;
    private RadioButton mNameBtn, mDateBtn, mSizeBtn, mExtensionBtn, mAscendingBtn, mDescendingBtn;

    /**
     * The callback is not null-checked, so it must be non-null before Sort is pressed.
     */
    public SortDialog(Context context, SortDialogInterface callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sort_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mSortGroup = findViewById(R.id.sortByGroup);
        mOrderGroup = findViewById(R.id.orderGroup);
        mNameBtn = findViewById(R.id.nameRadioBtn);
        mDateBtn = findViewById(R.id.dateRadioBtn);
        mSizeBtn = findViewById(R.id.sizeRadioBtn);
        mExtensionBtn = findViewById(R.id.extensionRadioBtn);
        mAscendingBtn = findViewById(R.id.ascRadioBtn);
        mDescendingBtn = findViewById(R.id.descRadioBtn);

        Button cancelBtn = findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button sortBtn = findViewById(R.id.sortButton);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the fields as the check listeners last set them. With extension chosen,
                // the order sent is whichever direction was last checked, even though the order
                // buttons are disabled.
                mCallback.onSettingsChanged(sortType, orderType);
                dismiss();
            }
        });

        mSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button. The first three keys re-enable the
                // order buttons and restore full opacity, undoing what the extension case does at
                // half alpha.
                switch (i) {
                    case R.id.nameRadioBtn:
                        sortType = SORT_BY_NAME;
                        mAscendingBtn.setEnabled(true);
                        mDescendingBtn.setEnabled(true);
                        mOrderGroup.setAlpha(1f);
                        break;
                    case R.id.dateRadioBtn:
                        sortType = SORT_BY_DATE;
                        mAscendingBtn.setEnabled(true);
                        mDescendingBtn.setEnabled(true);
                        mOrderGroup.setAlpha(1f);
                        break;
                    case R.id.sizeRadioBtn:
                        sortType = SORT_BY_SIZE;
                        mAscendingBtn.setEnabled(true);
                        mDescendingBtn.setEnabled(true);
                        mOrderGroup.setAlpha(1f);
                        break;
                    case R.id.extensionRadioBtn:
                        sortType = SORT_BY_EXTENSION;
                        mAscendingBtn.setEnabled(false);
                        mDescendingBtn.setEnabled(false);
                        mOrderGroup.setAlpha(0.5f);
                        break;
                }
            }
        });

        mOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.ascRadioBtn:
                        orderType = ORDER_ASCENDING;
                        break;
                    case R.id.descRadioBtn:
                        orderType = ORDER_DESCENDING;
                        break;
                }
            }
        });

        // These run after the listeners are attached so that checking a button fires them. For
        // example, a saved extension key sets sortType to 4 and disables the order buttons.
        updateSortType();
        updateSortOrder();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void updateSortType() {
        // Returns early when the views are not yet bound, so it does nothing if called before
        // onCreate. An unknown saved value leaves every button as the layout set it.
        if (mNameBtn == null || mDateBtn == null || mSizeBtn == null ||
                mExtensionBtn == null) return;

        switch (SettingsUtils.getSortType(mContext)) {
            case SORT_BY_NAME:
                mNameBtn.setChecked(true);
                break;
            case SORT_BY_DATE:
                mDateBtn.setChecked(true);
                break;
            case SORT_BY_SIZE:
                mSizeBtn.setChecked(true);
                break;
            case SORT_BY_EXTENSION:
                mExtensionBtn.setChecked(true);
                break;
        }
    }

    private void updateSortOrder() {
        if (mAscendingBtn == null || mDescendingBtn == null) return;

        // Works the same way for direction: checking a button triggers the order listener, which
        // writes orderType.
        switch (SettingsUtils.getSortOrder(mContext)) {
            case ORDER_ASCENDING:
                mAscendingBtn.setChecked(true);
                break;
            case ORDER_DESCENDING:
                mDescendingBtn.setChecked(true);
                break;
        }
    }

    /**
     * Implemented by the caller to receive the chosen key and order codes defined above.
     */
    public interface SortDialogInterface {
        void onSettingsChanged(int sortType, int order);
    }
}
