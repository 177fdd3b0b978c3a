/*
 * Shows the chain of folders from a storage root down to the current StorageFile as clickable
 * breadcrumb items. setFile climbs through getParentFile until FileUtils reports a storage root or
 * the parent is null, then reverses the collected list so the root comes first. The constructor
 * calls setFile with null, so the list starts with one empty placeholder. A tap reports the chosen
 * StorageFile through the PathInterface callback set with setCallback. setFile and the click
 * handler both lock mFiles, so a click never reads the list partway through a rebuild.
 */
package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter to show current path in the last selected folder
 */

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.ViewHolder> {

    private Context mContext;
    private PathInterface mCallback;
    private LayoutInflater mInflater;
    /**
     * Ordered from root to current folder. It is never empty once setFile returns, because an
     * empty result is replaced by a placeholder.
     */
    private List<StorageFile> mFiles;

    public PathAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mFiles = new ArrayList<>();
        setFile(null);
    }

    /**
     * Set a callback for call to activity
     */
    public void setCallback(PathInterface callback){
        mCallback = callback;
    }

    /**
     * Callback interface
     */
    public interface PathInterface {
        public void onFileSelected(StorageFile file);
    }

    /**
     * Create view holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        //Inflate view
        View view = mInflater.inflate(R.layout.path_item, parent, false);

        //Create holder
        return new ViewHolder(view);
    }

    /**
     * Bind view holder to show the content
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        //Get file
        StorageFile file = mFiles.get(position);

        //Set name
        if (FileUtils.isInternalStorage(file.getFile())) {
            // The internal storage root is labeled with a string resource instead of its folder
            // name.
            viewHolder.fileName.setText(mContext.getString(R.string.external_storage_root));
        }else{
            viewHolder.fileName.setText(file.getName());
        }

        // An entry whose name is null or empty stays in the list but is made invisible, so it
        // keeps its space in the row.
        if(file.getName() != null && !file.getName().isEmpty()){
            viewHolder.fileName.setVisibility(View.VISIBLE);
        }else{
            viewHolder.fileName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Report current data count
     */
    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    /**
     * Set single file as data set
     */
    public void setFile(StorageFile file){

        synchronized (mFiles){
            mFiles.clear();

            // For example, with a file at root/a/b where root is a storage root, the loop adds b,
            // then a, then root and stops, giving [b, a, root]. The reverse below turns this into
            // [root, a, b].
            while (file != null){

                if(FileUtils.addedToStorageRoots(file)){

                    // The contains checks rely on StorageFile equality to skip an entry that was
                    // already collected.
                    if(!mFiles.contains(file)){
                        mFiles.add(file);
                    }

                    break;
                }

                //Add child file
                if(!mFiles.contains(file)){
                    mFiles.add(file);
                }

                //Update file to parent
                file  = file.getParentFile();
            }

            Collections.reverse(mFiles);

            if(mFiles.isEmpty()){
                // Only a null file can leave the list empty here, because any non-null file is
                // added on the first pass of the loop.
                mFiles.add(new StorageFile(new File("")));
            }

            // The whole list may have changed, so every item is refreshed, not just a range.
            notifyDataSetChanged();
        }
    }

    /**
     * View holder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView fileName;

        ViewHolder(View itemView) {
            super(itemView);

            //Find views
            fileName  = itemView.findViewById(R.id.fileNameText);

            //Add click
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            //Lock current list
            synchronized (mFiles){

                //Get position
                int position = getAdapterPosition();

                //Verify position
                if(position < 0 || position >= mFiles.size()){
                    // getAdapterPosition can be negative while a layout is pending, and the list
                    // may have shrunk since binding, so such taps are ignored.
                    return;
                }


                // With no callback set, a tap does nothing.
                if(mCallback != null){
                    //Return selected file
                    mCallback.onFileSelected(mFiles.get(position));
                }
            }
        }
    }
}
