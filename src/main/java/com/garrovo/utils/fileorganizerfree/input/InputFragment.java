/*
 * Runs the input side of a file organizer: it inflates the input layout, shows the current folder
 * through a FilesAdapter and its path through a PathAdapter, and routes clicks, search text, popup
 * menu choices and dialogs into those adapters. Adapter events come back through
 * setAdapterCallbacks, which updates the path bar, the selection counter and the no-results label,
 * and hands storage, permission, delete and sort requests to the hosting MainActivity. Selection
 * state is split between the adapter and the mSelected flag behind the select-all icon, and
 * changes to it are reported to the InputInterface callback through onInputSelected. Each time the
 * adapter is replaced, setAdapterCallbacks must run again, because callbacks belong to a single
 * adapter instance. Progress dialog changes and adapter reloads are posted to a main-looper
 * Handler, so they always run on the UI thread.
 */
package com.garrovo.utils.fileorganizerfree.input;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.InputInterface;
import com.garrovo.utils.fileorganizerfree.MainActivity;
import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.FilesAdapter;
import com.garrovo.utils.fileorganizerfree.browser.MorePopUpListAdapter;
import com.garrovo.utils.fileorganizerfree.browser.PathAdapter;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.dialogs.FileActionDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.ImageDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.RenameDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.dialogs.VideoDialog;
import com.garrovo.utils.fileorganizerfree.search.SearchDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The input folder UI layer with all the ui listeners.<br>
 * It extends the {@link Fragment}
 * It has a {@link FilesAdapter} to display files<br>
 * It has a {@link PathAdapter} to show file paths<br>
 * It has a {@link ListPopupWindow} to show more actions for the adapter<br>
 * It has a {@link SortDialog} for showing sort dialog<br>
 */
public class InputFragment extends Fragment {

    /**
     * Mirrors the select-all icon. It becomes true when the user checks select-all and is reset to
     * false by clear, clearSelection, entering a folder, and removeSelectedFile when the selection
     * empties with a callback set.
     */
    private boolean mSelected = false;
    /**
     * Passed to MorePopUpListAdapter each time the more menu is built, and recomputed in
     * reloadAdapter from the storage roots.
     */
    private boolean mGlobalSearchEnabled = true;

    /**
     * Host listener told through onInputSelected whether any input file is selected. It may be
     * null, so every use is guarded.
     */
    private InputInterface mCallback;

    private ListPopupWindow mListPopupWindow;
    /**
     * Created in onCreateView only when absent, so it and its selection outlive a rebuilt view.
     * setListType and reloadAdapter replace it with a new instance.
     */
    private FilesAdapter mAdapter;
    private MorePopUpListAdapter mPopUpAdapter;
    private PathAdapter mPathAdapter;
    private SearchDialog mSearchDialog;
    private SortDialog mSortDialog;
    /**
     * Divider used only in list mode. The same object is given to both addItemDecoration and
     * removeItemDecoration, so that removal finds the decoration that was added.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    private RecyclerView mRecyclerView;
    private RecyclerView mPathView;
    private TextView mSelectedText;
    private TextView mSelectAllText;
    private ImageView mSelectAllCheckBox;
    private ImageView clearBtn;

    private EditText searchText;
    private ImageView searchImage;
    private TextView searchResultText;

    private RenameDialog mRenameDialog;
    private FileActionDialog mFileDialog;
    /**
     * Bound to the main looper in onCreateView. Until then reloadAdapter returns without doing
     * anything.
     */
    private Handler mHandler;

