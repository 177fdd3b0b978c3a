/*
 * Lists each input file of an Operation next to the name it would get, using two parallel lists
 * indexed by position. setData computes the preview names on a worker thread, then replaces both
 * lists on the main thread and reports onPreviewDone. A row's delete button removes the same index
 * from both lists and reports the removed file through PreviewInterface. sortOutput reorders the
 * files and rebuilds the name list so each file keeps its own name.
 */
package com.garrovo.utils.fileorganizerfree.output;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.operation.Operation;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class    PreviewAdapter extends ArrayAdapter {

    private Context mContext;

    public PreviewInterface mCallback;

    /**
     * Set while preview names are being computed; delete taps are ignored during that time.
     */
    private AtomicBoolean 	mBlocked = new AtomicBoolean(false);

    private List<StorageFile> 	mFileArray;
    /**
     * Parallel to mFileArray: entry i is the new name for file i, or null when there is none.
     */
    private List<String> mNewFileArray;
    private Handler 			mHandler;
    /**
     * Rows use two less than this size in sp; for example, a setting that maps to 16 gives 14sp
     * text.
     */
    private int 				mFontSize;


    public interface PreviewInterface {
        void onFileDeleted(StorageFile file);
        void onPreviewDone();
    }

    public void setCallback(PreviewInterface callback) {
        mCallback = callback;
    }

    public PreviewAdapter(Context context) {
        super(context, R.layout.preview_list_item);
        mContext = context;

        mHandler = new Handler(Looper.getMainLooper());

        mFileArray = new ArrayList<>();
        mNewFileArray = new ArrayList<>();

        mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(mContext));
    }

    @Override
    public int getCount() {
        // The row count comes from the file list alone.
        return mFileArray.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FileHolder holder;

        if(convertView == null) {

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.preview_list_item, null);

            holder = new FileHolder();

            holder.fileName = convertView.findViewById(R.id.fileNameTextView);
            holder.fileNewName = convertView.findViewById(R.id.fileNewNameTextView);
            holder.deleteImage = convertView.findViewById(R.id.deleteBtn);
            holder.fileTypeImage = convertView.findViewById(R.id.fileTypeImage);

            holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 2);
            holder.fileNewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 2);

            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked before taking the lock, so a tap during computation returns at once
                    // instead of waiting for setData.
                    if (mBlocked.get()) return;

                    synchronized(mFileArray) {
                        // the row may have been recycled, so use the position it shows now
                        int current = holder.position;

                        // The stored position can be stale after earlier removals, so it is
                        // checked against the current size first.
                        if (current >= mFileArray.size() || mFileArray.size() == 0) return;
                        // setCallback must have been called first, since mCallback is used without
                        // a null check.
                        mCallback.onFileDeleted(mFileArray.get(current));

                        // Both lists lose the same index so later positions still pair each file
                        // with its name.
                        mFileArray.remove(current);
                        mNewFileArray.remove(current);

                        notifyDataSetChanged();
                    }
                }
            });

            convertView.setTag(holder);

        } else {

            holder = (FileHolder) convertView.getTag();

        }

        // The delete listener is created once per recycled view, so it reads this field to find
        // the row currently bound.
        holder.position = position;

        String filePath = null;
        if (position >= 0 && position < mFileArray.size()) {
            StorageFile file = mFileArray.get(position);

            if (file != null) {
                filePath = file.getAbsolutePath();
            } else {
                // A null entry is shown as "Invalid File", and that text is also what the new name
                // is compared against below.
                filePath = "Invalid File";
            }
            holder.fileName.setText(filePath);
        }

        if (position >= 0 &&  position < mNewFileArray.size()) {
            String newFilePath = mNewFileArray.get(position);

            if (newFilePath != null) {
                // Without a file path there is nothing to compare against, so the new-name text is
                // left unchanged.
                if (filePath == null) return convertView;

                // Identical paths show "No change"; a null new name shows "N/A".
                if (newFilePath.equals(filePath)) {
                    holder.fileNewName.setText("No change");
                } else {
                    holder.fileNewName.setText(newFilePath);
                }

            } else {
                holder.fileNewName.setText("N/A");
            }
        }

        return convertView;
    }

    public class FileHolder {
        TextView fileName;
        TextView fileNewName;
        ImageView deleteImage;
        ImageView fileTypeImage;
        int position;
    }

    public void block() {
        mBlocked.set(true);
    }

    public void release() {
        mBlocked.set(false);
    }

    /**
     * The worker holds the lock on mFileArray while getPreviewFiles runs, so delete taps and
     * clear() wait for it. release() runs as soon as the swap is posted, not after it runs on the
     * main thread.
     */
    public void setData(final Operation operation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(mFileArray) {

                    block();

                    // Copied so the posted runnable works on its own list.
                    final List<String> newArray = new ArrayList<>(operation.getPreviewFiles(mContext));

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The callback fires before the lists are swapped, so at that moment
                            // the adapter still holds the old data.
                            mCallback.onPreviewDone();

                            mFileArray.clear();
                            mNewFileArray.clear();

                            // Notifies once after emptying and again after refilling, so the view
                            // never binds a half-filled pair of lists.
                            notifyDataSetChanged();

                            mFileArray.addAll(operation.getInput());
                            mNewFileArray.addAll(newArray);

                            notifyDataSetChanged();
                        }
                    });

                    release();
                }
            }
        }).start();
    }

    /**
     * Returns the live list, so callers see later deletes, sorts and swaps.
     */
    public List<StorageFile> getData() {
        return mFileArray;
    }

    @Override
    public void clear() {
        synchronized(mFileArray) {
            mFileArray.clear();
            mNewFileArray.clear();

            notifyDataSetChanged();
        }
    }

    /**
     * Criteria 1 to 4 sort by name, date, size or extension; any other value leaves the order
     * unchanged. The list of new names is reordered with mFileArray, so each file keeps its own.
     */
    public void sortOutput(int criteria, int order) {
        // An identity map pairs names by object, so two files that compare equal still keep their
        // own names. Pairs are made only up to the shorter list's length.
        Map<StorageFile, String> newNames = new IdentityHashMap<>();
        for (int i = 0; i < mFileArray.size() && i < mNewFileArray.size(); i++) newNames.put(mFileArray.get(i), mNewFileArray.get(i));

        // A comparator exception is swallowed, and the names are still rebuilt for whatever order
        // the list ended up in.
        try {
            switch (criteria) {
                case SortDialog.SORT_BY_NAME:
                    Collections.sort(mFileArray, new FileUtils.NameComparator(order));
                    break;
                case SortDialog.SORT_BY_DATE:
                    Collections.sort(mFileArray, new FileUtils.DateComparator(order));
                    break;
                case SortDialog.SORT_BY_SIZE:
                    Collections.sort(mFileArray, new FileUtils.SizeComparator(order));
                    break;
                case SortDialog.SORT_BY_EXTENSION:
                    FileUtils.sortByExtension(mFileArray);
                    break;
            }
        } catch (Exception e) {

        }
        mNewFileArray.clear();
        // A file with no paired name gets null here and is then shown as "N/A"; for example, 3
        // files with 2 names leave the third file null.
        for (StorageFile file : mFileArray) mNewFileArray.add(newNames.get(file));
        notifyDataSetChanged();
    }
}
