/*
 * Shows a three-page tutorial in a transparent dialog that covers 95% of the screen width and
 * height, with a button that closes it. TutorialPagerAdapter supplies the pages, and a page-change
 * listener calls setPage, which colors one of three indicator images blue and the other two white.
 * The indicator fields are bound at the end of onCreate, and setPage only runs from that listener
 * after the pager has been set up.
 */
package com.garrovo.utils.fileorganizerfree.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garrovo.utils.fileorganizerfree.R;

public class TutorialDialog extends Dialog {
    private Context mContext;
    private ImageView indicatorLeft, indicatorCenter, indicatorRight;

    public TutorialDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tutorial_dialog);

        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The size is taken from the display metrics of the context passed in: on a 1080x1920
        // screen that gives 1026x1824 pixels.
        getWindow().setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95),
                (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95));

        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TutorialPagerAdapter adapter = new TutorialPagerAdapter();
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // The listener is added after this call, so selecting page 0 here does not call setPage;
        // the indicators start with whatever the layout gives them.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires when a page becomes selected, whether by swipe or by code, and keeps the
                // indicators in step with the pager.
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
        indicatorLeft = findViewById(R.id.leftImage);
        indicatorCenter = findViewById(R.id.centerImage);
        indicatorRight = findViewById(R.id.rightImage);
    }

    /**
     * Positions 0, 1 and 2 map to the left, center and right indicator; any other value leaves all
     * three as they are.
     */
    private void setPage(int position) {
        switch (position) {
            case 0:
                indicatorLeft.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_background));
                indicatorCenter.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_white_background));
                indicatorRight.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_white_background));
                break;
            case 1:
                indicatorLeft.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_white_background));
                indicatorCenter.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_background));
                indicatorRight.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_white_background));
                break;
            case 2:
                indicatorLeft.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_white_background));
                indicatorCenter.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_white_background));
                indicatorRight.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_background));
                break;
        }
    }
}
