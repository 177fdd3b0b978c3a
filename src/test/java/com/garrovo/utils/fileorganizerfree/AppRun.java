package com.garrovo.utils.fileorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.garrovo.utils.fileorganizerfree.operation.Operation;
import com.garrovo.utils.fileorganizerfree.output.PathDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the app in the host as a device would: storage folders, the documents provider, the
 * launcher's intent, the user's permission grant; and waits for the app's worker threads.
 */
public class AppRun {

    public final File storage;
    public final File internal;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppRun() throws IOException {
        // Each run gets a fresh temp folder. "storage/0" becomes the external storage directory,
        // and siblings of "0" act as other volumes.
        storage = new File(Files.createTempDirectory("fo").toFile(), "storage");
        internal = new File(storage, "0");
        assertTrue(internal.mkdirs());
        ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
        // Registers the documents provider under its authority so tree URIs from the folder picker
        // resolve.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create("com.android.externalstorage.documents");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates a file with the given text under the internal storage. */
    public File file(String path, String text) throws IOException {
        File f = new File(internal, path);
        // The mkdirs result is ignored because the parent may already exist.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /** Launches through the manifest's launcher entry, past the first-run tutorial, permission granted. */
    public MainActivity start() {
        // show_info false skips the tutorial. apply writes later, but reads in this process see
        // the value at once.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_info", false).apply();
        // The grant comes before launch, so the app finds the permission already held.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch();
    }

    public MainActivity launch() {
        // Uses the manifest's launcher intent. setup runs create, start and resume.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Grants storage permission as the user does in the system dialog. */
    public void grantPermission() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Passed to the app as the answer to its request with code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
    }

    /** Runs the main looper until the app's worker threads have gone quiet. */
    public void settle() {
        // Each pass runs 50 ms of looper time. The loop stops after 150 ms of real time with the
        // looper idle and no busy worker. After 20 s it gives up without failing.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                String name = t.getName();
                // && binds tighter than ||. A live "Thread-" thread always counts as busy, but
                // AsyncTask and pool threads count only while RUNNABLE, so idle pool threads
                // waiting for work do not hold this up.
                if (t.isAlive() && (name.startsWith("Thread-") || (name.startsWith("AsyncTask") || name.startsWith("pool-"))
                        && t.getState() == Thread.State.RUNNABLE)) busy = true;
            }
            if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > 150) break;
            sleep(10);
        }
        // Runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main looper, until the condition holds. */
    public void await(Callable<Boolean> condition) throws Exception {
        // Unlike settle, this fails with "timed out" after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public void tap(View v) {
        // performClick runs the listener even on a disabled view, so a disabled target must fail
        // here instead.
        assertTrue("not clickable", v.isEnabled());
        v.performClick();
        settle();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The latest shown dialog of the given class that is still showing, or null. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dialogs already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        return null;
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE subtrees are skipped, and so are empty texts.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The row of a list whose texts contain the given text. */
    public static View row(RecyclerView list, String text) {
        // Lays the list out tall enough for every row; the next layout pass gives it its own size back.
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + list.getMeasuredHeight());
        list.requestLayout();
        // Only rows laid out as children are searched. Returns null if none matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interruption into an unchecked exception so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The first text of each row of a list, in order. */
    public static List<String> names(RecyclerView list) {
        row(list, "");
        List<String> out = new ArrayList<>();
        // get(0) throws for a row that shows no text.
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)).get(0));
        return out;
    }

    /** The drawable resource an ImageView was last given (setImageResource). */
    public static int imageRes(android.widget.ImageView v) {
        // 0 when the view has no drawable.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Taps the rows with these texts one after another in the Input list (e.g. "Internal Storage", "DCIM"). */
    public RecyclerView open(String... rows) {
        RecyclerView list = view(R.id.recyclerView);
        for (String text : rows) {
            View row = row(list, text);
            assertTrue("no row " + text, row != null);
            tap(row);
        }
        return list;
    }

    /** Answers the system folder picker the app opened last with a folder of the documents provider. */
    public void pickFolder(String documentId) {
        // The activity started for a result most recently must be the tree picker, or the
        // assertion fails.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, documentId)));
        settle();
    }

    /** On the Output page: chooses copy, opens the output folder picker and opens the given folders in it. */
    public PathDialog openPathPicker(String... folders) {
        tap(view(R.id.keepOldFilesBtn));
        tap(view(R.id.pathButton));
        PathDialog picker = dialog(PathDialog.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        for (String folder : folders) tap(row(list, folder));
        return picker;
    }

    /** Taps the check area of the row with the given name on the Input page. */
    public void check(String name) {
        tap(row(view(R.id.recyclerView), name).findViewById(R.id.checkImageLayout));
    }

    /** Taps the entry with the given text in the popup list shown last (a popup menu, a spinner's dropdown). */
    public void menu(String label) {
        ListView list = popupList();
        int i = popupIndex(list, label);
        // Clicks by position with no view, passing the position as the item id.
        list.performItemClick(null, i, i);
        settle();
    }

    /** The row with the given text in the popup list shown last, as the list draws it. */
    public static View menuRow(String label) {
        ListView list = popupList();
        return list.getAdapter().getView(popupIndex(list, label), null, list);
    }

    private static ListView popupList() {
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is the
        // ListView.
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    private static int popupIndex(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(label)) return i;
        }
        throw new AssertionError("no popup entry " + label);
    }

    /** Types the text into the field with the given id, replacing what it held. */
    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** Runs the operation and returns "success" or the error it reports. */
    public String execute(Operation op) throws Exception {
        final AtomicReference<String> end = new AtomicReference<>();
        // execute must report 1 on start; the outcome arrives later through the callback. An
        // onError with a null text leaves end unset and ends in the await timeout.
        assertEquals(1, op.execute(new Handler(Looper.getMainLooper()), AppRun.app(), new Operation.OperationInterface() {
            public void onProgressUpdate(int i) {
            }

            public void onCancel() {
                end.set("cancel");
            }

            public void onSuccess() {
                end.set("success");
            }

            public void onError(String error) {
                end.set(error);
            }
        }).getValue());
        await(() -> end.get() != null);
        return end.get();
    }

    /** Creates the files (text "data"), starts the app and opens Internal Storage, then Docs. */
    public RecyclerView startInDocs(String... files) throws IOException {
        // Every file holds "data", which is 4 bytes.
        for (String f : files) file(f, "data");
        start();
        return open("Internal Storage", "Docs");
    }
}
