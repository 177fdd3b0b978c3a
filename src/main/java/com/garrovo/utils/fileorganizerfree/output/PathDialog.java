/*
 * Shows a folder picker as a dialog that fills most of the screen. A FilesAdapter list and a
 * horizontal PathAdapter breadcrumb drive each other: picking a folder in the list extends the
 * breadcrumb, and tapping a crumb moves the list to that folder. Save reads the list's current
 * folder and passes it to PathInterface.onFileChosen only when it has a non-empty path. Progress
 * events from the list open or close a shared ProgressDialog on the main thread. All views and
 * adapters are built in onCreate, so reloadCurrentFolder does nothing before the dialog has been
 * created.
 */
package com.garrovo.utils.fileorganizerfree.output;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.browser.FilesAdapter;
import com.garrovo.utils.fileorganizerfree.browser.PathAdapter;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PathDialog extends Dialog {

    private Context     mContext;
    /**
     * May be null; the details and add-folder handlers check it, but the save handler calls it
     * without a check.
     */
    private PathInterface mListener;

    private FilesAdapter mAdapter;
    /**
     * Bound to the main looper, so progress dialog changes run on the UI thread whichever thread
     * asks for them.
     */
    private Handler     mHandler;
    /**
     * Written only by the save handler, after the chosen folder's path has passed the empty check.
     */
    private String      mFilePath;

    private RecyclerView mRecyclerView;
    private PathAdapter mPathAdapter;

    private Button saveButton;
    private Button cancelButton;
    private ImageView addBtn;
    private RecyclerView mPathView;

    // progress dialog
    private ProgressDialog mProgress;

    /**
     * Callbacks to the host: the confirmed folder, a request to create a folder inside the current
     * one, and a details request for a list item.
     */
    public interface PathInterface {
        void onFileChosen(StorageFile file);

        void onCreateFolder(StorageFile current);

        void onMorePressed(StorageFile file);
    }

    private AdView mAdView;

    public PathDialog(Context context, PathInterface listener) {
        super(context);

        mContext  = context;
        mListener = listener;

        mHandler  = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.path_dialog);

        // Colour 0 is fully transparent ARGB, so the window adds no background of its own around
        // the layout.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        // Each side is 95% of the display; for example, a 1080 x 1920 screen gives a 1026 x 1824
        // window after the int casts.
        double width  = mContext.getResources().getDisplayMetrics().widthPixels * 0.95;
        double height = mContext.getResources().getDisplayMetrics().heightPixels * 0.95;
        getWindow().setLayout((int)width, (int)height);
        getWindow().setBackgroundDrawable(colorDrawable);

        mRecyclerView = findViewById(R.id.recyclerView);
        saveButton    = findViewById(R.id.saveButton);
        cancelButton  = findViewById(R.id.cancelButton);
        RelativeLayout backBtn     = findViewById(R.id.backBtn);
        addBtn        = findViewById(R.id.addBtn);

        // The list is built in list mode as a path picker, and this dialog reacts only to
        // progress, selection and details events from it.
        mAdapter = new FilesAdapter(mContext,
                FilesAdapter.TYPE_PATH,
                Utils.TYPE_LIST);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));

        mAdapter.setCallback(new FilesAdapter.FileInterface() {
            @Override
            public void onStorageAdd() {
            }

            @Override
            public void onFileSelectionChanged(int count) {

            }

            @Override
            public void onSearchResult(String keyword, boolean hasResult) {
            }

            @Override
            public void onShowProgressDialog(boolean show) {
                if (show) {
                    showProgress();
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onPermissionRequest(String path) {
            }

            @Override
            public void onPlayVideo(StorageFile file) {
            }

            @Override
            public void onDelete(StorageFile file) {
            }

            @Override
            public void onRename(StorageFile file) {
            }

            @Override
            public void onFileSelected(StorageFile file) {
                // Scrolls to the last crumb so the deepest folder stays visible after the
                // breadcrumb grows.
                mPathAdapter.setFile(file);
                mPathView.scrollToPosition(mPathAdapter.getItemCount() - 1);
            }

            @Override
            public void onShowDetails(StorageFile file) {
                // Forwarded as onMorePressed, so the host decides what "details" means here.
                if (mListener != null) {
                    mListener.onMorePressed(file);
                }
            }

            @Override
            public void onViewImage(StorageFile file) {
            }
        });

        mPathView = findViewById(R.id.pathView);
        mPathAdapter = new PathAdapter(mContext);
        mPathView.setAdapter(mPathAdapter);
        mPathView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mPathView.setItemAnimator(new DefaultItemAnimator());

        mPathAdapter.setCallback(new PathAdapter.PathInterface() {
            @Override
            public void onFileSelected(StorageFile file) {
                // Only the list is moved here; the breadcrumb is updated only through the list's
                // onFileSelected callback.
                mAdapter.goToFile(file);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two separate guards share the same message: no current folder at all, and a
                // folder whose path is null or empty.
                if (mAdapter.getCurrentFolder() == null) {
                    Toast.makeText(mContext, "Please choose file path.", Toast.LENGTH_SHORT).show();
                    return;
                }
                mFilePath  = mAdapter.getCurrentFolder().getPath();

                if (mFilePath == null || mFilePath.isEmpty()) {
                    Toast.makeText(mContext, "Please choose file path.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the folder object itself rather than mFilePath, then closes the dialog
                // only after the listener returns.
                mListener.onFileChosen(mAdapter.getCurrentFolder());

                dismiss();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list adapter owns the folder history, so going up a level is left entirely
                // to it.
                mAdapter.onBackPressed();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The current folder is passed as is and may be null if nothing has been
                    // opened yet.
                    mListener.onCreateFolder(mAdapter.getCurrentFolder());
                }
            }
        });

        setupAdBanner();
    }

    /**
     * Reloads by asking the adapter to go to the folder it is already in, for example after the
     * host creates a folder through onCreateFolder.
     */
    public void reloadCurrentFolder() {
        if (mAdapter != null) {
            mAdapter.goToFile(mAdapter.getCurrentFolder());
        }
    }

    /**
     * Posts to the main handler, so a call from a worker thread is safe; repeated calls reuse the
     * same non-cancelable dialog.
     */
    private void showProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setMessage("Loading..");
                    mProgress.setIndeterminate(true);
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                }
                mProgress.show();
            }
        });
    }

    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from dismiss, such as one thrown when the window is already gone,
                // is swallowed so a late dismiss cannot crash.
                try {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                } catch (Exception e) { }
            }
        });
    }

    private void setupAdBanner() {
        // Banner
        mAdView = findViewById(R.id.adBanner);
        // The banner starts visible; the listener then hides it with GONE on a load failure so it
        // takes no space.
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adBannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adBannerRequest);
        // The listener is attached after loadAd, so it only sees load events that arrive after
        // this call returns.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdClosed() {}
        });
    }
}
