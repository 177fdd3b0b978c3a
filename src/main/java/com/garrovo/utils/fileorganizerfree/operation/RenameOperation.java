/*
 * Builds new names for a batch of files from a set of rename settings, then either renames each
 * file in place or copies it under its new name to an output folder. Every new name comes from one
 * pipeline in generateFileName, so the preview, the duplicate and existence checks and the worker
 * tasks all agree on the result; generateSampleName runs the same steps with placeholders for
 * metadata and for the index. execute puts one task per input file on a thread pool, and the tasks
 * share the progress, error and cancel state used without being declared here, so the last task to
 * finish reports the outcome once through the callback. Settings use -1 (ints) or null (strings)
 * to mean unset, and isValidAction checks for at least one set value before any work starts.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.garrovo.utils.fileorganizerfree.Utils;
import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

public class RenameOperation extends Operation {

    /**
     * Leaves every int setting at 0, not -1, so isValidAction counts startIndex, deleteType,
     * capitalize, trim and both delete positions as set until they are assigned.
     */
    public RenameOperation() {
    }

    @Expose
    private String name;
    private List<StorageFile> outputFiles;
    private int id = -1;
    @Expose
    private String prefix;
    @Expose
    private String suffix;
    @Expose
    private String newName;
    @Expose
    private int startIndex;
    @Expose
    private String separator;
    @Expose
    private int indexPosition;
    @Expose
    private int zeroPadding;
    @Expose
    private int step;
    @Expose
    private String deleteChars;
    @Expose
    private String deleteMultipleChars;
    @Expose
    private int deleteType;
    @Expose
    private String deleteRegex;
    @Expose
    private String replaceSrcChars;
    @Expose
    private String replaceDstChars;
    @Expose
    private String replaceRegexSrcChars;
    @Expose
    private String replaceRegexDstChars;
    @Expose
    private String extension;
    @Expose
    private int capitalize;
    @Expose
    private String date;
    @Expose
    private int datePosition;
    @Expose
    private String dateSeparator;
    @Expose
    private int trim;
    @Expose
    private int deletePositionStart;
    @Expose
    private int deletePositionEnd;
    @Expose
    private int addCharactersPosition;
    @Expose
    private String addCharacters;
    @Expose
    private int exifPosition;
    @Expose
    private int exifCategory;
    @Expose
    private String exifType;
    @Expose
    private int audioPosition;
    @Expose
    private String audioKey;

    //Capitalize values
    public final static int UPPER_CASE = 1;
    public final static int LOWER_CASE = 2;
    public final static int SENTENCE_CASE = 3;
    public final static int CAMEL_CASE = 4;
    public final static int TITLE_CASE = 5;

    //Delete types
    public final static int DELETE_TYPE_DIGITS = 1;
    public final static int DELETE_TYPE_LETTERS = 2;
    public final static int DELETE_TYPE_NON_DIGITS = 3;
    public final static int DELETE_TYPE_NON_LETTERS = 4;

    // Index positions
    public final static int POSITION_START = 1;
    public final static int POSITION_END = 2;
    public final static int POSITION_ALL = 3;

    //Trim values
    public final static int TRIM_START_END = 1;
    public final static int TRIM_ALL = 2;

    public final static int CATEGORY_STANDARD = 1;
    public final static int CATEGORY_CUSTOM = 2;

    public final static int VALUE_DAY = 1;
    public final static int VALUE_MONTH = 2;
    public final static int VALUE_YEAR = 3;

    /**
     * The int settings use -1 as unset and the string settings use null; each generateFileName
     * step is skipped for an unset value.
     */
    public RenameOperation(int type, List<StorageFile> input, StorageFile output,
                           int keepFiles, String prefix, String suffix,
                           String newName, int startIndex, String separator,
                           int indexPosition, int zeroPadding, int step, String deleteChars,
                           String deleteMultipleChars, int deleteType,
                           String deleteRegex, String replaceSrcChars,
                           String replaceDstChars, String replaceRegexSrcChars,
                           String replaceRegexDstChars, String extension, int capitalize,
                           String date, int datePosition, String dateSeparator, int trim,
                           Pair<Integer, Integer> deletePosition, int addCharactersPosition,
                           String addCharacters, int exifPosition, int exifCategory, String exifType,
                           int audioPosition, String audioKey) {
        this.type = type;
        // Input files are appended to this.input, and the list is created here only if none exists
        // yet, so a null input leaves it null.
        if (input != null) {
            if (this.input == null) this.input = new ArrayList<>();
            this.input.addAll(input);
        }
        this.output = output;
        this.keepFiles = keepFiles;
        this.prefix = prefix;
        this.suffix = suffix;
        this.newName = newName;
        this.startIndex = startIndex;
        this.separator = separator;
        this.indexPosition = indexPosition;
        this.zeroPadding = zeroPadding;
        this.step = step;
        this.deleteChars = deleteChars;
        this.deleteMultipleChars = deleteMultipleChars;
        this.deleteType = deleteType;
        this.deleteRegex = deleteRegex;
        this.replaceSrcChars = replaceSrcChars;
        this.replaceDstChars = replaceDstChars;
        this.replaceRegexSrcChars = replaceRegexSrcChars;
        this.replaceRegexDstChars = replaceRegexDstChars;
        this.extension = extension;
        this.capitalize = capitalize;
        this.date = date;
        this.datePosition = datePosition;
        this.dateSeparator = dateSeparator;
        this.trim = trim;
        // The Pair is unboxed into two plain ints, so deletePosition and both of its values must
        // be non-null or the constructor throws.
        this.deletePositionStart = deletePosition.first;
        this.deletePositionEnd = deletePosition.second;
        this.addCharactersPosition = addCharactersPosition;
        this.addCharacters = addCharacters;
        this.exifPosition = exifPosition;
        this.exifCategory = exifCategory;
        this.exifType = exifType;
        this.audioPosition = audioPosition;
        this.audioKey = audioKey;
    }

    public String toJsonString() {
        // excludeFieldsWithoutExposeAnnotation keeps only fields marked @Expose, so id and
        // outputFiles of this class are never written.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    @Override
    public void enableAutoIndexing(int startIndex, int step, String separator, int indexPosition, int zeroPadding) {
        this.startIndex = startIndex;
        this.step = step;
        this.separator = separator;
        this.indexPosition = indexPosition;
        this.zeroPadding = zeroPadding;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    public int getZeroPadding() {
        return zeroPadding;
    }

    public void setZeroPadding(int zeroPadding) {
        this.zeroPadding = zeroPadding;
    }

    public String getDeleteChars() {
        return deleteChars;
    }

    public void setDeleteChars(String deleteChars) {
        this.deleteChars = deleteChars;
    }

    public String getDeleteMultipleChars() {
        return deleteMultipleChars;
    }

    public void setDeleteMultipleChars(String deleteMultipleChars) {
        this.deleteMultipleChars = deleteMultipleChars;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public String getDeleteRegex() {
        return deleteRegex;
    }

    public void setDeleteRegex(String deleteRegex) {
        this.deleteRegex = deleteRegex;
    }

    public String getReplaceSrcChars() {
        return replaceSrcChars;
    }

    public void setReplaceSrcChars(String replaceSrcChars) {
        this.replaceSrcChars = replaceSrcChars;
    }

    public String getReplaceDstChars() {
        return replaceDstChars;
    }

    public void setReplaceDstChars(String replaceDstChars) {
        this.replaceDstChars = replaceDstChars;
    }

    public String getReplaceRegexSrcChars() {
        return replaceRegexSrcChars;
    }

    public void setReplaceRegexSrcChars(String replaceRegexSrcChars) {
        this.replaceRegexSrcChars = replaceRegexSrcChars;
    }

    public String getReplaceRegexDstChars() {
        return replaceRegexDstChars;
    }

    public void setReplaceRegexDstChars(String replaceRegexDstChars) {
        this.replaceRegexDstChars = replaceRegexDstChars;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getCapitalize() {
        return capitalize;
    }

    public void setCapitalize(int capitalize) {
        this.capitalize = capitalize;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDatePosition() {
        return datePosition;
    }

    public void setDatePosition(int datePosition) {
        this.datePosition = datePosition;
    }

    public String getDateSeparator() {
        return dateSeparator;
    }

    public void setDateSeparator(String dateSeparator) {
        this.dateSeparator = dateSeparator;
    }

    public int getTrim() {
        return trim;
    }

    public void setTrim(int trim) {
        this.trim = trim;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDeletePositionStart() {
        return deletePositionStart;
    }

    public void setDeletePositionStart(int deletePositionStart) {
        this.deletePositionStart = deletePositionStart;
    }

    public int getDeletePositionEnd() {
        return deletePositionEnd;
    }

    public void setDeletePositionEnd(int deletePositionEnd) {
        this.deletePositionEnd = deletePositionEnd;
    }

    public int getAddCharactersPosition() {
        return addCharactersPosition;
    }

    public void setAddCharactersPosition(int addCharactersPosition) {
        this.addCharactersPosition = addCharactersPosition;
    }

    public String getAddCharacters() {
        return addCharacters;
    }

    public void setAddCharacters(String addCharacters) {
        this.addCharacters = addCharacters;
    }

    public int getExifPosition() {
        return exifPosition;
    }

    public void setExifPosition(int exifPosition) {
        this.exifPosition = exifPosition;
    }

    public int getExifCategory() {
        return exifCategory;
    }

    public void setExifCategory(int exifCategory) {
        this.exifCategory = exifCategory;
    }

    public String getExifType() {
        return exifType;
    }

    public void setExifType(String exifType) {
        this.exifType = exifType;
    }

    public int getAudioPosition() {
        return audioPosition;
    }

    public void setAudioPosition(int audioPosition) {
        this.audioPosition = audioPosition;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public void setAudioKey(String audioKey) {
        this.audioKey = audioKey;
    }

    @Override
    public String toString() {
        return "RenameOperation{" +
                "type=" + type +
                ", prefix=" + prefix +
                ", suffix=" + suffix +
                ", newName='" + newName + '\'' +
                ", startIndex=" + startIndex +
                ", separator='" + separator + '\'' +
                ", indexPosition=" + indexPosition +
                ", zeroPadding=" + zeroPadding +
                ", step=" + step +
                ", deleteChars='" + deleteChars + '\'' +
                ", deleteType='" + deleteType + '\'' +
                ", replaceSrcChars='" + replaceSrcChars + '\'' +
                ", replaceDstChars='" + replaceDstChars + '\'' +
                ", type=" + type +
                ", output=" + output +
                ", keepFiles=" + keepFiles +
                ", extension=" + extension +
                ", capitalize=" + capitalize +
                ", date=" + date +
                ", datePosition=" + datePosition +
                ", trim=" + trim +
                ", deletePositionStart=" + deletePositionStart +
                ", deletePositionEnd=" + deletePositionEnd +
                ", \n input=" + input +
                '}';
    }

    @Override
    public boolean isValidAction() {
        // True when at least one setting differs from its unset marker; the two replace settings
        // count only as a pair, and date needs a datePosition and exif needs an exifType.
        // separator, step, zeroPadding and the position settings never make the action valid
        // alone, because they only change how another setting is applied.
        return prefix != null || suffix != null || newName != null || startIndex != -1 ||
                deleteChars != null || deleteMultipleChars != null || deleteType != -1 || deleteRegex != null ||
                (replaceSrcChars != null && replaceDstChars != null) || (replaceRegexSrcChars != null && replaceRegexDstChars != null) ||
                extension != null || capitalize != -1 || (date != null && datePosition != -1) || trim != -1 ||
                deletePositionStart != -1 || deletePositionEnd != -1 || addCharacters != null || (exifPosition != -1 && exifType != null) || audioKey != null;
    }

    @Override
    public List<StorageFile> getOutputFiles() {
        return outputFiles;
    }

    @Override
    public List<String> getPreviewFiles(Context context) {
        // One entry per input file, in input order, so callers can match previews to files by
        // position; a null entry marks a file with no name or no parent.
        List<String> files = new ArrayList<>();
        for (StorageFile storageFile : input) {
            String name = generateFileName(storageFile, context);
            if (name == null) {
                files.add(null);
                continue;
            }
            String newFullPath = null;
            // When files are kept, the copy goes under the output folder; otherwise the rename
            // stays in the file's own parent folder.
            if (getKeepFiles() == KEEP_FILES) {
                newFullPath = getOutput().getAbsolutePath() + "/" + name;
            } else {
                StorageFile parentFile = storageFile.getParentFile();
                if (parentFile != null) newFullPath = parentFile.getAbsolutePath() + "/" + name;
            }
            files.add(newFullPath);
        }

        return files;
    }

    @Override
    public OperationResult execute(Handler handler, final Context context, Operation.OperationInterface callback) {
        // An invalid action returns at once, with no thread pool created and no callback fired.
        if (!isValidAction()) {
            if (Utils.DEBUG) Log.d("FO_", "Operation Not Valid");
            return new OperationResult(OPERATION_NOT_VALID);
        }

        // A new pool of 8 threads is made on each call, and the finishing task shuts it down.
        executor = Executors.newFixedThreadPool(8);
        this.callback = callback;

        // The shared state is reset here, so one operation object can be executed again after an
        // earlier run ended in error or cancel.
        progress.set(0);
        isError.set(false);
        isCanceled.set(false);
        for (final StorageFile file : input) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // After an error or a cancel, the remaining tasks skip the file work but still
                    // count progress, so the total still reaches input.size() and the final
                    // callback fires.
                    if (!isError.get() && !isCanceled.get()) {
                        process(file, context);
                    }

                    // Locking on progress lets only one task see the count equal input.size(), so
                    // exactly one of onError, onCancel or onSuccess is called; an error takes
                    // precedence over a cancel.
                    synchronized (progress) {
                        // getAndIncrement passes the count from before this task, so updates run
                        // from 0 to size minus 1; e.g. with 3 files the values 0, 1 and 2 are
                        // reported, then the check finds 3 and ends the run.
                        RenameOperation.this.callback.onProgressUpdate(progress.getAndIncrement());
                        if (progress.get() == input.size()) {
                            if (isError.get()) {
                                RenameOperation.this.callback.onError(error);
                            } else if (isCanceled.get()) {
                                RenameOperation.this.callback.onCancel();
                            } else {
                                RenameOperation.this.callback.onSuccess();
                            }
                            executor.shutdown();
                        }
                    }
                }
            });
        }

        // Returns success as soon as the tasks are queued, before any file is touched; the real
        // outcome arrives later through the callback.
        return new OperationResult(RESULT_SUCCESS);
    }

    /**
     * Builds the new name in a fixed order: strip the extension, optionally replace the base name,
     * apply deletions and replacements to the base name only, wrap it with prefix, suffix, date,
     * EXIF, audio and index, then trim, insert characters, change case and put an extension back.
     * Deletions therefore never touch the prefix or date, while trim, inserted characters and case
     * changes apply to everything but the extension. The local extension shadows the field: it
     * holds the file's current extension, while getExtension() returns the configured one.
     */
    private String generateFileName(StorageFile storageFile, Context context) {
        if (storageFile == null) return null;

        String fileName = storageFile.getName();
        String extension = FileUtils.getExtensionForFileName(storageFile.getName());

        // The extension is stripped only from files, so a dotted folder name stays whole.
        if (storageFile.isFile() && extension != null && !extension.isEmpty()) {
            if (extension.length() < fileName.length()) {
                // The -1 steps back over the separator, and the extension is later put back as "."
                // plus the extension; e.g. "photo.jpg" with extension "jpg" gives lastIndexOf 6, a
                // cut at 5 and a base name of "photo". A cut at 0 is refused, so a name that is
                // only a dot and an extension keeps its full name.
                int extensionPos = fileName.lastIndexOf(extension) - 1;
                if (extensionPos > 0 && extensionPos < fileName.length()) {
                    fileName = fileName.substring(0, extensionPos);
                }
            }
        }

        // New name
        if (newName != null) fileName = newName;

        // Delete start-end position
        if (deletePositionStart != -1 || deletePositionEnd != -1) {
            // Start alone drops the first deletePositionStart characters; e.g. 3 on "holiday"
            // gives "iday". A start at or past the length leaves the name as it is.
            if (deletePositionStart != -1 && deletePositionEnd == -1 && deletePositionStart < fileName.length()) {
                fileName = fileName.substring(deletePositionStart);
            }

            // End alone drops that many characters from the end; e.g. 2 on "holiday" gives
            // "holid". It is applied only when the count is shorter than the name.
            if (deletePositionStart == -1 && deletePositionEnd != -1 && deletePositionEnd < fileName.length()) {
                fileName = fileName.substring(0, fileName.length() - deletePositionEnd);
            }

            if (deletePositionStart != -1 && deletePositionEnd != -1) {
                int length = fileName.length();
                if (deletePositionStart < length && deletePositionEnd < length) {
                    // Both set removes the inclusive range from start to end; e.g. "abcdefgh" with
                    // start 2 and end 4 keeps "ab" and "fgh", giving "abfgh".
                    fileName = fileName.substring(0, deletePositionStart) + fileName.substring(deletePositionEnd + 1);
                } else if (deletePositionStart < length) {
                    // When only the end falls past the name, everything from the start position on
                    // is cut; e.g. "abc" with start 1 and end 9 gives "a".
                    fileName = fileName.substring(0, deletePositionStart);
                }
            }
        }

        // Delete chars
        if (deleteChars != null) fileName = fileName.replace(deleteChars, "");

        // Delete multiple chars
        if (deleteMultipleChars != null) {
            // deleteChars removes the whole string wherever it appears, while this setting is a
            // comma list with each piece trimmed; e.g. "ab, cd" removes every "ab" and every "cd".
            String[] deleteCharsArray = deleteMultipleChars.split(",");
            if (deleteCharsArray.length != 0) {
                for (String s : deleteCharsArray) {
                    if (s != null && !s.isEmpty()) {
                        fileName = fileName.replace(s.trim(), "");
                    }
                }
            }
        }

        // Delete type chars
        switch (deleteType) {
            case -1:
                break;
            case DELETE_TYPE_DIGITS:
                // The character classes include the period, so removing digits also removes
                // periods, and keeping only digits also keeps them; e.g. "v1.2 final" becomes "v
                // final" here.
                fileName = fileName.replaceAll("[\\d.]", "");
                break;
            case DELETE_TYPE_LETTERS:
                fileName = fileName.replaceAll("[\\[A-Za-z.]", "");
                break;
            case DELETE_TYPE_NON_DIGITS:
                fileName = fileName.replaceAll("[^\\d.]", "");
                break;
            case DELETE_TYPE_NON_LETTERS:
                fileName = fileName.replaceAll("[^\\[A-Za-z.]", "");
                break;
        }

        // Delete by regex
        if (deleteRegex != null) {
            // Runs after the literal deletions and before the literal and regex replacements, so a
            // replace pattern sees the name with those characters already gone.
            fileName = StringUtils.replaceCharactersByRegex(fileName, deleteRegex, "");
        }

        // Replace chars
        if (replaceSrcChars != null && replaceDstChars != null) {
            fileName = fileName.replace(replaceSrcChars, replaceDstChars);
        }

        // Replace chars regex
        if (replaceRegexSrcChars != null && replaceRegexDstChars != null) {
            fileName = StringUtils.replaceCharactersByRegex(fileName, replaceRegexSrcChars, replaceRegexDstChars);
        }

        // Deletions and replacements are done by here, so prefix and suffix are added untouched;
        // an empty prefix or suffix counts the same as null.
        String buildedName = new String();

        // Apply prefix
        if (prefix != null && !prefix.isEmpty()) buildedName += prefix;
        buildedName += fileName;

        // Apply suffix
        if (suffix != null && !suffix.isEmpty()) buildedName += suffix;

        // An invalid date pattern yields null and leaves the name as built.
        if (date != null) {
            // The date is formatted from the file's last-modified time; any datePosition other
            // than POSITION_START appends it, so -1 appends too.
            String dateString = buildDateFromParams(storageFile, date);
            if (dateString != null && !dateString.isEmpty()) {
                if (datePosition == POSITION_START) {
                    buildedName = dateString + buildedName;
                } else {
                    buildedName = buildedName + dateString;
                }
            }
        }

        if (storageFile.isFile() && exifType != null) {
            // The value is read from the file's metadata through ExifHelper, and the lookup is
            // done only for files, never for folders.
            ExifHelper exifHelper = new ExifHelper(exifType, context);
            String exifValue = exifHelper.getValue(storageFile);

            if (exifPosition == POSITION_START) {
                buildedName = exifValue + buildedName;
            } else {
                buildedName = buildedName + exifValue;
            }
        }

        // Same as the EXIF step, using AudioHelper with audioKey; as with the date, any position
        // but POSITION_START appends.
        if (storageFile.isFile() && audioKey != null) {
            AudioHelper audioHelper = new AudioHelper(audioKey, context);
            String audioValue = audioHelper.getValue(storageFile);

            if (audioPosition == POSITION_START) {
                buildedName = audioValue + buildedName;
            } else {
                buildedName = buildedName + audioValue;
            }
        }

        // Index
        if (getStartIndex() != -1 && getSeparator() != null) {
            // The number comes from the file's place in input, not from when its task runs, so
            // numbering follows input order even on the thread pool; e.g. startIndex 1 and step 2
            // give the third file 1 + 2 * 2 = 5.
            int indexValue = getStartIndex() + (step * input.indexOf(storageFile));
            String indexValueString = String.valueOf(indexValue);

            if (zeroPadding != -1) {
                int length = String.valueOf(indexValue).length();
                // Pads with leading zeros up to zeroPadding digits; e.g. 5 with padding 3 becomes
                // "005", while 1234 with padding 3 has a negative zero count and stays "1234".
                int nbZeros = zeroPadding - length;
                if (nbZeros >= 0) {
                    for (int i = 0; i < nbZeros; i++) {
                        indexValueString = "0" + indexValueString;
                    }
                }
            }

            // With separator "_", POSITION_START gives "005_name" and any other position gives
            // "name_005".
            if (getIndexPosition() == POSITION_START) {
                buildedName = indexValueString + getSeparator() + buildedName;
            } else {
                buildedName += getSeparator() + indexValueString;
            }
        }

        // Remove unnecessary spaces
        if (trim == TRIM_START_END) {
            // Runs after prefix, date and index are in place, so spaces they bring are also
            // trimmed; TRIM_ALL removes only the space character, while trim() also drops other
            // leading and trailing control characters.
            buildedName = buildedName.trim();
        } else if (trim == TRIM_ALL) {
            buildedName = buildedName.replace(" ", "");
        }

        // Add characters
        if (getAddCharacters() != null) {
            // A negative position counts from the end; e.g. -2 on "report" inserts at index 4,
            // giving "repo" plus the characters plus "rt". A negative position longer than the
            // name inserts nothing.
            int chars = getAddCharactersPosition();
            if (chars < 0) {
                chars = chars * -1;
                if (chars <= buildedName.length()) {
                    int pos = buildedName.length() - chars;
                    String first = buildedName.substring(0, pos);
                    String second = buildedName.substring(pos);

                    buildedName = first.concat(getAddCharacters()).concat(second);
                }
            } else {
                // A positive position up to the length inserts there; e.g. 0 prepends. A position
                // past the end appends instead, so "ab" with position 5 ends with the added
                // characters.
                if (chars <= buildedName.length()) {
                    String first = buildedName.substring(0, chars);
                    String second = buildedName.substring(chars);

                    buildedName = first.concat(getAddCharacters()).concat(second);
                } else {
                    buildedName = buildedName.concat(getAddCharacters());
                }
            }
        }

        // Capitalize
        switch (capitalize) {
            case -1:
                break;
            // Case changes come after every other step except the extension, so they reach the
            // prefix, date, index and inserted characters but never the extension.
            case LOWER_CASE:
                buildedName = buildedName.toLowerCase();
                break;
            case UPPER_CASE:
                buildedName = buildedName.toUpperCase();
                break;
            case SENTENCE_CASE:
                buildedName = StringUtils.toSentenceCase(buildedName);
                break;
            case CAMEL_CASE:
                buildedName = StringUtils.toCamelCase(buildedName);
                break;
            case TITLE_CASE:
                buildedName = StringUtils.toTitleCase(buildedName);
                break;
        }

        //Add extension
        if (storageFile.isFile()) {
            // A non-empty configured extension replaces the old one, an empty one drops it, and
            // null keeps the file's original; folders never get an extension.
            if (getExtension() != null) {
                if (!getExtension().isEmpty()) {
                    buildedName += ("." + getExtension());
                }
            } else if (extension != null && !extension.isEmpty()) {
                buildedName += ("." + extension);
            }
        }

        // Never null once storageFile is non-null; getPreviewFiles and the checks treat null only
        // as a missing file.
        return buildedName;
    }

    /**
     * Same pipeline as generateFileName, but without a Context: the EXIF and audio steps insert
     * the exifType and audioKey text itself instead of reading metadata, and the index is the one
     * for position 0. Changes to either method's steps need to be made in both, or the sample
     * stops matching the real result.
     */
    private String generateSampleName(StorageFile storageFile) {
        if (storageFile == null) return null;

        String fileName = storageFile.getName();
        String extension = FileUtils.getExtensionForFileName(storageFile.getName());

        if (storageFile.isFile() && extension != null && !extension.isEmpty()) {
            if (extension.length() < fileName.length()) {
                int extensionPos = fileName.lastIndexOf(extension) - 1;
                if (extensionPos > 0 && extensionPos < fileName.length()) {
                    fileName = fileName.substring(0, extensionPos);
                }
            }
        }

        // New name
        if (newName != null) fileName = newName;

        // Delete start-end position
        if (deletePositionStart != -1 || deletePositionEnd != -1) {
            if (deletePositionStart != -1 && deletePositionEnd == -1 && deletePositionStart < fileName.length()) {
                fileName = fileName.substring(deletePositionStart);
            }

            if (deletePositionStart == -1 && deletePositionEnd != -1 && deletePositionEnd < fileName.length()) {
                fileName = fileName.substring(0, fileName.length() - deletePositionEnd);
            }

            if (deletePositionStart != -1 && deletePositionEnd != -1) {
                int length = fileName.length();
                if (deletePositionStart < length && deletePositionEnd < length) {
                    fileName = fileName.substring(0, deletePositionStart) + fileName.substring(deletePositionEnd + 1);
                } else if (deletePositionStart < length) {
                    fileName = fileName.substring(0, deletePositionStart);
                }
            }
        }

        // Delete chars
        if (deleteChars != null) fileName = fileName.replace(deleteChars, "");

        // Delete multiple chars
        if (deleteMultipleChars != null) {
            String[] deleteCharsArray = deleteMultipleChars.split(",");
            if (deleteCharsArray.length != 0) {
                for (String s : deleteCharsArray) {
                    if (s != null && !s.isEmpty()) {
                        fileName = fileName.replace(s.trim(), "");
                    }
                }
            }
        }

        // Delete type chars
        switch (deleteType) {
            case -1:
                break;
            case DELETE_TYPE_DIGITS:
                fileName = fileName.replaceAll("[\\d.]", "");
                break;
            case DELETE_TYPE_LETTERS:
                fileName = fileName.replaceAll("[\\[A-Za-z.]", "");
                break;
            case DELETE_TYPE_NON_DIGITS:
                fileName = fileName.replaceAll("[^\\d.]", "");
                break;
            case DELETE_TYPE_NON_LETTERS:
                fileName = fileName.replaceAll("[^\\[A-Za-z.]", "");
                break;
        }

        // Delete by regex
        if (deleteRegex != null) {
            fileName = StringUtils.replaceCharactersByRegex(fileName, deleteRegex, "");
        }

        // Replace chars
        if (replaceSrcChars != null && replaceDstChars != null) {
            fileName = fileName.replace(replaceSrcChars, replaceDstChars);
        }

        // Replace chars regex
        if (replaceRegexSrcChars != null && replaceRegexDstChars != null) {
            fileName = StringUtils.replaceCharactersByRegex(fileName, replaceRegexSrcChars, replaceRegexDstChars);
        }

        String buildedName = new String();

        // Apply prefix
        if (prefix != null && !prefix.isEmpty()) buildedName += prefix;
        buildedName += fileName;

        // Apply suffix
        if (suffix != null && !suffix.isEmpty()) buildedName += suffix;

        if (date != null) {
            String dateString = buildDateFromParams(storageFile, date);
            if (dateString != null && !dateString.isEmpty()) {
                if (datePosition == POSITION_START) {
                    buildedName = dateString + buildedName;
                } else {
                    buildedName = buildedName + dateString;
                }
            }
        }

        if (storageFile.isFile() && exifType != null) {
            if (exifPosition == POSITION_START) {
                buildedName = exifType + buildedName;
            } else {
                buildedName = buildedName + exifType;
            }
        }

        if (storageFile.isFile() && audioKey != null) {
            if (audioPosition == POSITION_START) {
                buildedName = audioKey + buildedName;
            } else {
                buildedName = buildedName + audioKey;
            }
        }

        // Index
        if (getStartIndex() != -1 && getSeparator() != null) {
            // Uses position 0, so the sample always shows the first index, startIndex itself,
            // before padding.
            int indexValue = getStartIndex() + (step * 0);
            String indexValueString = String.valueOf(indexValue);

            if (zeroPadding != -1) {
                int length = String.valueOf(indexValue).length();
                int nbZeros = zeroPadding - length;
                if (nbZeros >= 0) {
                    for (int i = 0; i < nbZeros; i++) {
                        indexValueString = "0" + indexValueString;
                    }
                }
            }

            if (getIndexPosition() == POSITION_START) {
                buildedName = indexValueString + getSeparator() + buildedName;
            } else {
                buildedName += getSeparator() + indexValueString;
            }
        }

        // Remove unnecessary spaces
        if (trim == TRIM_START_END) {
            buildedName = buildedName.trim();
        } else if (trim == TRIM_ALL) {
            buildedName = buildedName.replace(" ", "");
        }

        // Add characters
        if (getAddCharacters() != null) {
            int chars = getAddCharactersPosition();
            if (chars < 0) {
                chars = chars * -1;
                if (chars <= buildedName.length()) {
                    int pos = buildedName.length() - chars;
                    String first = buildedName.substring(0, pos);
                    String second = buildedName.substring(pos);

                    buildedName = first.concat(getAddCharacters()).concat(second);
                }
            } else {
                if (chars <= buildedName.length()) {
                    String first = buildedName.substring(0, chars);
                    String second = buildedName.substring(chars);

                    buildedName = first.concat(getAddCharacters()).concat(second);
                } else {
                    buildedName = buildedName.concat(getAddCharacters());
                }
            }
        }

        // Capitalize
        switch (capitalize) {
            case -1:
                break;
            case LOWER_CASE:
                buildedName = buildedName.toLowerCase();
                break;
            case UPPER_CASE:
                buildedName = buildedName.toUpperCase();
                break;
            case SENTENCE_CASE:
                buildedName = StringUtils.toSentenceCase(buildedName);
                break;
            case CAMEL_CASE:
                buildedName = StringUtils.toCamelCase(buildedName);
                break;
            case TITLE_CASE:
                buildedName = StringUtils.toTitleCase(buildedName);
                break;
        }

        //Add extension
        if (storageFile.isFile()) {
            if (getExtension() != null) {
                if (!getExtension().isEmpty()) {
                    buildedName += ("." + getExtension());
                }
            } else if (extension != null && !extension.isEmpty()) {
                buildedName += ("." + extension);
            }
        }

        return buildedName;
    }

    @Override
    public String getSample(Context context) {
        // With no input, a made-up file named "test.png" is marked as a file so the extension
        // steps still run in the sample.
        StorageFile f;
        if (input.isEmpty()) {
            f = new StorageFile();
            f.setIsFile();
            f.setName("test.png");
        } else {
            f = input.get(0);
            if (f == null) return null;
            // A first file with no name gets "test.png", so the pipeline has a name to work on.
            if (f.getName() == null) f.setName("test.png");
        }

        return generateSampleName(f);
    }

    private String buildDateFromParams(StorageFile storageFile, String format) {
        String date = null;
        try {
            // The pattern comes from the user setting; a malformed pattern makes SimpleDateFormat
            // throw, which is caught, so null is returned and the date step is skipped.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Calendar calendar = Calendar.getInstance();
            // Calendar.getInstance uses the device's default time zone and locale, so the same
            // file can give a different date string on another device.
            calendar.setTimeInMillis(storageFile.getLastModified());
            date = sdf.format(calendar.getTime());
        } catch (Exception ignored) {
        }

        return date;
    }

    @Override
    public int checkDuplicateFiles(Context context) {
        // Counts how many generated names repeat an earlier one; e.g. three files that all become
        // "a" give 2. The comparison is case-sensitive and null names are skipped.
        List<String> filesName = new ArrayList<>();
        int countDuplicates = 0;

        for (StorageFile storageFile : input) {
            String fileName = generateFileName(storageFile, context);

            if (fileName == null) continue;

            if (filesName.contains(fileName)) {
                countDuplicates++;
            } else {
                filesName.add(fileName);
            }
        }

        return countDuplicates;
    }

    @Override
    public int checkExistingFiles(Context context) {
        int count = 0;
        for (StorageFile f : input) {
            String name = generateFileName(f, context);
            if (name != null) {
                // File types 3 and 4 are not checked
                if (f.getType() == StorageFile.FILE_TYPE_DOCUMENT ||
                        f.getType() == StorageFile.FILE_TYPE_DOCUMENT_ROOT) {
                    continue;
                }

                // With kept files the new name is checked in the output folder; a rename in place
                // is checked in the file's parent folder through the case-sensitive helper.
                if (getKeepFiles() == KEEP_FILES) {
                    File newFile = new File(getOutput().getFile(), name);
                    if (FileUtils.fileExists(f.getFile(), newFile)) count++;
                } else {
                    File newFile = new File(f.getFile().getParent(), name);
                    if (FileUtils.fileExistsCaseSensitive(f.getFile(), newFile)) count++;
                }
            } else {
                // A file whose name can't be generated is counted as a conflict, so callers see it
                // before the run.
                count++;
            }
        }

        return count;
    }

    private void process(StorageFile sFile, Context context) {
        String name = generateFileName(sFile, context);
        if (name == null) return;

        // A "/" in the new name would act as a path separator, so it is flagged as an error and
        // the file is left as it is.
        if (name.contains("/")) {
            isError.set(true);
            error = "\nIllegal characters detected: /";
            return;
        }

        if (getKeepFiles() == KEEP_FILES) {
            // Copies under the new name into the output folder, leaving the source in place.
            OperationResult result = FileUtils.copy(sFile, getOutput(), name, context);
            // An existing target (5) is skipped, as the user confirmed in the skip dialog.
            if (result.getValue() != RESULT_SUCCESS && result.getValue() != RESULT_ALREADY_EXISTS) {
                isError.set(true);
                error = result.getMessage();
                return;
            }
        } else {
            // Only a successful rename updates the output folder to the file's parent; with many
            // tasks it ends as the parent of whichever file finished last.
            OperationResult result = FileUtils.rename(sFile, name, context);
            if (result.getValue() != RESULT_SUCCESS) {
                isError.set(true);
                error = result.getMessage();
            } else {
                setOutput(sFile.getParentFile());
            }
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag; tasks already running finish their file, and later tasks skip the
        // work but still report progress so onCancel fires at the end.
        isCanceled.set(true);
    }
}
