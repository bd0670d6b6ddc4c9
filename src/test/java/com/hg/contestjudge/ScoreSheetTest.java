/*
 * Runs each of the five scoring screens end to end, always entering from the main screen so the
 * intent carries real names, then building the scoring activity from that intent. The Sheet table
 * maps each contest to its activity class, the suffix shared by its view ids and its category rows
 * in screen order. id() resolves views by name plus suffix at run time, so one test body serves
 * all five layouts. The fields sheet, app and screen hold the current sheet, main screen and
 * scoring screen; startFromMain sets the first two and open sets the third, so they must be called
 * in that order. Further tests cover score validation, the auto walk, ranking, cancelling, empty
 * starts and the stored score encoding.
 */
package com.hg.contestjudge;

import static com.hg.contestjudge.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScoreSheetTest {

    /** One score sheet: the contest it is picked as, its view id suffix and its category rows. */
    private static final class Sheet {
        /**
         * The main screen's spinner position that selects this contest.
         */
        final int contest;
        final Class<? extends Activity> type;
        /**
         * Appended to every view id name, so "totalScoreValue" becomes "totalScoreValueISC" on the
         * International sheet.
         */
        final String suffix;
        /**
         * Category base names in row order; row i maps to the views named base + "Score" and base
         * + "ScoreClick", each followed by the suffix.
         */
        final String[] categories;

        Sheet(int contest, Class<? extends Activity> type, String suffix, String... categories) {
            this.contest = contest;
            this.type = type;
            this.suffix = suffix;
            this.categories = categories;
        }
    }

    private static final Sheet ISC = new Sheet(MainActivity.internationalSpeechContest, InternationalSpeechContest.class,
            "ISC", "speechDevelopment", "effectiveness", "speechValue", "physical", "voice", "manner",
            "appropriateness", "correctness");
    private static final Sheet TTC = new Sheet(MainActivity.tableTopicsContest, TableTopicsContest.class,
            "TTC", "speechDevelopment", "effectiveness", "physical", "voice", "appropriateness", "correctness");
    private static final Sheet EVC = new Sheet(MainActivity.speechEvaluationContest, SpeechEvaluationContest.class,
            "EVC", "analyticalQuality", "recommendations", "technique", "summation");
    private static final Sheet HSC = new Sheet(MainActivity.humorousSpeechContest, HumorousSpeechContest.class,
            "HSC", "speechDevelopment", "effectiveness", "speechValue", "audienceResponse", "physical", "voice",
            "manner", "appropriateness", "correctness");
    private static final Sheet TSC = new Sheet(MainActivity.tallTalesSpeechContest, TallTalesSpeechContest.class,
            "TSC", "speechDevelopment", "speechTechniques", "physical", "voice", "appropriateness");
    private static final Sheet[] ALL = {ISC, TTC, EVC, HSC, TSC};

    private Sheet sheet;
    private ActivityController<MainActivity> app;
    private Activity screen;

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, so the assertion fails with the looked-up
        // name instead of a null view later.
        int id = screen.getResources().getIdentifier(name + sheet.suffix, "id", screen.getPackageName());
        assertTrue(name + sheet.suffix, id != 0);
        return id;
    }

    private String shown(String name) {
        return text(screen, id(name));
    }

    private String score(int category) {
        // For example, row 0 of the Table Topics sheet reads the view speechDevelopmentScoreTTC.
        return shown(sheet.categories[category] + "Score");
    }

    private void tapCategory(int category) {
        click(screen, id(sheet.categories[category] + "ScoreClick"));
    }

    /** Names the contestants on the main screen, picks the sheet's contest and presses start. */
    private Intent startFromMain(Sheet sheet, String... names) {
        // Set before pressStart, which checks the started activity class against this sheet.
        this.sheet = sheet;
        app = launch();
        select(app.get(), R.id.mainContestSpinner, sheet.contest);
        addNames(app.get(), names);
        return pressStart();
    }

    private Intent pressStart() {
        click(app.get(), R.id.mainStartContestButton);
        // Takes the intent that the start button just queued for a result.
        Intent intent = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        assertEquals(sheet.type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<? extends Activity> open(Intent intent) {
        // Also updates screen so that id() and shown() read the new scoring screen.
        ActivityController<? extends Activity> controller = start(sheet.type, intent);
        screen = controller.get();
        return controller;
    }

    private void assertPlace(String place, String name, String total) {
        // The place name doubles as the assertion message, so a failure names the row.
        assertEquals(place, name, shown(place + "PlaceName"));
        assertEquals(place, total, shown(place + "PlaceScore"));
    }

    /** Scores three contestants by row and by the auto walk, checks totals and ranking, and reopens the sheet. */
    private void scoreAndReopen(Sheet sheet) {
        ActivityController<? extends Activity> controller = open(startFromMain(sheet, "Ann", "Bob", "Cy"));
        // Ann gets i + 1 in row i, so her total is 1 + 2 + ... + n.
        int n = sheet.categories.length;

        for (int i = 0; i < n; i++) {
            tapCategory(i);
            // The row's first child is its label; the score dialog message must begin with that
            // label followed by the Excellent range line.
            String label = ((TextView) ((ViewGroup) screen.findViewById(id(sheet.categories[i] + "ScoreClick")))
                    .getChildAt(0)).getText().toString();
            String message = message(dialog());
            assertTrue(message, message.startsWith(label + "\nExcellent: "));
            answer(String.valueOf(i + 1));
            assertEquals(String.valueOf(i + 1), score(i));
        }
        // For example, Table Topics has 6 rows, so 6 * 7 / 2 = 21.
        int annTotal = n * (n + 1) / 2;
        assertEquals(String.valueOf(annTotal), shown("totalScoreValue"));

        // Switching to Bob, who has no scores yet, shows "0" in his rows and total.
        select(screen, id("contestantSpinner"), 1);
        assertEquals("0", score(0));
        assertEquals("0", shown("totalScoreValue"));
        // The auto walk opens one dialog per category; each OK opens the next, and after the nth
        // none is left showing, so Bob totals 6n.
        click(screen, id("auto"));
        for (int i = 0; i < n; i++) {
            assertTrue(dialog().isShowing());
            answer("6");
        }
        assertFalse(dialog().isShowing());
        assertEquals(String.valueOf(6 * n), shown("totalScoreValue"));

        // Cy scores 1 in the last row only. Bob's 6n beats Ann's n(n + 1) / 2 on every sheet here,
        // since n is at most 9: Humorous gives 54 against 45.
        select(screen, id("contestantSpinner"), 2);
        tapCategory(n - 1);
        answer("1");
        assertPlace("first", "Bob", String.valueOf(6 * n));
        assertPlace("second", "Ann", String.valueOf(annTotal));
        assertPlace("third", "Cy", "1");
        // With three contestants the fourth place shows a single space, and last repeats the
        // lowest scorer.
        assertPlace("fourth", " ", " ");
        assertPlace("last", "Cy", "1");

        // Back on Ann, her scores must have survived edits to the others.
        select(screen, id("contestantSpinner"), 0);
        assertEquals(String.valueOf(n), score(n - 1));
        assertEquals(String.valueOf(annTotal), shown("totalScoreValue"));

        // Stopping saves the scores; starting again from the same main screen passes the same
        // names, and the reopened sheet is expected to show the saved scores.
        controller.pause().stop();
        open(pressStart());
        assertEquals("1", score(0));
        assertEquals(String.valueOf(annTotal), shown("totalScoreValue"));
        select(screen, id("contestantSpinner"), 1);
        assertEquals("6", score(n - 1));
        assertPlace("first", "Bob", String.valueOf(6 * n));
    }

    @Test
    public void internationalSpeechContest() {
        scoreAndReopen(ISC);
    }

    @Test
    public void tableTopicsContest() {
        scoreAndReopen(TTC);
    }

    @Test
    public void speechEvaluationContest() {
        scoreAndReopen(EVC);
    }

    @Test
    public void humorousSpeechContest() {
        scoreAndReopen(HSC);
    }

    @Test
    public void tallTalesSpeechContest() {
        scoreAndReopen(TSC);
        // After scoreAndReopen the screen is the reopened Tall Tales sheet; row 1's dialog must
        // end with its own range lines.
        tapCategory(1);
        assertTrue(message(dialog()).endsWith("\nVery good: 18-24\nGood: 11-17\nFair: 0-10"));
    }

    @Test
    public void zeroOrTextThatIsNotANumberLeavesTheFieldBlank() {
        for (Sheet each : ALL) {
            open(startFromMain(each, "Ann"));
            // Row 0 is set to 7 and reopened to check the prefill. Entering 0 blanks it and the
            // total drops to 0. After row 1 gets 9, reopening row 0 shows an empty field, and
            // "seven" leaves it blank with the total still 9.
            tapCategory(0);
            answer("7");
            tapCategory(0);
            assertEquals("7", input(dialog()).getText().toString());
            answer("0");
            assertEquals(each.suffix, "", score(0));
            assertEquals("0", shown("totalScoreValue"));
            tapCategory(1);
            answer("9");
            tapCategory(0);
            assertEquals("", input(dialog()).getText().toString());
            answer("seven");
            assertEquals(each.suffix, "", score(0));
            assertEquals("9", shown("totalScoreValue"));
        }
    }

    @Test
    public void cancelStopsTheAutoWalk() {
        for (Sheet each : ALL) {
            open(startFromMain(each, "Ann"));
            click(screen, id("auto"));
            answer("3");
            // After the first OK the walk opens a second dialog. Cancelling it stores no 4 and
            // opens no third, so the latest dialog is still the second and it is closed.
            AlertDialog second = dialog();
            answer("4", AlertDialog.BUTTON_NEGATIVE);
            assertEquals(each.suffix, second, dialog());
            assertFalse(each.suffix, second.isShowing());
            assertEquals("3", score(0));
            assertEquals("0", score(1));
            assertEquals("3", shown("totalScoreValue"));
        }
    }

    @Test
    public void noContestantsShowsAnErrorWhoseOkClosesTheSheet() {
        for (Sheet each : ALL) {
            // For example, Table Topics gives com.hg.Judge.ttcContestant; its count and scores are
            // seeded so the test can check that an empty start leaves them untouched.
            String key = "com.hg.Judge." + each.suffix.toLowerCase() + "Contestant";
            prefs().edit().putInt(key + "Count", 1).putString(key + "Scores", "007").commit();
            // No names are added, so the sheet starts with an empty contestant list.
            ActivityController<? extends Activity> controller = open(startFromMain(each));
            assertEquals(screen.getString(R.string.noContestants), message(dialog()));
            click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
            assertTrue(each.suffix, screen.isFinishing());
            controller.pause().stop().destroy();
            assertEquals(each.suffix, 1, prefs().getInt(key + "Count", -1));
            assertEquals(each.suffix, "007", prefs().getString(key + "Scores", null));
        }
    }

    @Test
    public void rankingKeepsTheEarlierOfATieAndPlacesNoZero() {
        for (Sheet each : ALL) {
            open(startFromMain(each, "Ann", "Bob", "Cy", "Dee", "Eve"));
            // Each total is entered in row 0 only. Before Eve is scored, just three totals are
            // nonzero and fourth is blank, so Dee's zero is not placed. Afterwards the tie at 5
            // keeps the earlier Bob first, and Dee's 0 is last.
            int[] totals = {2, 5, 5, 0, 3};
            for (int c = 0; c < totals.length; c++) {
                if (c == 4)
                    assertPlace("fourth", " ", " ");
                select(screen, id("contestantSpinner"), c);
                tapCategory(0);
                answer(String.valueOf(totals[c]));
            }
            assertPlace("first", "Bob", "5");
            assertPlace("second", "Cy", "5");
            assertPlace("third", "Eve", "3");
            assertPlace("fourth", "Ann", "2");
            assertPlace("last", "Dee", "0");
        }
    }

    @Test
    public void scoresAreStoredAsThreeDigitsPerScore() {
        // Two contestants by three categories.
        int[][] scores = {{7, 85, 999}, {0, 1, 20}};
        String saved = MainActivity.createContestantScoresSave(2, 3, scores);
        // Scores are padded to three digits and stored row by row: 7 becomes 007, 85 becomes 085.
        assertEquals("007085999000001020", saved);
        assertArrayEquals(scores, MainActivity.getSavedContestantScores(2, 3, saved));
        // A string one character short gives an all-zero grid rather than misaligned values.
        assertArrayEquals(new int[2][3], MainActivity.getSavedContestantScores(2, 3, saved.substring(1)));
        assertArrayEquals(new int[2][3], MainActivity.clearScores(2, 3));
        assertArrayEquals(new int[2], MainActivity.clearTotalScores(2));
    }
}
