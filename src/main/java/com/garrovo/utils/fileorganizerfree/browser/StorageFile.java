/*
 * Wraps either a java.io.File or a DocumentFile behind one interface, or neither for the "Add
 * Storage" placeholder. Each constructor records name, path, size, timestamps, flags and child
 * count once, at construction. The type chosen by the constructor drives isRoot and
 * isDocumentFile. Whether file or documentFile is set decides how exists, listFiles, getParentFile
 * and getInputStream behave. Document children are built with this object as their parent, so
 * their absolutePath extends the parent's and getParentFile can return the parent directly.
 * isIncludedInList and findFile match entries by absolutePath alone.
 */
package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.garrovo.utils.fileorganizerfree.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for {@link File} and {@link DocumentFile}
 * The Root/SDCard storage is also represented by this class
 *
 * Type indicates the file type
 * 1 = File root , file object is used to manage this type
 * 2 = File , file object is used to manage this type
 * 3 = DocumentFile , documentFile is used for this type
 * 4 = DocumentFile root , documentFile is used for this type
 * 5 = "Add Storage" entry
 *
 * */

public class StorageFile implements Serializable {

    /**
     * Storage Type can be any of the below values
     * */
    public static final int FILE_TYPE_FILE_ROOT = 1;
    public static final int FILE_TYPE_FILE = 2;
    public static final int FILE_TYPE_DOCUMENT = 3;
    public static final int FILE_TYPE_DOCUMENT_ROOT= 4;
    public static final int FILE_TYPE_ADD = 5;

    /**
     * Stays -1 only if no constructor assigns a type; every constructor sets one.
     */
    private int type = -1;
    private File file;
    private DocumentFile documentFile;
    private String name;
    /**
     * path is the absolute filesystem path for File-backed objects and the content URI string for
     * document-backed ones. absolutePath is the filesystem path, the parent chain plus name, the
     * bare name, or null, depending on the constructor used.
     */
    private String path;
    private String absolutePath;
    /**
     * Only changed through setValid, so it stays false unless a caller sets it.
     */
    private boolean valid = false;
    private boolean isFile;
    private boolean isDirectory;
    private boolean isHidden;


    private long size;
    private long lastModifiedDate;
    /**
     * Filled only by listFiles for document-backed objects and returned by reference, so later
     * calls may clear and refill a list the caller still holds.
     */
    private ArrayList<StorageFile> children = new ArrayList<>();
    private boolean isSdCard = false;
    private StorageFile parentStorageFile; // Used for DocumentFiles
    private int listFilesCount; // TODO ıncrease the size when a child added? or check on each resume?

    /**
     * Sets neither backing object, so exists returns false, and absolutePath stays null.
     */
    public StorageFile(){
        this.type = FILE_TYPE_ADD;
        this.name = "Add Storage";
        this.path = "";
    }

    public StorageFile(File file){
        this.type = FILE_TYPE_FILE;
        this.file = file;
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.absolutePath = file.getAbsolutePath();
        this.size = file.length();
        this.lastModifiedDate = file.lastModified();
        this.isFile = file.isFile();
        this.isDirectory = file.isDirectory();
        this.isHidden = file.isHidden();

        // Lists the directory once to count entries; for a regular file File.listFiles returns
        // null, giving -1.
        listFilesCount = getChildrenCount();
    }

    public StorageFile(DocumentFile documentFile){
        this.type = FILE_TYPE_DOCUMENT;
        this.documentFile = documentFile;
        this.name = documentFile.getName();
        this.path = documentFile.getUri().toString();
        this.size = documentFile.length();
        this.lastModifiedDate = documentFile.lastModified();
        this.isFile = documentFile.isFile();
        this.isDirectory = documentFile.isDirectory();
        // DocumentFile has no hidden flag, so a leading dot in the name counts as hidden; a null
        // name counts as not hidden.
        if(documentFile.getName() != null)
            this.isHidden = documentFile.getName().startsWith(".");
        else
            this.isHidden = false;
        // isDirectory must be set before this call, because getChildrenCount skips listing and
        // returns -1 for document files that are not directories.
        listFilesCount = getChildrenCount();
    }

