/*
 * Static helpers that drive activities under Robolectric. Every click, selection, tap and start
 * ends by idling the main looper, so callers can assert right after. The dialog helpers act on the
 * most recent AlertDialog that Robolectric recorded, so answer must follow the action that opens
 * the dialog. Preferences come from the "Judge" file that the tests seed and read.
 */
package com.hg.contestjudge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a user would: launcher start, clicks, dialogs, spinners. */
final class Ui {
    private Ui() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return context().getSharedPreferences("Judge", 0);
    }

    /** Starts the activity that the manifest names as the launcher. */
    static ActivityController<MainActivity> launch() {
        // Resolves the manifest's launcher entry, so tests fail unless MainActivity is the
        // launcher.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return start(MainActivity.class, launcher);
    }

    /** Builds the activity an intent names and lets the screen lay out, as a device would. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs the main-thread tasks queued so far, such as posted layout or listener callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((AdapterView<?>) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    static void tap(Activity activity, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        // getChildAt counts visible children, so it matches the position only while the list is
        // scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> items(Activity activity, int id) {
        Adapter adapter = ((AdapterView<?>) activity.findViewById(id)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i).toString());
        return items;
    }

    static AlertDialog dialog() {
        // Returns the latest dialog even after it is dismissed, which lets the cancel test see
        // that no newer dialog opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static EditText input(AlertDialog dialog) {
        // The dialog's custom view is taken to be the EditText itself.
        return (EditText) shadowOf(dialog).getView();
    }

    /** Types into the open dialog's text field and presses one of its buttons. */
    static void answer(String typed, int button) {
        AlertDialog dialog = dialog();
        input(dialog).setText(typed);
        click(dialog.getButton(button));
    }

    static void answer(String typed) {
        answer(typed, AlertDialog.BUTTON_POSITIVE);
    }

    static void addNames(MainActivity main, String... names) {
        for (String name : names) {
            // Each name opens a fresh add dialog, so blank and duplicate names go through the same
            // path as valid ones.
            click(main, R.id.mainAddContestantButton);
            answer(name);
        }
    }
}
