/*
 * Shows a date pattern as a row of editable slots, each holding a unit code from DateUnitDialog or
 * its empty marker. The constructor splits the given pattern on the separator to fill the slots
 * and pads them up to six with empty markers. A click on a slot sends its index to the
 * DateFormatInterface callback, and the caller writes the chosen unit back through setUnitForSlot.
 * getDateFormat joins the non-empty slots with the current separator to rebuild the pattern.
 */
package com.garrovo.utils.fileorganizerfree.date;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DateUnitAdapter extends RecyclerView.Adapter<DateUnitAdapter.ViewHolder> {

    /**
     * The constructor pads up to this many slots. A longer pattern is kept in full, so the list
     * can exceed six.
     */
    private static final int MAX_UNITS = 6;
    private static final String DEFAULT_SEPARATOR = "-";
    /**
     * Six empty markers joined by "-", used when the constructor gets a null pattern.
     */
    private static final String DEFAULT_FORMAT = "__" + DEFAULT_SEPARATOR + "__" + DEFAULT_SEPARATOR
            + "__" + DEFAULT_SEPARATOR + "__" + DEFAULT_SEPARATOR + "__"
            + DEFAULT_SEPARATOR + "__";

    private List<String> mUnits;
    private String mSeparator = DEFAULT_SEPARATOR;
    private String mDateFormat = DEFAULT_FORMAT;
    private Context mContext;
    private LayoutInflater mInflater;
    private DateFormatInterface mCallback;

    public DateUnitAdapter(Context context, String dateFormat, String separator, DateFormatInterface callback) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUnits = new ArrayList<>();
        mCallback = callback;

        if (dateFormat == null)
            this.mDateFormat = DEFAULT_FORMAT;
        else
            this.mDateFormat = dateFormat;

        if (separator == null)
            this.mSeparator = DEFAULT_SEPARATOR;
        else
            this.mSeparator = separator;

        // Pattern.quote makes the separator match literally, so "." splits on dots instead of
        // acting as a regex wildcard. For example, "yyyy-MM-dd" with "-" gives yyyy, MM and dd,
        // and then three empty markers are added.
        String units[] = mDateFormat.split(Pattern.quote(mSeparator));
        for (String unit : units) {
            mUnits.add(unit);
        }
        int extra = MAX_UNITS - units.length;
        if (extra > 0) {
            for (int i = 0; i < extra; i++)
                mUnits.add(DateUnitDialog.UNIT_NONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View dateUnitView = mInflater.inflate(R.layout.date_unit_list_item, viewGroup, false);
        return new ViewHolder(dateUnitView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String unit = mUnits.get(i);
        // A code outside the seven known ones matches no case and leaves the recycled row's text
        // unchanged.
        switch (unit) {
            case DateUnitDialog.UNIT_DAY :
                viewHolder.unitText.setText("Day");
                break;

            case DateUnitDialog.UNIT_MONTH :
                viewHolder.unitText.setText("Mon");
                break;

            case DateUnitDialog.UNIT_SECOND :
                viewHolder.unitText.setText("Sec");
                break;

            case DateUnitDialog.UNIT_HOUR :
                viewHolder.unitText.setText("Hour");
                break;

            case DateUnitDialog.UNIT_MINUTE :
                viewHolder.unitText.setText("Min");
                break;

            case DateUnitDialog.UNIT_NONE :
                viewHolder.unitText.setText(" " + DateUnitDialog.UNIT_NONE + " ");
                break;

            case DateUnitDialog.UNIT_YEAR :
                viewHolder.unitText.setText("Year");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mUnits.size();
    }

    /**
     * position must be an existing slot index. notifyDataSetChanged rebinds every slot.
     */
    public void setUnitForSlot(String unit, int position) {
        mUnits.set(position, unit);
        notifyDataSetChanged();
    }

    public String getUnitForSlot(int position) {
        return mUnits.get(position);
    }

    public String getDateFormat() {
        // Each non-empty unit is appended followed by the separator, and the last separator is cut
        // off. For example, slots yyyy, __, MM, dd, __, __ with "." build "yyyy.MM.dd." and return
        // "yyyy.MM.dd". When every slot is empty the result is null.
        String dateFormat = new String();

        for (int i = 0; i < mUnits.size(); i++) {
            String u = mUnits.get(i);

            if (!u.equals(DateUnitDialog.UNIT_NONE)) {
                dateFormat = dateFormat + u + mSeparator;
            }
        }

        if (dateFormat.isEmpty())
            return null;
        else
            return dateFormat.substring(0, dateFormat.lastIndexOf(mSeparator));
    }

    /**
     * Affects later getDateFormat calls. Slots already split in the constructor are not re-split.
     */
    public void setSeparator(String separator) {
        mSeparator = separator;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView unitText;

        ViewHolder(View unitView) {
            super(unitView);
            unitText = unitView.findViewById(R.id.unitTextView);
            unitView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is detached
            // or the data is changing.
            int position = getAdapterPosition();

            // Ignore clicks on positions outside the list
            if (position >= 0 && position < mUnits.size()) {
                if (mCallback != null)
                    mCallback.onSlotSelected(position);
            }
        }
    }

    /**
     * Receives the index of the clicked slot, from 0 up to the slot count minus one.
     */
    public interface DateFormatInterface {
        void onSlotSelected(int slot);
    }
}
