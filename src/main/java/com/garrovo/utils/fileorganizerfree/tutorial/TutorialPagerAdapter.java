/*
 * Supplies the tutorial pager with three pages, each inflated from its own layout. Each page view
 * is its own key, so isViewFromObject is an identity check and destroyItem removes that same view
 * from the container.
 */
package com.garrovo.utils.fileorganizerfree.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrovo.utils.fileorganizerfree.R;

class TutorialPagerAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layoutId;

        // The pager only asks for positions below getCount, so in practice only these three cases
        // are reached.
        switch (position) {
            case 0:
                layoutId = R.layout.tutorial_layout_1;
                break;
            case 1:
                layoutId = R.layout.tutorial_layout_2;
                break;
            case 2:
                layoutId = R.layout.tutorial_layout_3;
                break;
            default:
                layoutId = -1;
        }

        // The view is inflated without attaching it so it can be added at index 0 explicitly
        // below.
        View view = inflater.inflate(layoutId, container, false);

        container.addView(view, 0);

        // The returned view is the key the pager later gives back to destroyItem and
        // isViewFromObject.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Must match the number of layout cases in instantiateItem and the three indicators in
        // TutorialDialog.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
