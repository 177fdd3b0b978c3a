/*
 * Abstract base for a file operation, either grouping or renaming, over a list of input files with
 * an optional output file. Subclasses supply validation, previews, duplicate and existing-file
 * checks, and execute, which takes a Handler and an OperationInterface callback for progress,
 * cancel, success and error. The static progress, error, cancel and executor fields are shared by
 * every instance.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import android.content.Context;
import android.os.Handler;

import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Operation {

	/**
	 * Sentinel for an unset choice; type and keepFiles both start with it.
	 */
	public static final int NONE = -1;

	public static final int TYPE_GROUP = 1;
	public static final int TYPE_RENAME = 2;

	public static final int KEEP_FILES = 1;
	public static final int DELETE_FILES = 2;

	public static final int KEY_DATE = 1;
	public static final int KEY_EXTENSION = 2;
	public static final int KEY_SIZE = 3;
	public static final int KEY_NAME = 4;

	public static final int VALUE_DAY = 1;
	public static final int VALUE_MONTH = 2;
	public static final int VALUE_YEAR = 3;

	/**
	 * The VALUE_ numbers are not unique: 5 and 6 stand for both a size choice and a name choice,
	 * so a value cannot be told apart without its KEY_ constant.
	 */
	public static final int VALUE_SIZE_ALL = 5;
	public static final int VALUE_SIZE_SPECIFIC = 6;

	public static final int VALUE_NAME_CONTAINS = 5;
	public static final int VALUE_NAME_STARTS_WITH = 6;
	public static final int VALUE_NAME_ENDS_WITH = 7;

	public static final int VALUE_EXTENSION_ALL = 8;
	public static final int VALUE_EXTENSION_SPECIFIC = 9;

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAIL = 3;
	public static final int RESULT_ALREADY_EXISTS = 5;
	public static final int OPERATION_NOT_VALID = 4;

	public static final String NO_EXTENSION = "No_Extension";

	protected OperationInterface callback;

	protected List<StorageFile> input = new ArrayList<StorageFile>();
	protected StorageFile output;

	protected int type = NONE;
	protected int keepFiles = NONE;

	/**
	 * Static, not per instance: one counter and one set of flags serve all Operation objects, and
	 * the atomic types let one thread update them while another reads.
	 */
	protected static AtomicInteger progress = new AtomicInteger();
	protected static AtomicBoolean isError = new AtomicBoolean();
	protected static AtomicBoolean isCanceled = new AtomicBoolean();
	protected static String error;
	protected static ExecutorService executor;

	public abstract void cancel();

	public abstract boolean isValidAction();

	public abstract OperationResult execute(Handler handler, Context context, OperationInterface callback);

	public abstract String getSample(Context context);

	public abstract List<StorageFile> getOutputFiles();

	public abstract List<String> getPreviewFiles(Context context);

	public abstract void enableAutoIndexing(int startIndex, int step, String separator, int indexPosition, int zeroPadding);

	public abstract int checkDuplicateFiles(Context context);

	public abstract int checkExistingFiles(Context context);

	public List<StorageFile> getInput() {
		return input;
	}

	public void setInput(List<StorageFile> input) {
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.input = input;

	}

	public StorageFile getOutput() {
		return output;
	}

	public void setOutput(StorageFile file) {
        output = file;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getKeepFiles() {
		return keepFiles;
	}

	public void setKeepFiles(int keepFiles) {
		this.keepFiles = keepFiles;
	}

	public interface OperationInterface {

		public void onProgressUpdate(int progress);

		public void onCancel();

		public void onSuccess();

		public void onError(String error);
	}

    /**
     * Maps each input file to its absolute path, keeping input order; an empty input gives an
     * empty list, and input must not be null.
     */
    public ArrayList<String> getInputFilesPaths() {

        ArrayList<String> paths = new ArrayList<String>();

        for (int i=0; i<input.size(); i++)
            paths.add(input.get(i).getAbsolutePath());

        return paths;
    }
}
