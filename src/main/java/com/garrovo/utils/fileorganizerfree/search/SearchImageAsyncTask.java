/*
 * Builds a 150x150 thumbnail for a search result's image off the UI thread, puts it in a shared
 * memory cache and shows it in a list row. The caller passes a StorageFile as the first execute
 * argument; doInBackground picks a plain-file or DocumentFile decoder, each of which reads the
 * image twice, first for its size and then downsampled. onPostExecute then sets the image only if
 * the row still carries the key the task was created with, and lowers the shared task counter.
 */
package com.garrovo.utils.fileorganizerfree.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.util.LruCache;

import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SearchImageAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
    /**
     * Counts tasks started but not yet finished; it rises in the constructor and falls in
     * onPostExecute, and all access to it runs on the UI thread.
     */
    public static int taskCount;

    private Context mContext;
    /**
     * Row the bitmap is meant for; since rows can be rebound to other results while the task runs,
     * its key is checked again before drawing.
     */
    private SearchDialog.SearchAdapter.ViewHolder holder;
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Identity of the result this task was started for, compared with holder.key at the end; it is
     * separate from the cache key, which is the file's absolute path.
     */
    private String key;

    public SearchImageAsyncTask(Context context, SearchDialog.SearchAdapter.ViewHolder holder, LruCache memoryCache, String key) {
        this.mContext = context;
        this.holder = holder;
        this.memoryCache = memoryCache;
        this.key = key;

        taskCount++;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        // Only params[0] is read, and it must be a StorageFile or the cast throws.
        StorageFile file = (StorageFile) params[0];

        if (file == null || file.getAbsolutePath() == null) return null;

        Bitmap bitmap;
        if (file.getType() == StorageFile.FILE_TYPE_FILE) {
            // Decoding first gives a bitmap at most about twice the target per side, and
            // extractThumbnail then scales and center-crops that to exactly 150x150.
            bitmap = ThumbnailUtils.extractThumbnail(decodeFile(file.getFile()), 150, 150);
        } else {
            bitmap = getThumbnail(file.getDocumentFile());
        }
        // A failed decode yields no bitmap, so nothing is cached and the row is handed null.
        if (bitmap == null) return null;

        // An entry already cached under this path is kept rather than replaced, so a duplicate
        // task for the same file changes nothing.
        if (memoryCache.get(file.getAbsolutePath()) == null) {
            memoryCache.put(file.getAbsolutePath(), bitmap);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Runs on the UI thread; the counter falls even when bitmap is null, so every constructed
        // task that completes is balanced.
        if (key.equals(holder.key)) holder.fileTypeImage.setImageBitmap(bitmap);

        taskCount--;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    private Bitmap getThumbnail(DocumentFile file) {
        return ThumbnailUtils.extractThumbnail(decodeDocumentFile(file), 150, 150);
    }

    private Bitmap decodeDocumentFile(DocumentFile file) {
        try {
            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = mContext.getContentResolver().openInputStream(file.getUri())) {
                BitmapFactory.decodeStream(in, null, options);
            }

            final int REQUIRED_SIZE = 150;

            // If the bounds pass could not read the image, these hold negative values, the loop
            // below stops at once and scale stays 1.
            int width = options.outWidth, height = options.outHeight;
            int scale = 1;

            while(true) {
                // Doubles the sample size while halving again would still leave both sides at
                // least 150: for 1000x800, scale 2 gives 250x200 and scale 4 would give 125x100,
                // so it stops at 4 and decodes about 250x200.
                if (width / scale /2 < REQUIRED_SIZE || height / scale /2 < REQUIRED_SIZE) break;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            // A fresh stream is opened because the first pass has already consumed the previous
            // one.
            try (InputStream in = mContext.getContentResolver().openInputStream(file.getUri())) {
                return BitmapFactory.decodeStream(in, null, options2);
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same two-pass sampled decode as decodeDocumentFile, but it reads from a plain file path.
     */
    private Bitmap decodeFile(java.io.File file) {
        try {
            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            final int REQUIRED_SIZE = 150;

            int width = options.outWidth, height = options.outHeight;
            int scale = 1;

            while(true) {
                if (width / scale /2 < REQUIRED_SIZE || height / scale /2 < REQUIRED_SIZE) break;
                scale *= 2;
            }

            //Decode with inSampleSize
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
