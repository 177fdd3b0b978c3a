/*
 * Plays a StorageFile's video inside a dialog sized to most of the screen, starting playback as
 * soon as the dialog is created. If building the URI or starting the view throws, the dialog
 * closes and a short toast reports the error.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

public class VideoDialog extends Dialog {

    private Context mContext;

    private StorageFile mFile;

    public VideoDialog(Context context, StorageFile file) {
        super(context);
        this.mContext = context;
        this.mFile = file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.video_dialog);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int height = mContext.getResources().getDisplayMetrics().heightPixels;
            // Uses 95% of width and 90% of height, so 1080 by 1920 pixels becomes 1026 by 1728.
            getWindow().setLayout((int) (0.95 * width),
                    (int) (0.9 * height));

        }

        try{

            // type 2 is a plain file, otherwise play through the document file
            VideoView videoView = findViewById(R.id.videoView);
            // A plain file gets a URI built from its File, and any other type uses the URI of its
            // document file.
            Uri uri =  (mFile.getType() == StorageFile.FILE_TYPE_FILE)
                    ? Uri.fromFile(mFile.getFile()) : mFile.getDocumentFile().getUri();
            videoView.setVideoURI(uri);
            videoView.start();

        }catch(Exception e){
            dismiss();
            Toast.makeText(mContext, "Error! Can't play video file..", Toast.LENGTH_SHORT).show();
        }
    }
}
