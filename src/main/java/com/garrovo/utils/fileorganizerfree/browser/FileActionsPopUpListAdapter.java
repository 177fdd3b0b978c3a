/*
 * Builds the action labels for one StorageFile and draws each one as a row in a pop-up list. The
 * constructor fixes the list once, based on the file's type and, for directories and plain files,
 * on whether the name carries an image or video extension. getCount, getItem and getView all read
 * that same list. getView chooses each row's icon by matching the label text, so a label with no
 * case in its switch gets no icon set by this code.
 */
package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show a list of actions on a file
 */

public class FileActionsPopUpListAdapter extends ArrayAdapter {

    private Context mContext;
    private List<String> mItems;

    /**
     * The layout id goes only to super. getCount, getItem and getView are overridden, so the
     * superclass's own item list stays empty and mItems is the real data source.
     */
    public FileActionsPopUpListAdapter(Context context, StorageFile file){
        super(context, R.layout.pop_up_list_item);

        mContext = context;

        //Create actions array
        mItems = new ArrayList<>();

        // A type that matches none of the four cases leaves mItems empty, so the pop-up shows no
        // rows.
        switch (file.getType()){
            case StorageFile.FILE_TYPE_FILE:
            case StorageFile.FILE_TYPE_DOCUMENT:
                // A directory of either plain or document type gets the select-all action first,
                // ahead of the shared Delete, Rename and Details entries.
                if(file.isDirectory()) {
                    mItems.add("Select all subfiles");
                }

                mItems.add("Delete");
                mItems.add("Rename");
                mItems.add("Details");

                if(file.isFile()){
                    String name = file.getName();
                    String ext = FileUtils.getExtensionForFileName(file.getName());

                    // The extension must be shorter than the whole name, so a name made only of
                    // its extension gets neither the view nor the play action.
                    if(ext != null && !ext.isEmpty() && ext.length() < name.length()){

                        // The image and video checks are independent, so one extension could add
                        // both entries.
                        if(FileUtils.isImageFile(ext)){
                            mItems.add("View Image");
                        }

                        if(FileUtils.isVideoFile(ext)){
                            mItems.add("Play Video");
                        }
                    }
                }
                break;

            // Document roots offer Remove in place of Delete and get no Rename entry.
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
                mItems.add("Select all subfiles");
                mItems.add("Remove");
                mItems.add("Details");
                break;

            // File roots get no Delete, Remove or Rename entry, only select-all and Details.
            case StorageFile.FILE_TYPE_FILE_ROOT:
                mItems.add("Select all subfiles");
                mItems.add("Details");
                break;
        }
    }

    /**
     * Get current array size
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Get pop-up item view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder is built on every call, but when a row view is reused it is replaced by the
        // holder stored in that view's tag.
        ItemHolder holder = new ItemHolder();

        if (convertView == null) {
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pop_up_list_item,null);

            //Create the view holder for each element and save it as view tag
            holder.itemCategory = convertView.findViewById(R.id.itemCategory);
            holder.itemImage = convertView.findViewById(R.id.itemImage);
            holder.itemName = convertView.findViewById(R.id.itemNameText);
            convertView.setTag(holder);
        } else {
            //Load the view holder for each element
            holder = (ItemHolder) convertView.getTag();
        }

        //Get element
        String item  = mItems.get(position);

        //Set name
        holder.itemName.setText(item);

        //Always visible
        holder.itemImage.setVisibility(View.VISIBLE);
        holder.itemName.setVisibility(View.VISIBLE);
        // The category text is not used for action rows, so it is hidden on every row, including
        // reused ones.
        holder.itemCategory.setVisibility(View.GONE);

        //Set icon and padding based on the action
        switch (item){

            // Labels are matched with String equality, so these case strings must stay identical
            // to the ones the constructor adds. Padding is reset in every branch because a reused
            // row may carry earlier values.
            case "Delete":
                holder.itemImage.setImageResource(R.drawable.ic_trash_gray);
                holder.itemImage.setPadding(0,0,0,0);
                break;
            case "Remove":
                holder.itemImage.setImageResource(R.drawable.ic_trash_gray);
                holder.itemImage.setPadding(0,0,0,0);
                break;
            case "Rename":
                holder.itemImage.setPadding(0,0,0,0);
                holder.itemImage.setImageResource(R.drawable.ic_edit_blue);
                break;
            case "Details":
                holder.itemImage.setImageResource(R.drawable.ic_info_blue);
                holder.itemImage.setPadding(0,0,0,0);
                break;
            case "View Image":
                holder.itemImage.setPadding(0,0,0,0);
                holder.itemImage.setImageResource(R.drawable.ic_eye);
                break;
            case "Play Video":
                holder.itemImage.setPadding(0,0,0,0);
                holder.itemImage.setImageResource(R.drawable.ic_video_file_blue);
                break;
            case "Select all subfiles":
                holder.itemImage.setPadding(0,0,0,0);
                holder.itemImage.setImageResource(R.drawable.ic_checked);
                break;
        }

        return convertView;
    }

    /**
     * Get element position
     */
    @Override
    public String getItem(int pos){
        // Returns the label itself, so a caller can branch on the same strings used in the
        // constructor.
        return mItems.get(pos);
    }

    /**
     * Holder for each element item
     */
    public class ItemHolder {
        TextView itemName;
        TextView itemCategory;
        ImageView itemImage;
    }
}
