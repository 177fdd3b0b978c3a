/*
 * Shows a fixed information screen from the regex_dialog layout at nearly full-screen size, which
 * the user closes with its single OK button.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrovo.utils.fileorganizerfree.R;

public class RegexDialog extends Dialog {

    private Context mContext;

    public RegexDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.regex_dialog);

        if(getWindow() != null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Uses 99% of the width and 95% of the height, truncated to whole pixels. A 1080 by
            // 2400 display gives 1069 by 2280.
            int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.99);
            int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
            getWindow().setLayout(width, height);
        }

        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is the dialog's only action, and nothing is reported back.
                dismiss();
            }
        });
    }
}
