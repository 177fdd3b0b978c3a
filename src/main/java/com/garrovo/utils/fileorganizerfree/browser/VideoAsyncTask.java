/*
 * Loads a micro-kind video thumbnail in the background for one adapter row and stores it in the
 * shared LruCache under the given key. The bitmap is shown only if the row's holder still carries
 * that key when the task finishes. Document-backed files are first mapped from their URI to a
 * filesystem path, because ThumbnailUtils takes a path. The task raises ImageAsyncTask.taskCount
 * when it is constructed and lowers it in onPostExecute.
 */
package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoAsyncTask extends AsyncTask<Object , Integer , Bitmap> {

    public static final int THUMB_SIZE = 150;

    private FilesAdapter.ViewHolder holder;
    private LruCache<String, Bitmap> memoryCache;
    private String key;
    private Context mContext;

    public VideoAsyncTask(FilesAdapter.ViewHolder holder, LruCache cache, String key, Context context) {
        this.holder = holder;
        this.memoryCache = cache;
        this.key = key;
        this.mContext = context;
        ImageAsyncTask.taskCount += 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... objects) {
        // objects[0] must be a StorageFile. FILE_TYPE_FILE uses its absolutePath directly, and
        // every other type goes through its document URI.
        StorageFile storageFile = (StorageFile) objects[0];
        if(storageFile != null && storageFile.getPath() != null && storageFile.getAbsolutePath() != null){
            Bitmap bitmap = null;
            try {
                // Use the micro thumbnail kind so it uses less memory
                if(storageFile.getType() == StorageFile.FILE_TYPE_FILE){
                     bitmap = ThumbnailUtils.createVideoThumbnail(storageFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                }else{
                    String realPath = getDocumentFileRealPath(mContext, storageFile.getDocumentFile().getUri());
                    if(realPath == null)
                        return null;
                    bitmap = ThumbnailUtils.createVideoThumbnail(realPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                }
                if(bitmap == null)
                    return null;
            } catch (Exception e) {
                // TODO Try another method example  MediaStore.Video.Thumbnails.getThumbnail()
                return null;
            }
            // Add to cache
            if(memoryCache.get(key) == null){
                // An existing entry for the key is left in place, but this task still returns its
                // own bitmap.
                memoryCache.put(key, bitmap);
            }
            return bitmap;
        }

        return null;
    }

    /**
     * Sets the retrived image
     *
     * @param bitmap  Image
     *  */

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Rows get recycled, so the key comparison keeps a late result from landing on a row that
        // now shows another file.
        if(key.equals(holder.key) && bitmap != null){
            holder.fileTypeImage.setImageBitmap(bitmap);

        }

        // The count is lowered even when no bitmap was produced.
        ImageAsyncTask.taskCount -= 1;
    }

    // Storage volumes looked up once through reflection
    private static Object[] volumes;

    public static String getDocumentFileRealPath(Context context, Uri docUri) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // A document id has the form "volume:relative path", e.g. "primary:DCIM/v.mp4" maps to the
        // external storage directory plus DCIM/v.mp4. An id without ":" makes split[1] throw,
        // which doInBackground catches and turns into null.
        String docId = DocumentsContract.getDocumentId(docUri);
        String[] split = docId.split(":", 2);
        String volumeId = split[0];

        if ("primary".equalsIgnoreCase(volumeId)) {
            return new File(Environment.getExternalStorageDirectory(), split[1]).getPath();
        }

        // The volume list is fetched once through reflection and kept in a static field for the
        // life of the process.
        if(volumes == null){
            StorageManager storageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            volumes =(Object[])  getVolumeList.invoke(storageManager);
        }
        for (Object volume : volumes) {
            Method getUuid = volume.getClass().getMethod("getUuid");
            String uuid = (String) getUuid.invoke( volume);
            // Volumes with no UUID are skipped. The UUID is compared case-insensitively with the
            // volume part of the document id.
            if(uuid != null &&  uuid.equalsIgnoreCase(volumeId)){
                Method getPath = volume.getClass().getMethod("getPath");
                String  path =(String)  getPath.invoke(volume);
                return new File(path, split[1]).getPath();
            }
        }

        // No matching volume yields null, and doInBackground then returns no thumbnail.
        return null;

    }


    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