    public StorageFile(DocumentFile documentFile, StorageFile parentStorageFile){
        this.type = FILE_TYPE_DOCUMENT;
        this.documentFile = documentFile;
        this.parentStorageFile = parentStorageFile;
        this.name = documentFile.getName();
        // Builds a path from the parent chain rather than the URI, e.g. parent "SD/Music" and name
        // "a.mp3" give "SD/Music/a.mp3".
        this.absolutePath = parentStorageFile.getAbsolutePath() + "/" + this.name;
        this.path = documentFile.getUri().toString();
        this.isFile = documentFile.isFile();
        // Anything that does not report as a file is treated as a directory.
        this.isDirectory = !this.isFile;
        if(name != null)
            this.isHidden = name.startsWith(".");
        else
            this.isHidden = false;

        // Directories skip the length and timestamp queries and store -1 for both, but pay for one
        // listing to count children; files store -1 as their child count instead.
        if(isDirectory){
            this.size = -1;
            this.lastModifiedDate = -1;
            this.listFilesCount = getChildrenCount();
        }else{
            this.size = documentFile.length();
            this.lastModifiedDate = documentFile.lastModified();
            this.listFilesCount = -1;
        }
    }

    public StorageFile(int type, DocumentFile documentFile){
        this.type = type;
        this.documentFile = documentFile;
        this.name = documentFile.getName();
        // The bare name becomes the prefix that children built with the two-argument constructor
        // extend, e.g. root "SD" gives child "SD/Music".
        this.absolutePath = documentFile.getName();
        this.path = documentFile.getUri().toString();
        this.isFile = documentFile.isFile();
        this.isDirectory = !this.isFile;
        if(name != null)
            this.isHidden = name.startsWith(".");
        else
            this.isHidden = false;

        // Directories store -1 as the timestamp and leave size at its field default.
        if(isDirectory){
            this.lastModifiedDate = -1;
            this.listFilesCount = getChildrenCount();
        }else{
            this.size = documentFile.length();
            this.lastModifiedDate = documentFile.lastModified();
            this.listFilesCount = -1;
        }
    }

