/*
 * Reads one audio metadata field from a StorageFile with MediaMetadataRetriever, the field being
 * picked by the display label given to the constructor. getValue opens the file through the
 * content resolver for document files or by path otherwise, turns the label into a retriever key
 * with getKeyForString, and releases the retriever. A file with no absolute path gives null, while
 * a failed read or an absent field gives an empty string. AUDIO_ATTRS holds the labels offered for
 * selection.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.util.ArrayList;

public class AudioHelper {

    /**
     * Display label of the field to read, such as "Duration"; it is turned into a retriever key
     * again on every read.
     */
    private String mKey;
    /**
     * Used only for document files, whose URI has to be opened through a context.
     */
    private Context mContext;

    public AudioHelper(String key, Context context){
        this.mKey = key;
        this.mContext = context;
    }

    //Get audio metadata value
    public String getValue(StorageFile file){
        // Holds the raw string from the retriever, for example the length in milliseconds as text
        // when the label is "Duration".
        String value;
        try {
            // The path check comes first for document files too, so a file with no path gets null
            // before any retriever is created.
            if(file.getAbsolutePath() == null){
                return null;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            // Document files have no usable filesystem path, so they are opened through the
            // content resolver with the context. The retriever is released whatever the outcome.
            try {
                if(file.isDocumentFile()){
                    retriever.setDataSource(mContext, file.getDocumentFile().getUri());
                }else {
                    retriever.setDataSource(file.getAbsolutePath());
                }
                // A label with no matching case reaches the retriever as key 0.
                value = retriever.extractMetadata(getKeyForString(mKey));
            } finally {
                retriever.release();
            }
        }catch (Exception e){
            // Every exception from opening or reading the source ends up here, so callers see the
            // same empty string as for a field the file lacks.
            return "";
        }

        if(value == null){
            return "";
        }
        return value;
    }

    /**
     * Matching is exact and case-sensitive, including spaces and the dot in "Num. Tracks". Any
     * other string falls through to 0.
     */
    private int getKeyForString(String key){
        switch (key){
            case "Title":
                return MediaMetadataRetriever.METADATA_KEY_TITLE;
            case "Album":
                return MediaMetadataRetriever.METADATA_KEY_ALBUM;
            case "Artist":
                return MediaMetadataRetriever.METADATA_KEY_ARTIST;
            case "Author":
                return MediaMetadataRetriever.METADATA_KEY_AUTHOR;
            case "Composer":
                return MediaMetadataRetriever.METADATA_KEY_COMPOSER;
            case "Date":
                return MediaMetadataRetriever.METADATA_KEY_DATE;
            case "Genre":
                return MediaMetadataRetriever.METADATA_KEY_GENRE;
            case "Year":
                return MediaMetadataRetriever.METADATA_KEY_YEAR;
            case "Duration":
                return MediaMetadataRetriever.METADATA_KEY_DURATION;
            case "Num. Tracks":
                return MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS;
            case "Writer":
                return MediaMetadataRetriever.METADATA_KEY_WRITER;
            case "Album Artist":
                return MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
            case "Mime Type":
                return MediaMetadataRetriever.METADATA_KEY_MIMETYPE;
            case "Disc Number":
                return MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER;
            case "Compilation":
                return MediaMetadataRetriever.METADATA_KEY_COMPILATION;
            case "Bitrate":
                return MediaMetadataRetriever.METADATA_KEY_BITRATE;
        }
        return 0;
    }

    /**
     * Entries are the labels passed to the constructor, so each must be spelled exactly like a
     * case in getKeyForString to reach a matching key.
     */
    public static final ArrayList<String> AUDIO_ATTRS = new ArrayList<String>(){{
       add("Title");
       add("Album");
       add("Genre");
       add("Year");
       add("Duration");
       add("Album Artist");
       add("Artist");
       add("Author");
       add("Composer");
       add("Writer");
       add("Date");
       add("CD Track Number");
       add("Num. Tracks");
       add("Mime Type");
       add("Disc Number");
       add("Compilation");
       add("Bitrate");
    }};
}
