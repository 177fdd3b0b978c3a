/*
 * Sorts input files into subfolders of an output folder, each subfolder (the category) taken from
 * the file's date, extension, size or name as chosen by key and value. getPreviewFiles works out
 * the destination path for every input without touching storage. execute copies each file on an
 * eight-thread pool through process and generateFileName, and deletes the source when keepFiles
 * asks for a move. Worker threads share progress, isError, isCanceled and error from Operation,
 * and the progress object also serializes folder lookup, folder creation and callback reporting.
 * The task that brings the progress count up to the input size reports error, cancel or success
 * and shuts the pool down.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garrovo.utils.fileorganizerfree.browser.FileUtils;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class GroupOperation extends Operation {

    public GroupOperation() {
    }

    public GroupOperation(int type, List<StorageFile> inputFiles, StorageFile outputFolder,
                          int keepFiles, int key, int value, String unitType, int size, String nameText,
                          String extensionText){
        // Type is forced to TYPE_GROUP whatever the argument holds.
        this.type = TYPE_GROUP;
        // Files are added to any list input already holds rather than replacing it. A null list
        // leaves input unchanged.
        if(inputFiles != null){
            if(input == null){
                input = new ArrayList<>();
            }
            input.addAll(inputFiles);
        }

        this.output = outputFolder;
        this.keepFiles = keepFiles;

        this.key = key;
        this.value = value;
        this.unitType = unitType;
        this.size = size;
        this.nameText = nameText;
        this.extensionText = extensionText;
    }

    //GROUP_BY
    //Date = 1
    //Extension = 2
    //Size = 3
    //Name = 4
    private int key = -1;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * -1 means unset. For KEY_DATE the value is passed straight to FileUtils.getDateForType. For
     * the other keys it is compared with the matching VALUE_ constants.
     */
    private int value = -1;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public boolean isValidAction() {
        // Any of these left at -1 makes the operation invalid, and execute then returns
        // OPERATION_NOT_VALID without starting work.
        if(this.type == -1 || key == -1 || value == -1 || keepFiles == -1){
            return false;
        }

        if(key == KEY_SIZE && value == VALUE_SIZE_SPECIFIC){ // size -> exact size
            // size defaults to 0, not -1, so only an explicit setSize(-1) fails here.
            if(getSize() == -1){
                return false;
            }
        }

        return true;
    }

    private String unitType;

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    /**
     * Compared against FileUtils.convertBytes in unitType units, so it means a whole count of that
     * unit, not bytes.
     */
    private int size;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    private String nameText;

    public String getNameText() {
        return nameText;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    private String extensionText;

    public String getExtensionText() {
        return extensionText;
    }

    public void setExtensionText(String extensionText) {
        this.extensionText = extensionText;
    }

    @Override
    public String toString() {
        return "GroupOperation{" +
                "type=" + type +
                ", key=" + key +
                ", value=" + value +
                ", unitType='" + unitType + '\'' +
                ", size=" + size +
                ", nameText=" + nameText +
                ", extensionText=" + extensionText +
                ", type=" + type +
                ", input=" + input +
                ", output=" + output +
                ", keepFiles=" + keepFiles +
                '}';
    }

    private List<StorageFile> outputFiles;

    @Override
    public List<StorageFile> getOutputFiles() {
        return outputFiles;
    }

    @Override
    public List<String> getPreviewFiles(Context context) {
        // Returns one entry per input file, in input order, with null where the file would be
        // skipped. For example, output "/sdcard/Out" and "a.jpg" give "/sdcard/Out/jpg/a.jpg" if
        // FileUtils reports the extension "jpg".
        ArrayList<String> fileNames = new ArrayList<>();
        for (StorageFile file : getInput()) {

            String category = "";

            switch (getKey()){
                case KEY_DATE:
                    category = FileUtils.getDateForType(file, getValue());
                    break;

                case KEY_EXTENSION:
                    category = FileUtils.getExtensionForFileName(file.getName());
                    // Files with no extension are grouped together under the NO_EXTENSION folder
                    // name.
                    if (category == null || category.isEmpty()) {
                        category = NO_EXTENSION;
                    }

                    if (getValue() == VALUE_EXTENSION_SPECIFIC) { // 9 = only file with selected extension
                        if (!category.equals(getExtensionText())) {
                            fileNames.add(null);
                            continue;
                        }
                    }

                    break;

                case KEY_SIZE:
                    long size = FileUtils.convertBytes(file, unitType);
                    if(getValue() == VALUE_SIZE_ALL){ // 5 = folder per size
                        // A file counted as 5 in unitType "MB" goes into a folder named "5_MB".
                        category = size + "_" + unitType;
                    } else if(getValue() == VALUE_SIZE_SPECIFIC){ // 6 = only files of the selected size
                        if(size != this.size){
                            fileNames.add(null);
                            continue;
                        }
                        category = this.size + "_" + unitType;
                    }
                    break;

                case KEY_NAME:
                    // Matching ignores case, but the folder takes nameText as typed. The contains
                    // and starts-with tests look at the full name with its extension, while
                    // ends-with looks at the name without it. So "Report" matches "my_report.pdf"
                    // through ends-with because "my_report" ends with "report".
                    if(getValue() == VALUE_NAME_CONTAINS) { // 5 = contains,
                        if (getNameText() != null) {
                            String name = file.getName().toLowerCase();
                            if (name.contains(getNameText().toLowerCase())) {
                                category = getNameText();
                            }
                        }
                    } else if(getValue() == VALUE_NAME_STARTS_WITH){  //6 = started with,
                        if (getNameText() != null) {
                            String name = file.getName().toLowerCase();
                            if(name.startsWith(getNameText().toLowerCase())){
                                category = getNameText();
                            }
                        }
                    } else if(getValue() == VALUE_NAME_ENDS_WITH && getNameText() != null) { // 7 = ended with,
                        String fileName = FileUtils.getNameNoExtension(file).toLowerCase();
                        if(fileName.endsWith(getNameText().toLowerCase())){
                            category = getNameText();
                        }

                    }
                    break;
            }

            // An empty category means no group, for example a size value other than VALUE_SIZE_ALL
            // or VALUE_SIZE_SPECIFIC, or a name that does not match.
            if (category.isEmpty()) {
                fileNames.add(null);
                continue;
            }

            // The folder path is joined with "/" and the file keeps its own name inside the
            // category folder.
            fileNames.add(getOutput().getAbsolutePath() + "/" + category + "/" + file.getName());
        }

        return fileNames;
    }

    @Override
    public OperationResult execute(final Handler handler, final Context context, OperationInterface callback) {
        if (!isValidAction()) {
            return new OperationResult(OPERATION_NOT_VALID);
        }

        // A new pool is created on every run, and each file becomes its own task.
        executor = Executors.newFixedThreadPool(8);

        this.callback = callback;

        // The shared state is reset before any task is queued, so a second run does not inherit
        // the flags or the count of the first.
        progress.set(0);

        isError.set(false);
        isCanceled.set(false);

        for (final StorageFile file : getInput()) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // After an error or a cancel, later tasks skip their work but still count
                    // progress, so the final report is still reached.
                    if (!isError.get() && !isCanceled.get()) {
                        process(file, context);
                    }
                    synchronized (progress) {

                        // The value reported is the count before the increment, so three files
                        // report 0, 1 and 2.
                        GroupOperation.this.callback.onProgressUpdate(progress.getAndIncrement());

                        // With three files, the task that reports 2 then sees 3 here and sends the
                        // single final callback. The lock keeps two tasks from both seeing the
                        // final count.
                        if (progress.get() == input.size()) {
                            if (isError.get()) {
                                GroupOperation.this.callback.onError(error);
                            } else if (isCanceled.get()) {
                                GroupOperation.this.callback.onCancel();
                            } else {
                                GroupOperation.this.callback.onSuccess();
                            }
                            executor.shutdown();
                        }
                    }

                }
            });
        }

        // Returns right away while the tasks run; the real outcome arrives only through the
        // callback.
        return new OperationResult(RESULT_SUCCESS);
    }

    @Override
    public void cancel() {
        // Only sets the flag. A copy already running finishes, and tasks still queued skip their
        // file.
        isCanceled.set(true);
    }

    @Override
    public String getSample(Context context) {
        return null;
    }

    /**
     * Returns null when a file is left out because its extension or size does not match the chosen
     * one, an empty string when no group applies, and otherwise the folder name. The cases follow
     * getPreviewFiles so that the preview and the real run agree.
     */
    private String generateFileName(StorageFile file){

        String category = "";

        switch (getKey()){
            case KEY_DATE:
                category = FileUtils.getDateForType(file, getValue());
                break;

            case KEY_EXTENSION:
                category = FileUtils.getExtensionForFileName(file.getName());

                if (category == null || category.isEmpty()) {
                    category = NO_EXTENSION;
                }

                if (getValue() == VALUE_EXTENSION_SPECIFIC) { // 9 = only file with selected extension
                    if (!category.equals(getExtensionText())) {
                        return null;
                    }
                }

                break;

            case KEY_SIZE:
                long size = FileUtils.convertBytes(file, unitType);
                if(getValue() == VALUE_SIZE_ALL){ // 5 = folder per size
                    return size + "_" + unitType;
                } else if(getValue() == VALUE_SIZE_SPECIFIC){ // 6 = only files of the selected size
                    if(size != this.size){
                        return null;
                    }
                    return this.size + "_" + unitType;
                }
                break;

            case KEY_NAME:
                // As in the preview, no name text matches no file.
                if (getNameText() == null) break;
                if(getValue() == VALUE_NAME_CONTAINS) { // 5 = contains,
                    String name = file.getName().toLowerCase();
                    if (name.contains(getNameText().toLowerCase())) {
                        return getNameText();
                    }
                } else if(getValue() == VALUE_NAME_STARTS_WITH){  //6 = started with,
                    String name = file.getName().toLowerCase();
                    if(name.startsWith(getNameText().toLowerCase())){
                        return getNameText();
                    }
                } else if(getValue() == VALUE_NAME_ENDS_WITH) { // 7 = ended with,
                    String fileName = FileUtils.getNameNoExtension(file).toLowerCase();
                    if(fileName.endsWith(getNameText().toLowerCase())){
                        return getNameText();
                    }
                }
                break;
        }

        return category;
    }

    private void process(final StorageFile file, Context context) {

        // Computed outside the lock, since it only reads file attributes.
        String category = generateFileName(file);

        if(category == null){
            return;
        }

        // An empty category is an error except for name matching, where it just means the file did
        // not match, and the file is skipped.
        if (category.isEmpty()) {
            if (getKey() != KEY_NAME) {
                isError.set(true);
                error = "No group found for " + file.getName();
            }
            return;
        }

        StorageFile categoryFolder;
        // The lock covers both the lookup and the creation, so two threads with the same category
        // cannot both create its folder.
        synchronized (progress) {
            categoryFolder = FileUtils.getFolder(getOutput(), category);

            if (categoryFolder == null) {
                OperationResult folderResult = FileUtils.createFolder(getOutput(), category, context);

                if (folderResult.getValue() != RESULT_SUCCESS) {
                    isError.set(true);
                    error = folderResult.getMessage();
                    Log.d("FO_", "Can't create folder " + getOutput().getAbsolutePath() + "/" + category);
                    return;
                }

                categoryFolder = folderResult.getFile();
            }
        }

        // Copying runs outside the lock, so up to eight copies can run at once.
        OperationResult result = FileUtils.copy(file, categoryFolder, file.getName(), context);

        // The original is deleted only after a successful copy, so a failed move keeps the source.
        // A file whose name already stands in the category folder (5) is skipped and kept.
        if (result.getValue() == RESULT_ALREADY_EXISTS) return;
        if (result.getValue() == RESULT_SUCCESS) {
            // 2 = move: remove the original after copying
            if (getKeepFiles() == DELETE_FILES) {
                FileUtils.deleteFile(file, context);
            }
            return;
        }

        // Any other copy result sets the shared error, which stops all tasks that have not yet
        // started.
        isError.set(true);
        error = result.getMessage();
    }

    /**
     * Left empty: grouping keeps file names, so there is no index to add.
     */
    @Override
    public void enableAutoIndexing(int startIndex, int step, String separator, int indexPosition, int zeroPadding) {

    }

    @Override
    public int checkDuplicateFiles(Context context) {
        // Always 0, so no duplicate check is made before a group run.
        return 0;
    }

    @Override
    public int checkExistingFiles(Context context) {
        return 0;
    }
}
