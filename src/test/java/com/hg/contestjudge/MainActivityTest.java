/*
 * Exercises the contest picker screen under Robolectric by launching it through the launcher
 * intent, driving it with the Ui helpers and checking both the widgets and the "Judge" shared
 * preferences. Tests that need stored names write them before launch because the screen reads them
 * when it opens. Adding, renaming, deleting and clearing are checked on the visible list. Copying
 * goes through a second screen started for a result, and its answer is handed back by hand.
 * Storage and score reset are checked after the activity is paused and stopped.
 */
package com.hg.contestjudge;

import static com.hg.contestjudge.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds an unordered set so names can be compared without depending on order, as when they
     * come back from a stored string set.
     */
    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * Compares the shown list as a set because names restored from a string set appear in no fixed
     * order; duplicates collapse, so a repeated entry would go unnoticed here.
     */
    private static Set<String> shown(Activity activity, int listId) {
        return new HashSet<>(items(activity, listId));
    }

    @Test
    public void openingShowsContestsVersionAndStoredNames() {
        // commit writes synchronously, so the names are stored before launch reads them.
        prefs().edit().putStringSet("com.hg.Judge.iscContestants", set("Ann", "Bob")).commit();
        MainActivity main = launch().get();
        // The spinner order matters: other tests select contests by position constants, and the
        // first entry is the one selected on opening, which is why the International names fill
        // the list.
        assertEquals(Arrays.asList("International Speech Contest", "Table Topics Contest", "Speech Evaluation Contest",
                "Humorous Speech Contest", "Tall Tales Contest"), items(main, R.id.mainContestSpinner));
        assertEquals("1.6", text(main, R.id.mainVers));
        assertEquals(set("Ann", "Bob"), shown(main, R.id.mainContestantList));
    }

    @Test
    public void pickingAContestShowsItsNames() {
        prefs().edit().putStringSet("com.hg.Judge.ttcContestants", set("Cy", "Dee")).commit();
        MainActivity main = launch().get();
        // The contest constant is used as a spinner position; selecting it should swap the list to
        // the names stored under the Table Topics key.
        select(main, R.id.mainContestSpinner, MainActivity.tableTopicsContest);
        assertEquals(set("Cy", "Dee"), shown(main, R.id.mainContestantList));
    }

    @Test
    public void addingTrimsAndRefusesBlankAndDuplicateNames() {
        MainActivity main = launch().get();
        // Added names keep insertion order, so the list is compared as an ordered list;
        // surrounding spaces are expected to be trimmed.
        addNames(main, "  Ann ", "Bob");
        assertEquals(Arrays.asList("Ann", "Bob"), items(main, R.id.mainContestantList));

        // A name that trims to empty adds nothing; unlike a duplicate, no toast is checked for it.
        addNames(main, "   ");
        assertEquals(Arrays.asList("Ann", "Bob"), items(main, R.id.mainContestantList));

        // A repeated name shows the sameName toast and leaves the list unchanged.
        addNames(main, "Ann");
        assertEquals(main.getString(R.string.sameName), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Ann", "Bob"), items(main, R.id.mainContestantList));
    }

    @Test
    public void tappingANameRenamesDeletesOrCancels() {
        MainActivity main = launch().get();
        addNames(main, "Ann", "Bob", "Cy");

        // Position 1 is Bob; the rename dialog should open filled with the current name, and " Ben
        // " is trimmed and replaces Bob in place.
        tap(main, R.id.mainContestantList, 1);
        assertEquals("Bob", input(dialog()).getText().toString());
        answer(" Ben ");
        assertEquals(Arrays.asList("Ann", "Ben", "Cy"), items(main, R.id.mainContestantList));

        // Renaming Ann to an existing name, to a blank, or pressing the negative button must all
        // leave the list as it was; only the first case is checked for a toast.
        tap(main, R.id.mainContestantList, 0);
        answer("Cy");
        assertEquals(main.getString(R.string.sameName), ShadowToast.getTextOfLatestToast());
        tap(main, R.id.mainContestantList, 0);
        answer(" ");
        tap(main, R.id.mainContestantList, 0);
        answer("Zed", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Ann", "Ben", "Cy"), items(main, R.id.mainContestantList));

        tap(main, R.id.mainContestantList, 0);
        // The neutral button deletes the tapped name, here Ann at position 0.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Arrays.asList("Ben", "Cy"), items(main, R.id.mainContestantList));
    }

    @Test
    public void clearEmptiesTheCurrentList() {
        MainActivity main = launch().get();
        addNames(main, "Ann", "Bob");
        click(main, R.id.mainClearContestantsButton);
        assertEquals(Collections.emptyList(), items(main, R.id.mainContestantList));
    }

    /** Opens the copy screen from the copy button, as MainActivity starts it. */
    private static ActivityController<CopyContestants> openCopy(MainActivity main) {
        click(main, R.id.mainCopyContestantsButton);
        // The copy screen is started for a result, so it is read from the started-for-result queue
        // and its request code is checked, since the result is matched against that code.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.COPYRQ, started.requestCode);
        // Robolectric does not launch started activities itself, so the copy screen is built from
        // the captured intent.
        return start(CopyContestants.class, started.intent);
    }

    private static void handBack(MainActivity main, CopyContestants copy) {
        // Delivers the copy screen's result code and data to the main screen under the original
        // intent, as the system would on return.
        shadowOf(main).receiveResult(copy.getIntent(), shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());
    }

    @Test
    public void copyReplacesTheListWithAnotherContestsNames() {
        prefs().edit().putStringSet("com.hg.Judge.iscContestants", set("Ann"))
                .putStringSet("com.hg.Judge.ttcContestants", set("Cy", "Dee")).commit();
        MainActivity main = launch().get();
        // Bob exists only on screen here; the next assertions show that opening the copy screen
        // first saves the current list.
        addNames(main, "Bob");

        CopyContestants copy = openCopy(main).get();
        assertEquals(set("Ann", "Bob"), prefs().getStringSet("com.hg.Judge.iscContestants", null));
        // The copy screen shows the source contest as text and opens with Table Topics selected
        // and its stored names listed.
        assertEquals("International Speech Contest", text(copy, R.id.copyContestOrig));
        assertEquals("Table Topics Contest", ((Spinner) copy.findViewById(R.id.copyContestSpinner)).getSelectedItem());
        assertEquals(set("Cy", "Dee"), shown(copy, R.id.copyContestantList));

        // Choosing the source contest itself is refused with a toast, and the Table Topics names
        // stay shown.
        select(copy, R.id.copyContestSpinner, MainActivity.internationalSpeechContest);
        assertEquals(copy.getString(R.string.sameContest), ShadowToast.getTextOfLatestToast());
        assertEquals(set("Cy", "Dee"), shown(copy, R.id.copyContestantList));

        // Cancel sets RESULT_CANCELED, and after hand-back the main list still holds Ann and Bob.
        click(copy, R.id.copyCancelButton);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(copy).getResultCode());
        handBack(main, copy);
        assertEquals(set("Ann", "Bob"), shown(main, R.id.mainContestantList));

        // A second copy screen is opened; OK with Table Topics still selected replaces the main
        // list with Cy and Dee.
        copy = openCopy(main).get();
        click(copy, R.id.copyOkButton);
        handBack(main, copy);
        assertEquals(set("Cy", "Dee"), shown(main, R.id.mainContestantList));
    }

    @Test
    public void listsAreKeptAndAChangeResetsThatContestsScores() {
        // Seeds International with names, a count of 2 and a score string, plus a Table Topics
        // count, so the test can tell which contest's scoring state gets reset.
        prefs().edit().putStringSet("com.hg.Judge.iscContestants", set("Ann", "Bob"))
                .putInt("com.hg.Judge.iscContestantCount", 2).putString("com.hg.Judge.iscContestantScores", "005007")
                .putInt("com.hg.Judge.ttcContestantCount", 2).commit();
        ActivityController<MainActivity> app = launch();
        addNames(app.get(), "Cy");
        // Pause and stop trigger the save: International's list changed, so its count drops to 0
        // and its scores to an empty string, while Table Topics, untouched, keeps its count of 2.
        app.pause().stop();

        assertEquals(set("Ann", "Bob", "Cy"), prefs().getStringSet("com.hg.Judge.iscContestants", null));
        assertEquals(0, prefs().getInt("com.hg.Judge.iscContestantCount", -1));
        assertEquals("", prefs().getString("com.hg.Judge.iscContestantScores", null));
        assertEquals(2, prefs().getInt("com.hg.Judge.ttcContestantCount", -1));

        // After destroy, a fresh launch must read all three saved names back.
        app.destroy();
        assertEquals(set("Ann", "Bob", "Cy"), shown(launch().get(), R.id.mainContestantList));
    }

    @Test
    public void startOpensTheChosenContestWithTheCurrentNames() {
        MainActivity main = launch().get();
        select(main, R.id.mainContestSpinner, MainActivity.humorousSpeechContest);
        addNames(main, "Ann", "Bob");
        // Start should pass the names in list order as the CONTESTANTS extra and save them under
        // the Humorous key.
        click(main, R.id.mainStartContestButton);

        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(HumorousSpeechContest.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("Ann", "Bob"), Arrays.asList(intent.getStringArrayExtra("CONTESTANTS")));
        assertEquals(set("Ann", "Bob"), prefs().getStringSet("com.hg.Judge.hscContestants", null));
    }
}
