/*
 * Finds the device's storage volumes and offers file operations, formatting helpers, sort
 * comparators and a name search over them. initStorages fills three shared tables in a fixed
 * order: the storages directory list, the saved document-tree URIs keyed by storage name, and the
 * StorageFile roots the rest of the code walks. Rename, create, delete and copy check the
 * StorageFile type. Plain java.io is used for paths under primary external storage, and
 * DocumentFile trees are used for other volumes and for document entries. Paths on secondary
 * volumes are resolved through the cached tree and per-parent lookup table. Each change is
 * announced to the media scanner.
 */
package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.operation.Operation;
import com.garrovo.utils.fileorganizerfree.operation.OperationResult;
import com.garrovo.utils.fileorganizerfree.preferences.SettingsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FileUtils {

  /**
   * Size of the single read buffer each copy call allocates; each read and write moves at most
   * this many bytes.
   */
  public static final int CHUNK_SIZE = 5242880; //=5mb
  /**
   * Directories found by addStorages. The first entry is the primary external storage directory.
   * The list also serves as the lock for storageRoots and for search.
   */
  public static ArrayList<File> storages = new ArrayList<>();
  /**
   * Roots shown to the user: one per listable storage directory, then the storages saved in
   * settings. On Lollipop and later, one default-constructed entry is added at the end.
   */
  private static ArrayList<StorageFile> storageRoots = new ArrayList<>();
  /**
   * Document trees keyed by storage directory name (File.getName()), looked up by
   * getStorageFromPath results when working on secondary volumes.
   */
  private static Map<String, DocumentFile> storageTrees = new HashMap<>();
  /**
   * Per-parent lookup table for getDocumentFromFile, keyed by a File's parent path. Its values are
   * the DocumentFile of that parent directory. Entries persist until clearTempFiles.
   */
  private static Map<String, DocumentFile> sTempFiles = new HashMap<>();
  /**
   * Volume objects from StorageManager, fetched by reflection on the first non-primary lookup and
   * reused afterwards.
   */
  private static Object[] volumes;

  /**
   * The three steps must run in this order, because addStorageUris and addStorageRoots both
   * iterate the storages list that addStorages has just rebuilt.
   */
  public static void initStorages(Context context) {
    synchronized (storages) {
      storages.clear();
      FileUtils.addStorages();
      FileUtils.addStorageUris(context);
      FileUtils.addStorageRoots(context);
    }
  }

  private static void addStorageRoots(Context context) {
    storageRoots.clear();
    for (File file : storages) {
      // Directories that cannot be listed get no root at all.
      if (file.listFiles() == null) continue;

      StorageFile root;
      // The primary volume is always valid. Every other volume starts as an SD card whose validity
      // depends on a saved tree URI. If no URI is saved, setValid is never called for it.
      if (isInternalStorage(file.getPath())) {
        root = new StorageFile(StorageFile.FILE_TYPE_FILE_ROOT, file);
        root.setValid(true);
      } else {
        root = new StorageFile(StorageFile.FILE_TYPE_FILE_ROOT, file);
        root.setSdCard(true);
        // Settings are keyed by the storage name found in the path, the same key addStorageUris
        // and the SD branches use.
        String returnedUri = SettingsUtils.getURI(context, getStorageFromPath(file.getPath()));
        if (returnedUri != null) {
          DocumentFile targetDocument = DocumentFile.fromTreeUri(context, Uri.parse(returnedUri));
          root.setValid(targetDocument != null);
        }
      }
      storageRoots.add(root);

    }
    // Storages kept in settings are appended after the discovered directories, so discovered roots
    // come first.
    storageRoots.addAll(SettingsUtils.getStorages(context));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      storageRoots.add(new StorageFile());
    }
  }

  public static void removeStorageRoot(StorageFile sd) {
    synchronized (storages) {
      storageRoots.remove(sd);
    }
  }

  /**
   * Returns the shared list itself, so later initStorages or removeStorageRoot calls change what
   * the caller holds.
   */
  public static ArrayList<StorageFile> getStorageRoots() {
    synchronized (storages) {
      return storageRoots;
    }
  }

  public static String getSizeForFile(Context context, StorageFile file) {
    return getSizeForBytes(context, file.getSize());
  }

  public static String getSizeForFile(Context context, DocumentFile file) {
    return getSizeForBytes(context, file.length());
  }

  /**
   * Uses decimal units of 1000. For example, 1500 bytes falls in the KB branch and passes 1.5 to
   * the size_KB format, while 2,500,000 bytes passes 2.5 to size_MB.
   */
  public static String getSizeForBytes(Context context, long bytes) {
    if (bytes < 1000) {
      return String.format(context.getString(R.string.size_B), bytes);
    } else if (bytes < 1000000) {
      return String.format(context.getString(R.string.size_KB), bytes / 1000f);
    } else {
      return String.format(context.getString(R.string.size_MB), bytes / 1000000f);
    }
  }

  /**
   * Integer division truncates: 2,500,000 bytes in "MB" gives 2 and 999 bytes in "KB" gives 0. Any
   * unit other than the three listed returns plain bytes.
   */
  public static long convertBytes(File file, String unit) {
    switch (unit) {
      case "B":
        return file.length();
      case "KB":
        return file.length() / 1000;
      case "MB":
        return file.length() / 1000000;
      default:
        return file.length();
    }
  }

  public static long convertBytes(StorageFile file, String unit) {
    switch (unit) {
      case "B":
        return file.getSize();
      case "KB":
        return file.getSize() / 1000;
      case "MB":
        return file.getSize() / 1000000;
      default:
        return file.getSize();
    }
  }

  /**
   * Picks the unit by magnitude, as getSizeForBytes does, but returns only the truncated number.
   * The caller must derive the unit separately. For example, 1,999,999 gives 1999, meaning KB.
   */
  public static int getConvertedSize(long bytes) {
    if (bytes < 1000) {
      return (int) bytes;
    } else if (bytes < 1000000) {
      return (int) (bytes / 1000);
    } else {
      return (int) (bytes / 1000000);
    }
  }

  /**
   * Each call builds its own SimpleDateFormat in the default locale and time zone, so no formatter
   * instance is shared between calls.
   */
  public static String getShortDateForFile(File file) {
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(file.lastModified());
    return formatter.format(cal.getTime());
  }

  /**
   * List view shows the date with seconds and every other view type shows the date only. The two
   * date overloads below follow the same rule.
   */
  public static String getDateForFile(StorageFile file, int viewType) {
    SimpleDateFormat formatter;
    if (viewType == Utils.TYPE_LIST) {
      formatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
    } else {
      formatter = new SimpleDateFormat("dd/MM/yyyy");
    }
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(file.getLastModified());
    return formatter.format(cal.getTime());
  }

  public static String getDateForFile(DocumentFile file, int viewType) {
    SimpleDateFormat formatter;
    if (viewType == Utils.TYPE_LIST) {
      formatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
    } else {
      formatter = new SimpleDateFormat("dd/MM/yyyy");
    }
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(file.lastModified());
    return formatter.format(cal.getTime());
  }

  public static String getFormattedDate(long time, int viewType) {
    SimpleDateFormat formatter;
    if (viewType == Utils.TYPE_LIST) {
      formatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
    } else {
      formatter = new SimpleDateFormat("dd/MM/yyyy");
    }
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    return formatter.format(cal.getTime());
  }

  /**
   * Builds grouping keys from the modification time. A file changed in March 2020 gives "03-2020"
   * for month, "2020" for year and the full day for day. Unknown types fall back to year.
   */
  public static String getDateForType(StorageFile file, int type) {
    SimpleDateFormat formatter;
    switch (type) {
      case Operation.VALUE_MONTH:
        formatter = new SimpleDateFormat("MM-yyyy");
        break;
      case Operation.VALUE_YEAR:
        formatter = new SimpleDateFormat("yyyy");
        break;
      case Operation.VALUE_DAY:
        formatter = new SimpleDateFormat("dd-MM-yyyy");
        break;
      default:
        formatter = new SimpleDateFormat("yyyy");
        break;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(file.getLastModified());
    return formatter.format(cal.getTime());
  }

  /**
   * Two directories count as equal if their File hash codes match. Otherwise they must have the
   * same child count and the same child name at every index. Unreadable directories are never
   * equal.
   */
  public static boolean equals(File file1, File file2) {
    if (file1 == null || file2 == null) return false;
    if (file1.listFiles() == null || file2.listFiles() == null) return false;
    // File.hashCode is derived from the path, so two File objects for the same path match here
    // before any child listing is compared.
    if (file1.hashCode() == file2.hashCode()) return true;
    if (file1.listFiles().length != file2.listFiles().length) return false;

    for (int i = 0; i < file1.listFiles().length; i++) {
      if (!file1.listFiles()[i].getName().equals(file2.listFiles()[i].getName())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Substring test against the primary external storage path, so the root and every path beneath
   * it count as internal.
   */
  public static boolean isInternalStorage(String path) {
    return path.contains(Environment.getExternalStorageDirectory().getAbsolutePath());
  }

  /**
   * A storage with no saved URI has clearUri called for it and gets no entry in storageTrees.
   * Later SD operations on it then find a null tree.
   */
  private static void addStorageUris(Context context) {
    storageTrees.clear();
    for (File file : storages) {
      String returnedUri = SettingsUtils.getURI(context, file.getName());
      if (returnedUri != null) {
        DocumentFile targetDocument = DocumentFile.fromTreeUri(context, Uri.parse(returnedUri));
        storageTrees.put(file.getName(), targetDocument);
      } else {
        SettingsUtils.clearUri(context, file.getName());
      }
    }
  }

  /**
   * Starts from the primary external storage directory and probes its parent chain and /storage
   * for sibling volumes. A volume must be a non-empty readable directory to be added.
   */
  private static void addStorages() {
    storages.clear();
    if (Environment.getExternalStorageDirectory() != null) {
      File intDir = Environment.getExternalStorageDirectory();
      storages.add(intDir);

      // Climbs from the parent of the primary directory until it reaches one that can be listed.
      // If none can be listed, the method returns here and /storage is not scanned.
      String internalPath = intDir.getParent();
      if (internalPath != null) {
        File rootDir = new File(internalPath);
        // Climbs upward while the current directory cannot be listed.
        while (rootDir.listFiles() == null) {
          rootDir = rootDir.getParentFile();
          if (rootDir == null) return;
        }
        if (rootDir != null) {
          if (rootDir.listFiles() != null) {
            File[] rootFiles = rootDir.listFiles();
            for (File file : rootFiles) {
              if (isValidRoot(file) && !equals(file, intDir)) {
                storages.add(file);
              }
            }
          }
        }

      }
      // Entries under /storage also skip directories that hold the primary directory. For example,
      // a parent whose child "0" has the same path as the primary directory equals it by hash.
      // This scan also skips anything already in storages.
      File extDir = new File("/storage");
      if (extDir.listFiles() != null && extDir.listFiles().length != 0) {
        File[] files = extDir.listFiles();
        for (File file : files) {
          if (isValidRoot(file) && !equals(file, intDir)) {
            if (!directoryContainsFile(file, intDir)) {
              if (!addedToRoots(file)) {
                storages.add(file);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Membership uses FileUtils.equals, so a directory whose child names match an existing entry
   * also counts as already added.
   */
  public static boolean addedToRoots(File file) {
    for (File f : storages) {
      if (equals(f, file)) return true;
    }
    return false;
  }

  /**
   * Compares by exact path string, unlike addedToRoots.
   */
  public static boolean addedToStorageRoots(StorageFile f) {
    for (StorageFile root : storageRoots) {
      if (f.getPath().equals(root.getPath())) return true;
    }
    return false;
  }

  /**
   * Empty directories are rejected, as are unreadable ones.
   */
  public static boolean isValidRoot(File file) {
    return file.isDirectory() && file.canRead() && file.listFiles() != null && file.listFiles().length > 0;
  }

  /**
   * True only for the primary directory's own path. Its children return false here, although the
   * String overload returns true for them.
   */
  public static boolean isInternalStorage(File file) {
    return (file != null && file.hashCode() == Environment.getExternalStorageDirectory().hashCode());
  }

  /**
   * directory.listFiles() must be non-null. The only call in this class comes after isValidRoot
   * has checked that.
   */
  public static boolean directoryContainsFile(File directory, File file) {
    for (File f : directory.listFiles()) {
      if (FileUtils.equals(f, file)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the name of the first non-primary storage whose name appears anywhere in the path. For
   * example, "/storage/sdcard1/DCIM" gives "sdcard1" if that directory is in storages. It returns
   * null when nothing matches.
   */
  public static String getStorageFromPath(String path) {
    for (File file : storages) {
      if (file.hashCode() == Environment.getExternalStorageDirectory().hashCode()) continue;
      if (path.contains(file.getName())) {
        return file.getName();
      }
    }
    return null;
  }

  /**
   * Maps a java.io path on a secondary volume to a DocumentFile in that volume's tree. It walks
   * one findFile per path segment after the storage name.
   */
  private static DocumentFile getDocumentFromFile(String storage, DocumentFile treeDoc, File targetFile) {
    if (storage == null || targetFile == null || targetFile.getPath() == null || targetFile.getName() == null)
      return null;
    String parentPath = targetFile.getParent();
    if (parentPath == null) return null;

    // Fast path: when the parent directory was resolved before, one findFile on it is enough.
    if (sTempFiles.containsKey(parentPath)) {
      DocumentFile parent = sTempFiles.get(parentPath);
      if (parent != null) {
        return parent.findFile(targetFile.getName());
      }
    }

    String fullPath = targetFile.getPath();
    if (fullPath == null) return null;
    // The first occurrence of the storage name marks where the relative path begins.
    int startIndex = fullPath.indexOf(storage);
    if (startIndex < 0) return null;

    DocumentFile targetDir = treeDoc;
    // For storage "sdcard1" and "/storage/sdcard1/DCIM/a.jpg", relative is "/DCIM/a.jpg", which
    // splits into "", "DCIM" and "a.jpg". The empty part is skipped, so DCIM and then a.jpg are
    // looked up. A path equal to the storage root returns treeDoc itself.
    String relative = fullPath.substring(startIndex + storage.length());
    String[] parts = relative.split("/");
    for (String part : parts) {
      if (part == null || part.isEmpty()) continue;
      if (targetDir == null) return null;
      targetDir = targetDir.findFile(part);

    }

    // Caches the found document's parent under this file's parent path, so the next sibling takes
    // the fast path.
    if (targetDir != null) {
      sTempFiles.put(parentPath, targetDir.getParentFile());
    }

    return targetDir;
  }

  /**
   * Empties the per-parent DocumentFile lookup table; paths resolved after this walk the tree
   * again.
   */
  public static void clearTempFiles() {
    sTempFiles.clear();
  }

  /**
   * Adds entries depth-first into the given list: each entry, then all of its descendants.
   * Directories that cannot be listed contribute nothing below them.
   */
  public static void getSubFiles(File file, ArrayList<File> files) {
    if (files == null) {
      files = new ArrayList<>();
    }
    if (file.listFiles() == null) return;
    for (File f : file.listFiles()) {
      files.add(f);
      getSubFiles(f, files);
    }
  }

  /**
   * Natural-order name sort on lowercased names; descending order just swaps the arguments.
   */
  public static class NameComparator implements java.util.Comparator<StorageFile> {
    int mOrder;

    public NameComparator(int order) {
      mOrder = order;
    }

    @Override
    public int compare(StorageFile c1, StorageFile c2) {
      if (mOrder == SortDialog.ORDER_ASCENDING) {
        return compareText(c1.getName().toLowerCase(), c2.getName().toLowerCase());
      } else {
        return compareText(c2.getName().toLowerCase(), c1.getName().toLowerCase());
      }
    }

    /**
     * Compares two words character by character.<br/>
     * Digit sequences are compared by the whole number they represent.<br/>
     * A digit sequence starting with zero comes before one that doesn't.
     */
    private int compareText(String word1, String word2) {
      // empty strings cases
      if (word1.length() == 0 && word2.length() == 0) {
        return 0;
      } else if (word1.length() == 0) {
        return -1;
      } else if (word2.length() == 0) {
        return 1;
      }

      // loop from 0 to biggest word length
      int length = Math.max(word1.length(), word2.length());
      // Walks both words together. The word that runs out first is smaller, so "file" sorts before
      // "file2".
      for (int cursor = 0; cursor < length; cursor++) {
        // if cursor is bigger then word1, it has to be smaller anyway
        if (cursor >= word1.length()) {
          return -1;
        }
        // if cursor is bigger then word2, it has to be smaller anyway
        if (cursor >= word2.length()) {
          return 1;
        }

        // char by char
        char char1 = word1.charAt(cursor);
        char char2 = word2.charAt(cursor);
        // both chars are zero, skip them
        if (char1 == '0' && char2 == '0') {
          continue;
        }

        boolean isDigit1 = Character.isDigit(char1);
        boolean isDigit2 = Character.isDigit(char2);
        if (isDigit1 && isDigit2) {
          // a sequence starting with zero comes first
          if (char1 == '0') return -1;
          if (char2 == '0') return 1;

          // create digit sequence
          String digitSequence1 = "";
          // Collects the run of digits in each word starting at the cursor. For example, "file10"
          // against "file9" gives "10" and "9", so file9 sorts first.
          for (int i = cursor; i < length; i++) {
            if (i >= word1.length()) break;
            char currentChar = word1.charAt(i);
            if (!Character.isDigit(currentChar)) break;
            digitSequence1 += currentChar;
          }

          // The index is kept after the loop, because it marks where word2's digit run ended.
          String digitSequence2 = "";
          int i;
          for (i = cursor; i < length; i++) {
            if (i >= word2.length()) break;
            char currentChar = word2.charAt(i);
            if (!Character.isDigit(currentChar)) break;
            digitSequence2 += currentChar;
          }

          // When the numbers are equal, the cursor jumps to the last digit of the run and the loop
          // increment moves past it. Equal values that do not begin with zero have the same digit
          // count, so the run ends at the same index in word1.
          int digit1 = 0;
          int digit2 = 0;

          // Runs beyond int range fail to parse. If word1's run overflows, it returns -1, even
          // when word2's run would overflow too.
          try {
            digit1 = Integer.valueOf(digitSequence1);
          }
          catch (NumberFormatException ex) {
            return -1;
          }
          try {
            digit2 = Integer.valueOf(digitSequence2);
          }
          catch (NumberFormatException ex) {
            return 1;
          }

          // compare the numbers
          if (digit1 < digit2) {
            return -1;
          } else if (digit1 > digit2) {
            return 1;
          } else if (digit1 == digit2) {
            // move cursor to the last digit of the sequence
            cursor = i - 1;
          }
        } else {
          // Non-digit characters, and a digit against a non-digit, are ordered by their char code
          // difference.
          if (char1 != char2) {
            return char1 - char2;
          }
        }
      }

      // they are the same
      return 0;
    }
  }

  /**
   * Descending puts larger sizes first and ascending puts smaller first. Equal sizes give 0 either
   * way.
   */
  public static class SizeComparator implements java.util.Comparator<StorageFile> {
    int mOrder;

    public SizeComparator(int order) {
      mOrder = order;
    }

    @Override
    public int compare(StorageFile c1, StorageFile c2) {
      if (mOrder == SortDialog.ORDER_DESCENDING) {
        if (c1.getSize() < c2.getSize()) {
          return 1;
        } else if (c1.getSize() == c2.getSize()) {
          return 0;
        } else {
          return -1;
        }
      } else {
        if (c2.getSize() < c1.getSize()) {
          return 1;
        } else if (c1.getSize() == c2.getSize()) {
          return 0;
        } else {
          return -1;
        }
      }
    }
  }

  /**
   * Same scheme as SizeComparator, applied to last-modified time: descending puts the newest
   * first.
   */
  public static class DateComparator implements java.util.Comparator<StorageFile> {
    int mOrder;

    public DateComparator(int order) {
      mOrder = order;
    }

    @Override
    public int compare(StorageFile c1, StorageFile c2) {
      if (mOrder == SortDialog.ORDER_DESCENDING) {
        if (c1.getLastModified() < c2.getLastModified()) {
          return 1;
        } else if (c1.getLastModified() == c2.getLastModified()) {
          return 0;
        } else {
          return -1;
        }
      } else {
        if (c2.getLastModified() < c1.getLastModified()) {
          return 1;
        } else if (c1.getLastModified() == c2.getLastModified()) {
          return 0;
        } else {
          return -1;
        }
      }
    }
  }

  /**
   * Hidden entries are dropped unless they are shown. Anything for which isFile is false is
   * treated as a folder. Each group keeps its input order.
   */
  public static ArrayList<StorageFile> sortFoldersFirst(List<StorageFile> fileList, boolean showHiddenFiles) {
    ArrayList<StorageFile> finalFiles = new ArrayList<>();
    ArrayList<StorageFile> folders = new ArrayList<>();
    ArrayList<StorageFile> files = new ArrayList<>();

    for (StorageFile file : fileList) {
      if (file.isHidden() && !showHiddenFiles) continue;
      if (file.isFile()) {
        files.add(file);
      } else {
        folders.add(file);
      }
    }
    finalFiles.addAll(folders);
    finalFiles.addAll(files);
    return finalFiles;
  }

  /**
   * Also true when source and dest are the same path, even if nothing exists there.
   */
  public static boolean fileExists(File source, File dest) {
    return source.getPath().equals(dest.getPath()) || dest.exists();
  }

  /**
   * True for an identical path, or for an existing dest that differs from source by more than
   * letter case. A case-only rename such as "Photo.jpg" to "photo.jpg" returns false even if dest
   * reports that it exists, so the rename can go ahead.
   */
  public static boolean fileExistsCaseSensitive(File source, File dest) {
    if (source.getPath().equals(dest.getPath())) {
      return true;
    }
    if (dest.exists()) {
      if (!source.getPath().toLowerCase().equals(dest.getPath().toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same rule as the File overload, applied to the URI strings.
   */
  public static boolean fileExistsCaseSensitive(DocumentFile source, DocumentFile dest) {
    if (source.getUri().toString().equals(dest.getUri().toString())) {
      return true;
    }
    if (dest.exists()) {
      if (!source.getUri().toString().toLowerCase().equals(dest.getUri().toString().toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Document types go through DocumentFile. Any other type returns null, so callers must handle a
   * null result.
   */
  public static OperationResult rename(StorageFile source, String dest, Context c) {
    switch (source.getType()) {
      case StorageFile.FILE_TYPE_FILE_ROOT:
      case StorageFile.FILE_TYPE_FILE:
        return renameInternal(source, dest, c);
      case StorageFile.FILE_TYPE_DOCUMENT:
      case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
        return renameExternal(source, dest, c);
    }
    return null;
  }

  /**
   * Renames a path-based entry, using java.io on primary storage and the saved tree elsewhere.
   * When the target already exists, or equals the source, it reports success without renaming.
   */
  public static OperationResult renameInternal(StorageFile source, String dest, Context c) {
    File destination = new File(source.getFile().getParentFile(), dest);
    if (fileExistsCaseSensitive(source.getFile(), destination)) {
      Log.d("FO_", "Already exists " + dest);
      return new OperationResult(Operation.RESULT_SUCCESS);
    }
    boolean needToRename = false;
    // A name that differs only in case is renamed in two steps through a temporary name. The final
    // rename then targets a name that differs from the current one by more than case.
    if (source.getName().toLowerCase().equals(dest.toLowerCase())) {
      needToRename = true;
      if (Utils.DEBUG) {
        Log.d("FO_", "Rename Already Exists Different Capitalization \n" + source.getPath() + " to " + dest);
      }
    }
    if (isInternalStorage(source.getPath())) {
      if (Utils.DEBUG) {
        Log.d("FO_", "Rename Internal \n" + source.getPath() + " to " + dest);
      }
      if (needToRename) {
        // The temporary file sits in the same directory, so both steps stay within one parent.
        File tempFile = new File(source.getFile().getParentFile(), "TEMP_RENAME_FILE " + dest);
        if (!source.getFile().renameTo(tempFile)) {
          Log.d("FO_", "Rename Internal TEMP Failed \n" + source.getPath() + " to " + tempFile.getPath());
          return new OperationResult(Operation.RESULT_FAIL);
        } else {
          if (tempFile.renameTo(destination)) {
            // Both the old and the new path are rescanned, so the media store can drop the old
            // entry and index the new one.
            rescanFile(source.getFile(), c);
            rescanFile(destination, c);
          } else {
            Log.d("FO_", "Rename Internal Failed \n" + source.getPath() + " to " + destination.getPath());
            return new OperationResult(Operation.RESULT_FAIL);
          }
        }
      } else {
        if (source.getFile().renameTo(destination)) {
          rescanFile(source.getFile(), c);
          rescanFile(destination, c);
        } else {
          return new OperationResult(Operation.RESULT_FAIL);
        }
      }
    } else {
      if (Utils.DEBUG) {
        Log.d("FO_", "Rename Internal - SD Card \n" + source.getPath() + " to " + dest);
      }
      // The storage name comes from the destination path. The source is then resolved in that same
      // tree, because both share a parent.
      String storage = getStorageFromPath(destination.getPath());
      DocumentFile storageTree = storageTrees.get(storage);
      DocumentFile targetDocument = getDocumentFromFile(storage, storageTree, source.getFile());
      if (targetDocument == null) {
        // Each failure on the SD path, including a failed renameTo or a SecurityException, clears
        // the saved URI for this storage.
        SettingsUtils.clearUri(c, storage);
        return new OperationResult(Operation.RESULT_FAIL);
      }
      try {
        if (needToRename) {
          if (!targetDocument.renameTo("TEMP_RENAME_FILE " + dest)) {
            SettingsUtils.clearUri(c, storage);
            return new OperationResult(Operation.RESULT_FAIL);
          }
        }
        if (targetDocument.renameTo(dest)) {
          rescanFile(source.getFile(), c);
          rescanFile(destination, c);
        } else {
          SettingsUtils.clearUri(c, storage);
          return new OperationResult(Operation.RESULT_FAIL);
        }
      } catch (SecurityException e) {
        Log.d("FO_", "Security Exception");
        SettingsUtils.clearUri(c, storage);
        return new OperationResult(Operation.RESULT_FAIL, e.getMessage());
      }
    }
    return new OperationResult(Operation.RESULT_SUCCESS);
  }

  /**
   * Renames through the entry's own DocumentFile. An exact same name returns success at once, and
   * a case-only change uses the same temporary-name step as renameInternal.
   */
  public static OperationResult renameExternal(StorageFile source, String dest, Context c) {
    if (source.getName().equals(dest)) {
      return new OperationResult(Operation.RESULT_SUCCESS);
    }
    // The URI is taken before any renameTo, so the old location can still be rescanned afterwards.
    Uri sourceUri = source.getDocumentFile().getUri();
    boolean needToRename = false;
    if (source.getName().toLowerCase().equals(dest.toLowerCase())) {
      needToRename = true;
      if (Utils.DEBUG) {
        Log.d("FO_", "Rename Already Exists Different Capitalization \n" + source.getPath() + " to " + dest);
      }
    }
    if (Utils.DEBUG) {
      Log.d("FO_", "Rename External \n" + source.getPath() + " to " + dest);
    }
    DocumentFile targetDocument = source.getDocumentFile();
    if (targetDocument == null) {
      Log.d("FO_", "NULL Target");
      return new OperationResult(Operation.RESULT_FAIL);
    }
    try {
      if (needToRename) {
        if (!targetDocument.renameTo("TEMP_RENAME_FILE " + dest)) {
          return new OperationResult(Operation.RESULT_FAIL);
        }
      }
      if (targetDocument.renameTo(dest)) {
        rescanDocumentFile(sourceUri, c);
        rescanDocumentFile(targetDocument, c);
      } else {
        Log.d("FO_", "renameTo Failed");
        return new OperationResult(Operation.RESULT_FAIL);
      }
    } catch (SecurityException e) {
      Log.d("FO_", "Security Exception");

      return new OperationResult(Operation.RESULT_FAIL, e.getMessage());
    }

    return new OperationResult(Operation.RESULT_SUCCESS);
  }

  /**
   * For path types, any existing entry of that name is returned, file or folder. The result is
   * null when nothing is found or the type is not handled.
   */
  public static StorageFile getFolder(StorageFile parent, String folderName) {
    switch (parent.getType()) {
      case StorageFile.FILE_TYPE_FILE_ROOT:
      case StorageFile.FILE_TYPE_FILE:
        File file = new File(parent.getFile(), folderName);
        // Only existence is checked here; the code does not test whether the entry is a directory.
        if (file.exists()) {
          return new StorageFile(file);
        }
        break;
      case StorageFile.FILE_TYPE_DOCUMENT:
      case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
        DocumentFile document = parent.getDocumentFile().findFile(folderName);
        if (document != null) {
          return new StorageFile(document);
        }
        break;
    }
    return null;
  }

  /**
   * Unhandled types return null, as rename does.
   */
  public static OperationResult createFolder(StorageFile parent, String folderName, Context c) {
    switch (parent.getType()) {
      case StorageFile.FILE_TYPE_FILE_ROOT:
      case StorageFile.FILE_TYPE_FILE:
        return createFolderInternal(parent.getFile(), folderName, c);
      case StorageFile.FILE_TYPE_DOCUMENT:
      case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
        return createFolderExternal(parent.getDocumentFile(), folderName);
    }
    return null;
  }

  /**
   * On primary storage, an existing name is refused with a message. mkdir creates a single level,
   * so the parent must already exist.
   */
  public static OperationResult createFolderInternal(File parent, String folderName, Context c) {
    File f = new File(parent, folderName);
    if (isInternalStorage(parent.getPath())) {
      if (!f.exists()) {
        if (f.mkdir()) {
          return new OperationResult(Operation.RESULT_SUCCESS, new StorageFile(f));
        } else {
          return new OperationResult(Operation.RESULT_FAIL, "Can't create folder.");
        }
      } else {
        return new OperationResult(Operation.RESULT_FAIL, "File \"" + folderName + "\" already exists, please choose another name.");
      }
    } else {
      // Elsewhere, the parent directory is resolved in the storage tree and the folder is created
      // through the document API. A null document or a SecurityException clears the saved URI.
      String storage = getStorageFromPath(f.getPath());
      DocumentFile storageTree = storageTrees.get(storage);
      DocumentFile targetDocument = getDocumentFromFile(storage, storageTree, f.getParentFile());
      if (targetDocument == null) {
        SettingsUtils.clearUri(c, storage);
        return new OperationResult(Operation.RESULT_FAIL);
      }
      try {
        DocumentFile newDir = targetDocument.createDirectory(folderName);
        if (newDir != null) {
          return new OperationResult(Operation.RESULT_SUCCESS, new StorageFile(newDir));
        } else {
          return new OperationResult(Operation.RESULT_FAIL, "Can't create folder.");
        }
      } catch (SecurityException e) {
        SettingsUtils.clearUri(c, storage);
        return new OperationResult(Operation.RESULT_FAIL, e.getMessage());
      }
    }
  }

  /**
   * Creates the folder directly under a document parent. Here a failure does not touch saved URIs.
   */
  public static OperationResult createFolderExternal(DocumentFile parent, String folderName) {
    try {
      DocumentFile newDir = parent.createDirectory(folderName);
      if (newDir != null) {
        return new OperationResult(Operation.RESULT_SUCCESS, new StorageFile(newDir));
      } else {
        return new OperationResult(Operation.RESULT_FAIL, "Can't create folder.");
      }
    } catch (SecurityException e) {
      return new OperationResult(Operation.RESULT_FAIL, e.getMessage());
    }
  }

  /**
   * Path types use java.io or the storage tree, and document types use the document API. Any other
   * type returns null.
   */
  public static OperationResult deleteFile(StorageFile file, Context c) {
    switch (file.getType()) {
      case StorageFile.FILE_TYPE_FILE_ROOT:
      case StorageFile.FILE_TYPE_FILE:
        return deleteFileInternal(file.getFile(), c);
      case StorageFile.FILE_TYPE_DOCUMENT:
      case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
        return deleteFileExternal(file.getDocumentFile(), c);
    }
    return null;
  }

  /**
   * On primary storage, children are deleted depth-first before the directory itself, because
   * File.delete removes only empty directories. The first failing child's result is returned, and
   * entries deleted before it stay deleted.
   */
  public static OperationResult deleteFileInternal(File targetFile, Context c) {
    if (isInternalStorage(targetFile.getPath())) {
      if (targetFile.isDirectory() && targetFile.listFiles() != null && targetFile.listFiles().length > 0) {
        for (File child : targetFile.listFiles()) {
          OperationResult result = deleteFileInternal(child, c);
          if (result.getValue() != Operation.RESULT_SUCCESS) {
            return result;
          }
        }
      }

      if (targetFile.delete()) {
        rescanFile(targetFile, c);
        return new OperationResult(Operation.RESULT_SUCCESS);
      } else {
        return new OperationResult(Operation.RESULT_FAIL);
      }
    } else {
      // On other volumes, a single delete call is made on the resolved document. Then the java.io
      // path is rescanned.
      String storage = getStorageFromPath(targetFile.getPath());
      DocumentFile storageTree = storageTrees.get(storage);
      DocumentFile targetDocument = getDocumentFromFile(storage, storageTree, targetFile);
      if (targetDocument == null) {
        SettingsUtils.clearUri(c, storage);
        return new OperationResult(Operation.RESULT_FAIL);
      }
      try {
        if (targetDocument.delete()) {
          rescanFile(targetFile, c);
          return new OperationResult(Operation.RESULT_SUCCESS);
        } else {
          SettingsUtils.clearUri(c, storage);
          return new OperationResult(Operation.RESULT_FAIL);

        }
      } catch (SecurityException e) {
        SettingsUtils.clearUri(c, storage);
        return new OperationResult(Operation.RESULT_FAIL, e.getMessage());
      }
    }
  }

  /**
   * Deletes depth-first, children before the parent, and stops at the first child that fails. A
   * SecurityException at any depth turns into a failed result that is passed up.
   */
  public static OperationResult deleteFileExternal(DocumentFile targetDocument, Context c) {
    try {
      if (targetDocument.isDirectory()) {
        DocumentFile[] files = targetDocument.listFiles();
        if (files != null && files.length > 0) {
          for (DocumentFile child : files) {
            OperationResult result = deleteFileExternal(child, c);
            if (result.getValue() != Operation.RESULT_SUCCESS) {
              return result;
            }
          }
        }
      }
      if (targetDocument.delete()) {
        rescanDocumentFile(targetDocument, c);
        return new OperationResult(Operation.RESULT_SUCCESS);
      } else {
        return new OperationResult(Operation.RESULT_FAIL);
      }
    } catch (SecurityException e) {
      return new OperationResult(Operation.RESULT_FAIL, e.getMessage());
    }
  }

  /**
   * Copies source into dest/name in CHUNK_SIZE blocks. Result code 5 from getOutputStream means
   * the target exists; it is passed on and nothing is written.
   */
  public static OperationResult copy(StorageFile source, StorageFile dest, String name, Context c) {
    // The source stream is opened first. If the destination then cannot be used, it is closed
    // before returning.
    InputStream in;
    OutputStream out = null;
    in = source.getInputStream(c);
    if (in == null) {
      return new OperationResult(Operation.RESULT_FAIL, "Copy - Can't open source file " + source.getPath());
    }
    // A null result means the destination folder or new document could not be resolved or created.
    OperationResult result = FileUtils.getOutputStream(dest, name, c);
    // Nothing is copied on the returns below, so the source stream is closed first.
    if (result == null || result.getValue() != Operation.RESULT_SUCCESS || result.getOutputStream() == null) {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (result == null) {
      return new OperationResult(Operation.RESULT_FAIL, "Can't write file " + name);
    }
    if (result.getValue() == Operation.RESULT_FAIL) {
      return result;
    }
    if (result.getValue() == Operation.RESULT_ALREADY_EXISTS) {
      Log.d("FO_", "Copy - Already Exists " + dest + "/" + name);
      return new OperationResult(Operation.RESULT_ALREADY_EXISTS);
    }

    out = result.getOutputStream();
    if (out == null) {
      return new OperationResult(Operation.RESULT_FAIL, "Copy - Can't open dest file " + dest.getPath() + name);
    }

    try {
      // read returns -1 at end of stream, which ends the loop. With a 12 MB source the loop runs
      // three times: 5 MB, 5 MB and 2 MB.
      byte[] buffer = new byte[CHUNK_SIZE];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    } catch (Exception e) {
      return new OperationResult(Operation.RESULT_FAIL, "Error writing data to " + name);
    } finally {
      try {
        in.close();
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return new OperationResult(Operation.RESULT_SUCCESS);
  }

  /**
   * Opens a stream for a new child named name under dest. The caller owns the returned stream and
   * must close it. Any exception becomes a failed result carrying its message.
   */
  public static OperationResult getOutputStream(StorageFile dest, String name, Context c) {
    OutputStream out = null;

    try {
      switch (dest.getType()) {
        case StorageFile.FILE_TYPE_FILE_ROOT:
        case StorageFile.FILE_TYPE_FILE:
          if (isInternalStorage(dest.getPath())) {
            File targetFile = new File(dest.getFile(), name);
            if (!targetFile.exists()) {
              // FileOutputStream creates the file at once, so the rescan runs against an empty
              // file before any data is written.
              out = new FileOutputStream(targetFile);
              FileUtils.rescanFile(targetFile, c);
            } else {
              return new OperationResult(Operation.RESULT_ALREADY_EXISTS);
            }
          } else {
            // On secondary volumes, existence is checked twice: once through the File path, then
            // in the document tree with findFile. The stream itself comes from the content
            // resolver for the new document.
            File targetFile = new File(dest.getFile(), name);
            if (!targetFile.exists()) {
              String storage = getStorageFromPath(dest.getPath());
              DocumentFile storageTree = storageTrees.get(storage);
              DocumentFile targetFolder = getDocumentFromFile(storage, storageTree, dest.getFile());
              if (targetFolder == null) {
                SettingsUtils.clearUri(c, storage);
                return null;
              }
              if (targetFolder.findFile(name) != null) {
                return new OperationResult(Operation.RESULT_ALREADY_EXISTS);
              }

              DocumentFile targetDocument = targetFolder.createFile(null, name);
              if (targetDocument == null) {
                SettingsUtils.clearUri(c, storage);
                return null;
              }
              out = c.getContentResolver().openOutputStream(targetDocument.getUri());
              targetFile = new File(dest.getFile(), name);
              FileUtils.rescanFile(targetFile, c);
            } else {
              return new OperationResult(Operation.RESULT_ALREADY_EXISTS);
            }
          }
          break;
        case StorageFile.FILE_TYPE_DOCUMENT:
        case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
          // A duplicate name is refused before createFile, so no second entry is made under the
          // same parent.
          if (dest.getDocumentFile().findFile(name) != null) {
            return new OperationResult(Operation.RESULT_ALREADY_EXISTS);
          }
          DocumentFile targetDocument = dest.getDocumentFile().createFile(null, name);
          if (targetDocument == null) {
            return null;
          }
          out = c.getContentResolver().openOutputStream(targetDocument.getUri());
          FileUtils.rescanDocumentFile(targetDocument, c);
          break;
        default:
          return new OperationResult(Operation.RESULT_FAIL, "Can't copy file!");
      }
      return new OperationResult(Operation.RESULT_SUCCESS, out);
    } catch (Exception e) {
      return new OperationResult(Operation.RESULT_FAIL, e.getMessage());
    }
  }

  /**
   * Searches non-document roots only, with types 3 and 4 and the "Add Storage" entry (type 5)
   * skipped. Regex mode needs a full match of the lowercased name, while plain mode is a substring
   * test. An invalid regex finds nothing.
   */
  public static List<StorageFile> search(String text, boolean isRegex) {
    // The lock is held for the whole walk, so initStorages and removeStorageRoot wait until the
    // search finishes.
    synchronized (storages) {
      List<StorageFile> foundFiles = new ArrayList<>();
      // Empty text returns an empty list without walking any root.
      if (text.isEmpty()) return foundFiles;

      Pattern searchPattern = null;
      if (isRegex) {
        try {
          searchPattern = Pattern.compile(text);
        } catch (PatternSyntaxException e) {
          return foundFiles;
        }
      }

      for (StorageFile root : storageRoots) {
        if (root.getType() == StorageFile.FILE_TYPE_DOCUMENT || root.getType() == StorageFile.FILE_TYPE_DOCUMENT_ROOT || root.getType() == StorageFile.FILE_TYPE_ADD) {
          continue;
        }
        recursiveSearch(text, root, foundFiles, searchPattern);
      }

      return foundFiles;
    }
  }

  /**
   * Tests the entry itself first, then recurses into its children, so each root is matched and the
   * results come out in pre-order.
   */
  private static void recursiveSearch(String text, StorageFile directory, List<StorageFile> resultList, Pattern searchPattern) {
    if (directory == null) return;

    String directoryName = directory.getName();
    if (directoryName != null) {
      String directoryNameLwr = directoryName.toLowerCase();
      // Regex mode matches the pattern against the lowercased name. Plain mode compares text as
      // given against the lowercased name, so a plain query matches only when it is written in
      // lowercase.
      if (searchPattern != null) {
        if (searchPattern.matcher(directoryNameLwr).matches()) {
          resultList.add(directory);
        }
      } else if (directoryNameLwr.contains(text)) {
        resultList.add(directory);
      }
    }

    // Files end the recursion after their own name test.
    if (!directory.isDirectory()) {
      return;
    }
    ArrayList<StorageFile> children = directory.listFiles();
    if (children == null) return;

    for (StorageFile child : children) {
      recursiveSearch(text, child, resultList, searchPattern);
    }
  }

  /**
   * Case-sensitive exact match. Unlike the other checks below, there is no null guard, so the
   * extension must not be null.
   */
  public static boolean isTextFile(String extension) {
    return extension.equals("pdf") || extension.equals("doc") || extension.equals("docx") || extension.equals("txt") || extension.equals("rtf") || extension.equals("log");
  }

  /**
   * Case-sensitive, so "MP3" does not match.
   */
  public static boolean isAudioFile(String extension) {
    if (extension == null) return false;
    return extension.equals("mp3") || extension.equals("aac") || extension.equals("wma") || extension.equals("flac") || extension.equals("alac") || extension.equals("wav") || extension.equals("aiff") || extension.equals("eac3") || extension.equals("ac3")
        || extension.equals("pcm") || extension.equals("he-aac");
  }

  /**
   * Case-sensitive exact match. "wav" is in this list and in the audio list, so a wav extension
   * counts as both.
   */
  public static boolean isVideoFile(String extension) {
    if (extension == null) return false;
    return extension.equals("mp4") || extension.equals("m4a") || extension.equals("m4v") || extension.equals("f4a") || extension.equals("m4b") || extension.equals("m4r") || extension.equals("f4b") || extension.equals("f4b") || extension.equals("mov")
        || extension.equals("3gp") || extension.equals("3gp2") || extension.equals("3g2") || extension.equals("3gpp") || extension.equals("3gpp2") || extension.equals("ogg") || extension.equals("oga") || extension.equals("ogv") || extension.equals("ogx")
        || extension.equals("wmv") || extension.equals("asf") || extension.equals("webm") || extension.equals("FLV") || extension.equals("avi") || extension.equals("quickTime") || extension.equals("hdv") || extension.equals("mxf") || extension.equals("wav")
        || extension.equals("mpeg-ts") || extension.equals("mpeg-2 ps");
  }

  /**
   * Returns the text after the last dot. "a.tar.gz" gives "gz" and ".nomedia" gives "nomedia".
   * "README" gives null, and so does "file.", because split drops trailing empty parts.
   */
  public static String getExtensionForFileName(String fileName) {
    if (fileName == null) return null;
    String[] parts = fileName.split("\\.");
    if (parts != null && parts.length > 1) {
      return parts[parts.length - 1];
    } else {
      return null;
    }
  }

  public static boolean isImageFile(String extension) {
    if (extension == null) return false;
    return extension.equals("tiff") || extension.equals("jpeg") || extension.equals("gif") || extension.equals("png") || extension.equals("bmp") || extension.equals("jpg");
  }

  public static String getNameNoExtension(File file) {
    String name = file.getName();
    String extension = getExtensionForFileName(name);

    // The index check keeps names like ".nomedia" whole. For "photo.jpg" the index is
    // 6; stepping back one removes the dot, giving "photo".
    if (extension != null && !extension.isEmpty() && (extension.length() < name.length())) {
      int index = name.lastIndexOf(extension);
      if (index > 1) {
        index -= 1;
        name = name.substring(0, index);
      }
    }
    return name;
  }

  /**
   * Same logic as the File overload, applied to the StorageFile name.
   */
  public static String getNameNoExtension(StorageFile file) {
    String name = file.getName();
    String extension = getExtensionForFileName(name);

    if (extension != null && !extension.isEmpty() && (extension.length() < name.length())) {
      int index = name.lastIndexOf(extension);
      if (index > 1) {
        index -= 1;
        name = name.substring(0, index);
      }
    }
    return name;
  }

  /**
   * Counts only the room the heap can still grow by. Free space inside the heap already allocated
   * is not added.
   */
  public static long getFreeMemory() {
    final Runtime runtime = Runtime.getRuntime();
    // Memoria totale
    final long totalMem = runtime.totalMemory();
    // Memoria massima
    final long maxMem = runtime.maxMemory();
    // Memoria libera (massima - totale)
    return maxMem - totalMem;
  }

  /**
   * Asks the media scanner to index the path. Null arguments do nothing, and send failures are
   * ignored.
   */
  public static void rescanFile(File file, Context c) {
    if (file != null && c != null) {
      try {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        c.sendBroadcast(scanFileIntent);
      } catch (Exception e) {
      }
    }
  }

  /**
   * The document URI is turned into a file URI first. Any failure, including reflection errors, is
   * only logged.
   */
  public static void rescanDocumentFile(DocumentFile file, Context c) {
    if (file != null && c != null) {
      try {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getDocumentFileRealPath(c, file.getUri()));
        c.sendBroadcast(scanFileIntent);
      } catch (Exception e) {
        Log.d("FO_", "rescanDocumentFile Exception");
      }
    }
  }

  public static void rescanDocumentFile(Uri fileUri, Context c) {
    if (fileUri != null && c != null) {
      try {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getDocumentFileRealPath(c, fileUri));
        c.sendBroadcast(scanFileIntent);
      } catch (Exception e) {
        Log.d("FO_", "rescanDocumentFile Exception");
      }
    }
  }

  /**
   * Document ids have the form "volume:relative path". For example, "primary:DCIM/a.jpg" resolves
   * under the primary external storage directory. For a root id such as "primary:", split drops
   * the empty tail, so split[1] throws.
   */
  public static Uri getDocumentFileRealPath(Context c, Uri uri) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    String docId = DocumentsContract.getDocumentId(uri);
    String[] split = docId.split(":");
    String volumeId = split[0];

    if ("primary".equalsIgnoreCase(volumeId)) {
      return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), split[1]));
    } else {
      // getVolumeList is not in the public StorageManager API, so it is called by reflection. The
      // result is cached in volumes for later calls.
      if (volumes == null) {
        StorageManager storageManager = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);

        Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
        volumes = (Object[]) getVolumeList.invoke(storageManager);
      }

      // A volume matches when its uuid equals the id prefix, ignoring case. The method returns
      // null if no volume matches.
      for (Object object : volumes) {
        Method getUuid = object.getClass().getMethod("getUuid");
        String uuid = (String) getUuid.invoke(object);
        if (uuid != null && uuid.equalsIgnoreCase(volumeId)) {
          Method getPath = object.getClass().getMethod("getPath");
          String path = (String) getPath.invoke(object);
          return Uri.fromFile(new File(path, split[1]));
        }
      }
    }

    return null;
  }

  /**
   * Regroups the list in place by extension, keeping the input order within each group. Group
   * order follows HashMap iteration, not the alphabet. Entries that are null or have a null name
   * are dropped.
   */
  public static void sortByExtension(List<StorageFile> list) {
    Map<String, ArrayList<StorageFile>> files = new HashMap<>();
    String ext;
    for (StorageFile file : list) {
      if (file == null || file.getName() == null) continue;

      ext = FileUtils.getExtensionForFileName(file.getName());
      // Names without an extension share the "" group. Matching is case-sensitive, so "JPG" and
      // "jpg" form separate groups.
      if (ext == null || ext.isEmpty()) ext = "";

      if (!files.containsKey(ext)) {
        files.put(ext, new ArrayList<StorageFile>());
      }
      files.get(ext).add(file);
    }

    // The list is cleared only after grouping, because the loop above reads from it.
    list.clear();
    for (String key : files.keySet()) {
      for (StorageFile f : files.get(key)) {
        list.add(f);
      }
    }
  }

}
