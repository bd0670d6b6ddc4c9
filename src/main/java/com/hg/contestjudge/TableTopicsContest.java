/*
 * Runs the judging screen for a contest: a judge picks a contestant, enters six category scores,
 * and sees that contestant's total along with a ranking of four places plus last place. Contestant
 * names arrive as a string-array extra. With none, only an error dialog is shown, and it finishes
 * the activity with an empty result. Scores live in the scores matrix and the totalScore array.
 * They are restored from SharedPreferences when the stored contestant count matches, and written
 * back on pause. Every accepted dialog entry re-reads all six score views into the current
 * contestant's row, recomputes that total and rebuilds the ranking.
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

public class TableTopicsContest extends Activity {

    /**
     * The first onItemSelected call only sets this flag. Every later selection switches the
     * contestant through doSelectContestant.
     */
    private boolean is_contestant_spinner_init = false;
    private Spinner contestant_spinner;
    /**
     * Positions in this list are the contestant indices used for the rows of scores and totalScore
     * and for the spinner.
     */
    private List<String> contestants = new ArrayList<String>();
    private ArrayAdapter<String> contestant_adapter;

    private Button autoButton;
    private TextView speechDevelopmentScore;
    private TableRow speechDevelopmentScoreClick;
    private TextView effectivenessScore;
    private TableRow effectivenessScoreClick;
    private TextView physicalScore;
    private TableRow physicalScoreClick;
    private TextView voiceScore;
    private TableRow voiceScoreClick;
    private TextView appropriatenessScore;
    private TableRow appropriatenessScoreClick;
    private TextView correctnessScore;
    private TableRow correctnessScoreClick;
    private TextView totalScoreValue;

    private TextView firstPlaceName;
    private TextView secondPlaceName;
    private TextView thirdPlaceName;
    private TextView fourthPlaceName;
    private TextView lastPlaceName;
    private TextView firstPlaceScore;
    private TextView secondPlaceScore;
    private TextView thirdPlaceScore;
    private TextView fourthPlaceScore;
    private TextView lastPlaceScore;

    /**
     * Stays 0 when the extras or the array are missing. In that case onCreate sets up no views or
     * arrays, and onPause skips saving.
     */
    private int numContestants;
    /**
     * Must equal the number of category constants below. It sizes the arrays and bounds the loops.
     */
    private final int numScores = 6;
    /**
     * Holds the six score views, indexed by the category constants. Their text is the working copy
     * of the current contestant's scores until addUpScores parses it back into scores.
     */
    private TextView[] whichScore = new TextView[numScores];
    /**
     * The category whose dialog is open. The OK callbacks read this field rather than a captured
     * parameter, because they run after the method that showed the dialog has returned.
     */
    private int whichScoreSelected = 0;
    /**
     * Holds the label text for each category. The dialog message places it in front of the
     * matching scoreMax text.
     */
    private String[] scoreMessage;
    private String[] scoreMax;

    /**
     * Index of the contestant whose scores are shown. It selects the row used by
     * loadContestantScores, addUpScores and displayTotalScore.
     */
    private int curContestant = 0;

    /**
     * Holds scores[contestant][category]. totalScore[contestant] is kept equal to that row's sum
     * by addUpScores and by the restore loop in onCreate.
     */
    private int[][] scores;
    private int[] totalScore;

    /**
     * These indices select the whichScore slots filled in onCreate and the category each click
     * handler opens, 0 through 5.
     */
    private final int speechDevelopment = 0;
    private final int effectiveness = 1;
    private final int physical = 2;
    private final int voice = 3;
    private final int appropriateness = 4;
    private final int correctness = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttc);

        // The extras can be null when the activity is started without any. The null checks below
        // map that case, and a missing array, to zero contestants.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String[] contestants_array = extras.getStringArray("CONTESTANTS");
            if (contestants_array != null) {
                // Arrays.asList returns a fixed-size list, so copy it into a regular ArrayList
                contestants = new ArrayList<String>(Arrays.asList(contestants_array));
                this.numContestants = contestants_array.length;
            } else {
                this.numContestants = 0;
            }
        } else {
               this.numContestants = 0;
        }
        // With no contestants, the method does nothing but show this dialog. Every view and array
        // field stays null, so no other method here may run.
        if (this.numContestants < 1) {
            AlertDialog.Builder noContestantDialog =  new AlertDialog.Builder(TableTopicsContest.this);
            noContestantDialog.setTitle(R.string.error);
            noContestantDialog.setMessage(R.string.noContestants);
            noContestantDialog.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result carries an empty bundle, so the caller receives RESULT_OK with no
                    // data.
                    Bundle b = new Bundle();
                    // pass back an empty result
                    Intent i = new Intent();
                    i.putExtras(b);
                    TableTopicsContest.this.setResult(Activity.RESULT_OK, i);
                    // finish activity
                    TableTopicsContest.this.finish();
                }
            });
            noContestantDialog.show();
        } else {

            contestant_spinner = (Spinner) findViewById(R.id.contestantSpinnerTTC);
            // Create an ArrayAdapter using the contestant list and a default spinner layout
            contestant_adapter= new
                    ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    contestants
            );

            contestant_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            contestant_spinner.setAdapter(contestant_adapter);

            contestant_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (is_contestant_spinner_init)
                        doSelectContestant();
                    else
                        is_contestant_spinner_init = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing

                }
            });

            // curContestant is still 0 here, so the spinner starts on the first name, matching the
            // row that loadContestantScores shows at the end of onCreate.
            contestant_spinner.setSelection(curContestant);


            autoButton = (Button) findViewById(R.id.autoTTC);
            autoButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            autoButtonClick();
                        }
                    }
            );
            speechDevelopmentScore = (TextView) findViewById(R.id.speechDevelopmentScoreTTC);
            speechDevelopmentScoreClick = (TableRow) findViewById(R.id.speechDevelopmentScoreClickTTC);
            speechDevelopmentScoreClick.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            speechDevelopmentScoreClick();
                        }
                    }
            );
            // Each view goes into its category's slot. The loops over whichScore depend on all six
            // slots being filled before loadContestantScores runs.
            whichScore[speechDevelopment] = speechDevelopmentScore;
            effectivenessScore = (TextView) findViewById(R.id.effectivenessScoreTTC);
            effectivenessScoreClick = (TableRow) findViewById(R.id.effectivenessScoreClickTTC);
            effectivenessScoreClick.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            effectivenessScoreClick();
                        }
                    }
            );
            whichScore[effectiveness] = effectivenessScore;
            physicalScore = (TextView) findViewById(R.id.physicalScoreTTC);
            physicalScoreClick = (TableRow) findViewById(R.id.physicalScoreClickTTC);
            physicalScoreClick.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            physicalScoreClick();
                        }
                    }
            );
            whichScore[physical] = physicalScore;
            voiceScore = (TextView) findViewById(R.id.voiceScoreTTC);
            voiceScoreClick = (TableRow) findViewById(R.id.voiceScoreClickTTC);
            voiceScoreClick.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            voiceScoreClick();
                        }
                    }
            );
            whichScore[voice] = voiceScore;
            appropriatenessScore = (TextView) findViewById(R.id.appropriatenessScoreTTC);
            appropriatenessScoreClick = (TableRow) findViewById(R.id.appropriatenessScoreClickTTC);
            appropriatenessScoreClick.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appropriatenessScoreClick();
                        }
                    }
            );
            whichScore[appropriateness] = appropriatenessScore;
            correctnessScore = (TextView) findViewById(R.id.correctnessScoreTTC);
            correctnessScoreClick = (TableRow) findViewById(R.id.correctnessScoreClickTTC);
            correctnessScoreClick.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            correctnessScoreClick();
                        }
                    }
            );
            whichScore[correctness] = correctnessScore;
            totalScoreValue = (TextView) findViewById(R.id.totalScoreValueTTC);

            firstPlaceName = (TextView) findViewById(R.id.firstPlaceNameTTC);
            secondPlaceName = (TextView) findViewById(R.id.secondPlaceNameTTC);
            thirdPlaceName = (TextView) findViewById(R.id.thirdPlaceNameTTC);
            fourthPlaceName = (TextView) findViewById(R.id.fourthPlaceNameTTC);
            lastPlaceName = (TextView) findViewById(R.id.lastPlaceNameTTC);
            firstPlaceScore = (TextView) findViewById(R.id.firstPlaceScoreTTC);
            secondPlaceScore = (TextView) findViewById(R.id.secondPlaceScoreTTC);
            thirdPlaceScore = (TextView) findViewById(R.id.thirdPlaceScoreTTC);
            fourthPlaceScore = (TextView) findViewById(R.id.fourthPlaceScoreTTC);
            lastPlaceScore = (TextView) findViewById(R.id.lastPlaceScoreTTC);

            scoreMessage = new String[numScores];
            scoreMessage[speechDevelopment] = getString(R.string.speechDevelopment);
            scoreMessage[effectiveness] = getString(R.string.effectiveness);
            scoreMessage[physical] = getString(R.string.physical);
            scoreMessage[voice] = getString(R.string.voice);
            scoreMessage[appropriateness] = getString(R.string.appropriateness);
            scoreMessage[correctness] = getString(R.string.correctness);

            scoreMax = new String[numScores];
            // Each category's help text joins the rating labels with that category's score-range
            // strings. It is appended to the category label in the entry dialog.
            scoreMax[speechDevelopment] = getString(R.string.ex)+getString(R.string.s30)+ getString(R.string.vg)
                    +getString(R.string.s23_29)+ getString(R.string.gd)+getString(R.string.s17_22)
                    +getString(R.string.fr)+getString(R.string.s0_16);
            scoreMax[effectiveness] = getString(R.string.ex)+getString(R.string.s25)+ getString(R.string.vg)
                    +getString(R.string.s18_24)+ getString(R.string.gd)+getString(R.string.s11_17)
                    +getString(R.string.fr)+getString(R.string.s0_10);
            scoreMax[physical] = getString(R.string.ex)+getString(R.string.s15)+ getString(R.string.vg)
                    +getString(R.string.s11_14)+ getString(R.string.gd)+getString(R.string.s6_10)
                    +getString(R.string.fr)+getString(R.string.s0_5);
            scoreMax[voice] = getString(R.string.ex)+getString(R.string.s15)+ getString(R.string.vg)
                    +getString(R.string.s11_14)+ getString(R.string.gd)+getString(R.string.s6_10)
                    +getString(R.string.fr)+getString(R.string.s0_5);
            scoreMax[appropriateness] = getString(R.string.ex)+getString(R.string.s10)+ getString(R.string.vg)
                    +getString(R.string.s8_9)+ getString(R.string.gd)+getString(R.string.s6_7)
                    +getString(R.string.fr)+getString(R.string.s0_5);
            scoreMax[correctness] = getString(R.string.ex)+getString(R.string.s5)+ getString(R.string.vg)
                    +getString(R.string.s4)+ getString(R.string.gd)+getString(R.string.s3)
                    +getString(R.string.fr)+getString(R.string.s0_2);

            // Mode 0 is Context.MODE_PRIVATE. The keys used here must match the ones that
            // saveContestantsScore writes.
            SharedPreferences savedData = getSharedPreferences("Judge", 0);
            int savedContestantCount = savedData.getInt("com.hg.Judge.ttcContestantCount", 0);
            // Saved scores are reused only when the stored count equals the current number of
            // contestants. Only the count is compared, not the names, so a different list of the
            // same length takes over the stored rows.
            if (savedContestantCount == numContestants) {
                String savedScoreString = savedData.getString("com.hg.Judge.ttcContestantScores", "");
                // Only the per-category scores are stored, so the totals are rebuilt here. For
                // example, a row of 20, 15, 10, 10, 8, 4 gives a total of 67.
                scores = MainActivity.getSavedContestantScores(numContestants, numScores, savedScoreString);
                totalScore = new int[numContestants];
                for (int i = 0; i < numContestants; i++) {
                    totalScore[i] = 0;
                    for (int j = 0; j < numScores; j++)
                        totalScore[i] += scores[i][j];

                }
            } else {
                // The count differs, so all scores and totals start at zero. They are saved at
                // once so that the stored count matches the current list.
                scores = MainActivity.clearScores(numContestants, numScores);
                totalScore = MainActivity.clearTotalScores(numContestants);
                saveContestantsScore();
            }

            // Fills the six views and the total for contestant 0, then builds the ranking from the
            // totals just loaded or cleared.
            loadContestantScores();
        }
    }

    @Override
    protected void onPause() {
        // Scores change only in memory while the activity runs, so they are written back here,
        // since a process in the background may be killed without onDestroy. With no contestants
        // there are no scores, and the stored ones are kept.
        if (numContestants > 0)
            saveContestantsScore();
        super.onPause();

    }

    /**
     * Serialises the matrix through the MainActivity helper and stores the contestant count with
     * it for the check in onCreate. apply commits the change in memory and writes it to disk in
     * the background.
     */
    private void saveContestantsScore() {
        String savedScoreString=MainActivity.createContestantScoresSave(numContestants,numScores,scores);
        SharedPreferences savedData = getSharedPreferences("Judge", 0);
        SharedPreferences.Editor savedDataEditor = savedData.edit();
        savedDataEditor.putInt("com.hg.Judge.ttcContestantCount", numContestants);
        savedDataEditor.putString("com.hg.Judge.ttcContestantScores", savedScoreString);
        savedDataEditor.apply();
    }

    /**
     * The views are simply overwritten from scores. This loses nothing, because every OK in a
     * score dialog has already parsed the views into the previous contestant's row.
     */
    private void doSelectContestant() {
        curContestant = contestant_spinner.getSelectedItemPosition();
        loadContestantScores();
    }

    /**
     * Starts the chained entry at the first category. Each OK then opens the next category's
     * dialog.
     */
    private void autoButtonClick() {
        updateAutoScore(speechDevelopment);
    }

    private void speechDevelopmentScoreClick() {
        updateIndividualScore(speechDevelopment);
    }

    private void effectivenessScoreClick() {
        updateIndividualScore(effectiveness);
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

    private void correctnessScoreClick() {
        updateIndividualScore(correctness);
    }

    /**
     * Works by recursion through the OK callback: each OK stores the entry and calls this method
     * with the next index. The chain ends when the index reaches numScores. For example, OK on
     * category 5 calls it with 6, which fails the check and shows nothing. Cancel ends the chain
     * early and keeps any entries already made.
     */
    private void updateAutoScore(int whichScoreSelected) {
        String message;
        if (whichScoreSelected < numScores) {
            this.whichScoreSelected = whichScoreSelected;
            String scoreStr = (String) whichScore[this.whichScoreSelected].getText();
            try {
                // A stored zero, or text that does not parse, opens the field empty, so the judge
                // types into a blank field instead of editing a 0.
                scoreStr = (Integer.parseInt(scoreStr.trim()) == 0) ? "" : scoreStr;
            } catch (Exception e) {
                scoreStr = "";
            }
            String title = getString(R.string.enterScore);
            message = scoreMessage[this.whichScoreSelected] + scoreMax[this.whichScoreSelected];
            final EditText input = new EditText(TableTopicsContest.this);
            // The number input type brings up a digit keyboard. The entry is still parsed in a try
            // block, and anything unparsable becomes empty text.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(scoreStr);
            AlertDialog.Builder updateScoreDialog = new AlertDialog.Builder(TableTopicsContest.this);
            updateScoreDialog.setTitle(title);
            updateScoreDialog.setMessage(message);
            updateScoreDialog.setView(input);
            updateScoreDialog.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String scoreStr = input.getText().toString().trim();
                    try {
                        // A zero or an unparsable entry is shown as empty text. addUpScores later
                        // parses empty text as 0, so the stored value is 0 either way.
                        scoreStr = (Integer.parseInt(scoreStr.trim()) == 0) ? "" : scoreStr;
                    } catch (Exception e) {
                        scoreStr = "";
                    }
                    // Writes to the slot of the dialog that was just confirmed. It then recomputes
                    // before moving on, so the total and the ranking update after each step of the
                    // chain.
                    whichScore[TableTopicsContest.this.whichScoreSelected].setText(scoreStr);
                    displayTotalScore();
                    // continue with the next score
                    updateAutoScore(TableTopicsContest.this.whichScoreSelected + 1);
                }
            });
            updateScoreDialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            updateScoreDialog.show();
        }
    }

    /**
     * Same dialog as updateAutoScore, but for a single category and without chaining to the next
     * one.
     */
    private void updateIndividualScore(int whichScoreSelected) {
        this.whichScoreSelected=whichScoreSelected;
        String scoreStr = (String) whichScore[this.whichScoreSelected].getText();
        try {
            scoreStr = (Integer.parseInt(scoreStr.trim()) == 0) ? "" : scoreStr;
        } catch (Exception e) {
            scoreStr = "";
        }
        String title = getString(R.string.enterScore);
        String message = scoreMessage[this.whichScoreSelected] + scoreMax[this.whichScoreSelected];
        final EditText input = new EditText(TableTopicsContest.this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(scoreStr);
        AlertDialog.Builder updateScoreDialog = new AlertDialog.Builder(TableTopicsContest.this);
        updateScoreDialog.setTitle(title);
        updateScoreDialog.setMessage(message);
        updateScoreDialog.setView(input);
        updateScoreDialog.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String scoreStr=input.getText().toString().trim();
                try {
                    // Zero and unparsable input map to empty text, just as in the chained dialog.
                    scoreStr=(Integer.parseInt(scoreStr.trim())==0)?"":scoreStr;
                } catch (Exception e) {
                    scoreStr="";
                }
                whichScore[TableTopicsContest.this.whichScoreSelected].setText(scoreStr);
                displayTotalScore();
            }
        });
        updateScoreDialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        updateScoreDialog.show();
    }

    /**
     * Formats each value with %d, so a zero shows as "0" here, while the entry dialogs show empty
     * text for it. Needs scores and totalScore to be set and curContestant to be within range.
     */
    private void loadContestantScores() {
        for (int i = 0; i < numScores; i++) {
            whichScore[i].setText(String.format("%d", scores[curContestant][i]));
        }
        totalScoreValue.setText(String.format("%d", totalScore[curContestant]));

        updateRanking();
    }

    /**
     * Re-parses all six views, not only the one just edited, into the current contestant's row.
     * Empty or non-numeric text counts as 0. For example, views of "20", "", "12", "9", "x", "4"
     * give a total of 45.
     */
    private void addUpScores() {
        int total = 0;
        for (int i = 0; i < numScores; i++) {
            try {
            scores[curContestant][i] = Integer.parseInt(whichScore[i].getText().toString().trim());
            } catch (Exception e) {
                scores[curContestant][i] = 0;
            }
            total += scores[curContestant][i];
        }
        totalScore[curContestant] = total;
    }

    /**
     * Makes a single pass that inserts each contestant into four ranked slots, where -1 marks an
     * empty slot. A total must be strictly greater than the slot's total, or than 0 for an empty
     * slot, to enter it. So zero totals are never ranked, and a tie keeps the earlier contestant
     * higher. For example, totals 10, 30, 20 end with first = 1 (30), second = 2 (20), third = 0
     * (10) and fourth empty.
     */
    private void updateRanking() {
        int first = -1;
        int second = -1;
        int third = -1;
        int fourth = -1;
        int last = 0;
        for (int i = 0; i < numContestants; i++) {
            // Beating first moves the old first, second and third down one slot each, and the old
            // fourth drops out of the ranking.
            if (totalScore[i] > ((first < 0) ? 0 : totalScore[first])) {
                if (i != first) {
                    fourth = third;
                    third = second;
                    second = first;
                    first = i;
                }
            } else if (totalScore[i] > ((second < 0) ? 0 : totalScore[second])) {
                if (i != second) {
                    fourth = third;
                    third = second;
                    second = i;
                }
            } else if (totalScore[i] > ((third < 0) ? 0 : totalScore[third])) {
                if (i != second) {
                    fourth = third;
                    third = i;
                }
            } else if (totalScore[i] > ((fourth < 0) ? 0 : totalScore[fourth])) {
                    // Only the fourth slot is replaced here. The contestant it held drops out of
                    // the ranking.
                    fourth = i;
            }

            // last starts at index 0, and the comparison is strict, so it ends on the earliest
            // contestant with the lowest total. It can be the same contestant as a ranked place.
            if (totalScore[i] < totalScore[last]) {
                last = i;
            }
        }
        // An empty slot shows a single space and no name. The last-place row is always filled,
        // because onCreate builds the views only when there is at least one contestant.
        firstPlaceName.setText((first < 0)?" ":contestants.get(first));
        secondPlaceName.setText((second < 0)?" ":contestants.get(second));
        thirdPlaceName.setText((third < 0)?" ":contestants.get(third));
        fourthPlaceName.setText((fourth < 0)?" ":contestants.get(fourth));
        lastPlaceName.setText(contestants.get(last));
        firstPlaceScore.setText((first < 0) ? " " : String.format("%d", totalScore[first]));
        secondPlaceScore.setText((second < 0) ? " " : String.format("%d", totalScore[second]));
        thirdPlaceScore.setText((third < 0) ? " " : String.format("%d", totalScore[third]));
        fourthPlaceScore.setText((fourth < 0) ? " " : String.format("%d", totalScore[fourth]));
        lastPlaceScore.setText(String.format("%d", totalScore[last]));
    }

    /**
     * addUpScores must run first, because the total shown here and updateRanking both read
     * totalScore.
     */
    private void displayTotalScore() {
        addUpScores(); // add up the scores for the current contestant
        totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
        updateRanking();
    }



}
