/*
 * Lets the user pick one date unit from a radio group and returns it as a pattern code. The unit
 * passed in preselects its radio button, and each checked change overwrites mUnit. The select
 * button sends the current mUnit to the DateUnitInterface callback before closing, while cancel
 * closes without calling it. The codes are java.text.SimpleDateFormat pattern letters, plus a
 * marker for an empty slot.
 */
package com.garrovo.utils.fileorganizerfree.date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.garrovo.utils.fileorganizerfree.R;

public class DateUnitDialog extends Dialog {

    /**
     * Month is MM and minute is mm, so these values differ only in letter case and must keep it.
     */
    public static final String UNIT_YEAR = "yyyy";
    public static final String UNIT_MONTH = "MM";
    public static final String UNIT_DAY = "dd";
    public static final String UNIT_HOUR = "HH";
    public static final String UNIT_MINUTE = "mm";
    public static final String UNIT_SECOND = "ss";
    /**
     * Marks an empty slot. DateUnitAdapter pads with it and skips it when joining a pattern.
     */
    public static final String UNIT_NONE = "__";

    private String mUnit;
    private RadioGroup mUnitGroup;
    private DateUnitInterface mCallback;

    public DateUnitDialog(Context context, String unit, DateUnitInterface listener) {
        super(context);

        // unit must not be null, because onCreate switches on it and a switch on a null String
        // throws NullPointerException.
        mUnit = unit;
        mCallback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.date_unit_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mUnitGroup = findViewById(R.id.unitsGroup);
        Button cancelBtn = findViewById(R.id.cancelButton);
        Button selectBtn = findViewById(R.id.selectButton);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever mUnit holds now, which is the initial unit if the user changed
                // nothing. There is no null check, so a listener must be supplied.
                mCallback.onUnitSelected(mUnit);
                dismiss();
            }
        });

        // The listener is registered before the initial check below, so that check also fires it
        // and sets mUnit to the value it already has.
        mUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.yearRadioBtn :
                        mUnit = UNIT_YEAR;
                        break;

                    case R.id.monthRadioBtn :
                        mUnit = UNIT_MONTH;
                        break;

                    case R.id.dayRadioBtn :
                        mUnit = UNIT_DAY;
                        break;

                    case R.id.hourRadioBtn :
                        mUnit = UNIT_HOUR;
                        break;

                    case R.id.minutesRadioBtn :
                        mUnit = UNIT_MINUTE;
                        break;

                    case R.id.secondsRadioBtn :
                        mUnit = UNIT_SECOND;
                        break;

                    case R.id.noneRadioBtn :
                        mUnit = UNIT_NONE;
                        break;
                }
            }
        });

        // An unknown code checks no button, and mUnit keeps that code until the user picks one.
        switch (mUnit) {
            case UNIT_YEAR :
                mUnitGroup.check(R.id.yearRadioBtn);
                break;

            case UNIT_MONTH :
                mUnitGroup.check(R.id.monthRadioBtn);
                break;

            case UNIT_DAY :
                mUnitGroup.check(R.id.dayRadioBtn);
                break;

            case UNIT_HOUR :
                mUnitGroup.check(R.id.hourRadioBtn);
                break;

            case UNIT_MINUTE :
                mUnitGroup.check(R.id.minutesRadioBtn);
                break;

            case UNIT_SECOND :
                mUnitGroup.check(R.id.secondsRadioBtn);
                break;

            case UNIT_NONE :
                mUnitGroup.check(R.id.noneRadioBtn);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Receives one of the UNIT_ constants, or the initial unit unchanged.
     */
    public interface DateUnitInterface {
        void onUnitSelected(String unit);
    }
}
