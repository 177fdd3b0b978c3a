/*
 * Shows a near-full-screen dialog where the user types a name or pattern, runs a search off the UI
 * thread and picks files from the results. The inner adapter owns two lists: the current results
 * and the selected files. Its worker threads hand their results back through the dialog's Handler,
 * and one shared progress dialog is shown before each job and dismissed in the posted callback.
 * Tapping a row toggles its selection and the dialog shows the new count; long-pressing a row
 * sends that one file to the caller and closes the dialog, while the add button sends the whole
 * selection. onCreate must run first, since it builds the Handler, progress dialog and adapter
 * that the rest relies on.
 */
package com.garrovo.utils.fileorganizerfree.search;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.dialogs.RegexDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the caller's callback and the font and thumbnail sizes read in the constructor; the views,
 * Handler, progress dialog and adapter are only created in onCreate.
 */
public class SearchDialog extends Dialog {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private SearchDialogInterface mCallback;
    private ImageView mSelectAllCheckBox, clearBtn;
    /**
     * State of the select-all toggle, flipped by the checkbox or its label and reset to false by
     * the clear button; single-row taps do not change it.
     */
    private boolean mSelected = false;
    private TextView mSelectedText;
    private TextView mSelectAllText;
    /**
     * Created in onCreate on the thread that builds the dialog; the adapter's worker threads post
     * every list and UI update through it.
     */
    private Handler mHandler;
    /**
     * A single indeterminate dialog reused by search and selectAll; only its message changes
     * between the two jobs.
     */
    private ProgressDialog mProgress;
    // Dimension constants
    private int mFontSize, mThumbSize;
    private AdView mAdView;
    private RegexDialog mRegexDialog;

