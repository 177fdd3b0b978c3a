/*
 * Reads and writes the app's settings in the default SharedPreferences: display choices, sort
 * choices, a few flags, URIs stored under given keys, a list of storage roots and rename options
 * kept as JSON. Each setter opens an editor, writes or removes one key and calls apply(), so later
 * reads see the new value at once while the disk write runs in the background. Getters return a
 * fixed default when a key is absent. Storage roots live in one string joined by SEPARATOR:
 * addStorage appends to it, removeStorage rebuilds it, and getStorages splits it back into
 * StorageFile objects.
 */
package com.garrovo.utils.fileorganizerfree.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.browser.StorageFile;
import com.garrovo.utils.fileorganizerfree.dialogs.SortDialog;
import com.garrovo.utils.fileorganizerfree.operation.EnabledRenameOptions;
import com.google.gson.Gson;

import java.util.ArrayList;

/*
    Class used to store and retrieve various prefs
 */

public class SettingsUtils {

    /**
     * Delimiter between URI strings in the single storages value; String.split reads it as a
     * regex, and it has no regex metacharacters, so it matches literally.
     */
    public static final String SEPARATOR = "_SEPARATOR_";

    public static final String SHOW_HIDDEN_KEY = "show_hidden";
    public static final String SELECTION_KEY = "selection";
    public static final String THEME_KEY = "theme";
    public static final String FONT_KEY = "font";
    public static final String THUMB_KEY = "thumb";
    public static final String STORAGES_KEY = "storages";
    public static final String SORT_TYPE_KEY = "sort_type";
    public static final String SORT_ORDER_KEY = "sort_order";
    public static final String RESET_OPTIONS_KEY = "reset_options";
    public static final String RENAME_OPTIONS_KEY = "rename_options";

    /**
     * Fixed key used only by getRequestedURI, setRequestedUri and clearRequestedUri.
     */
    public static final String REQUESTED_URI_STRING = "REQUESTED_URI";

    /**
     * Private, so this flag is reached only through getShowInfo and setShowInfo.
     */
    private static final String SHOW_INFO_KEY = "show_info";

    /**
     * Values stored under SELECTION_KEY; getSelection returns SELECTION_FILES when nothing has
     * been saved.
     */
    public static final int SELECTION_FILES = 1;
    public static final int SELECTION_FOLDERS = 2;
    public static final int SELECTION_FILES_AND_FOLDERS = 3;

    /**
     * Values stored under THEME_KEY; getTheme returns THEME_AUTO when nothing has been saved.
     */
    public static final int THEME_AUTO = 1;
    public static final int THEME_LIGHT = 2;
    public static final int THEME_DARK = 3;

    /**
     * Size levels shared by the font and thumbnail settings; both default to MEDIUM and are turned
     * into numbers by getFontDimension and getThumbDimension.
     */
    public static final int SMALL = 1;
    public static final int MEDIUM = 2;
    public static final int LARGE = 3;

    public static String getURI(Context context, String uriKey)
    {
        // Returns null both when the key was never set and after clearUri removed it.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(uriKey, null);
    }

    public static void setUri(Context context, String uriKey, String uriValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(uriKey, uriValue);
        // apply() updates the in-memory prefs at once and writes to disk in the background, with
        // no result to check.
        editor.apply();
    }

