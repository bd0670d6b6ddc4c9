/*
 * Lets a judge score each contestant in five categories, and shows that contestant's total along
 * with the current top four and last place. The contestant names arrive as a string array in the
 * launching intent; with none, an error dialog returns an empty result. Scores live in a
 * contestants-by-categories array that is restored from shared preferences in onCreate, reset and
 * saved there when the stored count differs, and written back in onPause. Each category row opens
 * a number dialog, and the auto button chains the dialogs through all five categories. Every
 * accepted value is parsed back from the fields into the array, which then drives the total and
 * the ranking.
 */
package com.hg.contestjudge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TallTalesSpeechContest extends Activity
{

    /**
     * Set by the first selection callback, which the spinner delivers on its own after the adapter
     * and selection are set; only callbacks after that one switch the shown contestant.
     */
    private boolean is_contestant_spinner_init = false;

    /**
     * Reads the contestant list, wires every view, builds the dialog texts and restores or resets
     * the score arrays; loadContestantScores is called last because it needs all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsc);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String[] contestants_array = extras.getStringArray("CONTESTANTS");
            if (contestants_array != null) {
                // The list backs the spinner adapter and supplies the names shown in the ranking,
                // so its indices must match the rows of scores and totalScore.
                contestants = new ArrayList<String>(Arrays.asList(contestants_array));
                numContestants = contestants_array.length;
            } else
                numContestants = 0;
        } else
            numContestants = 0;

        // Without names there is nothing to score. The dialog's OK returns RESULT_OK with an empty
        // extras bundle and closes the activity, and none of the views or arrays below are set up.
        if (numContestants < 1) {
            AlertDialog.Builder bldr = new AlertDialog.Builder(this);
            bldr.setTitle(R.string.error).
                    setMessage(R.string.noContestants).
                    setPositiveButton(R.string.Ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Return to the caller with an empty result
                                    Bundle extras = new Bundle();
                                    Intent ret_intent = new Intent();
                                    ret_intent.putExtras(extras);
                                    setResult(RESULT_OK, ret_intent);
                                    finish();
                                }
                            }).
                    show();

        } else {

            contestant_spinner = (Spinner) findViewById(R.id.contestantSpinnerTSC);
            contestant_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contestants);
            contestant_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contestant_spinner.setAdapter(contestant_adapter);
            contestant_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The first call is the spinner's own initial selection of item 0, which
                    // loadContestantScores at the end of onCreate already shows; acting on it
                    // would only reload the same contestant.
                    if (is_contestant_spinner_init) {
                        doSelectContestant();
                    } else {
                        is_contestant_spinner_init = true;
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // curContestant is still 0 here, so the first name is selected to match the scores
            // loaded below.
            contestant_spinner.setSelection(curContestant);

            autoButton = (Button) findViewById(R.id.autoTSC);
            autoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    autoButtonClick();
                }
            });

            speechDevelopmentScore = (TextView) findViewById(R.id.speechDevelopmentScoreTSC);
            speechDevelopmentScoreClick = (TableRow) findViewById(R.id.speechDevelopmentScoreClickTSC);
            speechDevelopmentScoreClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    speechDevelopmentScoreClick();
                }
            });
            // whichScore maps each category constant to its text field; the dialogs, addUpScores
            // and loadContestantScores all reach the fields only through this array.
            whichScore[speechDevelopment] = speechDevelopmentScore;

            speechTechniquesScore = (TextView) findViewById(R.id.speechTechniquesScoreTSC);
            speechTechniquesScoreClick = (TableRow) findViewById(R.id.speechTechniquesScoreClickTSC);
            speechTechniquesScoreClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    speechTechniquesScoreClick();
                }
            });
            whichScore[speechTechniques] = speechTechniquesScore;

            physicalScore = (TextView) findViewById(R.id.physicalScoreTSC);
            physicalScoreClick = (TableRow) findViewById(R.id.physicalScoreClickTSC);
            physicalScoreClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    physicalScoreClick();
                }
            });
            whichScore[physical] = physicalScore;

            voiceScore = (TextView) findViewById(R.id.voiceScoreTSC);
            voiceScoreClick = (TableRow) findViewById(R.id.voiceScoreClickTSC);
            voiceScoreClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    voiceScoreClick();
                }
            });
            whichScore[voice] = voiceScore;

            appropriatenessScore = (TextView) findViewById(R.id.appropriatenessScoreTSC);
            appropriatenessScoreClick = (TableRow) findViewById(R.id.appropriatenessScoreClickTSC);
            appropriatenessScoreClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    appropriatenessScoreClick();
                }
            });
            whichScore[appropriateness] = appropriatenessScore;

            totalScoreValue = (TextView) findViewById(R.id.totalScoreValueTSC);

            firstPlaceName = (TextView) findViewById(R.id.firstPlaceNameTSC);
            secondPlaceName = (TextView) findViewById(R.id.secondPlaceNameTSC);
            thirdPlaceName = (TextView) findViewById(R.id.thirdPlaceNameTSC);
            fourthPlaceName = (TextView) findViewById(R.id.fourthPlaceNameTSC);
            lastPlaceName = (TextView) findViewById(R.id.lastPlaceNameTSC);

            firstPlaceScore = (TextView) findViewById(R.id.firstPlaceScoreTSC);
            secondPlaceScore = (TextView) findViewById(R.id.secondPlaceScoreTSC);
            thirdPlaceScore = (TextView) findViewById(R.id.thirdPlaceScoreTSC);
            fourthPlaceScore = (TextView) findViewById(R.id.fourthPlaceScoreTSC);
            lastPlaceScore = (TextView) findViewById(R.id.lastPlaceScoreTSC);

            // One slot more than the categories; the extra slot at index numScores holds a
            // separate message string, while the dialogs read only indices 0 to 4.
            scoreMessage = new String[numScores + 1];
            scoreMessage[speechDevelopment] = getResources().getString(R.string.speechDevelopment);
            scoreMessage[speechTechniques] = getResources().getString(R.string.effectiveness);
            scoreMessage[physical] = getResources().getString(R.string.physical);
            scoreMessage[voice] = getResources().getString(R.string.voice);
            scoreMessage[appropriateness] = getResources().getString(R.string.appropriateness);
            scoreMessage[numScores] = getResources().getString(R.string.correctness);

            // Each entry is the category's rating guide, appended to its dialog message and built
            // by joining rating labels with range strings from resources. It is text only, and
            // entered values are not checked against it.
            scoreMax = new String[numScores];
            scoreMax[speechDevelopment] = getResources().getString(R.string.ex) +
                    getResources().getString(R.string.s30) +
                    getResources().getString(R.string.vg) +
                    getResources().getString(R.string.s22_29) +
                    getResources().getString(R.string.gd) +
                    getResources().getString(R.string.s13_21) +
                    getResources().getString(R.string.fr) +
                    getResources().getString(R.string.s0_12);
            scoreMax[speechTechniques] = getResources().getString(R.string.ex) +
                    getResources().getString(R.string.s25) +
                    getResources().getString(R.string.vg) +
                    getResources().getString(R.string.s18_24) +
                    getResources().getString(R.string.gd) +
                    getResources().getString(R.string.s11_17) +
                    getResources().getString(R.string.fr) +
                    getResources().getString(R.string.s0_10);
            scoreMax[physical] = getResources().getString(R.string.ex) +
                    getResources().getString(R.string.s15) +
                    getResources().getString(R.string.vg) +
                    getResources().getString(R.string.s11_14) +
                    getResources().getString(R.string.gd) +
                    getResources().getString(R.string.s7_10) +
                    getResources().getString(R.string.fr) +
                    getResources().getString(R.string.s0_6);
            scoreMax[voice] = getResources().getString(R.string.ex) +
                    getResources().getString(R.string.s15) +
                    getResources().getString(R.string.vg) +
                    getResources().getString(R.string.s11_14) +
                    getResources().getString(R.string.gd) +
                    getResources().getString(R.string.s7_10) +
                    getResources().getString(R.string.fr) +
                    getResources().getString(R.string.s0_6);
            scoreMax[appropriateness] = getResources().getString(R.string.ex) +
                    getResources().getString(R.string.s15) +
                    getResources().getString(R.string.vg) +
                    getResources().getString(R.string.s11_14) +
                    getResources().getString(R.string.gd) +
                    getResources().getString(R.string.s7_10) +
                    getResources().getString(R.string.fr) +
                    getResources().getString(R.string.s0_6);

            final SharedPreferences sp = this.getSharedPreferences("Judge", MODE_PRIVATE);
            int saved_numContestants = sp.getInt("com.hg.Judge.tscContestantCount", 0);
            // Saved scores are reused only when the stored contestant count equals the current
            // one. The names are not compared, so a different list of the same size picks up the
            // stored scores row by row.
            if (saved_numContestants == numContestants) {
                String save_str = sp.getString("com.hg.Judge.tscContestantScores", "");
                scores = MainActivity.getSavedContestantScores(numContestants, numScores, save_str);
                // Totals are not stored; they are rebuilt here as the sum of each contestant's
                // five category scores, matching what addUpScores computes later.
                totalScore = new int[numContestants];
                for (int i = 0; i < numContestants; ++i) {
                    totalScore[i] = 0;
                    for (int j = 0; j < numScores; ++j)
                        totalScore[i] += scores[i][j];
                }
            } else {
                // On a count mismatch, including the first run when the stored count defaults to
                // 0, all scores start at 0 and are saved at once, so the stored count matches from
                // then on.
                scores = MainActivity.clearScores(numContestants, numScores);
                totalScore = MainActivity.clearTotalScores(numContestants);
                saveContestantsScore();
            }
            // Fills the fields and the ranking for contestant 0 from the arrays just prepared.
            loadContestantScores();

        }

    }

    @Override
    protected void onPause() {
        // Scores are written back whenever the activity is paused, since a process in the
        // background may be killed without onDestroy. What is written is the scores array, which
        // addUpScores refreshes after each accepted dialog value. With no contestants there is no
        // array, and the stored scores are kept.
        if (numContestants > 0)
            saveContestantsScore();
        super.onPause();
    }

    /**
     * The count is written next to the serialized scores so that onCreate can tell whether the
     * stored string fits the current contestant list; apply commits the edit asynchronously.
     */
    private void saveContestantsScore() {
        String save_str = MainActivity.createContestantScoresSave(numContestants, numScores, scores);
        final SharedPreferences sp = this.getSharedPreferences("Judge", MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putInt("com.hg.Judge.tscContestantCount", numContestants);
        spEditor.putString("com.hg.Judge.tscContestantScores", save_str);
        spEditor.apply();
    }

    /**
     * Switching contestants neither saves nor re-parses the fields. Every value accepted in a
     * dialog is already in scores through addUpScores, so only the new contestant's row has to be
     * shown.
     */
    private void doSelectContestant() {
        curContestant = contestant_spinner.getSelectedItemPosition();
        loadContestantScores();
    }

    private void autoButtonClick() {
        // The chained entry always starts at the first category.
        updateAutoScore(speechDevelopment);
    }

    /**
     * Each row click edits one category without moving on to the next.
     */
    private void speechDevelopmentScoreClick() {
        updateIndividualScore(speechDevelopment);
    }

    private void speechTechniquesScoreClick() {
        updateIndividualScore(speechTechniques);
    }

    private void physicalScoreClick() {
        updateIndividualScore(physical);
    }

    private void voiceScoreClick() {
        updateIndividualScore(voice);
    }

    private void appropriatenessScoreClick() {
        updateIndividualScore(appropriateness);
    }

    private Spinner contestant_spinner;
    private ArrayAdapter<String> contestant_adapter;
    private List<String>  contestants = new ArrayList<String>();
    private Button autoButton;
    private TextView speechDevelopmentScore;
    private TextView speechTechniquesScore;
    private TextView physicalScore;
    private TextView voiceScore;
    private TextView appropriatenessScore;
    private TextView firstPlaceName;
    private TextView firstPlaceScore;
    private TextView secondPlaceName;
    private TextView secondPlaceScore;
    private TextView thirdPlaceName;
    private TextView thirdPlaceScore;
    private TextView fourthPlaceName;
    private TextView fourthPlaceScore;
    private TextView lastPlaceName;
    private TextView lastPlaceScore;
    private TableRow speechDevelopmentScoreClick;
    private TableRow speechTechniquesScoreClick;
    private TableRow physicalScoreClick;
    private TableRow voiceScoreClick;
    private TableRow appropriatenessScoreClick;
    private TextView totalScoreValue;

    private int numContestants;
    /**
     * Number of categories; the category constants below run from 0 to numScores - 1 and index the
     * second dimension of scores.
     */
    private static final int numScores = 5;
    /**
     * scores[contestant][category], one row per spinner entry; after onCreate only addUpScores
     * writes it, and only the row for curContestant.
     */
    private int[][] scores;
    private TextView whichScore[] = new TextView[numScores];
    /**
     * Category of the dialog currently open, shared by both dialog kinds; the OK handlers write to
     * the field at this index.
     */
    private int whichScoreSelected = 0;
    /**
     * Sum of each contestant's row in scores, kept in step by addUpScores and read by the ranking.
     */
    private int[] totalScore;

    private String[] scoreMessage;
    private String[] scoreMax;

    /**
     * Index of the contestant shown, shared by the spinner, the scores row and totalScore.
     */
    private int curContestant = 0;

    private static final int speechDevelopment = 0;
    private static final int speechTechniques = 1;
    private static final int physical = 2;
    private static final int voice = 3;
    private static final int appropriateness = 4;

    /**
     * Runs one step of the chained entry: it shows the dialog for whichEntry, and its OK handler
     * calls this method again with the next category, so accepting all five walks from the first
     * category to the last. A value of numScores or more ends the chain without a dialog; Cancel
     * ends it at the current category and keeps the values already accepted.
     */
    private void updateAutoScore(int whichEntry) {
        if (whichEntry < numScores) {
            String val;
            whichScoreSelected = whichEntry;
            val = (String)whichScore[whichEntry].getText();
            // A field showing 0 or no number opens the dialog empty rather than prefilled, so the
            // judge types into a blank box.
            try {
                if (Integer.parseInt(val.trim()) == 0)
                    val = "";
            }
            catch (Exception e) {
                val = "";
            }
            String title = getString(R.string.enterScore);
            // The dialog text and the OK handler read whichScoreSelected, not whichEntry. So
            // the value goes to whichever category the field names when OK is pressed.
            String message = scoreMessage[this.whichScoreSelected] + scoreMax[this.whichScoreSelected];
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(val);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setView(input);
            alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String new_val = "";
                    String value = input.getText().toString().trim();
                    // Only a nonzero number is kept, and it is kept as typed: "007" parses to 7
                    // and is shown as "007". "0", blank text or a number too large for an int
                    // leaves the field empty, and addUpScores later reads an empty field as 0.
                    try {
                        if (Integer.parseInt(value.trim()) != 0)
                            new_val = value;
                    } catch (Exception e) { }
                    whichScore[whichScoreSelected].setText(new_val);
                    // Updates the array, total and ranking before the next dialog opens, so each
                    // accepted category counts even if the chain is cancelled later.
                    displayTotalScore();
                    // Move on to the next score
                    updateAutoScore(whichScoreSelected + 1);
                }
            });
            alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        }
    }

    /**
     * Shows the same dialog as updateAutoScore for a single category, but accepting it does not
     * open another one.
     */
    private void updateIndividualScore(int whichEntry) {
        String val;
        whichScoreSelected = whichEntry;
        val = (String)whichScore[whichEntry].getText();
        try {
            if (Integer.parseInt(val.trim()) == 0)
                val = "";
        }
        catch (Exception e) {
            val = "";
        }
        String title = getString(R.string.enterScore);
        String message = scoreMessage[whichScoreSelected] + scoreMax[whichScoreSelected];
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(val);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title);
        alert.setMessage(message);
        alert.setView(input);

        alert.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String new_val = "";
                String value = input.getText().toString().trim();
                try {
                    if (Integer.parseInt(value.trim()) != 0)
                        new_val = value;
                } catch (Exception e) { }
                whichScore[whichScoreSelected].setText(new_val);
                // Re-parses all five fields into the current contestant's row, not just the edited
                // one.
                displayTotalScore();
            }
        });

        alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                //  Canceled
            }
        });

        alert.show();
    }

    /**
     * Shows the stored numbers, so a zero score appears as 0 here while an emptied dialog leaves
     * the field blank; the total comes from totalScore and is not recomputed.
     */
    private void loadContestantScores() {
        for (int i = 0; i < numScores; ++i)
            whichScore[i].setText(String.format("%d", scores[curContestant][i]));
        totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
        updateRanking();
    }

    /**
     * The fields are the source for the current contestant: each is parsed back into scores, with
     * blank or unparsable text counted as 0. Example: fields 25, blank, 12, 10 and 9 give the row
     * 25, 0, 12, 10, 9 and a total of 56.
     */
    private void addUpScores() {
        int sumScore = 0;
        for (int i = 0; i < numScores; ++i) {
            try {
                scores[curContestant][i] = Integer.parseInt(whichScore[i].getText().toString().trim());
            } catch (Exception e) {
                scores[curContestant][i] = 0;
            }
            sumScore += scores[curContestant][i];
        }
        totalScore[curContestant] = sumScore;
    }

    /**
     * Finds the four highest totals in one pass, holding contestant indices with -1 for an empty
     * place. A newcomer goes into the first place it beats, everyone below shifts down one, and
     * the old fourth drops out. A total must exceed 0 to fill an empty place, and equal totals
     * keep the earlier contestant higher. Example: totals 5, 20, 12 give first index 1 (20),
     * second index 2 (12) and third index 0 (5).
     */
    private void updateRanking() {
        int firstPlace = -1;
        int secondPlace = -1;
        int thirdPlace = -1;
        int fourthPlace = -1;
        int lastPlace = 0;

        for (int i = 0; i < numContestants; ++i) {
            int cur_score = totalScore[i];
            if (cur_score > (firstPlace < 0 ? 0 : totalScore[firstPlace])) {
                if (i != firstPlace) {
                    fourthPlace = thirdPlace;
                    thirdPlace = secondPlace;
                    secondPlace = firstPlace;
                    firstPlace = i;
                }
            }
            else if (cur_score > (secondPlace < 0 ? 0 : totalScore[secondPlace])) {
                if (i != secondPlace) {
                    fourthPlace = thirdPlace;
                    thirdPlace = secondPlace;
                    secondPlace = i;
                }
            }
            else if (cur_score > (thirdPlace < 0 ? 0 : totalScore[thirdPlace])) {
                if (i != secondPlace) {
                    fourthPlace = thirdPlace;
                    thirdPlace = i;
                }
            }
            else if (cur_score > (fourthPlace < 0 ? 0 : totalScore[fourthPlace])) {
                fourthPlace = i;
            }
            // Last place starts at index 0 and moves only to a strictly lower total, so ties keep
            // the earliest contestant; with one contestant it names the same person as first place
            // whenever that total is above 0.
            if (cur_score < totalScore[lastPlace])
                lastPlace = i;
        }
        // Empty places show a single space; last place always has a name because numContestants is
        // at least 1 on this path.
        firstPlaceName.setText(firstPlace < 0 ? " " : contestants.get(firstPlace));
        secondPlaceName.setText(secondPlace < 0 ? " " : contestants.get(secondPlace));
        thirdPlaceName.setText(thirdPlace < 0 ? " " : contestants.get(thirdPlace));
        fourthPlaceName.setText(fourthPlace < 0 ? " " : contestants.get(fourthPlace));
        lastPlaceName.setText(contestants.get(lastPlace));

        firstPlaceScore.setText(firstPlace < 0 ? " " : String.format("%d", totalScore[firstPlace]));
        secondPlaceScore.setText(secondPlace < 0 ? " " : String.format("%d", totalScore[secondPlace]));
        thirdPlaceScore.setText(thirdPlace < 0 ? " " : String.format("%d", totalScore[thirdPlace]));
        fourthPlaceScore.setText(fourthPlace < 0 ? " " : String.format("%d", totalScore[fourthPlace]));
        lastPlaceScore.setText(String.format("%d", totalScore[lastPlace]));

    }

    /**
     * addUpScores must run first, because the total and ranking read the arrays, and those hold
     * the field values only after it has parsed them.
     */
    private void displayTotalScore() {
        addUpScores();
        totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
        updateRanking();
    }

}
