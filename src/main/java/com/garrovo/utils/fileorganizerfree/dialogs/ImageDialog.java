/*
 * Shows an image file in a dialog that fills most of the screen. The file is turned into a file or
 * content URI and decoded to a Bitmap through MediaStore. The result is set on the dialog's
 * ImageView from a runnable posted to the main looper.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.io.IOException;

public class ImageDialog extends Dialog {

    private Context mContext;
    private StorageFile mFile;

    /**
     * Bound to the main looper, so the bitmap is set on the UI thread, which owns the ImageView.
     */
    private Handler mHandler;

    public ImageDialog(Context context, StorageFile file) {
        super(context);
        mContext = context;
        mFile = file;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.image_dialog);

        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Sizes the window to 95% of the screen width and 90% of its height, cut down to whole
            // pixels. A 1080 by 2400 display gives 1026 by 2160.
            int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
            int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9);

            this.getWindow().setLayout(width, height);
        }

        ImageView imageView = findViewById(R.id.imageView);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(decodeFile(mFile));
                    }
                });
            }
        });
        thread.start();

    }

    /**
     * Returns null when the read fails with an IOException, so the ImageView is left with no
     * image.
     */
    private Bitmap decodeFile(StorageFile photo) {
        try {
            Uri contentUri;
            // Type 2 is a plain filesystem file; anything else is backed by a DocumentFile
            if(photo.getType() == StorageFile.FILE_TYPE_FILE) {
                contentUri = Uri.fromFile(photo.getFile());
            }else{
                contentUri = photo.getDocumentFile().getUri();
            }
            return MediaStore.Images.Media.getBitmap(mContext.getContentResolver(),contentUri);
        }catch (IOException e){
            e.printStackTrace();
        }

        return null;
    }
}
