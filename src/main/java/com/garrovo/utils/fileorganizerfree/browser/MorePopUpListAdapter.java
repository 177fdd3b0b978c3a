package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show a list of options to apply on the current folder
 */

public class MorePopUpListAdapter extends ArrayAdapter {

    private Context mContext;
    private List<String> mItems;
    /**
     * Controls only whether the Global Search icon is drawn full or dimmed, not whether the item
     * is listed.
     */
    private boolean mSearch;

    public MorePopUpListAdapter(Context context, int mode, boolean search){
        super(context, R.layout.pop_up_list_item);

        mContext = context;
        mSearch = search;

        //Create actions array
        mItems = new ArrayList<>();

        mItems.add("Create Folder");
        mItems.add("Delete");
        mItems.add("Global Search");

        // Offers the view mode the list is not currently in.
        if(mode == Utils.TYPE_LIST){
            mItems.add("Grid View");
        }else{
            mItems.add("List View");
        }

        mItems.add("Sort");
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

        ItemHolder holder = new ItemHolder();

        if (convertView == null) {
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.more_pop_up_list_item,null);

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
        holder.itemCategory.setVisibility(View.GONE);

        // Maps labels to indexes; an unknown label keeps -1 and leaves the previous icon of a
        // recycled row.
        int type = -1;
        switch (item){
            case "Create Folder":
                type = 0;
                break;
            case "Delete":
                type = 1;
                break;
            case "Global Search":
                type = 2;
                break;
            case "Grid View":
                type = 3;
                break;
            case "List View":
                type = 4;
                break;
            case "Sort":
                type = 5;
                break;
        }

        //Set icon based on the action
        holder.itemImage.setAlpha(1f);
        switch (type){
            case 0:
                holder.itemImage.setImageResource(R.drawable.ic_add_filled);
                break;
            case 1:
                holder.itemImage.setImageResource(R.drawable.ic_delete_filled);
                break;
            case 2:
                holder.itemImage.setImageResource(R.drawable.ic_search_filled);
                if(mSearch){
                    // Only the search row can be dimmed; every other row is reset to full alpha above.
                    holder.itemImage.setAlpha(1f);
                }else{
                    holder.itemImage.setAlpha(0.4f);
                }
                break;
            case 3:
                holder.itemImage.setImageResource(R.drawable.ic_grid_filled);
                break;
            case 4:
                holder.itemImage.setImageResource(R.drawable.ic_list_filled);
                break;
            case 5:
                holder.itemImage.setImageResource(R.drawable.ic_sort_filled);
                break;
        }

        return convertView;
    }

    /**
     * Get element position
     */
    @Override
    public String getItem(int pos){
        return mItems.get(pos);
    }

    /**
     * Set search status
     */
    public void setSearchStatus(boolean status){
        mSearch = status;
        // Redraws so the search icon alpha updates at once.
        notifyDataSetChanged();
    }

    /**
     * Get search status
     */
    public boolean getSearchStatus(){
        return mSearch;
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