    public static void clearUri(Context context, String uriKey)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key, rather than storing an empty string, makes getURI return null again.
        editor.remove(uriKey);
        editor.apply();
    }

    public static String getRequestedURI(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(REQUESTED_URI_STRING, null);
    }

    public static void setRequestedUri(Context context, String uriValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REQUESTED_URI_STRING, uriValue);
        editor.apply();
    }

    public static void clearRequestedUri(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(REQUESTED_URI_STRING);
        editor.apply();
    }

    public static boolean getShowInfo(Context context)
    {
        // Defaults to true, so the info stays on until setShowInfo(false) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_INFO_KEY, true);
    }

    public static void setShowInfo(Context context, boolean showInfo)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_INFO_KEY, showInfo);
        editor.apply();
    }

    public static int getTheme(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_KEY, THEME_AUTO);
    }

    public static void setTheme(Context context, int option)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THEME_KEY, option);
        editor.apply();
    }

    public static int getSelection(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SELECTION_KEY, SELECTION_FILES);
    }

    public static void setSelection(Context context, int selection)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SELECTION_KEY, selection);
        editor.apply();
    }

    public static boolean getShowHiddenFiles(Context context)
    {
        // Hidden files stay off until the setting is saved as true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_HIDDEN_KEY, false);
    }

    public static void setShowHiddenFiles(Context context, boolean showHidden)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_HIDDEN_KEY, showHidden);
        editor.apply();
    }

    public static int getFont(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(FONT_KEY, MEDIUM);
    }

    /**
     * Maps a size level to a plain number with no unit: SMALL gives 12, MEDIUM 15, LARGE 20, and
     * any other value, such as 0, gives 2.
     */
    public static int getFontDimension(int option)
    {
        switch (option)
        {
            case SMALL:
            {
                return 12;
            }
            case MEDIUM:
            {
                return 15;
            }
            case LARGE:
            {
                return 20;
            }
            default:
            {
                return 2;
            }
        }
    }
    public static void setFont(Context context, int font)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(FONT_KEY, font);
        editor.apply();
    }

    public static int getThumb(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(THUMB_KEY, MEDIUM);
    }

    public static void setThumb(Context context, int thumb)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THUMB_KEY, thumb);
        editor.apply();
    }

    /**
     * Unlike getFontDimension, reads dimension resources and returns pixel sizes for the current
     * screen density; an unknown level falls back to the medium dimension.
     */
    public static int getThumbDimension(Context context, int option)
    {
        switch (option)
        {
            case SMALL:
            {
                return context.getResources().getDimensionPixelSize(R.dimen.small);
            }
            case MEDIUM:
            {
                return context.getResources().getDimensionPixelSize(R.dimen.medium);
            }
            case LARGE:
            {
                return context.getResources().getDimensionPixelSize(R.dimen.large);
            }
            default:
            {
                return context.getResources().getDimensionPixelSize(R.dimen.medium);
            }
        }
    }

    /**
     * Sort type and order default to sorting by date, descending.
     */
    public static int getSortType(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SORT_TYPE_KEY, SortDialog.SORT_BY_DATE);
    }

    public static void setSortType(Context context, int sort)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SORT_TYPE_KEY, sort);
        editor.apply();
    }

    public static int getSortOrder(Context context)
    {
        // Together with the default in getSortType, a user who never chose a sort sees entries by
        // date, descending.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SORT_ORDER_KEY, SortDialog.ORDER_DESCENDING);
    }

    public static void setSortOrder(Context context, int order)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SORT_ORDER_KEY, order);
        editor.apply();
    }

    public static boolean getResetOptions(Context context)
    {
        // Defaults to true until setResetOptions stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RESET_OPTIONS_KEY, true);
    }

    public static void setResetOptions(Context context, boolean resetOptions)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RESET_OPTIONS_KEY, resetOptions);
        editor.apply();
    }

    /**
     * Splits the joined string on SEPARATOR, skips empty pieces and wraps each tree URI as a
     * document-root StorageFile. Returns an empty list, not null, when nothing is stored.
     */
    public static ArrayList<StorageFile> getStorages(Context context)
    {
        ArrayList<StorageFile> items = new ArrayList<>();
        String storages = PreferenceManager.getDefaultSharedPreferences(context).getString(STORAGES_KEY, null);

        if(storages != null) {
            // split keeps a leading empty piece: after removeStorage saves "" and addStorage then
            // stores SEPARATOR + "u", splitting gives "" and "u", and the isEmpty check drops the
            // "".
            String[] uris = storages.split(SEPARATOR);

            if(uris != null) {
                for (String uri: uris) {
                    if(uri != null && !uri.isEmpty())
                    {
                        // If this returns null the entry is skipped in the list but stays in the
                        // stored string.
                        DocumentFile file = DocumentFile.fromTreeUri(context, Uri.parse(uri));

                        if(file != null) {
                            items.add(new StorageFile(StorageFile.FILE_TYPE_DOCUMENT_ROOT,file));
                        }
                    }
                }
            }
        }

        return items;
    }

    /**
     * Appends the URI without checking whether it is already stored, so adding "a" twice stores
     * "a" twice and getStorages returns two roots for it. Example: stored "a", adding "b" stores
     * "a" + SEPARATOR + "b".
     */
    public static void addStorage(Context context, String uri)
    {
        String result;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String storages = prefs.getString(STORAGES_KEY, null);

        // An empty stored string counts as non-null, so the result starts with SEPARATOR, which
        // getStorages tolerates.
        if(storages != null) {
            storages = storages.concat(SEPARATOR);
            result = storages.concat(uri);
        } else {
            result = uri;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STORAGES_KEY, result);
        editor.apply();
    }

    /**
     * Rebuilds the joined string without every entry exactly equal to uri, dropping empty pieces
     * too. Example: "a", "b", "a" joined, with uri "a", becomes "b". Saves an empty string, not an
     * absent key, when nothing is left or nothing was stored.
     */
    public static void removeStorage(Context context, String uri)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String storages = prefs.getString(STORAGES_KEY, null);
        StringBuilder stringBuilder = new StringBuilder();

        if(storages !=null) {
            String[] uris = storages.split(SEPARATOR);
            if(uris != null) {
                for (String storedUri: uris) {
                    if(storedUri != null && !storedUri.isEmpty() && !storedUri.equals(uri))
                    {
                        stringBuilder.append(storedUri).append(SEPARATOR);
                    }
                }
            }
        }

        String result = stringBuilder.toString() ;

        // Trims the separator left by the last append; kept, it would make the next addStorage
        // leave an empty piece between two separators.
        if(result.endsWith(SEPARATOR)) {
            result = result.substring(0, result.length()-SEPARATOR.length());
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STORAGES_KEY, result);
        editor.apply();
    }

    /**
     * Decodes the saved JSON with Gson into EnabledRenameOptions; when nothing has been saved it
     * returns a newly constructed default object.
     */
    public static EnabledRenameOptions getEnabledOptions(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        String options = prefs.getString(RENAME_OPTIONS_KEY, null);

        if(options == null)
        {
            return new EnabledRenameOptions();
        }
        else
        {
            return gson.fromJson(options, EnabledRenameOptions.class);
        }
    }

    public static void setEnabledRenameOptions(Context context, EnabledRenameOptions options)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Stores whatever toJsonString returns; getEnabledOptions reads it back with Gson into the
        // same class, so the two must stay compatible.
        editor.putString(RENAME_OPTIONS_KEY, options.toJsonString());
        editor.apply();
    }
}
