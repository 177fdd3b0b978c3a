/*
 * Holds one on/off switch per kind of rename step, with every switch on by default, and serializes
 * them to JSON with Gson. toJsonString writes only fields marked @Expose, and since all eighteen
 * flags carry that mark, each appears in the output. The getters and setters simply read or write
 * a single flag.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class EnabledRenameOptions {

    /**
     * The defaults apply to every new instance. Because the class has a no-argument constructor,
     * Gson keeps these true values for any key missing from the JSON it reads.
     */
    @Expose
    private boolean baseName = true;

    @Expose
    private boolean autoIndexing = true;

    @Expose
    private boolean capitalization = true;

    @Expose
    private boolean extension = true;

    @Expose
    private boolean prefix = true;

    @Expose
    private boolean suffix = true;

    @Expose
    private boolean date = true;

    @Expose
    private boolean addAtPosition = true;

    @Expose
    private boolean exif = true;

    @Expose
    private boolean audio = true;

    @Expose
    private boolean trim = true;

    /**
     * removeCharacter and removeCharacters are separate flags and are serialized under separate
     * keys.
     */
    @Expose
    private boolean removeCharacter = true;

    @Expose
    private boolean removeCharacters = true;

    @Expose
    private boolean removeByType = true;

    @Expose
    private boolean removeAtPosition = true;

    @Expose
    private boolean removeRegex = true;

    @Expose
    private boolean replace = true;

    @Expose
    private boolean replaceRegex = true;

    public String toJsonString(){
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    public boolean isBaseName() {
        return baseName;
    }

    public boolean isAutoIndexing() {
        return autoIndexing;
    }

    public boolean isCapitalization() {
        return capitalization;
    }

    public boolean isExtension() {
        return extension;
    }

    public boolean isPrefix() {
        return prefix;
    }

    public boolean isSuffix() {
        return suffix;
    }

    public boolean isDate() {
        return date;
    }

    public boolean isAddAtPosition() {
        return addAtPosition;
    }

    public boolean isExif() {
        return exif;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isTrim() {
        return trim;
    }

    public boolean isRemoveCharacter() {
        return removeCharacter;
    }

    public boolean isRemoveCharacters() {
        return removeCharacters;
    }

    public boolean isRemoveByType() {
        return removeByType;
    }

    public boolean isRemoveAtPosition() {
        return removeAtPosition;
    }

    public boolean isRemoveRegex() {
        return removeRegex;
    }

    public boolean isReplace() {
        return replace;
    }

    public boolean isReplaceRegex() {
        return replaceRegex;
    }

    /**
     * Setters change only the in-memory flag. Nothing is saved until the object is serialized
     * again.
     */
    public void setBaseName(boolean baseName) {
        this.baseName = baseName;
    }

    public void setAutoIndexing(boolean autoIndexing) {
        this.autoIndexing = autoIndexing;
    }

    public void setCapitalization(boolean capitalization) {
        this.capitalization = capitalization;
    }

    public void setExtension(boolean extension) {
        this.extension = extension;
    }

    public void setPrefix(boolean prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(boolean suffix) {
        this.suffix = suffix;
    }

    public void setDate(boolean date) {
        this.date = date;
    }

    public void setAddAtPosition(boolean addAtPosition) {
        this.addAtPosition = addAtPosition;
    }

    public void setExif(boolean exif) {
        this.exif = exif;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public void setRemoveCharacter(boolean removeCharacter) {
        this.removeCharacter = removeCharacter;
    }

    public void setRemoveCharacters(boolean removeCharacters) {
        this.removeCharacters = removeCharacters;
    }

    public void setRemoveByType(boolean removeByType) {
        this.removeByType = removeByType;
    }

    public void setRemoveAtPosition(boolean removeAtPosition) {
        this.removeAtPosition = removeAtPosition;
    }

    public void setRemoveRegex(boolean removeRegex) {
        this.removeRegex = removeRegex;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public void setReplaceRegex(boolean replaceRegex) {
        this.replaceRegex = replaceRegex;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }
}
