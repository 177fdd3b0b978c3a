package com.garrovo.utils.fileorganizerfree.operation;

import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.io.OutputStream;

/**
 * Outcome of a file operation: a result code (1 success, 3 failure, 4 operation not valid,
 * 5 target already exists) with an optional message, created file or opened output stream.
 */
public class OperationResult {

    private int mValue;
    private String mMessage;
    private StorageFile mFile;
    private OutputStream mOutputStream;

    /**
     * Each constructor sets at most one of message, file or output stream; the others stay null.
     */
    public OperationResult(int value) {
        mValue = value;
    }

    public OperationResult(int value, String message) {
        mValue = value;
        mMessage = message;
    }

    public OperationResult(int value, StorageFile file) {
        mValue = value;
        mFile = file;
    }

    /**
     * Carries a stream the operation opened, for the caller to write to.
     */
    public OperationResult(int value, OutputStream outputStream) {
        mValue = value;
        mOutputStream = outputStream;
    }

    public int getValue() {
        return mValue;
    }

    public String getMessage() {
        return mMessage;
    }

    public StorageFile getFile() {
        return mFile;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }
}
