/*
 * An Android screen for judging a speech evaluation contest: each contestant gets four category
 * scores, and a live top-four and last-place ranking is shown. onCreate reads contestant names
 * from the "CONTESTANTS" intent extra and wires up a spinner, an auto button and four clickable
 * table rows. It then restores per-contestant scores from the "Judge" preferences when the saved
 * count matches, or clears them. Score dialogs write into the score TextViews, and
 * displayTotalScore parses those views back into the current contestant's row, re-totals it and
 * re-ranks. The arrays scores and totalScore are the shared state and must exist before any load
 * or ranking call; onPause saves them.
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

public class SpeechEvaluationContest extends Activity {
	/**
	 * The first selection callback from the spinner is skipped, since onCreate loads the first
	 * contestant's scores itself; later selections reload the view.
	 */
	private boolean is_contestant_spinner_init = false;

	private List<String> contestants = new ArrayList<String>();
	private int numContestants;
	private Spinner   contestant_spinner;
	private ArrayAdapter<String> contestant_adapter;

	private Button autoButton;

	private TableRow analyticalQualityScoreClick;
	private TableRow recommendationsScoreClick;
	private TableRow techniqueScoreClick;
	private TableRow summationClick;
	private TextView analyticalQualityScore;
	private TextView recommendationsScore;
	private TextView techniqueScore;
	private TextView summationScore;
	private TextView totalScoreValue;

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

	/**
	 * These constants index whichScore, scoreMessage, scoreMax and the second dimension of scores;
	 * their order 0 to 3 is also the sequence the auto button walks.
	 */
	private final int numScores = 4;
	private TextView [] whichScore = new TextView[numScores];
	/**
	 * Index of the category whose dialog is open; the OK listeners read this field rather than a
	 * captured copy, so it names the row that receives the typed value.
	 */
	private int whichScoreSelected = 0;
	/**
	 * scores[contestant][category], with totalScore[contestant] holding the sum of that row.
	 */
	private int [][] scores;
	private int [] totalScore;
	/**
	 * Spinner position of the contestant whose scores are shown and edited.
	 */
	private int curContestant = 0;

	private final int analyticalQuality = 0;
	private final int recommendations = 1;
	private final int technique = 2;
	private final int summation = 3;
	private String [] scoreMessage;

	private String [] scoreMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evc);

		// read input values
		Bundle extras = getIntent().getExtras();
		// numContestants stays 0 when the extras or the name array are missing, which leads to the
		// error dialog below.
		if (extras != null) {
			String[] inputVal = extras.getStringArray("CONTESTANTS");
			if (null != inputVal) {
				contestants = new ArrayList<String>(Arrays.asList(inputVal));
				numContestants = inputVal.length;
			}
			else
				numContestants = 0;
		}
		else
			numContestants = 0;

		// With no contestants only the error dialog runs; its OK returns RESULT_OK with an empty
		// bundle and closes. None of the views or arrays are set up in that case, which is why
		// onPause checks the count before saving.
		if (numContestants < 1) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.error)
			.setMessage(R.string.noContestants)
			.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					Bundle resultantInfoBundle = new Bundle();

					Intent resultantInfoIntent = new Intent();
					resultantInfoIntent.putExtras(resultantInfoBundle);
					setResult(RESULT_OK, resultantInfoIntent);
					finish();
				}
			})
			.show();
		}
		else {

			// create the array adapter for contestants
			contestant_spinner = (Spinner) findViewById(R.id.contestantSpinnerEVC);
			contestant_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contestants);
			contestant_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			contestant_spinner.setAdapter(contestant_adapter);
			contestant_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					if (is_contestant_spinner_init) {
						doSelectContestant();
					}
					else
						is_contestant_spinner_init = true;
				}
				public void onNothingSelected(AdapterView<?> parentView) { }
			});
			contestant_spinner.setSelection(curContestant);

			// get the Auto Button
			autoButton = (Button)findViewById(R.id.autoEVC);
			autoButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					autoButtonClick();
				}
			});

			// table entries: score is TextView and title is TableRow
			analyticalQualityScore = (TextView)findViewById(R.id.analyticalQualityScoreEVC);
			analyticalQualityScoreClick = (TableRow)findViewById(R.id.analyticalQualityScoreClickEVC);
			analyticalQualityScoreClick.setOnClickListener(new TableRow.OnClickListener() {
				public void onClick(View v) {
					analyticalQualityScoreClick();
				}
			});
			whichScore[analyticalQuality] = analyticalQualityScore;
			recommendationsScore = (TextView)findViewById(R.id.recommendationsScoreEVC);
			recommendationsScoreClick = (TableRow)findViewById(R.id.recommendationsScoreClickEVC);
			recommendationsScoreClick.setOnClickListener(new TableRow.OnClickListener() {
				public void onClick(View v) {
					recommendationsScoreClick();
				}
			});
			whichScore[recommendations] = recommendationsScore;
			techniqueScore = (TextView)findViewById(R.id.techniqueScoreEVC);
			techniqueScoreClick = (TableRow)findViewById(R.id.techniqueScoreClickEVC);
			techniqueScoreClick.setOnClickListener(new TableRow.OnClickListener() {
				public void onClick(View v) {
					techniqueScoreClick();
				}
			});
			whichScore[technique] = techniqueScore;
			summationScore = (TextView)findViewById(R.id.summationScoreEVC);
			summationClick = (TableRow)findViewById(R.id.summationScoreClickEVC);
			summationClick.setOnClickListener(new TableRow.OnClickListener() {
				public void onClick(View v) {
					summationScoreClick();
				}
			});
			whichScore[summation] = summationScore;
			totalScoreValue = (TextView)findViewById(R.id.totalScoreValueEVC);

			firstPlaceName = (TextView)findViewById(R.id.firstPlaceNameEVC);
			secondPlaceName = (TextView)findViewById(R.id.secondPlaceNameEVC);
			thirdPlaceName = (TextView)findViewById(R.id.thirdPlaceNameEVC);
			fourthPlaceName = (TextView)findViewById(R.id.fourthPlaceNameEVC);
			lastPlaceName = (TextView)findViewById(R.id.lastPlaceNameEVC);
			firstPlaceScore = (TextView)findViewById(R.id.firstPlaceScoreEVC);
			secondPlaceScore = (TextView)findViewById(R.id.secondPlaceScoreEVC);
			thirdPlaceScore = (TextView)findViewById(R.id.thirdPlaceScoreEVC);
			fourthPlaceScore = (TextView)findViewById(R.id.fourthPlaceScoreEVC);
			lastPlaceScore = (TextView)findViewById(R.id.lastPlaceScoreEVC);

			scoreMessage = new String [numScores];
			scoreMessage[analyticalQuality] = getString(R.string.analyticalQuality);
			scoreMessage[recommendations] = getString(R.string.recommendations);
			scoreMessage[technique] = getString(R.string.technique);
			scoreMessage[summation] = getString(R.string.summation);

			// Each entry is the rating-band text appended to that category's dialog message, built
			// by joining string resources.
			scoreMax = new String [numScores];
			scoreMax[analyticalQuality] =
					getString(R.string.ex)+getString(R.string.s40)+
					getString(R.string.vg)+getString(R.string.s28_39)+
					getString(R.string.gd)+getString(R.string.s17_27)+
					getString(R.string.fr)+getString(R.string.s0_16);
			scoreMax[recommendations] =
					getString(R.string.ex)+getString(R.string.s30)+
					getString(R.string.vg)+getString(R.string.s22_29)+
					getString(R.string.gd)+getString(R.string.s13_21)+
					getString(R.string.fr)+getString(R.string.s0_12);
			scoreMax[technique] =
					getString(R.string.ex)+getString(R.string.s15)+
					getString(R.string.vg)+getString(R.string.s11_14)+
					getString(R.string.gd)+getString(R.string.s6_10)+
					getString(R.string.fr)+getString(R.string.s0_5);
			scoreMax[summation] =
					getString(R.string.ex)+getString(R.string.s15)+
					getString(R.string.vg)+getString(R.string.s11_14)+
					getString(R.string.gd)+getString(R.string.s6_10)+
					getString(R.string.fr)+getString(R.string.s0_5);

			// Mode 0 is MODE_PRIVATE.
			SharedPreferences settings = getSharedPreferences("Judge", 0);
			int storedContestantCount = settings.getInt("com.hg.Judge.evcContestantCount", 0);

			// Saved scores are reused only when the saved count equals the current count, for
			// example 5 saved against 6 passed in discards them. Names are not compared, so a
			// different list of the same length reuses the rows by position.
			if (storedContestantCount == numContestants) {
				String scoreString = settings.getString("com.hg.Judge.evcContestantScores", "");
				scores = MainActivity.getSavedContestantScores(numContestants, numScores, scoreString);
				totalScore = new int [numContestants];
				// Totals are not stored; they are rebuilt from the restored rows.
				for (int i = 0; i < numContestants; i++) {
					totalScore[i] = 0;
					for (int j = 0; j < numScores; j++) {
						totalScore[i] += scores[i][j];
					}
				}
			}
			else {
				scores = MainActivity.clearScores(numContestants, numScores);
				totalScore = MainActivity.clearTotalScores(numContestants);

				// need to preserve the number of contestants
				saveContestantsScore();
			}
			// Shows contestant curContestant, which is 0 here, and fills in the ranking.
			loadContestantScores();
		}
	}

	@Override
	protected void onPause() {
		// Scores are saved when the activity is paused, not after each edit, since a process in the
		// background may be killed without onDestroy. With no contestants there are no scores, and
		// the stored ones are kept.
		if (numContestants > 0)
			saveContestantsScore();
		super.onPause();
	}

	/**
	 * Writes the contestant count and the serialized score grid under the keys onCreate reads
	 * back; the count is what decides whether the grid is reused.
	 */
	private void saveContestantsScore() {

		String contestantScoreList = MainActivity.createContestantScoresSave(numContestants, numScores, scores);
		SharedPreferences settings = getSharedPreferences("Judge", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("com.hg.Judge.evcContestantCount", numContestants);
		editor.putString("com.hg.Judge.evcContestantScores", contestantScoreList);

		// Commit the edits!
		editor.apply();
	}

	private void doSelectContestant() {
		curContestant = contestant_spinner.getSelectedItemPosition();
		loadContestantScores();
	}

	/**
	 * Starts the auto chain at the first category; updateAutoScore moves on to each following one.
	 */
	private void autoButtonClick() {
		updateAutoScore(analyticalQuality);
	}

	private void analyticalQualityScoreClick() {
		updateIndividualScore(analyticalQuality);
	}

	private void recommendationsScoreClick() {
		updateIndividualScore(recommendations);
	}

	private void techniqueScoreClick() {
		updateIndividualScore(technique);
	}

	private void summationScoreClick() {
		updateIndividualScore(summation);
	}

	/**
	 * Shows a number dialog for category whichEntry. On OK it stores the entry and calls itself
	 * with the next index, so the chain visits 0, 1, 2, 3 and stops when the guard sees 4. Cancel
	 * ends the chain and keeps the values already entered.
	 */
	private void updateAutoScore(int whichEntry) {

		String tempString;
		if (whichEntry < numScores) {
			whichScoreSelected = whichEntry;
			tempString = (String) whichScore[whichScoreSelected].getText();
			try {
				// A zero or non-numeric current value pre-fills an empty field, so the judge types
				// into a blank box instead of editing "0".
				int tempInt = Integer.parseInt(tempString.trim());
				if (tempInt == 0)
					tempString = "";
			}
			catch (Exception e) {
				tempString = "";
			}

			String title = getString(R.string.enterScore);
			String message = scoreMessage[whichScoreSelected]+scoreMax[whichScoreSelected];

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(tempString);
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setView(input)
			.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Zero or non-numeric input becomes empty text; addUpScores later reads empty
					// as 0, so a blank and a zero count the same in totals.
					String result = input.getText().toString().trim();
					try {
						int tempInt = Integer.parseInt(result.trim());
						if (tempInt == 0)
							result = "";
					}
					catch (Exception e) {
						result = "";
					}
					// Only the view is changed here; displayTotalScore copies the view values back
					// into the scores array.
					whichScore[whichScoreSelected].setText(result);
					displayTotalScore();

					// go to the next score
					updateAutoScore(whichScoreSelected+1);
				}
			})
			.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			})
			.show();
		}
	}

	/**
	 * Same dialog as the auto path, but for one category only, without moving on to the next.
	 */
	private void updateIndividualScore(int whichEntry) {

		String tempString;
		whichScoreSelected = whichEntry;
		tempString = (String) whichScore[whichScoreSelected].getText();
		try {
			int tempInt = Integer.parseInt(tempString.trim());
			if (tempInt == 0)
				tempString = "";
		}
		catch (Exception e) {
			tempString = "";
		}

		String title = getString(R.string.enterScore);
		String message = scoreMessage[whichScoreSelected]+scoreMax[whichScoreSelected];

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(tempString);
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setView(input)
		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String result = input.getText().toString().trim();
				try {
					int tempInt = Integer.parseInt(result.trim());
					if (tempInt == 0)
						result = "";
				}
				catch (Exception e) {
					result = "";
				}
				whichScore[whichScoreSelected].setText(result);
				displayTotalScore();
			}
		})
		.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		})
		.show();
	}

	/**
	 * Pushes the saved row of curContestant into the views. Here a zero score shows as "0", while
	 * the dialogs treat zero as blank.
	 */
	private void loadContestantScores() {

		// load up all the scores
		for (int i = 0; i < numScores; i++) {
			whichScore[i].setText(String.format("%d", scores[curContestant][i]));
		}

		// total of scores
		totalScoreValue.setText(String.format("%d", totalScore[curContestant]));

		// update which contestant is which place
		updateRanking();
	}

	/**
	 * Reads the four score views back into scores[curContestant], with anything unparsable stored
	 * as 0, and sums them. For example, views "30", "", "12" and "9" give the row 30, 0, 12, 9 and
	 * a total of 51. Other contestants' rows are untouched.
	 */
	private void addUpScores() {
		int tempInt = 0;
		String tempString;

		for (int i = 0; i < numScores; i++) {
			try {
				tempString = whichScore[i].getText().toString().trim();
				scores[curContestant][i] = Integer.parseInt(tempString);
			}
			catch (Exception e) {
				scores[curContestant][i] = 0;
			}
			tempInt += scores[curContestant][i];
		}
		totalScore[curContestant] = tempInt;
	}

	/**
	 * Picks the top four totals in one pass by inserting each contestant into the first slot it
	 * beats and shifting lower slots down; a slot left at -1 is empty. Only totals above 0 can
	 * place, and because comparisons are strict an earlier contestant stays ahead on a tie. For
	 * example, totals 10, 30, 20 give first 1, second 2, third 0. last is the lowest total, the
	 * earliest index on a tie.
	 */
	private void updateRanking() {
		int first = -1;
		int second = -1;
		int third = -1;
		int fourth = -1;
		int last = 0;

		for (int i = 0; i < numContestants; i++) {
			if (totalScore[i] > (first < 0 ? 0 : totalScore[first])) {
				if (i != first) {
					fourth = third;
					third = second;
					second = first;
					first = i;
				}
			}
			else if (totalScore[i] > (second < 0 ? 0 : totalScore[second])) {
				if (i != second) {
					fourth = third;
					third = second;
					second = i;
				}
			}
			else if (totalScore[i] > (third < 0 ? 0 : totalScore[third])) {
				if (i != second) {
					fourth = third;
					third = i;
				}
			}
			else if (totalScore[i] > (fourth < 0 ? 0 : totalScore[fourth])) {
				fourth = i;
			}
			if (totalScore[i] < totalScore[last])
				last = i;
		}

		// Empty places show a single space for both name and score.
		firstPlaceName.setText(first < 0 ? " " : contestants.get(first));
		secondPlaceName.setText(second < 0 ? " " : contestants.get(second));
		thirdPlaceName.setText(third < 0 ? " " : contestants.get(third));
		fourthPlaceName.setText(fourth < 0 ? " " : contestants.get(fourth));
		// Last place is always filled, even when it is the same contestant as first, as happens
		// with one contestant or when all totals are 0.
		lastPlaceName.setText(contestants.get(last));
		firstPlaceScore.setText(first < 0 ? " " : String.format("%d", totalScore[first]));
		secondPlaceScore.setText(second < 0 ? " " : String.format("%d", totalScore[second]));
		thirdPlaceScore.setText(third < 0 ? " " : String.format("%d", totalScore[third]));
		fourthPlaceScore.setText(fourth < 0 ? " " : String.format("%d", totalScore[fourth]));
		lastPlaceScore.setText(String.format("%d", totalScore[last]));
	}

	/**
	 * The order matters: addUpScores must refresh totalScore before the total is shown and before
	 * updateRanking reads it.
	 */
	private void displayTotalScore() {
		addUpScores();
		totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
		updateRanking();
	}
}
