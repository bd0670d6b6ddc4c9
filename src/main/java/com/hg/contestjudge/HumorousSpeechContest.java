/*
 * Scores a speech contest per contestant over nine categories, keeps each contestant's total, and
 * shows the top four places and the last place. Contestant names arrive in the CONTESTANTS string
 * array extra; with none, an error dialog ends the activity. The grid scores[contestant][category]
 * and the totals are restored from the Judge preferences when the stored contestant count matches,
 * and otherwise start at zero. Score dialogs write into the category text views, and
 * displayTotalScore then parses those views back into the current contestant's row, recomputes its
 * total and re-ranks everyone. The grid is written back to preferences on pause.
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

public class HumorousSpeechContest extends Activity {

    /**
     * Swallows the spinner's first callback, which only reports the initial position that
     * loadContestantScores already shows at the end of onCreate.
     */
    private boolean is_contestant_spinner_init = false;
    /**
     * Names in spinner order; a position here is also the row index in scores and totalScore.
     */
    private List<String> contestants = new ArrayList<>();
    private int numContestants;
    private Spinner contestant_spinner;
    private ArrayAdapter<String> contestant_adapter;
    private Button autoButton;
    private TableRow speechDevelopmentScoreClick;
    private TextView speechDevelopmentScore;
    private TableRow effectivenessScoreClick;
    private TextView effectivenessScore;
    private TableRow speechValueScoreClick;
    private TextView speechValueScore;
    private TableRow audienceResponseScoreClick;
    private TextView audienceResponseScore;
    private TableRow physicalScoreClick;
    private TextView physicalScore;
    private TableRow voiceScoreClick;
    private TextView voiceScore;
    private TableRow mannerScoreClick;
    private TextView mannerScore;
    private TableRow appropriatenessScoreClick;
    private TextView appropriatenessScore;
    private TableRow correctnessScoreClick;
    private TextView correctnessScore;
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
     * The nine category constants below run from 0 to 8 and index whichScore, scoreMessage,
     * scoreMax and every row of scores, so a new category needs a new constant and a larger count
     * here.
     */
    private final int numScores = 9;
    private TextView whichScore[] = new TextView[numScores];
    /**
     * Category whose view the open dialog fills; the OK handlers read this field rather than their
     * own argument, and the auto chain advances from it.
     */
    private int whichScoreSelected = 0;
    private String[] scoreMessage;
    private String[] scoreMax;
    /**
     * scores[i][j] is contestant i's value in category j, and totalScore[i] is the sum of row i,
     * rebuilt by addUpScores for the current contestant after each confirmed entry.
     */
    private int[][] scores;
    private int curContestant = 0;
    private int[] totalScore;
    private final int speechDevelopment = 0;
    private final int effectiveness = 1;
    private final int speechValue = 2;
    private final int audienceResponse = 3;
    private final int physical = 4;
    private final int voice = 5;
    private final int manner = 6;
    private final int appropriateness = 7;
    private final int correctness = 8;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsc);

        Bundle b = getIntent().getExtras();

        if (b != null)
        {
            String[] arrayContestants = b.getStringArray("CONTESTANTS");
            if (arrayContestants != null) {
                contestants = new ArrayList<>(Arrays.asList(arrayContestants));
                numContestants = arrayContestants.length;
            }
            else numContestants = 0;
        }
        else numContestants = 0;

        if (numContestants < 1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.noContestants)
                    .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            final Bundle b = new Bundle();
                            Intent in = new Intent();
                            in.putExtras(b);
                            // Ends with RESULT_OK and an empty extras bundle, so the caller gets
                            // no score data back.
                            setResult(RESULT_OK, in);
                            finish();
                        }
                    })
                    .show();
        }
        else {
            contestant_spinner = (Spinner) findViewById(R.id.contestantSpinnerHSC);
            contestant_adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, contestants);
            contestant_adapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            contestant_spinner.setAdapter(contestant_adapter);
            contestant_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (is_contestant_spinner_init) doSelectContestant();
                    else is_contestant_spinner_init = true;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            contestant_spinner.setSelection(curContestant);

            autoButton = (Button) findViewById(R.id.autoHSC);
            autoButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    autoButtonClick();
                }
            });

            speechDevelopmentScore = (TextView) findViewById(R.id.speechDevelopmentScoreHSC);
            speechDevelopmentScoreClick = (TableRow) findViewById(R.id.speechDevelopmentScoreClickHSC);
            speechDevelopmentScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    speechDevelopmentScoreClick();
                }
            });
            whichScore[speechDevelopment] = speechDevelopmentScore;

            effectivenessScore = (TextView) findViewById(R.id.effectivenessScoreHSC);
            effectivenessScoreClick = (TableRow) findViewById(R.id.effectivenessScoreClickHSC);
            effectivenessScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    effectivenessScoreClick();
                }
            });
            whichScore[effectiveness] = effectivenessScore;

            speechValueScore = (TextView) findViewById(R.id.speechValueScoreHSC);
            speechValueScoreClick = (TableRow) findViewById(R.id.speechValueScoreClickHSC);
            speechValueScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    speechValueScoreClick();
                }
            });
            whichScore[speechValue] = speechValueScore;

            audienceResponseScore = (TextView) findViewById(R.id.audienceResponseScoreHSC);
            audienceResponseScoreClick = (TableRow) findViewById(R.id.audienceResponseScoreClickHSC);
            audienceResponseScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    audienceResponseScoreClick();
                }
            });
            whichScore[audienceResponse] = audienceResponseScore;

            physicalScore = (TextView) findViewById(R.id.physicalScoreHSC);
            physicalScoreClick = (TableRow) findViewById(R.id.physicalScoreClickHSC);
            physicalScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    physicalScoreClick();
                }
            });
            whichScore[physical] = physicalScore;

            voiceScore = (TextView) findViewById(R.id.voiceScoreHSC);
            voiceScoreClick = (TableRow) findViewById(R.id.voiceScoreClickHSC);
            voiceScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    voiceScoreClick();
                }
            });
            whichScore[voice] = voiceScore;

            mannerScore = (TextView) findViewById(R.id.mannerScoreHSC);
            mannerScoreClick = (TableRow) findViewById(R.id.mannerScoreClickHSC);
            mannerScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    mannerScoreClick();
                }
            });
            whichScore[manner] = mannerScore;

            appropriatenessScore = (TextView) findViewById(R.id.appropriatenessScoreHSC);
            appropriatenessScoreClick = (TableRow) findViewById(R.id.appropriatenessScoreClickHSC);
            appropriatenessScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    appropriatenessScoreClick();
                }
            });
            whichScore[appropriateness] = appropriatenessScore;

            correctnessScore = (TextView) findViewById(R.id.correctnessScoreHSC);
            correctnessScoreClick = (TableRow) findViewById(R.id.correctnessScoreClickHSC);
            correctnessScoreClick.setOnClickListener(new TableRow.OnClickListener() {
                public void onClick(View v) {
                    correctnessScoreClick();
                }
            });
            whichScore[correctness] = correctnessScore;

            totalScoreValue = (TextView) findViewById(R.id.totalScoreValueHSC);
            firstPlaceName = (TextView) findViewById(R.id.firstPlaceNameHSC);
            secondPlaceName = (TextView) findViewById(R.id.secondPlaceNameHSC);
            thirdPlaceName = (TextView) findViewById(R.id.thirdPlaceNameHSC);
            fourthPlaceName = (TextView) findViewById(R.id.fourthPlaceNameHSC);
            lastPlaceName = (TextView) findViewById(R.id.lastPlaceNameHSC);
            firstPlaceScore = (TextView) findViewById(R.id.firstPlaceScoreHSC);
            secondPlaceScore = (TextView) findViewById(R.id.secondPlaceScoreHSC);
            thirdPlaceScore = (TextView) findViewById(R.id.thirdPlaceScoreHSC);
            fourthPlaceScore = (TextView) findViewById(R.id.fourthPlaceScoreHSC);
            lastPlaceScore = (TextView) findViewById(R.id.lastPlaceScoreHSC);

            scoreMessage = new String[numScores];
            scoreMessage[speechDevelopment] = getString(R.string.speechDevelopment);
            scoreMessage[effectiveness] = getString(R.string.effectiveness);
            scoreMessage[speechValue] = getString(R.string.speechValue);
            scoreMessage[audienceResponse] = getString(R.string.audienceResponse);
            scoreMessage[physical] = getString(R.string.physical);
            scoreMessage[voice] = getString(R.string.voice);
            scoreMessage[manner] = getString(R.string.manner);
            scoreMessage[appropriateness] = getString(R.string.appropriateness);
            scoreMessage[correctness] = getString(R.string.correctness);

            scoreMax = new String[numScores];
            // Each scoreMax entry joins four rating label resources, each followed by a range
            // resource. Speech development, speech value and audience response share one set of
            // ranges; effectiveness, physical, voice, manner and appropriateness share another;
            // correctness has its own. The entry is appended to the category name to form the
            // dialog message.
            scoreMax[speechDevelopment] = getString(R.string.ex) + getString(R.string.s15) +
                    getString(R.string.vg) + getString(R.string.s12_14) +
                    getString(R.string.gd) + getString(R.string.s10_11) +
                    getString(R.string.fr) + getString(R.string.s0_9);
            scoreMax[effectiveness] = getString(R.string.ex) + getString(R.string.s10) +
                    getString(R.string.vg) + getString(R.string.s8_9) +
                    getString(R.string.gd) + getString(R.string.s6_7) +
                    getString(R.string.fr) + getString(R.string.s0_5);
            scoreMax[speechValue] = getString(R.string.ex) + getString(R.string.s15) +
                    getString(R.string.vg) + getString(R.string.s12_14) +
                    getString(R.string.gd) + getString(R.string.s10_11) +
                    getString(R.string.fr) + getString(R.string.s0_9);
            scoreMax[audienceResponse] = getString(R.string.ex) + getString(R.string.s15) +
                    getString(R.string.vg) + getString(R.string.s12_14) +
                    getString(R.string.gd) + getString(R.string.s10_11) +
                    getString(R.string.fr) + getString(R.string.s0_9);
            scoreMax[physical] = getString(R.string.ex) + getString(R.string.s10) +
                    getString(R.string.vg) + getString(R.string.s8_9) +
                    getString(R.string.gd) + getString(R.string.s6_7) +
                    getString(R.string.fr) + getString(R.string.s0_5);
            scoreMax[voice] = getString(R.string.ex) + getString(R.string.s10) +
                    getString(R.string.vg) + getString(R.string.s8_9) +
                    getString(R.string.gd) + getString(R.string.s6_7) +
                    getString(R.string.fr) + getString(R.string.s0_5);
            scoreMax[manner] = getString(R.string.ex) + getString(R.string.s10) +
                    getString(R.string.vg) + getString(R.string.s8_9) +
                    getString(R.string.gd) + getString(R.string.s6_7) +
                    getString(R.string.fr) + getString(R.string.s0_5);
            scoreMax[appropriateness] = getString(R.string.ex) + getString(R.string.s10) +
                    getString(R.string.vg) + getString(R.string.s8_9) +
                    getString(R.string.gd) + getString(R.string.s6_7) +
                    getString(R.string.fr) + getString(R.string.s0_5);
            scoreMax[correctness] = getString(R.string.ex) + getString(R.string.s5) +
                    getString(R.string.vg) + getString(R.string.s4) +
                    getString(R.string.gd) + getString(R.string.s3) +
                    getString(R.string.fr) + getString(R.string.s0_2);

            SharedPreferences scoreSettings =
                    getSharedPreferences("Judge", MODE_PRIVATE);
            int savedContestantCount;
            String savedContestantScores;

            // Stored scores are reused only when the stored count equals the current one, so a
            // different list of the same length takes them over by position.
            savedContestantCount = scoreSettings.getInt("com.hg.Judge.hscContestantCount", 0);
            if (savedContestantCount == numContestants) {
                savedContestantScores = scoreSettings.getString("com.hg.Judge.hscContestantScores", "");
                scores = MainActivity.getSavedContestantScores
                        (numContestants, numScores, savedContestantScores);
                // Totals are not stored but rebuilt as row sums; for example, a row with 12 in
                // category 0, 8 in category 1 and zeros elsewhere gives a total of 20.
                totalScore = new int[numContestants];
                for (int i = 0; i < numContestants; i++) {
                    totalScore[i] = 0;
                    for (int j = 0; j < numScores; j++)
                        totalScore[i] += scores[i][j];
                }
            }
            else {
                // On a count mismatch, zero arrays are created and saved at once, replacing the
                // stored entry before any score is entered.
                scores = MainActivity.clearScores(numContestants, numScores);
                totalScore = MainActivity.clearTotalScores(numContestants);
                saveContestantsScore();
            }
            loadContestantScores();
        }
    }

    protected void onPause() {
        // Persists the grid when the activity is paused, since a process in the background may be
        // killed without onDestroy. The grid is current here because every confirmed entry runs
        // addUpScores. With no contestants there is no grid, and the stored one is kept.
        if (numContestants > 0)
            saveContestantsScore();
        super.onPause();
    }

    /**
     * Writes the count and the serialized grid under the same keys that onCreate reads; apply
     * updates the preferences in memory at once and writes them to disk in the background.
     */
    private void saveContestantsScore ()
    {
        String contestantScore = MainActivity.createContestantScoresSave
                (numContestants, numScores, scores);
        SharedPreferences.Editor scoreEdit =
                getSharedPreferences("Judge", MODE_PRIVATE).edit();
        scoreEdit.putInt("com.hg.Judge.hscContestantCount", numContestants);
        scoreEdit.putString("com.hg.Judge.hscContestantScores", contestantScore);
        scoreEdit.apply();
    }

    private void doSelectContestant()
    {
        // The grid already holds every confirmed entry for the previous contestant, so a switch
        // only has to redraw from scores.
        curContestant = contestant_spinner.getSelectedItemPosition();
        loadContestantScores();
    }

    private void autoButtonClick()
    {
        // Starts the dialog chain at category 0, and each confirmed dialog then opens the next
        // category.
        updateAutoScore(speechDevelopment);
    }

    private void speechDevelopmentScoreClick()
    {
        updateIndividualScore(speechDevelopment);
    }

    private void effectivenessScoreClick()
    {
        updateIndividualScore(effectiveness);
    }

    private void speechValueScoreClick()
    {
        updateIndividualScore(speechValue);
    }

    private void audienceResponseScoreClick()
    {
        updateIndividualScore(audienceResponse);
    }

    private void physicalScoreClick()
    {
        updateIndividualScore(physical);
    }

    private void voiceScoreClick()
    {
        updateIndividualScore(voice);
    }

    private void mannerScoreClick()
    {
        updateIndividualScore(manner);
    }

    private void appropriatenessScoreClick()
    {
        updateIndividualScore(appropriateness);
    }

    private void correctnessScoreClick()
    {
        updateIndividualScore(correctness);
    }

    /**
     * Each confirmed dialog stores its entry and calls this method again with the next index, so
     * the chain walks categories 0 to 8 and stops when which reaches numScores. Cancel ends the
     * chain at the current category, and earlier entries stay in place.
     */
    private void updateAutoScore(int which)
    {
        if (which < numScores) {
            whichScoreSelected = which;
            int n;
            String s = (String) whichScore[whichScoreSelected].getText();
            try {
                n = Integer.parseInt(s.trim());
            } catch (Exception ex) {
                n = 0;
            }
            // A zero or unparsable current value prefills the field as empty rather than as 0.
            if (n == 0) s = "";
            String m = getString(R.string.enterScore);
            String t = scoreMessage[whichScoreSelected] + scoreMax[whichScoreSelected];
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(s);
            new AlertDialog.Builder(this)
                    .setTitle(m)
                    .setMessage(t)
                    .setView(input)
                    .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int n;
                            // Input that is empty, not a number, or beyond int range fails to
                            // parse and becomes 0, shown as an empty field. For example, the digit
                            // string 3000000000 overflows and is cleared, and addUpScores then
                            // reads it as 0.
                            String gotText = input.getText().toString().trim();
                            try {
                                n = Integer.parseInt(gotText.trim());
                            } catch (Exception ex) {
                                n = 0;
                            }
                            if (n == 0) gotText = "";
                            whichScore[whichScoreSelected].setText(gotText);
                            displayTotalScore();
                            // whichScoreSelected still names the category just confirmed, so the
                            // next dialog is for the category after it.
                            updateAutoScore(whichScoreSelected + 1);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Same dialog as updateAutoScore but for one category, with no move to the next category after
     * OK.
     */
    private void updateIndividualScore(int which)
    {
        whichScoreSelected = which;
        int n;
        String s = (String)whichScore[whichScoreSelected].getText();
        try {
            n = Integer.parseInt(s.trim());
        } catch (Exception ex) {
            n = 0;
        }
        if (n == 0) s = "";
        String m = getString(R.string.enterScore);
        String t = scoreMessage[whichScoreSelected] + scoreMax[whichScoreSelected];
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(s);
        new AlertDialog.Builder(this)
                .setTitle(m)
                .setMessage(t)
                .setView(input)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int n;
                        String gotText = input.getText().toString().trim();
                        try {
                            n = Integer.parseInt(gotText.trim());
                        } catch (Exception ex) {
                            n = 0;
                        }
                        if (n == 0) gotText = "";
                        whichScore[whichScoreSelected].setText(gotText);
                        displayTotalScore();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .show();
    }

    private void loadContestantScores()
    {
        // Unlike the dialogs, this shows a zero score as 0.
        for (int i = 0; i < numScores; i++)
            whichScore[i].setText(String.format("%d", scores[curContestant][i]));
        totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
        updateRanking();
    }

    /**
     * Reparses all nine views, not only the edited one, so the current row always matches the
     * screen; an empty or non-numeric view counts as 0.
     */
    private void addUpScores()
    {
        int total = 0;
        for (int i = 0; i < numScores; i++) {
            try {
                scores[curContestant][i] =
                        Integer.parseInt(whichScore[i].getText().toString().trim());
            } catch (Exception ex) {
                scores[curContestant][i] = 0;
            }
            total += scores[curContestant][i];
        }
        totalScore[curContestant] = total;
    }

    private void updateRanking()
    {
        int nf, ns, nt, nfh, nl;

        // nf, ns, nt and nfh hold the indices of the first to fourth places, with -1 meaning
        // empty. An empty slot compares as 0, so a contestant enters the top four only with a
        // total above 0. nl tracks the lowest total and starts at contestant 0.
        nf = ns = nt = nfh = -1;
        nl = 0;
        for (int i = 0; i < numContestants; i++) {
            // Each contestant goes into the highest slot whose total it beats strictly, and the
            // slots below shift down by one, dropping the old fourth. On equal totals the earlier
            // contestant keeps the higher place. For totals 10, 30, 20, 0: contestant 0 takes
            // first; 1 pushes it to second; 2 takes second and 0 moves to third; 3 enters no slot,
            // which leaves fourth empty.
            if (totalScore[i] > (nf < 0 ? 0 : totalScore[nf])) {
                if (i != nf) {
                    nfh = nt;
                    nt = ns;
                    ns = nf;
                    nf = i;
                }
            } else if (totalScore[i] > (ns < 0 ? 0 : totalScore[ns])) {
                if (i != ns) {
                    nfh = nt;
                    nt = ns;
                    ns = i;
                }
            } else if (totalScore[i] > (nt < 0 ? 0 : totalScore[nt])) {
                if (i != ns) {
                    nfh = nt;
                    nt = i;
                }
            } else if (totalScore[i] > (nfh < 0 ? 0 : totalScore[nfh])) {
                // Entering fourth place only replaces the previous fourth.
                nfh = i;
            }
            // Strict less-than keeps the earliest contestant on a tie for last. This place is
            // always filled, even by a contestant who also appears in the top four, as with a
            // single contestant.
            if (totalScore[i] < totalScore[nl]) nl = i;
        }
        // Empty places show a single space.
        firstPlaceName.setText(nf < 0 ? " " : contestants.get(nf));
        secondPlaceName.setText(ns < 0 ? " " : contestants.get(ns));
        thirdPlaceName.setText(nt < 0 ? " " : contestants.get(nt));
        fourthPlaceName.setText(nfh < 0 ? " " : contestants.get(nfh));
        lastPlaceName.setText(contestants.get(nl));
        firstPlaceScore.setText(nf < 0 ? " " : String.format("%d", totalScore[nf]));
        secondPlaceScore.setText(ns < 0 ? " " : String.format("%d", totalScore[ns]));
        thirdPlaceScore.setText(nt < 0 ? " " : String.format("%d", totalScore[nt]));
        fourthPlaceScore.setText(nfh < 0 ? " " : String.format("%d", totalScore[nfh]));
        lastPlaceScore.setText(String.format("%d", totalScore[nl]));
    }

    private void displayTotalScore()
    {
        // The row and total must be rebuilt from the views before the total and the ranking are
        // drawn from them.
        addUpScores();
        totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
        updateRanking();
    }
}