    public SearchDialog(Context context, SearchDialogInterface callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        // Font and thumbnail sizes are read from settings once here, so rows created later keep
        // these values even if settings change while the dialog is open.
        this.mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(context));
        this.mThumbSize = SettingsUtils.getThumbDimension(mContext, SettingsUtils.getThumb(mContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_dialog);
        // Scale Dialog
        double scaleW = 0.99;
        double scaleH = 0.95;
        // With scales 0.99 and 0.95, a 1080x1920 screen gives a 1069x1824 window, since the casts
        // drop the fractions.
        int width = (int) (scaleW * mContext.getResources().getDisplayMetrics().widthPixels);
        int height = (int) (scaleH * mContext.getResources().getDisplayMetrics().heightPixels);
        getWindow().setLayout(width, height);
        // A transparent window background leaves only the layout's own background visible around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mHandler = new Handler();

        Button cancelButton = findViewById(R.id.cancelButton);
        Button searchButton = findViewById(R.id.searchButton);
        Button addButton = findViewById(R.id.addButton);
        mSelectedText = findViewById(R.id.selectedText);
        mSelectAllText = findViewById(R.id.selectedAllText);
        mSelectAllCheckBox = findViewById(R.id.selectAllCheckBox);
        clearBtn = findViewById(R.id.clearBtn);

        final Switch regexSwitch = findViewById(R.id.regexSwitch);
        ImageView regexInfoBtn = findViewById(R.id.regexInfoBtn);
        regexInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(mRegexDialog != null && !mRegexDialog.isShowing()) {
                   mRegexDialog.show();
               }
            }
        });
        final EditText nameText = findViewById(R.id.searchEditText);
        nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a search and is consumed; any other
                // action returns false so its default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (mAdapter != null) {
                        // The raw text and switch state go to the adapter, which refuses empty
                        // text and lowercases the rest before searching.
                        mAdapter.search(nameText.getText().toString(), regexSwitch.isChecked());
                    }
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter != null) {
                    mAdapter.search(nameText.getText().toString(), regexSwitch.isChecked());
                }
            }
        });
        View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon updates at once, while the adapter applies the new state to the visible
                // rows on a worker thread.
                mSelected = !mSelected;
                if (mSelected) {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
                } else {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
                }
                if (mAdapter != null) {
                    mAdapter.selectAll(mSelected);
                }
            }
        };
        mSelectAllCheckBox.setOnClickListener(selectListener);
        mSelectAllText.setOnClickListener(selectListener);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the toggle and its icon here means the next select-all tap selects
                // rather than deselects.
                mAdapter.clearSelection();
                mSelected = false;
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // The adapter's callbacks come back here: a long-pressed file goes to the caller and
        // closes the dialog, and each selection change updates the count label.
        mAdapter = new SearchAdapter(mContext, new SearchAdapterInterface() {
            @Override
            public void onSearchFiles(StorageFile file) {
                if (mCallback != null) {
                    mCallback.onSearchFiles(file);
                }
                dismiss();
            }

            @Override
            public void onFileSelectionChanged(int files) {
                mSelectedText.setText(String.valueOf(files));
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's live selection list is handed over, not a copy, and the dialog
                // closes even when no callback is set.
                if (mCallback != null && mAdapter != null)
                    mCallback.onSelectFiles(mAdapter.getSelectedFiles());
                dismiss();
            }
        });

        // Cannot be cancelled by back or outside taps, so it stays up until the worker's posted
        // callback dismisses it.
        mProgress = new ProgressDialog(mContext);
        mProgress.setMessage("Searching..");
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        
        mRegexDialog = new RegexDialog(mContext);

        setupAdBanner();
    }

    // Load Ad Banner
    private void setupAdBanner() {
        // The banner is made visible before loading; the listener hides it if loading fails and
        // ignores the other ad events.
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
            public void onAdFailedToLoad(int i) {
                // GONE rather than INVISIBLE, so the failed banner takes no space and the list can
                // use it.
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

    /**
     * An inner, non-static class, so it reaches the dialog's Handler, progress dialog, font and
     * thumbnail sizes and getCurrentFocus. Selected files are kept across searches, because search
     * only replaces mFiles.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
        private List<StorageFile> mFiles;
        private Context mContext;
        private LayoutInflater mInflater;
        private Drawable listItemSelected;
        private List<StorageFile> mSelectedFiles;
        private SearchAdapterInterface mCallback;
        /**
         * Read once here and passed to the folder-first sort on every search.
         */
        private boolean showHiddenFiles;
        /**
         * Thumbnails keyed by absolute path, sized in kilobytes through sizeOf.
         */
        private LruCache<String, Bitmap> memoryCache;

        public SearchAdapter(Context context, SearchAdapterInterface callback) {
            this.mContext = context;
            this.mCallback = callback;
            mInflater = LayoutInflater.from(context);
            mSelectedFiles = new ArrayList<>();
            mFiles = new ArrayList<>();
            listItemSelected = ContextCompat.getDrawable(mContext, R.drawable.list_item_selected);
            long freeMemory = FileUtils.getFreeMemory();
            // Free memory unavailable (0 or less) => fall back to 1/10 of the max heap
            int cacheSize = 0;
            // Dividing by 1024 and sizing entries in KB treats these values as bytes: 120 MB free
            // gives 122880 / 6 = 20480 KB, and with no usable value a 256 MB max heap gives 262144
            // / 10 = 26214 KB.
            if (freeMemory <= 0) {
                if (Utils.DEBUG)
                    Log.d("FO_", "Free memory is 0 - Default to 1/8");
                cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
            } else {
                cacheSize = (int) (freeMemory / 1024) / 6; // 1/6 Free Memory
            }
            if (Utils.DEBUG) {
                Log.d("FO_", "Max Memory " + (int) Runtime.getRuntime().maxMemory() / 1024);
                Log.d("FO_", "Total Memory " + (int) Runtime.getRuntime().totalMemory() / 1024);
                Log.d("FO_", "cacheSize " + cacheSize);
            }
            // The cap uses the same KB unit that sizeOf returns, so LruCache evicts the least
            // recently used thumbnails once their total passes it.
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
            showHiddenFiles = SettingsUtils.getShowHiddenFiles(mContext);
        }

        @Override
        public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.search_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final SearchAdapter.ViewHolder holder, int position) {
            // Most view properties are set in both branches below, because holders are recycled
            // and would otherwise keep a previous row's state.
            final StorageFile currentFile = mFiles.get(position);
            // Reset Properties
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
            // Hidden files are dimmed to 60% opacity; they also cannot be selected by tap or by
            // select-all.
            if (currentFile.isHidden()) {
                holder.rootView.setAlpha(0.6f);
            } else {
                holder.rootView.setAlpha(1f);
            }
            if (currentFile != null) {
                // The absolute path is the same string used as the thumbnail cache key, and the
                // thumbnail task receives it along with the holder.
                holder.key = currentFile.getAbsolutePath();
                // File Name
                holder.fileName.setText(currentFile.getName());
                // File path
                if(currentFile.getParentFile() != null) {
                    holder.filePath.setText(currentFile.getParentFile().getPath());
                }
                // Folder or File?
                if (currentFile.isDirectory()) {
                    // File count
                    holder.fileItems.setVisibility(View.VISIBLE);
                    holder.infoLayout.setVisibility(View.GONE);
                    // Set file Items Based on size of file list.
                    if (currentFile.getListFilesCount() >= 0) {
                        holder.fileItems.setText(String.format(mContext.getString(R.string.items), String.valueOf(currentFile.getListFilesCount())));
                    } else {
                        holder.fileItems.setText(mContext.getString(R.string.not_available));
                    }
                    // Folder Icon
                    if (FileUtils.isInternalStorage(currentFile.getFile())) {
                        holder.fileName.setText(mContext.getString(R.string.external_storage_root));
                    }
                    holder.fileTypeImage.setImageResource(R.drawable.ic_folder_48dp);
                } else {
                    // Image
                    loadImageForFile(holder, currentFile);
                    // Set File Size
                    holder.fileItems.setText(FileUtils.getSizeForFile(mContext, currentFile));
                    // Size and date
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(FileUtils.getSizeForFile(mContext, currentFile));
                    holder.dateText.setText(FileUtils.getDateForFile(currentFile, Utils.TYPE_LIST));
                    holder.fileItems.setVisibility(View.GONE);
                }
                // Selection
                if (mSelectedFiles.contains(currentFile)) {
                    holder.rootView.setBackgroundDrawable(listItemSelected);
                    holder.checkImage.setBackgroundResource(R.drawable.ic_checked);
                } else {
                    holder.checkImage.setBackgroundResource(R.drawable.ic_unchecked);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }

        /**
         * Applies the font and thumbnail sizes once per holder; taps on the row and on the check
         * area both toggle selection, and a long press hands the file to the callback.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            TextView fileName, filePath, fileItems;
            TextView dateText, sizeText;
            public ImageView fileTypeImage;
            RelativeLayout rootView, checkLayout;
            ImageView checkImage;
            LinearLayout infoLayout;
            public String key;

            ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.rootView);
                fileTypeImage = itemView.findViewById(R.id.fileTypeImage);
                fileName = itemView.findViewById(R.id.fileNameTextView);
                filePath = itemView.findViewById(R.id.filePathTextView);
                fileItems = itemView.findViewById(R.id.fileItemsTextView);
                dateText = itemView.findViewById(R.id.dateText);
                sizeText = itemView.findViewById(R.id.fileSizeText);
                infoLayout = itemView.findViewById(R.id.fileInfoLayout);
                checkLayout = itemView.findViewById(R.id.checkLayout);
                checkImage = itemView.findViewById(R.id.checkImage);
                // Scale Properties
                fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
                // Secondary text is 3 sp smaller than the name, for example 13 sp when the font
                // setting gives 16.
                filePath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
                fileItems.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
                sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);

                // Width and height both take the pixel size from settings, giving a square image
                // view.
                fileTypeImage.getLayoutParams().height = mThumbSize;
                fileTypeImage.getLayoutParams().width = mThumbSize;
                // Set Check Clicks
                checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns NO_POSITION (-1) while a row is being removed
                        // or rebound, so the range check drops such taps.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < mFiles.size()) {
                            onItemClick(position);
                        }
                    }
                });
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position >= 0 && position < mFiles.size()) {
                    onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View view) {
                int position = getAdapterPosition();
                if (position >= 0 && position < mFiles.size()) {
                    onItemLongClick(position);
                    // Returns true only when a file was handled, which consumes the long press so
                    // no click follows.
                    return true;
                }
                return false;
            }
        }

        /**
         * Returns the live list, so later taps change what a caller holds.
         */
        public List<StorageFile> getSelectedFiles() {
            return mSelectedFiles;
        }

        /**
         * Redraws every row, since any of them may have shown as selected.
         */
        public void clearSelection() {
            mSelectedFiles.clear();
            notifyDataSetChanged();
            if (mCallback != null) {
                mCallback.onFileSelectionChanged(0);
            }
        }

        // Search in background
        public void search(final String text, final boolean regex) {
            // Empty text is refused with a toast; no trimming happens, so a string of spaces is
            // still searched.
            if (text.isEmpty()) {
                Toast.makeText(mContext, "Search key can't be empty!", Toast.LENGTH_SHORT).show();
                return;
            }
            mProgress.setMessage("Searching..");
            // The progress dialog is shown and the keyboard hidden on the calling thread, before
            // the worker starts.
            mProgress.show();
            hideSoftKeyBoard();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Utils.DEBUG) {
                        Log.d("FO_", "search " + text);
                    }
                    // The text is lowercased before FileUtils.search; the matching rules,
                    // including regex mode, are applied there.
                    List<StorageFile> foundFiles = FileUtils.search(text.toLowerCase(), regex);
                     try {
                        // A sort failure is only logged, and the unsorted list goes on to the
                        // folder-first step.
                        Collections.sort(foundFiles, new FileUtils.NameComparator(SortDialog.ORDER_ASCENDING));
                    } catch (Exception e) {
                        Log.d("FO_", "Exception Sort Name " + e);
                    }
                    // sortFoldersFirst also receives the hidden-files setting, and its result is
                    // applied on the Handler's thread.
                    final List<StorageFile> sortedFiles = FileUtils.sortFoldersFirst(foundFiles, showHiddenFiles);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        // The list is replaced and notified inside the posted runnable, so the
                        // RecyclerView sees the change together with its notification.
                        mFiles.clear();
                        // sortedFiles goes through sortFoldersFirst a second time before it
                        // replaces the results.
                        mFiles.addAll(FileUtils.sortFoldersFirst(sortedFiles, showHiddenFiles));
                        notifyDataSetChanged();
                            try {
                                // Any exception from dismissing is swallowed, so the new results
                                // stay applied.
                                mProgress.dismiss();
                            } catch (Exception e) {}
                        }
                    });
                }
            }).start();
        }

        // Select All items for viewed items only
        public void selectAll(final boolean checked) {
            // Acts only on rows now in mFiles that exist and are not hidden; unchecking removes
            // just those, so files selected in earlier searches stay selected.
            mProgress.setMessage("Selecting files..");
            mProgress.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mFiles.size(); i++) {
                        StorageFile file = mFiles.get(i);
                        if (file != null && file.exists() && !file.isHidden()) {
                            if (checked) {
                                // The contains check keeps duplicates out, so the reported count
                                // matches distinct files.
                                if (!mSelectedFiles.contains(file))
                                    mSelectedFiles.add(file);

                            } else {
                                mSelectedFiles.remove(file);
                            }
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The count is reported after the loop. For example, 5 files kept from
                            // an earlier search plus 10 visible ones gives 15.
                            notifyDataSetChanged();
                            if (mCallback != null) {
                                mCallback.onFileSelectionChanged(mSelectedFiles.size());
                                try {
                                    mProgress.dismiss();
                                } catch (Exception e) {}
                            }
                        }
                    });
                }
            }).start();
        }

        // Short Click
        public void onItemClick(int position) {
            // Hidden files return early, so a tap never adds them to the selection.
            if (position >= 0 && position < mFiles.size()) {
                StorageFile file = mFiles.get(position);
                //File is hidden; don't do anything
                if(file.isHidden()){
                    return;
                }
                if (!mSelectedFiles.contains(file)) {
                    mSelectedFiles.add(file);
                } else {
                    mSelectedFiles.remove(file);
                }
                // The new count reaches the dialog's label before the rows redraw.
                mCallback.onFileSelectionChanged(mSelectedFiles.size());
                notifyDataSetChanged();
            }
        }

        // Long Click
        public void onItemLongClick(int position) {
            // No bounds check here; the long-click handler checks the position before calling.
            StorageFile file = mFiles.get(position);
            if (mCallback != null) {
                mCallback.onSearchFiles(file);
            }
        }

        // Load Based on File Type
        private void loadImageForFile(final ViewHolder holder, StorageFile currentFile) {
            // Regular files take the extension from a file Uri, other types from the
            // DocumentFile's Uri; both go through MimeTypeMap's URL parsing.
            String fileType = "";
            if (currentFile.getType() == StorageFile.FILE_TYPE_FILE) {
                fileType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(currentFile.getFile()).toString());
            } else {
                fileType = MimeTypeMap.getFileExtensionFromUrl(currentFile.getDocumentFile().getUri().toString());
            }
            // A null or empty extension falls through to the generic file icon.
            if (fileType != null && !fileType.isEmpty()) {
                fileType = fileType.toLowerCase();
                if (FileUtils.isImageFile(fileType)) {
                    final String path = currentFile.getAbsolutePath();
                    // The generic image icon stays until a cached or newly loaded thumbnail
                    // replaces it.
                    holder.fileTypeImage.setImageResource(R.drawable.ic_image_file);
                    final Bitmap bitmap = memoryCache.get(path);
                    if (bitmap != null) {
                        holder.fileTypeImage.setImageBitmap(bitmap);
                    } else {
                        // A new thumbnail task starts only while fewer than 128 are counted; past
                        // that, the row keeps the generic icon until it is bound again.
                        if (SearchImageAsyncTask.taskCount < 128) {
                            SearchImageAsyncTask task = new SearchImageAsyncTask(mContext, holder, memoryCache, holder.key);
                            // Runs on the shared thread pool, so thumbnails load in parallel
                            // rather than one at a time on the serial executor.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentFile, holder);
                        }
                    }
                } else if (FileUtils.isAudioFile(fileType)) {
                    holder.fileTypeImage.setImageResource(R.drawable.ic_audio_file);
                } else if (FileUtils.isVideoFile(fileType)) {
                    holder.fileTypeImage.setImageResource(R.drawable.ic_video_file);
                } else {
                    holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
                }
            } else {
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
            }
        }

        /**
         * Hides the keyboard only when the input method is taking text and a view in this dialog
         * has focus; getCurrentFocus here is the dialog's.
         */
        private void hideSoftKeyBoard() {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isAcceptingText()) {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
    }


    /**
     * Implemented by the caller: onSelectFiles receives the selection from the add button, and
     * onSearchFiles receives a single long-pressed file.
     */
    public interface SearchDialogInterface {
        void onSelectFiles(List<StorageFile> files);

        void onSearchFiles(StorageFile file);
    }

    /**
     * Adapter-to-dialog callbacks: the long-pressed file, and the size of the selection after each
     * change.
     */
    public interface SearchAdapterInterface {
        void onSearchFiles(StorageFile file);
        void onFileSelectionChanged(int num);
    }

}