    /**
     * Built lazily on the first showProgress and reused for later shows.
     */
    private ProgressDialog mProgress;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.input_fragment, container, false);

        mPathView = view.findViewById(R.id.pathView);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSelectedText = view.findViewById(R.id.selectedText);
        mSelectAllText = view.findViewById(R.id.selectedAllText);
        mSelectAllCheckBox = view.findViewById(R.id.selectAllCheckBox);
        clearBtn = view.findViewById(R.id.clearBtn);
        RelativeLayout backView = view.findViewById(R.id.backLayout);

        searchText = view.findViewById(R.id.searchText);
        searchResultText = view.findViewById(R.id.noSearchResult);
        searchImage = view.findViewById(R.id.searchImage);

        mHandler = new Handler(Looper.getMainLooper());

        ImageView moreBtn = view.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopUpList(v);
            }
        });

        // On first creation this builds a select-mode list adapter. When the view is recreated the
        // old adapter is kept, so the counter and select-all icon are restored from its selection
        // and from mSelected.
        if (mAdapter == null) {
            mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, Utils.TYPE_LIST);
        } else {
            mSelectedText.setText(String.valueOf(mAdapter.getSelectedFiles().size()));
            if (mSelected) {
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
            } else {
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
            }
        }

        mRecyclerView.setAdapter(mAdapter);

        itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        // The layout manager has to match the adapter's list type. Grid mode uses
        // Utils.NUM_COLUMNS columns and drops the divider.
        if (mAdapter.getListType() == Utils.TYPE_LIST) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(itemDecoration);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Utils.NUM_COLUMNS));
            mRecyclerView.removeItemDecoration(itemDecoration);
        }

        if (mPathAdapter == null) {
            mPathAdapter = new PathAdapter(getActivity());
        }

        mPathView.setAdapter(mPathAdapter);
        // The path bar scrolls horizontally, one item per path segment.
        mPathView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mPathView.setItemAnimator(new DefaultItemAnimator());


        // Runs only after both adapters exist, because it sets callbacks on mAdapter and on
        // mPathAdapter.
        setAdapterCallbacks();

        // Shared by the select-all icon and its label. It does nothing while the adapter is
        // missing or blocked; otherwise it toggles the flag, applies it to every file, then
        // reports the outcome to the host.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAdapter == null || mAdapter.isBlocked()) {
                    return;
                }

                mSelected = !mSelected;

                if (mSelected) {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
                } else {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
                }

                mAdapter.selectAll(mSelected);

                if (mCallback == null) {
                    return;
                }

                // Uses the adapter's real selection count, not the flag, so the host is told false
                // whenever selectAll leaves nothing selected.
                if (mAdapter.getSelectedFiles().size() != 0) {
                    mCallback.onInputSelected(true);
                } else {
                    mCallback.onInputSelected(false);
                }
            }
        };

        mSelectAllCheckBox.setOnClickListener(onClick);
        mSelectAllText.setOnClickListener(onClick);

        // Empties the selection and unchecks select-all, unless the adapter is missing or blocked.
        // The host is then told that nothing is selected.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter == null || mAdapter.isBlocked()) {
                    return;
                }

                mAdapter.clearSelection();
                mSelected = false;
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);

                if (mCallback != null) {
                    mCallback.onInputSelected(false);
                }
            }
        });

        // Forwards to the adapter's back navigation and ignores whether a step back happened.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAdapter != null) {
                    mAdapter.onBackPressed();
                }
            }
        });

        // Built once per fragment instance. A new sort choice is applied to the input adapter and
        // passed to MainActivity for the output files.
        if (mSortDialog == null) {
            mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
                @Override
                public void onSettingsChanged(int sort, int order) {
                    mAdapter.sort(sort, order);

                    // getActivity can be null after the fragment detaches, so the output sort is
                    // then skipped.
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity == null) {
                        return;
                    }

                    activity.sortOutputFiles(sort, order);
                }
            });
        }

        // A single search hit navigates to the folder that contains the file. A multi-file result
        // is added to the current selection instead.
        if (mSearchDialog == null) {
            mSearchDialog = new SearchDialog(getActivity(), new SearchDialog.SearchDialogInterface() {
                @Override
                public void onSearchFiles(StorageFile file) {
                    if (mAdapter != null) {
                        mAdapter.goToFile(file.getParentFile());
                    }
                }

                @Override
                public void onSelectFiles(List<StorageFile> files) {
                    if (mAdapter != null) {
                        mAdapter.addSelectedFilesFromSearch(files);
                    }
                    // When more than 500 files are added, a long toast tells the user that
                    // selecting is still in progress.
                    if (files.size() > 500)
                        Toast.makeText(getContext(), "Selecting files..", Toast.LENGTH_LONG).show();
                }
            });
        }

        // Filters the adapter on every keystroke. The icon shows search when the field is empty
        // and remove when it has text.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchFolderStr = s.toString();

                if (searchFolderStr.isEmpty()) {
                    searchImage.setImageResource(R.drawable.ic_search_black);
                } else {
                    searchImage.setImageResource(R.drawable.ic_remove);
                }

                if (mAdapter != null) {
                    mAdapter.search(searchFolderStr);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When the field is empty the icon focuses it; otherwise it clears it. Clearing fires
        // onTextChanged with "", which restores the search icon and passes the empty string to
        // mAdapter.search.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchText.getText().toString().isEmpty()) {
                    searchText.requestFocus();
                } else {
                    searchText.setText("");
                }
            }
        });

        setupAdBanner(view);

        return view;
    }

    /**
     * Switches between list and grid by building a new adapter of the wanted type. It is a no-op
     * when the adapter is missing, blocked or already of that type.
     */
    private void setListType(int type) {
        if (mAdapter == null) {
            return;
        }

        if (mAdapter.isBlocked()) {
            return;
        }

        if (mAdapter.getListType() == type) {
            return;
        }

        // The layout manager and divider are swapped first, so the new adapter binds into the
        // matching layout.
        if (type == Utils.TYPE_LIST) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(itemDecoration);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Utils.NUM_COLUMNS));
            mRecyclerView.removeItemDecoration(itemDecoration);
        }


        if (mAdapter == null) {
            return;
        }

        // Selection, folder, select-all flag and sort are captured before clear() empties the old
        // adapter's selection.
        List<StorageFile> choices = new ArrayList<>();
        choices.addAll(mAdapter.getSelectedFiles());
        StorageFile currentFolder = mAdapter.getCurrentFolder();

        // The flag is copied because clear() resets mSelected to false before it is restored.
        boolean selected = mSelected;
        int sort = mAdapter.getSortType();
        int order = mAdapter.getSortOrder();

        clear();

        // With a known folder, the new adapter gets the saved sort and is sent back to that
        // folder. Without one, it is built by the constructor that takes no sort arguments.
        if (currentFolder != null) {
            mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, type, sort, order);
            mRecyclerView.setAdapter(mAdapter);
            setAdapterCallbacks();
            mAdapter.goToFile(currentFolder);
        } else {
            mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, type);
            mRecyclerView.setAdapter(mAdapter);
            setAdapterCallbacks();
        }

        // The captured selection goes onto the new adapter, and the flag comes back after clear()
        // had reset it.
        mAdapter.setSelectedFiles(choices);
        mSelected = selected;

        // The search text stays in the EditText across the swap, so it is applied again to the new
        // adapter.
        if (searchText != null && searchText.getText() != null
                && !searchText.getText().toString().isEmpty()) {
            mAdapter.search(searchText.getText().toString());
        }

        if (selected) {
            mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
        } else {
            mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * Set the listeners for {@link FilesAdapter} and
     * {@link PathAdapter}
     */
    public void setAdapterCallbacks() {
        // Attaches a fresh FileInterface to the current mAdapter. Any code that installs a new
        // FilesAdapter must call this again, or that adapter's events go nowhere.
        mAdapter.setCallback(new FilesAdapter.FileInterface() {
            @Override
            public void onStorageAdd() {
                // Adding storage is handled by the activity; nothing happens if the fragment is
                // detached.
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.onStorageAdd();
            }

            @Override
            public void onPermissionRequest(String path) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.requestSdCardPermission(path);
            }

            @Override
            public void onFileSelected(StorageFile file) {
                // Entering a folder updates the path bar and scrolls to its last segment.
                // Select-all is unchecked because the new folder's files have not all been
                // selected.
                mPathAdapter.setFile(file);
                mPathView.scrollToPosition(mPathAdapter.getItemCount() - 1);
                mSelected = false;

                if (mSelectAllCheckBox != null) {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
                }

                if (mAdapter != null) {
                    // With search text "abc" and an empty listing, the label reads no results for
                    // "abc". With empty search text it stays hidden either way.
                    boolean empty = mAdapter.getData().isEmpty();
                    updateSearchResult(searchText.getText().toString(), !empty);
                }
            }

            @Override
            public void onFileSelectionChanged(int selection) {
                // Updates the counter and tells the host whether the count is nonzero, e.g. 3
                // gives true and 0 gives false.
                mSelectedText.setText(String.valueOf(selection));

                if (mCallback != null) {
                    if (selection != 0) {
                        mCallback.onInputSelected(true);
                    } else {
                        mCallback.onInputSelected(false);
                    }
                }
            }

            @Override
            public void onRename(StorageFile file) {
                // After a successful rename the selection is cleared and the folder reloaded, so
                // the listing shows the new name.
                mRenameDialog = new RenameDialog(getActivity(), file, new RenameDialog.RenameInterface() {
                    @Override
                    public void onRename(StorageFile file) {
                        clearSelection();
                        reloadCurrentFolder();
                    }
                });

                mRenameDialog.show();
            }

            @Override
            public void onShowProgressDialog(boolean show) {
                // The adapter toggles the shared progress dialog. Both branches post to the main
                // thread.
                if (show) {
                    showProgress();
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onDelete(StorageFile file) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // deleteFiles takes a list, so the single file is wrapped in one.
                List<StorageFile> choices = new ArrayList<>();
                choices.add(file);
                activity.deleteFiles(choices);
            }

            @Override
            public void onShowDetails(final StorageFile file) {
                // Opens the details dialog for the file. The dialog's SD card permission check
                // goes through the activity and returns false when the fragment is detached.
                mFileDialog = new FileActionDialog(getActivity(), file,
                        new FileActionDialog.DeleteInterface() {
                            @Override
                            public boolean onCheckSdCardPermission() {
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity == null) {
                                    return false;
                                }

                                return activity.checkSdCardpermission(file);
                            }
                        });

                // Reloads the folder on dismiss only when the dialog reports that its action
                // changed something on disk.
                mFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mFileDialog == null) {
                            return;
                        }

                        if (mFileDialog.shouldRefresh()) {
                            reloadCurrentFolder();
                        }
                    }
                });

                mFileDialog.show();
            }

            @Override
            public void onViewImage(StorageFile file) {
                // Images and videos open in their own dialogs without changing the selection.
                ImageDialog dialog = new ImageDialog(getActivity(), file);
                dialog.show();
            }

            @Override
            public void onPlayVideo(StorageFile file) {
                VideoDialog dialog = new VideoDialog(getActivity(), file);
                dialog.show();
            }

            @Override
            public void onSearchResult(String pattern, boolean found) {
                // The adapter reports each search outcome so that the no-results label follows it.
                updateSearchResult(pattern, found);
            }

        });

        // Tapping a path segment navigates the file adapter to that folder, which in turn fires
        // onFileSelected and updates the path bar.
        mPathAdapter.setCallback(new PathAdapter.PathInterface() {
            @Override
            public void onFileSelected(final StorageFile file) {
                mAdapter.goToFile(file);
            }
        });
    }

    /**
     * The label is visible only when nothing was found and the pattern is non-empty. For example,
     * pattern "abc" not found shows No search results for "abc". A match, a null pattern or an
     * empty pattern hides it.
     */
    private void updateSearchResult(String pattern, boolean found) {
        if (found) {
            searchResultText.setVisibility(View.GONE);
        } else {
            if (pattern == null || pattern.isEmpty()) {
                searchResultText.setVisibility(View.GONE);
            } else {
                String res = "No search results for \"%s\".";
                searchResultText.setText(String.format(res, pattern));
                searchResultText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Get the input files selected by the user
     *
     * @return {@link List}
     */
    public List<StorageFile> getInputFiles() {
        // Returns null, not an empty list, before an adapter exists, so callers must handle null.
        if (mAdapter != null) {
            return mAdapter.getSelectedFiles();
        }

        return null;
    }

    /**
     * Drops one file from the selection. When that empties the selection and a callback is set,
     * the host is told and the select-all flag is reset.
     */
    public void removeSelectedFile(StorageFile file) {
        if (mAdapter != null) {
            mAdapter.removeSelectedFile(file);

            if (mCallback != null && mAdapter.getSelectedFiles().isEmpty()) {
                mCallback.onInputSelected(false);
                mSelected = false;
            }
        }
    }

    /**
     * Ignored until an adapter exists.
     */
    public void setInputFiles(List<StorageFile> choices) {
        if (mAdapter != null) {
            mAdapter.setSelectedFiles(choices);
        }
    }

    /**
     * False when no adapter exists.
     */
    public boolean shouldRefreshAdapterFiles() {
        return mAdapter != null && mAdapter.shouldRefreshFiles();
    }

    /**
     * Posts a rebuild of the file adapter to the main thread, then restores any saved state. The
     * global-search flag below is computed at once on the calling thread, before the posted work
     * runs.
     */
    public void reloadAdapter(final Bundle savedInstanceState) {
        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted work may run after the fragment has detached, and it then does
                // nothing.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // The new adapter keeps the list type and sort of the one it replaces, so it
                // matches the layout manager and the sort the user chose.
                int sort = mAdapter.getSortType(), order = mAdapter.getSortOrder();
                mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, mAdapter.getListType());
                // Sort is applied after construction because this constructor takes only the list
                // type.
                mAdapter.sort(sort, order);
                // Callbacks are attached before the adapter is shown, so its first events reach
                // this fragment.
                setAdapterCallbacks();
                mRecyclerView.setAdapter(mAdapter);

                // Saved folder, selection and search filter are applied on top of the new adapter.
                if (savedInstanceState != null) {
                    restoreState(savedInstanceState);
                }
            }
        });

        // Global search is enabled only when a storage root of type 1 exists
        boolean hasSearchableStorage = false;

        // Stops at the first root whose type matches; an empty root list leaves global search off.
        List<StorageFile> roots = FileUtils.getStorageRoots();
        for (StorageFile f : roots) {
            if (f.getType() == StorageFile.FILE_TYPE_FILE_ROOT) {
                hasSearchableStorage = true;
                break;
            }
        }

        mGlobalSearchEnabled = hasSearchableStorage;
    }

    /**
     * Clear the ui adapter selection
     * and reload the adapter's current folder
     */
    public void clear() {
        // Clears the selection, tells the host what remains selected, and reloads the current
        // folder.
        if (mAdapter != null) {
            mAdapter.clearSelection();

            if (mCallback != null) {
                mCallback.onInputSelected(mAdapter.getSelectedFiles().size() != 0);
            }

            // Going to the current folder again reloads its listing.
            mAdapter.goToFile(mAdapter.getCurrentFolder());
        }

        // The flag and icon are reset even without an adapter. The icon is null-checked because
        // the view may not exist yet.
        mSelected = false;

        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * Reload the current folder
     */
    public void reloadCurrentFolder() {
        // Re-enters the current folder so changes on disk show; it does nothing without an
        // adapter.
        if (mAdapter != null) {
            mAdapter.goToFile(mAdapter.getCurrentFolder());
        }
    }

    /**
     * Clear the selection in the adapter
     */
    public void clearSelection() {
        // Same as clear but without reloading the folder listing.
        if (mAdapter != null) {
            mAdapter.clearSelection();
            if (mCallback != null) {
                mCallback.onInputSelected(mAdapter.getSelectedFiles().size() != 0);
            }
        }

        mSelected = false;
        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * Forwards the call to navigate to the previous page in the
     * {@link FilesAdapter}
     *
     * @return if it has fulfilled the call
     */
    public boolean onBackPressed() {
        // Returns false with no adapter, so the caller can handle the back press itself.
        if (mAdapter != null) {
            return mAdapter.onBackPressed();
        }
        return false;
    }

    /**
     * Later selection changes are reported to this callback; it may be set to null.
     */
    public void setCallback(InputInterface callback) {
        mCallback = callback;
    }

    /**
     * The banner is shown at once and a request is sent. The listener hides the banner if loading
     * fails and shows it again once an ad loads.
     */
    private void setupAdBanner(View view) {
        mAdView = view.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Gets the current folder in the adapter
     *
     * @return {@link StorageFile}
     */
    public StorageFile getCurrentFolder() {
        // Null when no adapter exists yet.
        if (mAdapter == null) {
            return null;
        }

        return mAdapter.getCurrentFolder();
    }

    /**
     * Restore the state of the adapter
     *
     * @param savedInstanceState Saved instance from the activity
     *                           savedInstanceState
     */
    public void restoreState(Bundle savedInstanceState) {
        // Order matters: it first navigates to the saved folder, then restores the selection, then
        // reapplies the search filter to the restored listing. Missing bundle entries are skipped.
        if (mAdapter == null) {
            return;
        }

        StorageFile file = (StorageFile) savedInstanceState.getSerializable(Utils.INSTANCE_CURRENT_FOLDER);
        if (file != null) {
            mAdapter.goToFile(file);
        }

        // Unchecked cast: the selected files are expected to be stored as an ArrayList of
        // StorageFile.
        ArrayList<StorageFile> choices = (ArrayList<StorageFile>) savedInstanceState.getSerializable(Utils.INSTANCE_SELECTED_FILES);
        if (choices != null) {
            mAdapter.setSelectedFiles(choices);
        }


        if (searchText != null && searchText.getText() != null
                && !searchText.getText().toString().isEmpty()) {
            mAdapter.search(searchText.getText().toString());
        }
    }

    /**
     * Forwarded to the adapter; ignored before one exists.
     */
    public void setSelectionType(int selectionType) {
        if (mAdapter != null) {
            mAdapter.setSelectionType(selectionType);
        }
    }

    /**
     * Forwarded to the adapter; ignored before one exists.
     */
    public void setShowHidden(boolean isShowHidden) {
        if (mAdapter != null) {
            mAdapter.setShowHidden(isShowHidden);
        }
    }

    /**
     * Forwarded to the adapter; ignored before one exists.
     */
    public void setFontSize(int fontSize) {
        if (mAdapter != null) {
            mAdapter.setFontSize(fontSize);
        }
    }

    public void setThumbnailSize(int thumbnailSize) {

        if (mAdapter != null) {
            mAdapter.setThumbnailSize(thumbnailSize);
            // The whole list is redrawn so that every visible thumbnail picks up the new size.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSortTypeAndOrder(int sortType, int sortOrder) {
        // Applies the sort to the current listing right away.
        if (mAdapter != null) {
            mAdapter.sort(sortType, sortOrder);
        }

        // This replaces the dialog made in onCreateView; like it, the new one sorts the input
        // adapter and the output files.
        mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
            @Override
            public void onSettingsChanged(int sort, int order) {
                mAdapter.sort(sort, order);
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) activity.sortOutputFiles(sort, order);
            }
        });
    }

    /**
     * Posted to the main thread. The dialog cannot be cancelled by back or by an outside touch, so
     * only dismissProgress closes it.
     */
    private void showProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(getActivity());
                    mProgress.setMessage("Loading..");
                    mProgress.setIndeterminate(true);
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                }
                mProgress.show();
            }
        });
    }

    /**
     * Posted to the main thread. It does nothing if the dialog was never built or is not showing,
     * and any exception from dismiss is ignored.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgress == null || !mProgress.isShowing()) {
                        return;
                    }

                    mProgress.dismiss();
                } catch (Exception e) {
                    // suppress
                }
            }
        });
    }

    /**
     * Builds a new popup each time, so it reflects the current list type and global-search flag.
     * It does nothing without an adapter.
     */
    private void showMorePopUpList(View v) {
        if (mAdapter == null) {
            return;
        }

        mListPopupWindow = new ListPopupWindow(getActivity());
        // Multiplication comes before integer division, so a width of 1080 gives 720 and a width
        // of 1000 gives 666.
        mListPopupWindow.setWidth(Utils.WINDOW_WIDTH * 2 / 3);
        mListPopupWindow.setAnchorView(v);
        mPopUpAdapter = new MorePopUpListAdapter(getActivity(), mAdapter.getListType(), mGlobalSearchEnabled);
        mListPopupWindow.setAdapter(mPopUpAdapter);

        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final MainActivity activity = (MainActivity) getActivity();
                // The clicked label is turned into an action code. A label that getAction does not
                // know gives -1, which matches no case, so the popup just closes.
                final int item = getAction(mPopUpAdapter.getItem(position));

                switch (item) {
                    case 0:
                        if (activity != null) {
                            activity.createFolder(mAdapter.getCurrentFolder());
                        }
                        break;
                    case 1:
                        if (activity != null) {
                            activity.deleteFiles(mAdapter.getSelectedFiles());
                        }
                        break;
                    case 2:
                        // When global search is unavailable a toast explains why, and the early
                        // return leaves the popup open.
                        if (!mPopUpAdapter.getSearchStatus()) {
                            Toast.makeText(getActivity(), "Global search not available for imported storages.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Does nothing if the search dialog is missing or already showing.
                        if (mSearchDialog == null || mSearchDialog.isShowing()) {
                            break;
                        }

                        mSearchDialog.show();
                        break;
                    case 3:
                        // While the adapter is blocked the switch is refused and the popup stays
                        // open.
                        if (mAdapter == null || mAdapter.isBlocked()) {
                            return;
                        }

                        setListType(Utils.TYPE_LIST);
                        break;
                    case 4:
                        if (mAdapter == null || mAdapter.isBlocked()) {
                            return;
                        }

                        setListType(Utils.TYPE_GRID);
                        break;
                    case 5:
                        if (mSortDialog == null) {
                            break;
                        }

                        mSortDialog.show();
                        break;
                }

                // Reached after every action except the early returns above.
                mListPopupWindow.dismiss();
            }
        });

        mListPopupWindow.show();
    }

    /**
     * Maps a menu label to its action code from 0 to 5. Labels must match these strings exactly,
     * or the result is -1.
     */
    private int getAction(String action) {
        int item = -1;

        switch (action) {
            case "Create Folder":
                item = 0;
                break;

            case "Delete":
                item = 1;
                break;

            case "Global Search":
                item = 2;
                break;

            case "List View":
                item = 3;
                break;

            case "Grid View":
                item = 4;
                break;

            case "Sort":
                item = 5;
                break;
        }

        return item;
    }
}
