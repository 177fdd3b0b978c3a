/*
 * Backs a RecyclerView that browses storage. It starts on a list of storage roots; tapping a
 * folder lists its children, sorts them, filters them by the search key and shows them, while
 * files and folders can be toggled into a selection list. mRawFileArray holds the sorted children
 * of the current folder and mFileArray holds the subset actually shown, and sort and search
 * rebuild the shown list from the raw one. Listing and bulk selection run on background threads
 * that take the mFileArray monitor and set mBlocked, and the results reach the view through posts
 * to mHandler. User actions and progress go to a FileInterface callback, which must be set with
 * setCallback before any interaction because several paths call it without a null check.
 */
package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

    /**
     * Modes held in mType. In TYPE_SELECT, bound file and folder rows show a checked or unchecked
     * box and a highlighted background when selected; in any other mode that box is hidden.
     * TYPE_PATH also hides the actions button on every row.
     */
    public static final int TYPE_SELECT = 1;
    public static final int TYPE_PATH = 2;
    private List<StorageFile> mFileArray; // List of shown files of the current folder, filtered by search
    private List<StorageFile> mRawFileArray; // List of files included in current folder
    /**
     * Files chosen by the user. Navigating to another folder leaves it unchanged, so it can hold
     * entries from several folders. Most code tests membership with isIncludedInList and findFile
     * rather than List.contains.
     */
    private List<StorageFile> mSelectedFiles;
    private LayoutInflater mInflater;
    /**
     * Row backgrounds used for selected entries, one for the list layout and one for the grid
     * layout.
     */
    private Drawable gridItemSelected, listItemSelected;
    private Context mContext;
    /**
     * Bound to the main looper; background threads post view updates and callbacks through it.
     */
    private Handler mHandler;
    // sortType: 1 name, 2 date, 3 size, 4 extension
    private int sortType = SortDialog.SORT_BY_DATE, sortOrder = SortDialog.ORDER_DESCENDING;
    /**
     * Picks the row layout, whether the thumbnail size applies, and whether a file's info shows
     * the size next to the date.
     */
    private int listType;
    private FileInterface mCallback;
    private int mType;
    /**
     * Folder whose children are listed. Null means the storage roots list is shown, and then sort,
     * search, selectAll and shouldRefreshFiles do not reload anything.
     */
    private StorageFile mCurrentFolder;
    // 1: files only, 2: folders only, 3: files and folders
    private int mSelectionType;
    /**
     * Passed to sortFoldersFirst when listing, and decides whether hidden entries are walked and
     * selected recursively.
     */
    private boolean mShowHidden;
    /**
     * Name text size in sp. The info line uses this value minus 3.
     */
    private int mFontSize;
    /**
     * Used as the icon's layout width and height in the list layout, where layout params are in
     * pixels.
     */
    private int mThumbSize;
    /**
     * Set while a background thread rewrites the lists or the selection. Row taps, long taps, the
     * check area, the more button, back and clearSelection return early while it is set.
     */
    private AtomicBoolean mBlocked = new AtomicBoolean();
    /**
     * Thumbnails keyed by ViewHolder.key, which is path plus last-modified time, so an edited file
     * gets a fresh key instead of a stale bitmap.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Filter for displayed names, compared as a lowercase substring. Null or empty shows every
     * listed entry.
     */
    private String mSearchKey;

    /**
     * init reads the sort type and order from settings, so the explicit values are assigned after
     * it to take precedence. This constructor adds no storage roots, so the list starts empty.
     */
    public FilesAdapter(Context context, int type, int listType, int sortType, int sortOrder) {
        init(context, type, listType);
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    /**
     * Starts on the storage roots list with no current folder.
     */
    public FilesAdapter(Context context, int type, int listType) {
        init(context, type, listType);
        addExternalStorages();
    }

    /**
     * Creates the lists, the main-thread handler and the thumbnail cache, then loads display and
     * selection settings. It must run before any binding.
     */
    private void init(Context context, int type, int listType) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mType = type;
        mInflater = LayoutInflater.from(context);
        mFileArray = new ArrayList<>();
        mRawFileArray = new ArrayList<>();
        mSelectedFiles = new ArrayList<>();

        this.listType = listType;

        final long availableMemory = FileUtils.getFreeMemory();

        // Cache budget in KB. It is normally one sixth of the free memory reported by FileUtils;
        // for example, 120 MB free gives 122880 / 6 = 20480 KB. When zero or less is reported, it
        // falls back to a tenth of the VM heap limit; for example, a 256 MB limit gives 262144 /
        // 10 = 26214 KB.
        final int cacheSize;
        if (availableMemory <= 0) {
            if (Utils.DEBUG) Log.d("FO_", "Free memory is 0 - Default to 1/8");
            // In terms of KiloBytes
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / (1024));

            // In Kilobytes
            cacheSize = maxMemory / 10;
        } else {
            // In Kilobytes
            cacheSize = (int) (availableMemory / (1024)) / 6;
        }
        // sizeOf returns KB so that entries are weighed against the KB budget. A 512x512 ARGB_8888
        // bitmap counts as 1048576 / 1024 = 1024.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size is measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / (1024);
            }
        };

        gridItemSelected = ContextCompat.getDrawable(mContext, R.drawable.grid_item_selected);
        listItemSelected = ContextCompat.getDrawable(mContext, R.drawable.list_item_selected);
        // Settings are read once here; setSelectionType, setShowHidden, setFontSize and
        // setThumbnailSize change them later.
        mSelectionType = SettingsUtils.getSelection(mContext);
        mShowHidden = SettingsUtils.getShowHiddenFiles(mContext);
        final int font = SettingsUtils.getFont(mContext);
        mFontSize = SettingsUtils.getFontDimension(font);
        final int thumbValue = SettingsUtils.getThumb(mContext);
        mThumbSize = SettingsUtils.getThumbDimension(mContext, thumbValue);
        // These replace the defaults given in the field declarations.
        sortType = SettingsUtils.getSortType(mContext);
        sortOrder = SettingsUtils.getSortOrder(mContext);
    }

    public void setCallback(FileInterface callback) {
        mCallback = callback;
    }

    /**
     * The layout depends only on listType, not on viewType, so list and grid rows never mix in one
     * adapter.
     */
    @Override
    public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (listType == Utils.TYPE_LIST) {
            v = mInflater.inflate(R.layout.file_list_item, parent, false);
        } else {
            v = mInflater.inflate(R.layout.file_grid_item, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FilesAdapter.ViewHolder holder, int position) {
        // A bind can arrive after a background listing has cleared mFileArray; such positions
        // leave the row untouched.
        if (position < 0 || position >= mFileArray.size()) {
            return;
        }
        StorageFile file = mFileArray.get(position);
        if (file == null) {
            return;
        }

        // Sizes are reapplied on every bind so that setFontSize reaches rows created earlier.
        holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
        holder.fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
        if (listType == Utils.TYPE_LIST) {
            holder.fileTypeImage.getLayoutParams().height = mThumbSize;
            holder.fileTypeImage.getLayoutParams().width = mThumbSize;
        }
        // These reset state that the switch sets only for some entry types, so a recycled row
        // keeps no highlight, check box or dimming from a previous file.
        holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        holder.checkImage.setVisibility(View.GONE);
        if (mType == TYPE_PATH) {
            holder.moreImage.setVisibility(View.GONE);
        } else {
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        // Hidden entries are drawn at 60% opacity; the reset to 1.0 matters for recycled rows.
        if (file.isHidden()) {
            holder.rootView.setAlpha(0.6f);
        } else {
            holder.rootView.setAlpha(1.0f);
        }
        String name = file.getName();
        holder.fileName.setText(name);
        final long date = file.getLastModified();
        // Must be set before loadImageForFile, which uses it as the cache key and hands it to the
        // thumbnail tasks.
        holder.key = file.getPath()+date;

        final int type = file.getType();

        switch (type) {
            case StorageFile.FILE_TYPE_FILE_ROOT: // storage root
                holder.fileTypeImage.setPadding(5, 5, 5, 5);
                // SD card root. An invalid root shows a permission hint, and tapping it triggers
                // onPermissionRequest in onItemClick. A negative child count is shown as not
                // available.
                if (file.isSdCard()) {
                    if (name != null) {
                        holder.fileName.setText(name);
                    } else {
                        holder.fileName.setText(mContext.getString(R.string.sd_card));
                    }
                    holder.checkImage.setVisibility(View.GONE);
                    holder.fileTypeImage.setImageResource(R.drawable.ic_sd_card);


                    if (!file.isValid()) {
                        holder.fileInfo.setText("SD Card: Permission Not Granted");
                    } else if (file.getListFilesCount() >= 0) {
                        holder.fileInfo.setText("SD Card");
                    } else {
                        holder.fileInfo.setText(mContext.getString(R.string.not_available));
                    }
                } else {
                    // Any non-SD root is labelled as internal storage, whatever name it reports.
                    holder.fileName.setText(mContext.getString(R.string.external_storage_root));
                    holder.checkImage.setVisibility(View.GONE);
                    holder.fileTypeImage.setImageResource(R.drawable.ic_internal_storage);
                    if (file.getListFilesCount() >= 0) {
                        holder.fileInfo.setText("Internal Storage");
                    } else {
                        holder.fileInfo.setText(mContext.getString(R.string.not_available));
                    }
                }
                break;
            case StorageFile.FILE_TYPE_FILE:
            case StorageFile.FILE_TYPE_DOCUMENT:
                // Folders show their child count, or "not available" when the count is negative.
                if (file.isDirectory()) {

                    // The check box is offered only when the selection setting allows folders.
                    if (mSelectionType == SettingsUtils.SELECTION_FOLDERS || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                        holder.checkImage.setVisibility(View.VISIBLE);
                    }

                    if (file.getListFilesCount() >= 0) {
                        holder.fileInfo.setText(String.format(mContext.getString(R.string.items), String.valueOf(file.getListFilesCount())));
                    } else {
                        holder.fileInfo.setText(mContext.getString(R.string.not_available));
                    }
                    holder.fileTypeImage.setImageResource(R.drawable.ic_folder_48dp);
                    // Grid rows pad the folder icon by 75 on every side; list rows clear any
                    // padding a previous bind left.
                    if (listType == Utils.TYPE_GRID) {
                        holder.fileTypeImage.setPadding(75, 75, 75, 75);
                    } else {
                        holder.fileTypeImage.setPadding(0, 0, 0, 0);
                    }

                } else { //is File
                    // Sets the icon and padding, and may start a thumbnail task for image and
                    // video files.
                    loadImageForFile(holder, file);

                    if (mSelectionType == SettingsUtils.SELECTION_FILES || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                        holder.checkImage.setVisibility(View.VISIBLE);
                    }

                    if (listType == Utils.TYPE_LIST) {
                        holder.fileInfo.setText(String.format(mContext.getString(R.string.date_size),
                                FileUtils.getFormattedDate(date, listType),
                                FileUtils.getSizeForBytes(mContext, file.getSize())));
                    } else {
                        holder.fileInfo.setText(String.format(mContext.getString(R.string.date),
                                FileUtils.getFormattedDate(date, listType)));
                    }
                }
                // The row highlight and the check box state reflect membership in mSelectedFiles.
                // The lock keeps background selection threads from adding entries while the check
                // runs.
                if (mType == TYPE_SELECT) {
                    synchronized (mSelectedFiles) {
                        if (file.isIncludedInList(mSelectedFiles)) {
                            if (listType == Utils.TYPE_LIST) {
                                holder.rootView.setBackground(listItemSelected);
                            } else {
                                holder.rootView.setBackground(gridItemSelected);
                            }
                            holder.checkImage.setBackgroundResource(R.drawable.ic_checked);
                        } else {
                            holder.checkImage.setBackgroundResource(R.drawable.ic_unchecked);
                        }
                    }
                } else {
                    holder.checkImage.setVisibility(View.GONE);
                }
                break;

            // Document-tree root imported by the user. It gets no check box and keeps the actions
            // button.
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT: // imported storage root
                holder.checkImage.setVisibility(View.GONE);
                holder.fileTypeImage.setImageResource(R.drawable.ic_imported_storage);
                holder.fileTypeImage.setPadding(5, 5, 5, 5);

                if (file.getListFilesCount() >= 0) {
                    holder.fileInfo.setText("Imported Storage (Slow)");
                } else {
                    holder.fileInfo.setText(mContext.getString(R.string.not_available));
                }
                break;
            // Entry that starts the import of a storage. Tapping it calls onStorageAdd, and it has
            // neither a check box nor actions.
            case StorageFile.FILE_TYPE_ADD: // "import a storage" entry

                holder.checkImage.setVisibility(View.GONE);
                holder.moreImage.setVisibility(View.GONE);
                holder.fileInfo.setText("Import a storage from this device.");
                holder.fileTypeImage.setPadding(5, 5, 5, 5);
                holder.fileTypeImage.setImageResource(R.drawable.ic_plus);

                break;


        }
    }

    @Override
    public int getItemCount() {
        return mFileArray.size();
    }


    public int getListType() {
        return listType;
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes and should lock on it
     * as the adapter does.
     */
    public List<StorageFile> getSelectedFiles() {
        return mSelectedFiles;
    }

    /**
     * The flag is an on/off value and not a count: a single release clears it even if another
     * thread has also called block.
     */
    public void block() {
        mBlocked.set(true);
    }

    public void release() {
        mBlocked.set(false);
    }

    public boolean isBlocked() {
        return mBlocked.get();
    }

    /**
     * The popup is two thirds of Utils.WINDOW_WIDTH wide. Actions are matched by the exact item
     * text, so these strings must equal what FileActionsPopUpListAdapter returns.
     */
    private void showFileActionPopUp(View view, final StorageFile file) {

        final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
        listPopupWindow.setWidth((Utils.WINDOW_WIDTH * 2) / 3);
        listPopupWindow.setAnchorView(view);

        final FileActionsPopUpListAdapter popUpAdapter = new FileActionsPopUpListAdapter(mContext, file);
        listPopupWindow.setAdapter(popUpAdapter);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                final String command = popUpAdapter.getItem(position);
                switch (command) {
                    case "Rename":
                        if (mCallback != null) {
                            mCallback.onRename(file);
                        }
                        break;
                    case "Select all subfiles":

                        selectAllSubfiles(file);

                        break;
                    case "Delete":
                        if (mCallback != null) {
                            mCallback.onDelete(file);
                        }

                        break;
                    // Forgets the storage in settings and in FileUtils, then rebuilds the roots
                    // list from empty lists so no root appears twice.
                    case "Remove":
                        SettingsUtils.removeStorage(mContext, file.getPath());

                        mFileArray.clear();
                        mRawFileArray.clear();

                        FileUtils.removeStorageRoot(file);
                        addExternalStorages();

                        notifyDataSetChanged();
                        listPopupWindow.dismiss();

                        break;
                    case "View Image":
                        if (mCallback != null) {
                            mCallback.onViewImage(file);
                        }

                        break;
                    case "Play Video":
                        if (mCallback != null) {
                            mCallback.onPlayVideo(file);
                        }

                        break;
                    case "Details":
                        if (mCallback != null) {
                            mCallback.onShowDetails(file);
                        }

                        break;


                }

                listPopupWindow.dismiss();
            }
        });

        listPopupWindow.show();
    }

    /**
     * Runs the recursive walk on a new thread after showing progress and blocking taps. Once it is
     * released, the refresh, the count callback and the toast are posted to the main thread,
     * because views and Toast need it.
     */
    private void selectAllSubfiles(final StorageFile file) {
        showProgress(true);
        block();
        new Thread(new Runnable() {

            @Override
            public void run() {
                selectSubFiles(file);

                release();
                showProgress(false);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        mCallback.onFileSelectionChanged(mSelectedFiles.size());
                        try {
                            Toast.makeText(mContext, String.format("Selected %d files", mSelectedFiles.size()), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Failing to show the toast is ignored
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Recursively selects all files below the given file.
     * Current selection mode, show hidden files options are taken into account
     *
     * @param file A reference to the file which can have subfiles to select
     */
    private void selectSubFiles(StorageFile file) {
        // Stops on a null folder, an empty folder, or one whose count is negative or whose listing
        // returns null.
        if (file == null) {
            return;
        }

        final int count = file.getListFilesCount();

        if (count < 1) {
            return;
        }

        final ArrayList<StorageFile> storageFiles = file.listFiles();

        if (storageFiles == null) {
            return;
        }

        // Recursion happens before the type filters, so a folder's contents are selected even when
        // folders themselves are not selectable. Hidden folders are left out unless shown.
        for (int i = 0; i < storageFiles.size(); i++) {
            StorageFile f = storageFiles.get(i);
            // Entries that no longer exist are skipped, as are entries that are neither file nor
            // folder.
            if (f == null || !f.exists()) {
                continue;
            }
            if (f.isFile() || f.isDirectory()) {
                if (f.isDirectory() && (mShowHidden || !f.isHidden())) {
                    selectSubFiles(f);
                }

                // Example: with SELECTION_FILES and a tree a/b.txt, a/c/d.txt, calling this on a
                // adds b.txt and d.txt but not folder c.
                if (f.isFile() && mSelectionType != SettingsUtils.SELECTION_FILES && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                    continue;
                }

                if (f.isDirectory() && mSelectionType != SettingsUtils.SELECTION_FOLDERS && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                    continue;
                }

                if (f.isHidden() && !mShowHidden) {
                    continue;
                }

                // Each add takes the lock on its own and skips entries already present, so running
                // this again on the same folder adds no duplicates.
                synchronized (mSelectedFiles){
                    if (!f.isIncludedInList(mSelectedFiles)){
                        mSelectedFiles.add(f);
                    }
                }
            }
        }
    }


    /**
     * Appends the roots to both lists. Callers clear the lists first, otherwise the roots would be
     * listed twice.
     */
    private void addExternalStorages() {
        List<StorageFile> externalStorages = FileUtils.getStorageRoots();

        for (StorageFile root : externalStorages) {
            mFileArray.add(root);
            mRawFileArray.add(root);
        }


    }

    /**
     * Returns false when nothing was handled: the adapter is blocked, the roots list is already
     * shown, or the folder has no parent. From a storage root it returns to the roots list and
     * reports a null folder.
     */
    public boolean onBackPressed() {
        if (isBlocked()) {
            return false;
        }
        synchronized (mFileArray) {
            if (mCurrentFolder == null) {
                return false;
            }
            if (FileUtils.addedToStorageRoots(mCurrentFolder)) {
                mCurrentFolder = null;
                mFileArray.clear();
                mRawFileArray.clear();

                addExternalStorages();
                notifyDataSetChanged();
                mCallback.onFileSelected(null);
                return true;
            }
            final StorageFile parent = mCurrentFolder.getParentFile();
            if (parent == null) {
                return false;
            }
            // Document-backed parents can list slowly, so progress is shown; the posted listing
            // result hides it.
            if (parent.isDocumentFile() && parent.getListFilesCount() >= 0) {
                mCallback.onShowProgressDialog(true);
            }
            // When the parent's count is negative, mCurrentFolder stays on the child, the shown
            // list stays empty, and true is still returned.
            mFileArray.clear();

            if (parent != null && parent.getListFilesCount() >= 0) {
                mCurrentFolder = parent;
                // The listing thread waits for the mFileArray lock held here, so it runs only
                // after this method returns.
                addAndSortFiles(mCurrentFolder);
            }

            mCallback.onFileSelected(mCurrentFolder);

            notifyDataSetChanged();
        }
        return true;
    }

    public StorageFile getCurrentFolder() {
        return mCurrentFolder;
    }

    /**
     * Runs on a row tap. Position, file and folder handling happen under the mFileArray lock
     * because background threads rewrite that list.
     */
    public void onItemClick(int position) {
        if (isBlocked()) {
            return;
        }
        synchronized (mFileArray) {
            if (position < 0 || position > mFileArray.size() - 1) {
                return;
            }
            final StorageFile file = mFileArray.get(position);
            if (file.getType() == StorageFile.FILE_TYPE_ADD) {
                mCallback.onStorageAdd();
                return;
            }

            if (file != null && file.exists()) {
                // An SD root without access asks for permission on its storage path instead of
                // opening.
                if (file.getType() == StorageFile.FILE_TYPE_FILE_ROOT && file.isSdCard() && !file.isValid()) {
                    final String path = FileUtils.getStorageFromPath(file.getPath());
                    mCallback.onPermissionRequest(path);
                    return;
                } else {
                    // A file tap toggles the file in the selection when files are selectable: a
                    // matching entry is removed, otherwise the file is added. Folders are never
                    // toggled here.
                    if (file.isFile()) {
                        if (mSelectionType != SettingsUtils.SELECTION_FILES && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                            return;
                        }
                        StorageFile selected = file.findFile(mSelectedFiles);
                        if (selected == null) {
                            mSelectedFiles.add(file);
                        } else {
                            mSelectedFiles.remove(selected);
                        }

                        mCallback.onFileSelectionChanged(mSelectedFiles.size());
                    } else if (file.isDirectory()) {
                        if (file.isDocumentFile() && file.getListFilesCount() >= 0) {
                            mCallback.onShowProgressDialog(true);
                        }
                        mCurrentFolder = file;
                        mFileArray.clear();

                        if (file != null && file.getListFilesCount() >= 0) {
                            addAndSortFiles(file);
                        }

                        mCallback.onFileSelected(mCurrentFolder);

                    }
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Drops shown entries that no longer exist from the shown, raw and selected lists, and returns
     * whether any were dropped. It returns false without scanning when the roots list is shown.
     */
    public boolean shouldRefreshFiles() {
        if (mCurrentFolder == null) {
            return false;
        }
        synchronized (mFileArray) {
            block();

            // A holder object is used because the posted Runnable can only capture an effectively
            // final variable.
            final AtomicBoolean shouldRefresh = new AtomicBoolean(false);
            final Iterator<StorageFile> it = mFileArray.iterator();
            while (it.hasNext()) {
                final StorageFile file = it.next();
                if (file == null || !file.exists()) {
                    // This only logs; file must be non-null here, as getName is called on it.
                    Log.d("FO_", "Removing " + file.getName());

                    StorageFile selected = file.findFile(mSelectedFiles);
                    if (selected != null) {
                        Log.d("FO_", "Removing Selected " + selected.getName());
                        mSelectedFiles.remove(selected);
                    }
                    StorageFile raw = file.findFile(mRawFileArray);

                    if (raw != null) {
                        Log.d("FO_", "Removing Raw File " + raw.getName());
                        mRawFileArray.remove(raw);
                    }

                    // Removing through the iterator allows the list to be edited while it is
                    // walked.
                    it.remove();
                    shouldRefresh.set(true);
                }
            }

            release();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (shouldRefresh.get()) {
                        if (mCallback != null) {
                            mCallback.onFileSelectionChanged(mSelectedFiles.size());
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            return shouldRefresh.get();
        }
    }

    /**
     * Opens the given folder directly, for example to reload the current one. It does nothing for
     * null or missing folders, and unlike onItemClick it checks neither mBlocked nor whether the
     * file is a directory.
     */
    public void goToFile(StorageFile file) {
        synchronized (mFileArray) {
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isDocumentFile() && file.getListFilesCount() >= 0) {
                mCallback.onShowProgressDialog(true);
            }
            mCurrentFolder = file;
            mFileArray.clear();

            if (file != null && file.getListFilesCount() >= 0) {
                addAndSortFiles(file);
            }

            notifyDataSetChanged();

            mCallback.onFileSelected(mCurrentFolder);
        }
    }

    /**
     * Replaces the selection with the contents of the given list, keeping the adapter's own list
     * instance.
     */
    public void setSelectedFiles(List<StorageFile> selectedFiles) {
        synchronized (mFileArray) {
            mSelectedFiles.clear();

            mSelectedFiles.addAll(selectedFiles);

            notifyDataSetChanged();

            if (mCallback != null) {
                mCallback.onFileSelectionChanged(mSelectedFiles.size());
            }
        }
    }

    /**
     * Merges search results into the selection on a background thread and skips entries already
     * present. Because it waits for the mFileArray lock, it runs after any listing in progress.
     */
    public void addSelectedFilesFromSearch(final List<StorageFile> files) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray) {
                    block();
                    synchronized (mSelectedFiles) {
                        for (StorageFile f : files) {
                            if (!f.isIncludedInList(mSelectedFiles)) {
                                mSelectedFiles.add(f);
                            }
                        }
                    }
                    release();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            if (mCallback != null) {
                                mCallback.onFileSelectionChanged(mSelectedFiles.size());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posted so it can be called from background threads; the dialog is changed on the main
     * thread.
     */
    private void showProgress(final boolean show) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onShowProgressDialog(show);
                }
            }
        });
    }

    /**
     * Selects or deselects every shown entry that the selection type allows. Only the visible,
     * search-filtered list is affected, not the contents of subfolders, and it returns without
     * change at the roots list or on an empty list.
     */
    public void selectAll(final boolean select) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray) {
                    if (mCurrentFolder == null) {
                        return;
                    }
                    if (mFileArray.size() < 1) {
                        return;
                    }
                    showProgress(true);
                    block();
                    for (int i = 0; i < mFileArray.size(); i++) {
                        StorageFile f = mFileArray.get(i);
                        if (f == null || !f.exists() || !(f.isFile() || f.isDirectory())) {
                            continue;
                        }
                        if (f.isFile() && mSelectionType != SettingsUtils.SELECTION_FILES && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                            continue;
                        }

                        if (f.isDirectory() && mSelectionType != SettingsUtils.SELECTION_FOLDERS && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                            continue;
                        }
                        if (select) {
                            synchronized (mSelectedFiles) {
                                if (!f.isIncludedInList(mSelectedFiles)) {
                                    mSelectedFiles.add(f);
                                }
                            }
                        } else {
                            synchronized (mSelectedFiles) {
                                final StorageFile selected = f.findFile(mSelectedFiles);
                                if (selected != null) {
                                    mSelectedFiles.remove(selected);
                                }
                            }

                        }
                    }
                    showProgress(false);
                    release();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onFileSelectionChanged(mSelectedFiles.size());
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Ignored while a background task is running, so a bulk selection in progress cannot be
     * cleared halfway.
     */
    public void clearSelection() {
        if (isBlocked()) {
            return;
        }
        synchronized (mFileArray) {
            mSelectedFiles.clear();

            mCallback.onFileSelectionChanged(mSelectedFiles.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by List.remove, which matches on equals, whereas the other removals first look the
     * entry up with findFile.
     */
    public void removeSelectedFile(StorageFile file) {
        synchronized (mFileArray) {
            mSelectedFiles.remove(file);
            notifyDataSetChanged();
        }
    }


    /**
     * Lists the folder on a background thread and sorts it by sortType and sortOrder. It then
     * passes the result with mShowHidden to sortFoldersFirst, stores the outcome in mRawFileArray,
     * and posts the search-filtered subset into mFileArray.
     */
    private void addAndSortFiles(final StorageFile folder) {
        // The view is emptied first so that old entries are not shown while the listing runs.
        mFileArray.clear();
        notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray) {
                    block();
                    // Sorting works on a fresh copy of the listing.
                    final ArrayList<StorageFile> currentFiles = new ArrayList<>(folder.listFiles());

                    // An unknown sortType leaves the listing order unchanged. A comparator
                    // exception is logged, and listing continues with whatever order the list then
                    // has.
                    switch (sortType) {
                        case SortDialog.SORT_BY_NAME:
                            try {
                                Collections.sort(currentFiles, new FileUtils.NameComparator(sortOrder));
                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Name " + e);
                            }
                            break;
                        case SortDialog.SORT_BY_DATE:
                            try {
                                Collections.sort(currentFiles, new FileUtils.DateComparator(sortOrder));

                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Date " + e);
                            }
                            break;
                        case SortDialog.SORT_BY_SIZE:
                            try {
                                Collections.sort(currentFiles, new FileUtils.SizeComparator(sortOrder));

                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Size " + e);
                            }
                            break;
                        case SortDialog.SORT_BY_EXTENSION:
                            try {
                                FileUtils.sortByExtension(currentFiles);

                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Extension " + e);
                            }
                            break;
                    }

                    final ArrayList<StorageFile> result = FileUtils.sortFoldersFirst(currentFiles, mShowHidden);


                    mRawFileArray.clear();
                    mRawFileArray.addAll(result);
                    final ArrayList<StorageFile> shown = new ArrayList<>();

                    // Both sides are lowercased. For example, the key "Pic" shows "MyPictures.jpg"
                    // and hides "photo.png".
                    if (mSearchKey != null && !mSearchKey.isEmpty() && mCurrentFolder != null) {
                        final String searchKey = mSearchKey.toLowerCase();
                        for (StorageFile f : mRawFileArray) {
                            if (f != null && f.getName() != null && f.getName().toLowerCase().contains(searchKey)) {
                                shown.add(f);
                            }
                        }
                    } else {
                        shown.addAll(mRawFileArray);
                    }

                    // The shown list is filled and the view notified together on the main thread. The
                    // adapter is released only after this post, so they may run before or after release.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mFileArray) {
                                mFileArray.clear();
                                mFileArray.addAll(shown);
                            }
                            notifyDataSetChanged();
                            if (mCallback != null) {
                                // Receives false whenever the shown list ends up empty, which
                                // includes an empty folder with no search key.
                                mCallback.onSearchResult(mSearchKey, !mFileArray.isEmpty());
                                mCallback.onShowProgressDialog(false);
                            }

                        }
                    });
                    // release runs right after posting, so taps may be accepted before the posted
                    // list swap has run.
                    release();
                }
            }
        }).start();

    }

    /**
     * Variant used by sort and search: it re-sorts and re-filters an existing list instead of
     * listing the folder again. Callers pass mRawFileArray itself, which is sorted in place before
     * it is replaced by the result.
     */
    private void addAndSortFiles(final List<StorageFile> list) {
        mFileArray.clear();
        notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray) {
                    block();


                    switch (sortType) {
                        case SortDialog.SORT_BY_NAME:
                            try {
                                Collections.sort(list, new FileUtils.NameComparator(sortOrder));
                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Name " + e);
                            }
                            break;
                        case SortDialog.SORT_BY_DATE:
                            try {
                                Collections.sort(list, new FileUtils.DateComparator(sortOrder));

                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Date " + e);
                            }
                            break;
                        case SortDialog.SORT_BY_SIZE:
                            try {
                                Collections.sort(list, new FileUtils.SizeComparator(sortOrder));

                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Size " + e);
                            }
                            break;
                        case SortDialog.SORT_BY_EXTENSION:
                            try {
                                FileUtils.sortByExtension(list);

                            } catch (Exception e) {
                                Log.d("FO_", "Exception Sort Extension " + e);
                            }
                            break;
                    }

                    final ArrayList<StorageFile> result = FileUtils.sortFoldersFirst(list, mShowHidden);


                    mRawFileArray.clear();
                    mRawFileArray.addAll(result);
                    final ArrayList<StorageFile> shown = new ArrayList<>();

                    if (mSearchKey != null && !mSearchKey.isEmpty() && mCurrentFolder != null) {
                        final String searchKey = mSearchKey.toLowerCase();
                        for (StorageFile f : mRawFileArray) {
                            if (f != null && f.getName() != null && f.getName().toLowerCase().contains(searchKey)) {
                                shown.add(f);
                            }
                        }
                    } else {
                        shown.addAll(mRawFileArray);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mFileArray) {
                                mFileArray.clear();
                                mFileArray.addAll(shown);
                            }
                            notifyDataSetChanged();
                            if (mCallback != null) {
                                mCallback.onSearchResult(mSearchKey, !mFileArray.isEmpty());
                                mCallback.onShowProgressDialog(false);
                            }

                        }
                    });
                    release();
                }
            }
        }).start();

    }


    /**
     * Live list used by the view; background threads change it, so readers should lock on it.
     */
    public List<StorageFile> getData() {
        return mFileArray;
    }

    /**
     * No bounds check; a position outside the shown list throws IndexOutOfBoundsException.
     */
    public StorageFile getItem(int position) {
        return mFileArray.get(position);
    }

    /**
     * The new order is stored even at the roots list, where it applies to the next folder opened.
     */
    public void sort(int type, int order) {
        sortType = type;
        sortOrder = order;
        if (mCurrentFolder == null) {
            return;
        }
        addAndSortFiles(mRawFileArray);
    }

    public int getSortType() {
        return sortType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Callbacks to the hosting screen. onFileSelected gets the new folder, or null for the roots
     * list; onSearchResult gets the key and whether any entry is shown; onPermissionRequest gets
     * the storage path of an SD root.
     */
    public interface FileInterface {

        void onFileSelectionChanged(int size);

        void onRename(StorageFile file);

        void onDelete(StorageFile file);

        void onPermissionRequest(String path);

        void onFileSelected(StorageFile file);

        void onShowProgressDialog(boolean show);

        void onShowDetails(StorageFile file);

        void onViewImage(StorageFile file);

        void onPlayVideo(StorageFile file);

        void onSearchResult(String key, boolean result);

        void onStorageAdd();
    }

    @Override
    public void onViewRecycled(FilesAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Holds one row's views and routes its input: a row tap goes to onItemClick, a long tap
     * requests details, the check area toggles the selection, and the more button opens the
     * actions popup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        RelativeLayout rootView, checkImageLayout;
        public ImageView fileTypeImage;
        TextView fileName, fileInfo;
        ImageView checkImage, moreImage;

        /**
         * Path plus last-modified time of the bound file, set on each bind and used as the
         * thumbnail cache key.
         */
        public String key;


        ViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.rootView);
            fileTypeImage = v.findViewById(R.id.fileTypeImage);
            fileName = v.findViewById(R.id.fileNameTextView);
            fileInfo = v.findViewById(R.id.fileInfoTextView);
            checkImageLayout = v.findViewById(R.id.checkImageLayout);
            checkImage = v.findViewById(R.id.checkImage);
            moreImage = v.findViewById(R.id.moreImage);

            // Sizes are applied here for a new row and again on every bind.
            fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
            fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
            if (listType == Utils.TYPE_LIST) {
                fileTypeImage.getLayoutParams().height = mThumbSize;
                fileTypeImage.getLayoutParams().width = mThumbSize;
            }

            // Unlike a row tap, this can toggle folders when the selection type allows them, and
            // it works in any adapter mode.
            checkImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBlocked()) {
                        return;
                    }
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update is
                    // pending, and the range check rejects it.
                    int pos = getAdapterPosition();

                    if (pos < 0 || pos >= mFileArray.size()) {
                        return;
                    }
                    StorageFile file = mFileArray.get(pos);

                    if (file.isFile() && mSelectionType != SettingsUtils.SELECTION_FILES && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                        return;
                    }

                    if (file.isDirectory() && mSelectionType != SettingsUtils.SELECTION_FOLDERS && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS) {
                        return;
                    }

                    StorageFile selected = file.findFile(mSelectedFiles);
                    if (selected == null) {
                        mSelectedFiles.add(file);
                    } else {
                        mSelectedFiles.remove(selected);
                    }

                    mCallback.onFileSelectionChanged(mSelectedFiles.size());
                    notifyDataSetChanged();
                }
            });

            moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBlocked()) {
                        return;
                    }
                    int pos = getAdapterPosition();

                    if (pos < 0 || pos >= mFileArray.size()) {
                        return;
                    }
                    final StorageFile file = mFileArray.get(pos);

                    showFileActionPopUp(v, file);
                }
            });


            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (isBlocked()) {
                return;
            }
            // onItemClick checks the position range itself.
            final int pos = getAdapterPosition();
            onItemClick(pos);

        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true, consuming the long press, only when details were requested for an
            // existing file.
            if (isBlocked()) {
                return false;
            }
            final int pos = getAdapterPosition();
            if (pos < 0 || pos >= mFileArray.size()) {
                return false;
            }
            final StorageFile f = mFileArray.get(pos);
            if (f == null || !f.exists()) {
                return false;
            }

            if (mCallback != null) {
                mCallback.onShowDetails(f);
            }

            return true;
        }
    }

    /**
     * Chooses an icon by the lowercase extension. For images and videos it shows a cached
     * thumbnail when one exists, otherwise it starts a task on the shared AsyncTask thread pool.
     */
    private void loadImageForFile(final ViewHolder vh, final StorageFile file) {
        if (listType == Utils.TYPE_GRID) {
            // Grid icons get 75 padding on each side; image files reset it to zero so a thumbnail
            // fills the cell.
            vh.fileTypeImage.setPadding(75, 75, 75, 75);
        }

        final String extension = FileUtils.getExtensionForFileName(file.getName());
        if (extension == null || extension.isEmpty()) {
            vh.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);

            return;
        }
        final String ext = extension.toLowerCase();
        if (FileUtils.isImageFile(ext)) {
            vh.fileTypeImage.setImageResource(R.drawable.ic_image_file);

            if (listType == Utils.TYPE_GRID) {
                vh.fileTypeImage.setPadding(0, 0, 0, 0);
            }

            // Each get also marks the entry as recently used in the LRU order.
            if (memoryCache.get(vh.key) != null) {
                vh.fileTypeImage.setImageBitmap(memoryCache.get(vh.key));
                return;
            }

            // ImageAsyncTask.taskCount gates the video task too. At 128 or more, no thumbnail is
            // requested and the placeholder icon stays until a later bind.
            if (ImageAsyncTask.taskCount < 128) {
                ImageAsyncTask task = new ImageAsyncTask(vh, memoryCache, vh.key, mContext);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, vh);
            }
        } else if (FileUtils.isAudioFile(ext)) {
            vh.fileTypeImage.setImageResource(R.drawable.ic_audio_file);
        } else if (FileUtils.isVideoFile(ext)) {
            vh.fileTypeImage.setImageResource(R.drawable.ic_video_file);

            if (memoryCache.get(vh.key) != null) {
                vh.fileTypeImage.setImageBitmap(memoryCache.get(vh.key));
                return;
            }

            if (ImageAsyncTask.taskCount < 128) {
                VideoAsyncTask task = new VideoAsyncTask(vh, memoryCache, vh.key, mContext);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, vh);
            }
        } else {
            vh.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
        }
    }

    /**
     * Wraps the array in a new ArrayList so the result can grow, unlike the fixed-size view
     * Arrays.asList returns.
     */
    public List<File> arrayToList(File[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Rebinding updates which rows offer a check box; entries already selected stay in the
     * selection.
     */
    public void setSelectionType(int selectionType) {
        mSelectionType = selectionType;
        notifyDataSetChanged();
    }

    /**
     * Reloads the current folder so the new value reaches sortFoldersFirst. At the roots list,
     * goToFile receives null and does nothing.
     */
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
        goToFile(getCurrentFolder());
    }

    /**
     * Converts the font setting into a text size and rebinds every row.
     */
    public void setFontSize(int fontSize) {
        mFontSize = SettingsUtils.getFontDimension(fontSize);
        notifyDataSetChanged();
    }


    /**
     * There is no notify here, so existing rows keep the old size until they are rebound.
     */
    public void setThumbnailSize(int thumbSize) {
        mThumbSize = SettingsUtils.getThumbDimension(mContext, thumbSize);
    }

    /**
     * The key is stored even at the roots list, and is applied when the next folder is listed.
     */
    public void search(String key) {
        mSearchKey = key;
        if (mCurrentFolder == null) {
            return;
        }
        addAndSortFiles(mRawFileArray);
    }


}
