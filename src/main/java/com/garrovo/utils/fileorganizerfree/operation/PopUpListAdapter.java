/*
 * Adapter for a pop-up list that switches between renaming and grouping and, in rename mode,
 * offers extra actions. The constructor builds a fixed list of labels from the operation type;
 * getView turns each label into either a header row showing only the category text, or an action
 * row with an icon, where a check mark marks the current type. Rows are recycled through an
 * ItemHolder kept in the view's tag.
 */
package com.garrovo.utils.fileorganizerfree.operation;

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

public class PopUpListAdapter extends ArrayAdapter {
	
	private List<String> mItems;
	private Context mContext;
	private int mType;
	
	
	public PopUpListAdapter(Context context,int type) {
		// No item list is passed to the superclass, so getCount must be overridden to report
		// mItems; the base adapter's own count would stay zero.
		super(context, R.layout.pop_up_list_item);
		
		mContext = context;
		mType = type;
		
		mItems = new ArrayList<String>();
		
		mItems.add("Action");
		mItems.add("Rename");
		mItems.add("Group");
		
		// Group mode shows three rows; rename mode shows seven, with "Rename Options" at position
		// 3 acting as a second header.
		if (mType == Operation.TYPE_RENAME) {
			
			mItems.add("Rename Options");
			mItems.add("Clear All");
			mItems.add("Load Recent");
			mItems.add("Guide");
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}
	
	public class ItemHolder {
		
        TextView itemCategory;
        ImageView itemImage;
        TextView itemName;
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        
        ItemHolder holder = new ItemHolder();
        
        //check to reuse view
        if (convertView != null) {
        	
           holder=(ItemHolder)convertView.getTag();
        } else {
        	
           LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           convertView = inflater.inflate(R.layout.pop_up_list_item, null);
           
           holder.itemCategory = convertView.findViewById(R.id.itemCategory);
           holder.itemImage = convertView.findViewById(R.id.itemImage);
           holder.itemName = convertView.findViewById(R.id.itemNameText);
    
           convertView.setTag(holder);
           
         
        }
        
        // Both text views get the label and the case below decides which one is visible; the
        // switch matches the exact label text, so a label with no case leaves the row's views as
        // they were.
        final String item=mItems.get(pos);
        holder.itemName.setText(item);
        holder.itemCategory.setText(item);
        
        // Every case sets all three views' visibility because a recycled row keeps whatever state
        // its previous label left.
        switch (item) {
		case "Action":
			holder.itemImage.setVisibility(View.GONE);
			holder.itemName.setVisibility(View.GONE);
			holder.itemCategory.setVisibility(View.VISIBLE);
			break;
			
		case "Rename Options":
			holder.itemImage.setVisibility(View.GONE);
			holder.itemName.setVisibility(View.GONE);
			holder.itemCategory.setVisibility(View.VISIBLE);
			break;
			
		case "Rename":
			holder.itemImage.setVisibility(View.VISIBLE);
			holder.itemName.setVisibility(View.VISIBLE);
			holder.itemCategory.setVisibility(View.GONE);
			holder.itemImage.setImageResource(R.drawable.ic_check);
			
			// When this is not the current type the check icon is hidden with INVISIBLE, not GONE,
			// so it still takes up its space in the row.
			if (mType == Operation.TYPE_RENAME) {
				holder.itemImage.setVisibility(View.VISIBLE);
			} else {
				holder.itemImage.setVisibility(View.INVISIBLE);
			}
			break;
			
		case "Group":
			holder.itemImage.setVisibility(View.VISIBLE);
			holder.itemName.setVisibility(View.VISIBLE);
			holder.itemCategory.setVisibility(View.GONE);
			holder.itemImage.setImageResource(R.drawable.ic_check);
			
			if (mType == Operation.TYPE_GROUP) {
				holder.itemImage.setVisibility(View.VISIBLE);
			} else {
				holder.itemImage.setVisibility(View.INVISIBLE);
			}
			break;
			
		case "Clear All":
			holder.itemImage.setVisibility(View.VISIBLE);
			holder.itemName.setVisibility(View.VISIBLE);
			holder.itemCategory.setVisibility(View.GONE);
			holder.itemImage.setImageResource(R.drawable.ic_remove);
			holder.itemImage.setVisibility(View.VISIBLE);
			break;
			
		case "Load Recent":
			holder.itemImage.setVisibility(View.VISIBLE);
			holder.itemName.setVisibility(View.VISIBLE);
			holder.itemCategory.setVisibility(View.GONE);
			holder.itemImage.setImageResource(R.drawable.ic_history);
			holder.itemImage.setVisibility(View.VISIBLE);
			break;
			
		case "Guide":
			holder.itemImage.setVisibility(View.VISIBLE);
			holder.itemName.setVisibility(View.VISIBLE);
			holder.itemCategory.setVisibility(View.GONE);
			holder.itemImage.setImageResource(R.drawable.ic_info_blue);
			holder.itemImage.setVisibility(View.VISIBLE);
			break;
		}
        
       
        return convertView;
    }


}
