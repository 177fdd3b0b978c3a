/*
 * Shows a file's name, path, size and date and offers to open it. Size and date come from
 * FileUtils, which is given the DocumentFile when the StorageFile is document-backed and the
 * StorageFile itself otherwise. Opening goes through openFile. That method shows images and videos
 * in this app's own ImageDialog or VideoDialog and hands every other file to an outside app with
 * an ACTION_VIEW intent.
 */
package com.garrovo.utils.fileorganizerfree.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

public class FileActionDialog extends Dialog {

    private StorageFile mFile;
    private Context mContext;
    private DeleteInterface mCallback;

    private RenameDialog mRenameDialog;

    private boolean mRefresh = false;

    public FileActionDialog(Context context, StorageFile file, DeleteInterface callback) {
        super(context);
        mFile = file;
        mContext = context;
        mCallback = callback;
    }

    public interface DeleteInterface {
        boolean onCheckSdCardPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.file_details_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = findViewById(R.id.cancelButton);
        Button openButton = findViewById(R.id.openButton);

        TextView nameText = findViewById(R.id.nameText);
        TextView pathText = findViewById(R.id.pathText);
        TextView dateText = findViewById(R.id.dateText);
        TextView sizeText = findViewById(R.id.sizeText);

        // Both branches set the same name and path. They differ only in which object FileUtils
        // reads for size and date.
        if(mFile.isDocumentFile()) {
            nameText.setText(mFile.getName());
            pathText.setText(mFile.getAbsolutePath());
            sizeText.setText(FileUtils.getSizeForFile(mContext, mFile.getDocumentFile()));
            dateText.setText(FileUtils.getDateForFile( mFile.getDocumentFile(), Utils.TYPE_LIST));
        }else{
            nameText.setText(mFile.getName());
            pathText.setText(mFile.getAbsolutePath());
            sizeText.setText(FileUtils.getSizeForFile(mContext, mFile));
            dateText.setText(FileUtils.getDateForFile( mFile, Utils.TYPE_LIST));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(mContext,mFile);
                dismiss();
            }
        });

        // Directories cannot be opened, so the button is disabled and dimmed to half opacity
        // rather than hidden.
        if(mFile.isDirectory()){
            openButton.setEnabled(false);
            openButton.setAlpha(0.5f);
        }
    }

    /**
     * Reports the refresh flag, which starts out false.
     */
    public boolean shouldRefresh(){
        return mRefresh;
    }

    /**
     * Builds a URI for the file, then tries the in-app viewers by extension before falling back to
     * an outside app. The image and video branches return early, so no intent is sent for those
     * files.
     */
    public void openFile(Context context, StorageFile storageFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri;
        // Type 2 is a plain filesystem file; anything else is backed by a DocumentFile
        if(storageFile.getType() == StorageFile.FILE_TYPE_FILE) {
            contentUri = Uri.fromFile(storageFile.getFile());
        }else{
            contentUri = storageFile.getDocumentFile().getUri();
        }
        String name = storageFile.getName();

        String ext = FileUtils.getExtensionForFileName(storageFile.getName());

        if (FileUtils.isImageFile(ext)) {
            new ImageDialog(mContext,storageFile).show();

            return;
        }

        if (FileUtils.isVideoFile(ext)) {
            new VideoDialog(mContext,storageFile).show();

            return;
        }

        String mime = "*/*";
        if (name.contains(".doc") || name.contains(".docx")) {
            mime = "application/msword";
        } else if (name.contains(".pdf")) {
            mime = "application/pdf";
        } else if (name.contains(".ppt") || name.contains(".pptx")) {
            mime = "application/vnd.ms-powerpoint";
        } else if (name.contains(".xls") || name.contains(".xlsx")) {
            mime = "application/vnd.ms-excel";
        } else if (name.contains(".zip") || name.contains(".rar")) {
            mime = "application/zip";
        } else if (name.contains(".rtf")) {
            mime = "application/rtf";
        } else if (name.contains(".wav") || name.contains(".mp3")) {
            mime = "audio/x-wav";
        } else if (name.contains(".gif")) {
            mime = "image/gif";
        } else if (name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png")) {
            mime = "image/jpeg";
        } else if (name.contains(".txt")) {
            mime = "text/plain";
        } else if (name.contains(".3gp") || name.contains(".mpg") || name.contains(".mpeg") || name.contains(".mpe") || name.contains(".mp4") || name.contains(".avi")) {
            mime = "video/*";
        }

        intent.setDataAndType(contentUri, mime);
        try {
            // The new-task flag is needed because the context may not be an Activity. Any failure
            // to start, such as no app handling the type, ends in a short toast instead of a
            // crash.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch(Exception e){
            Toast.makeText(context,"Can't open file.",Toast.LENGTH_SHORT).show();
        }
    }
}