    /**
     * Same as the single-argument File constructor, except the caller picks the type, e.g.
     * FILE_TYPE_FILE_ROOT so that isRoot returns true.
     */
    public StorageFile(int type, File file){
        this.type = type;
        this.file = file;
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.absolutePath = file.getAbsolutePath();
        this.size = file.length();
        this.lastModifiedDate = file.lastModified();
        this.isFile = file.isFile();
        this.isDirectory = file.isDirectory();
        this.isHidden = file.isHidden();

        listFilesCount = getChildrenCount();
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public StorageFile getParentStorageFile() {
        return parentStorageFile;
    }

    public void setParentStorageFile(StorageFile parentStorageFile) {
        this.parentStorageFile = parentStorageFile;
    }

    public long getLastModified(){
        return lastModifiedDate;
    }

    public long getSize(){
        return size;
    }

    public boolean isFile(){
        return isFile;
    }

    public boolean isDirectory(){
        return isDirectory;
    }

    public boolean isHidden(){
        return isHidden;
    }

    public File getFile() {
        return file;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isRoot(){
        return type == FILE_TYPE_DOCUMENT_ROOT || type == FILE_TYPE_FILE_ROOT;
    }

    public boolean isDocumentFile(){
        return type == FILE_TYPE_DOCUMENT_ROOT || type == FILE_TYPE_DOCUMENT;
    }

    public boolean isSdCard() {
        return isSdCard;
    }

    public void setSdCard(boolean sdCard) {
        isSdCard = sdCard;
    }

    public int getListFilesCount() {
        return listFilesCount;
    }

    /**
     * Checks file first, then documentFile, and reports false when neither is set.
     */
    public boolean exists() {
        if(file != null)
            return file.exists();
        if(documentFile != null)
            return documentFile.exists();
        return  false;
    }

    /**
     * Only isFile changes; isDirectory keeps whatever value the constructor stored.
     */
    public void setIsFile(){
        isFile = true;
    }

    /**
     * Returns null when the backing listing fails. File-backed listings always build fresh
     * FILE_TYPE_FILE wrappers and leave the children cache alone. Document-backed listings return
     * the cached children list itself.
     */
    public ArrayList<StorageFile> listFiles() {
        if (file != null) {
            File [] filearray = file.listFiles();
            if (filearray == null)
                return null;
            ArrayList<StorageFile> fileList = new ArrayList<>();
            for (File f : filearray)
                fileList.add(new StorageFile(f));
            return fileList;
        } else {
            DocumentFile [] files = documentFile.listFiles();
            if (files == null)
                return null;

            int size = files.length;
            // The cache is reused only when the count matches and every name matches at the same
            // index. For example, cached [a, b] against current [b, a] still rebuilds, and any
            // null name forces a rebuild.
            if(children.size() == size){
                // If nothing changed just return cached children so dont waste resources
                boolean isSame = true;
                for(int i = 0; i < files.length; i++){
                    DocumentFile dFile = files[i];
                    if(i < children.size()){
                        StorageFile sFile = children.get(i);
                        if(sFile == null || dFile == null || sFile.getName() == null || dFile.getName() == null || !sFile.getName().equals(dFile.getName())){
                            isSame = false;
                            break;
                        }
                    }else{
                        isSame = false;
                        break;
                    }
                }
                if(!isSame){
                    Log.d("FO_","Creating Children");
                    // Rebuilt children take this object as parent, which gives each one an
                    // absolutePath under this one and lets its getParentFile return this object.
                    children.clear();
                    for (DocumentFile f : files) {
                        children.add(new StorageFile(f, this));
                    }
                    Log.d("FO_","Creating Children Done");
                }else{
                    Log.d("FO_","Using Cached Files");
                }
            }else{
                children.clear();
                if(Utils.DEBUG)Log.d("FO_","Creating Children");

                for (DocumentFile f : files) {
                    children.add(new StorageFile(f, this));
                }
                // Only a change in count refreshes listFilesCount; a same-count rebuild keeps the
                // old value.
                listFilesCount = size;
                if(Utils.DEBUG)Log.d("FO_","Creating Children Done");
            }
        }
        return children;
    }


    /**
     * Returns -1 either when the listing fails or, for documents, when the entry is known not to
     * be a directory.
     */
    private int getChildrenCount() {
        if (file != null) {
            File [] filearray = file.listFiles();
            if (filearray == null)
                return -1;
            return filearray.length;
        } else {
            // Children count
            if(!isDirectory) // Dont List files if we know its a file no need
                return -1;
            DocumentFile [] files = documentFile.listFiles();
            if (files == null)
                return -1;
            return files.length;
           }
    }


    /**
     *  Returns the parent directory of this file
     * */

    public StorageFile getParentFile() {
        // Roots have no parent, whatever their backing object reports.
        if(isRoot()){
            return null;
        }
        if(file != null){
            // The parent is wrapped anew as FILE_TYPE_FILE, so it is never marked as a root, even
            // when it is one.
            return new StorageFile(file.getParentFile());
        }else if(documentFile != null){
            // Find File
            if(parentStorageFile != null){
                // Returns the stored parent object, keeping its children cache and absolutePath
                // rather than querying the provider.
                return parentStorageFile;
            }else{
                DocumentFile pFile = documentFile.getParentFile();
                if(pFile == null)
                    return null;
                // Falls back to the single-argument constructor, so this parent has no
                // absolutePath and no parent link of its own.
                return new StorageFile(pFile);
            }
        }
        return null;
    }


    /**
     *  Creates the {@link InputStream} for this file.
     * */

    public InputStream getInputStream(Context c){
        // Any failure to open returns null, so callers must check for null and close the stream
        // they get.
        try{
            InputStream is = null;
            if(file != null){
                is = new FileInputStream(file);
            }else{
                is = c.getContentResolver().openInputStream(documentFile.getUri());
            }
            return is;
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Check if this file is in the list. Checks the absolute path to identify
     *
     * @param list
     * @return  Returns true if this file found in the list.
     */
    public boolean isIncludedInList(List<StorageFile> list) {
        // Matches only on absolutePath. Like findFile(), it skips entries whose absolutePath is null.
        if(list.isEmpty())
            return false;
        // A null absolutePath on this object never equals an entry, so nothing matches it.
        for(StorageFile temp : list){
            if(temp != null && temp.getAbsolutePath() != null && temp.getAbsolutePath().equals(this.absolutePath))
                return true;
        }
        return false;
    }

    /**
     *  Gets a {@link StorageFile} object from the list that matches this.
     *  Checks the absolute which included the full path of the file.
     *
     * @param list
     *        The list contains the objects
     *
     * */

    public StorageFile findFile(List<StorageFile> list) {
        if(list.isEmpty())
            return null;
        // Returns the first entry whose absolutePath equals this one, which may be a different
        // object from this.
        for(StorageFile temp : list){
            if(temp != null && temp.getAbsolutePath() != null && temp.getAbsolutePath().equals(this.absolutePath))
                return temp;
        }
        return null;
    }

}
