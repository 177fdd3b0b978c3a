/*
 * Decodes a small thumbnail for one StorageFile off the main thread and stores it in a shared
 * LruCache under the given key. It then shows the thumbnail on a FilesAdapter row holder, but only
 * if that holder still carries the same key. The file is the first argument to execute.
 * doInBackground picks the plain-file or DocumentFile decoder by type; each reads the image
 * bounds, picks a power-of-two sample size, and then decodes again. The static taskCount goes up
 * in the constructor and down in onPostExecute, so it counts tasks created whose onPostExecute has
 * not yet run.
 */
package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Decodes image thumbnails in background and sets them on the view holder
 */

public class ImageAsyncTask extends AsyncTask<Object, Integer, Bitmap> {

    public static int taskCount = 0;
    /**
     * Edge length in pixels of the square thumbnail, and also the lower bound each side must keep
     * when the sample size is chosen.
     */
    public static final int THUMB_SIZE = 150;
    /**
     * Serves both as the cache key and as the check against the holder's current key, because rows
     * are reused while decoding runs.
     */
    private String key;
    private Context mContext;
    private FilesAdapter.ViewHolder holder;
    private LruCache<String, Bitmap> memoryCache;

    public ImageAsyncTask(FilesAdapter.ViewHolder holder, LruCache cache, String key, Context context){

        this.holder = holder;
        this.memoryCache = cache;
        this.key = key;
        this.mContext = context;

        taskCount++;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... objects) {

        StorageFile file = (StorageFile) objects[0];

        if(file == null || file.getPath() == null){
            return null;
        }

        //Create bitmap
        Bitmap bitmap;

        if(file.getType() == StorageFile.FILE_TYPE_FILE){
            // extractThumbnail center-crops and scales to a THUMB_SIZE square. A failed decode
            // gives null, which extractThumbnail passes through, so the null check below covers
            // both decoders.
            bitmap = ThumbnailUtils.extractThumbnail(decodeFile(file.getFile()), THUMB_SIZE, THUMB_SIZE);
        }else{
            bitmap = ThumbnailUtils.extractThumbnail(decodeDocumentFile(file.getDocumentFile()), THUMB_SIZE, THUMB_SIZE);
        }

        if(bitmap == null){
            return null;
        }

        //Save bitmap in cache
        if(memoryCache.get(key)==null){
            memoryCache.put(key, bitmap);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // The holder may have been rebound to a different file during decoding. Only a matching
        // key gets the bitmap, though it was cached above either way.
        if(key.equals(holder.key)){
            if(bitmap != null){
                holder.fileTypeImage.setImageBitmap(bitmap);
            }
        }

        taskCount--;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {}

    private Bitmap decodeDocumentFile(DocumentFile file) {

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. That is why the stream is opened a second time for the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream in = mContext.getContentResolver().openInputStream(file.getUri())) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // The new size we want to scale to
            final int requiredSize = THUMB_SIZE;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // For example, a 1000x800 image gives 500 and 400, which pass, so scale becomes 2.
            // Then 250 and 200 pass, so scale becomes 4. Then 125 fails, so scale stays 4 and the
            // decode is about 250x200, still at least 150 per side. If the bounds could not be
            // read, the loop does not run and scale stays 1.
            while (options.outWidth / scale / 2 >= requiredSize && options.outHeight / scale / 2 >= requiredSize) {
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;

            try (InputStream in = mContext.getContentResolver().openInputStream(file.getUri())) {
                return BitmapFactory.decodeStream(in, null, options2);
            }

        } catch (Exception e) {
            // Any failure, such as an unreadable URI, yields null, so the task finishes without
            // setting an image.
            return null;
        }
    }


    /**
     * Uses the same two-pass scheme as decodeDocumentFile, reading directly from the filesystem
     * File.
     */
    private Bitmap decodeFile(File file) {

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // The new size we want to scale to
            final int requiredSize = THUMB_SIZE;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            while (options.outWidth / scale / 2 >= requiredSize && options.outHeight / scale / 2 >= requiredSize) {
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;

            try (InputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, options2);
            }

        } catch (Exception e) {
            return null;
        }
    }
}
