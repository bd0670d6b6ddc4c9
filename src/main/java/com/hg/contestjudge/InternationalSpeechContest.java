/*
 * Runs an Android screen where a judge scores each contestant in eight categories. The contestant
 * names come from the launching intent's "CONTESTANTS" string array. onCreate binds each category
 * row to a number-entry dialog that edits that row's TextView, and stores those TextViews in
 * whichScore, indexed by the category constants, so the other methods can loop over them. Scores
 * live in a contestant-by-category array plus per-contestant totals, and are loaded from and saved
 * to the "Judge" shared preferences. Each accepted entry reads all eight fields back into the
 * arrays, recomputes the total and redraws the top-four and last-place table.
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

///////////////////////////////////////////////////////////////////////
//
//  International Speech Contest Activity
//
///////////////////////////////////////////////////////////////////////
public class InternationalSpeechContest extends Activity
{
  /**
   * Names in spinner order; an index here is also the row index into scores and totalScore.
   */
  private List<String>	contestants = new ArrayList<String>();
  private int		numContestants;
  /**
   * Lets the spinner listener skip its first selection callback, which fires after the adapter is
   * set rather than from the user.
   */
  private	boolean		is_contestant_spinner_init = false;
  private Spinner		contestant_spinner;
  private ArrayAdapter<String>	contestant_adapter;
  /**
   * scores[contestant][category] holds the values read from the fields; totalScore[contestant] is
   * the sum of that row.
   */
  private int[][]		scores;
  private int[]		totalScore;
  /**
   * Row that loadContestantScores shows and addUpScores overwrites; it is kept equal to the
   * spinner position.
   */
  private	int		curContestant = 0;
  private	Button		autoButton;
  private TextView		speechDevelopmentScore, effectivenessScore, speechValueScore, physicalScore;
  private TextView		voiceScore, mannerScore, appropriatenessScore, correctnessScore;
  private TextView		totalScoreValue;
  private TextView		firstPlaceName, secondPlaceName, thirdPlaceName;
  private TextView		fourthPlaceName, lastPlaceName;
  private TextView		firstPlaceScore, secondPlaceScore, thirdPlaceScore;
  private TextView		fourthPlaceScore, lastPlaceScore;
  private TableRow		speechDevelopmentScoreClick, effectivenessScoreClick;
  private	TableRow		speechValueScoreClick, physicalScoreClick;
  private TableRow		voiceScoreClick, mannerScoreClick;
  private TableRow		appropriatenessScoreClick, correctnessScoreClick;
  /**
   * Both arrays are indexed by the category constants and joined to form the entry dialog's
   * message.
   */
  private	String[]		scoreMessage, scoreMax;
  private final int		numScores = 8;
  /**
   * One score field per category, filled in onCreate; loadContestantScores and addUpScores rely on
   * all eight slots being set.
   */
  private TextView[]		whichScore = new TextView[numScores];
  /**
   * Category the open dialog edits; the OK handlers read this field, so it must be set before the
   * dialog is shown.
   */
  private	int			whichScoreSelected = 0;
	
    /**
     * Category indices 0 to 7, used in whichScore, scoreMessage, scoreMax and as the second index
     * of scores; each must stay below numScores.
     */
    private final int		speechDevelopment = 0, effectiveness = 1, speechValue = 2, physical = 3;
    private final int		voice = 4, manner = 5, appropriateness = 6, correctness = 7;
	
///////////////////////////////////////////////////////////////////////
//
//  International Speech Contest Management Activity
//
///////////////////////////////////////////////////////////////////////

	@Override 		protected void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_isc);
	Bundle bundle = getIntent().getExtras();  // Retrieve contestants from intent.
	String[] contestant_names;
	
	// The array is read only when extras exist, so a missing bundle or missing key both leave zero
	// contestants.
	if (bundle != null  &&  (contestant_names = bundle.getStringArray("CONTESTANTS")) != null) {
		contestants = new ArrayList<String>(Arrays.asList(contestant_names));
		numContestants = contestant_names.length;
	} else
        numContestants = 0;

	if (numContestants < 1) {   //  Must have some contestants to score, return to previous page.
		// In this branch no views are bound and no arrays are created, and onPause skips saving
		// because numContestants stays zero.
		new		AlertDialog.Builder(this)
		.setTitle(R.string.error).setMessage(R.string.noContestants)
		.setPositiveButton(R.string.Ok,    new DialogInterface.OnClickListener() {
			@Override				public void onClick(DialogInterface dialog,	int which)
			{
			// The screen closes with RESULT_OK and an empty bundle once the error is acknowledged.
			Bundle currentContestantBundle = new Bundle();
			Intent resultIntent = new Intent();
			resultIntent.putExtras(currentContestantBundle);
			setResult(RESULT_OK, resultIntent);
			finish();
			}
		})   .show();
	}  else {
		contestant_spinner = (Spinner)findViewById(R.id.contestantSpinnerISC);
		contestant_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contestants);
		contestant_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contestant_spinner.setAdapter(contestant_adapter);
		contestant_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
			// Scores are already loaded at the end of onCreate, so only later selections need to
			// reload the fields.
			if (is_contestant_spinner_init)
				doSelectContestant();
			else is_contestant_spinner_init = true;
			}
			@Override				public void onNothingSelected(AdapterView<?> parent)
			{			}
		});
		// curContestant is still 0 here, so the first name is shown.
		contestant_spinner.setSelection(curContestant);
		
		autoButton = (Button)findViewById(R.id.autoISC);
		autoButton.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { autoButtonClick(); }
								} ); 
		speechDevelopmentScore = (TextView)findViewById(R.id.speechDevelopmentScoreISC);
		speechDevelopmentScoreClick = (TableRow)findViewById(R.id.speechDevelopmentScoreClickISC);
		speechDevelopmentScoreClick.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { speechDevelopmentScoreClick(); } 
																} ); 
		
		// Each field is stored under its category constant, which keeps whichScore in the same
		// order as scoreMessage, scoreMax and the columns of scores.
		whichScore[speechDevelopment] = speechDevelopmentScore;
		effectivenessScore = (TextView)findViewById(R.id.effectivenessScoreISC);
		effectivenessScoreClick = (TableRow)findViewById(R.id.effectivenessScoreClickISC);
		effectivenessScoreClick.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { effectivenessScoreClick(); } 
																} ); 
		
		whichScore[effectiveness] = effectivenessScore;
		speechValueScore = (TextView)findViewById(R.id.speechValueScoreISC);
		speechValueScoreClick = (TableRow)findViewById(R.id.speechValueScoreClickISC);
		speechValueScoreClick.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { speechValueScoreClick(); } 
																} ); 

		whichScore[speechValue] = speechValueScore;
		physicalScore = (TextView)findViewById(R.id.physicalScoreISC);
		physicalScoreClick = (TableRow)findViewById(R.id.physicalScoreClickISC);
		physicalScoreClick.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { physicalScoreClick(); } 
																} ); 
		
		whichScore[physical] = physicalScore;
		voiceScore = (TextView)findViewById(R.id.voiceScoreISC);
		voiceScoreClick = (TableRow)findViewById(R.id.voiceScoreClickISC);
		voiceScoreClick.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { voiceScoreClick(); } 
																} ); 
		
		whichScore[voice] = voiceScore;
		mannerScore = (TextView)findViewById(R.id.mannerScoreISC);
		mannerScoreClick = (TableRow)findViewById(R.id.mannerScoreClickISC);
		mannerScoreClick.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { mannerScoreClick(); } 
																} ); 
		
		whichScore[manner] = mannerScore;
		appropriatenessScore = (TextView)findViewById(R.id.appropriatenessScoreISC);
		appropriatenessScoreClick = (TableRow)findViewById(R.id.appropriatenessScoreClickISC);
		appropriatenessScoreClick.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { appropriatenessScoreClick(); } 
																} ); 
		
		whichScore[appropriateness] = appropriatenessScore;
		correctnessScore = (TextView)findViewById(R.id.correctnessScoreISC);
		correctnessScoreClick = (TableRow)findViewById(R.id.correctnessScoreClickISC);
		correctnessScoreClick.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { correctnessScoreClick(); } 
																} ); 
		
		whichScore[correctness] = correctnessScore;
		
		totalScoreValue = (TextView)findViewById(R.id.totalScoreValueISC);
		firstPlaceName = (TextView)findViewById(R.id.firstPlaceNameISC);
		secondPlaceName = (TextView)findViewById(R.id.secondPlaceNameISC);
		thirdPlaceName = (TextView)findViewById(R.id.thirdPlaceNameISC);
		fourthPlaceName = (TextView)findViewById(R.id.fourthPlaceNameISC);
		lastPlaceName = (TextView)findViewById(R.id.lastPlaceNameISC);
		firstPlaceScore = (TextView)findViewById(R.id.firstPlaceScoreISC);
		secondPlaceScore = (TextView)findViewById(R.id.secondPlaceScoreISC);
		thirdPlaceScore = (TextView)findViewById(R.id.thirdPlaceScoreISC);
		fourthPlaceScore = (TextView)findViewById(R.id.fourthPlaceScoreISC);
		lastPlaceScore = (TextView)findViewById(R.id.lastPlaceScoreISC);
		
		// Order must match the category constants, because the dialog looks up the label by
		// category index.
		scoreMessage =   new String[] {		    getString(R.string.speechDevelopment),
		getString(R.string.effectiveness),				getString(R.string.speechValue),
		getString(R.string.physical),			getString(R.string.voice),
		getString(R.string.manner),				getString(R.string.appropriateness),
		getString(R.string.correctness) };
		
		// Each entry joins four band labels, each followed by its score range. The second and
		// third entries use the same resources, and the last five share another set.
		scoreMax =   new String[] {				getString(R.string.ex) + getString(R.string.s20) +
		getString(R.string.vg) + getString(R.string.s14_19) +
		getString(R.string.gd) + getString(R.string.s9_13) +
		getString(R.string.fr) + getString(R.string.s0_8),				getString(R.string.ex)
		+ getString(R.string.s15) + getString(R.string.vg) +
		getString(R.string.s11_14) + getString(R.string.gd) +
		getString(R.string.s6_10) +				getString(R.string.fr) + getString(R.string.s0_5),
		getString(R.string.ex) + getString(R.string.s15) +
		getString(R.string.vg) + getString(R.string.s11_14) +
		getString(R.string.gd) + getString(R.string.s6_10) +
		getString(R.string.fr) + getString(R.string.s0_5),
		getString(R.string.ex) +				getString(R.string.s10) + getString(R.string.vg) +
		getString(R.string.s7_9) + getString(R.string.gd) +
		getString(R.string.s4_6) + getString(R.string.fr) +
		getString(R.string.s0_3),				getString(R.string.ex) + getString(R.string.s10) +
		getString(R.string.vg) + getString(R.string.s7_9) +
		getString(R.string.gd) + getString(R.string.s4_6) +
		getString(R.string.fr) + getString(R.string.s0_3),
		getString(R.string.ex) + getString(R.string.s10) +
		getString(R.string.vg) + getString(R.string.s7_9) +
		getString(R.string.gd) + getString(R.string.s4_6) +
		getString(R.string.fr) + getString(R.string.s0_3),				getString(R.string.ex) +
		getString(R.string.s10) + getString(R.string.vg) +
		getString(R.string.s7_9) + getString(R.string.gd) +
		getString(R.string.s4_6) + getString(R.string.fr) +
		getString(R.string.s0_3),
		getString(R.string.ex) + getString(R.string.s10) +
		getString(R.string.vg) + getString(R.string.s7_9) +
		getString(R.string.gd) + getString(R.string.s4_6) +
		getString(R.string.fr) + getString(R.string.s0_3)	};
		
		// Mode 0 is Context.MODE_PRIVATE; the same file and keys are written by
		// saveContestantsScore.
		SharedPreferences prefs = getSharedPreferences("Judge", 0);
		int lastNumContestants = prefs.getInt("com.hg.Judge.iscContestantCount", 0);
		
		// Saved scores are reused only when the stored count equals the current count. For
		// example, 5 stored and 6 passed in resets all scores, and the zeroed arrays are saved at
		// once so the stored count matches. A list with the same count but different names reuses
		// the old rows.
		if (lastNumContestants == numContestants) {
			String ss = prefs.getString("com.hg.Judge.iscContestantScores", "");
			// Only the per-category values are stored, so the totals are summed again here.
			scores = MainActivity.getSavedContestantScores(numContestants, numScores, ss);
			totalScore = new int[numContestants];
			for (int i = 0; i < numContestants; ++i) {
				totalScore[i] = 0;
				for (int j = 0; j  <numScores; ++j)
					totalScore[i] += scores[i][j];
			}
		} else {
			scores = MainActivity.clearScores(numContestants, numScores);
			totalScore = MainActivity.clearTotalScores(numContestants);
			saveContestantsScore();
		}
		
		// Fills the fields for contestant 0 and draws the ranking.
		loadContestantScores();
	}
	}
	
	// Saved on pause, since a process in the background may be killed without onDestroy. With no
	// contestants there are no scores, and the stored ones are kept.
	@Override 		protected void onPause()
	{
	if (numContestants > 0)
	saveContestantsScore();
    super.onPause();
	}
	
	/**
	 * Writes the count and the serialized rows together so the count check in onCreate describes
	 * the stored string; apply commits in the background.
	 */
	private void saveContestantsScore()
	{
	String s = MainActivity.createContestantScoresSave(numContestants, numScores, scores);
	
    SharedPreferences prefs = getSharedPreferences("Judge", 0);
    SharedPreferences.Editor prefEditor = prefs.edit();
    prefEditor.putInt("com.hg.Judge.iscContestantCount", numContestants);
    prefEditor.putString("com.hg.Judge.iscContestantScores", s);
    prefEditor.apply();
	}
	

	/**
	 * Switching contestants does not need to save the previous one, because every accepted entry
	 * has already written its row through addUpScores.
	 */
	private void doSelectContestant()
	{
		curContestant = contestant_spinner.getSelectedItemPosition();
		loadContestantScores();
	}
	
	/**
	 * Starts the entry chain at the first category.
	 */
	private void autoButtonClick()
	{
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
	 * Opens the dialog for one category. OK stores the value and calls this method again with the
	 * next index, so the chain walks 0 to 7. The call with 8 fails the numScores check and ends
	 * it, and Cancel ends it at once.
	 */
	private void updateAutoScore (int whichScoreSelected)
	{
		String s = "";
		
		if (whichScoreSelected < numScores) {
			this.whichScoreSelected = whichScoreSelected;
			// A field showing 0 or text that does not parse opens the dialog with empty input; any
			// other value is offered for editing.
			String ss = (String)whichScore[whichScoreSelected].getText();
			
			// If the number is zero, clear it so user can enter value.
			try {
				int i = Integer.parseInt(ss.trim());
				if (i != 0)
					s = ss;
			} catch (Exception ex) {
			}
			
			String title = getString(R.string.enterScore);
			String message = scoreMessage[this.whichScoreSelected] + scoreMax[this.whichScoreSelected];
			final EditText input = new EditText(this);

			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(s);
			
			new		AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setView(input)
			.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
			{
				@Override				public void onClick(DialogInterface dialog,int whichButton)
				{
				String s = "";
				// A 0 or an entry that does not parse is stored as empty text, which addUpScores
				// later reads as 0.
				String ss = input.getText().toString().trim();
				
				// If the number is zero, change it to empty string.
				try {
					int i = Integer.parseInt(ss.trim());
					if (i != 0)
						s = ss;
				} catch (Exception ex) {
				}

				// Uses the field rather than the method parameter, so this handler always writes
				// the category it was opened for.
				whichScore[InternationalSpeechContest.this.whichScoreSelected].setText(s);
				displayTotalScore();
				// After correctness (7) this passes 8, which shows no dialog.
				updateAutoScore(InternationalSpeechContest.this.whichScoreSelected + 1);
				}
			}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
			{
				@Override				public void onClick(DialogInterface dialog,int whichButton)
				{
				//     Canceled.
				}
			}).show();
		}
	}
	
	/**
	 * Same dialog as updateAutoScore, but OK only updates this one category and does not move on
	 * to the next.
	 */
	private void updateIndividualScore (int whichScoreSelected)
	{
		String s = "";
		
		this.whichScoreSelected = whichScoreSelected;
		String ss = (String)whichScore[whichScoreSelected].getText();
		
		// If the number is zero, clear it so user can enter value.
		try {
			int i = Integer.parseInt(ss.trim());
			if (i != 0)
				s = ss;
		} catch (Exception ex) {
		}
		
		String title = getString(R.string.enterScore);
		String message = scoreMessage[this.whichScoreSelected] + scoreMax[this.whichScoreSelected];
		final EditText input = new EditText(this);
		
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(s);
		
		new		AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setView(input)
		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
		{
			@Override			public void onClick(DialogInterface dialog,int whichButton)
			{
			String s = "";
			String ss = input.getText().toString().trim();
			
			// If the number is zero, change it to empty string.
			try {
				int i = Integer.parseInt(ss.trim());
				if (i != 0)
					s = ss;
			} catch (Exception ex) {
			}

			whichScore[InternationalSpeechContest.this.whichScoreSelected].setText(s);
			displayTotalScore();
			}
		}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
		{
			@Override			public void onClick(DialogInterface dialog,int whichButton)
			{
			//     Canceled.
			}
		}).show();
	}
	
	/**
	 * Shows the stored values, so a zero score appears as "0" until its dialog clears it for
	 * entry.
	 */
	private void    loadContestantScores()
	{
		int     i;
		
		for (i = 0; i < numScores; ++i)
			whichScore[i].setText(String.format("%d", scores[curContestant][i]));
		totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
		updateRanking();
	}
	
	/**
	 * Rebuilds the current row from all eight fields, not just the edited one; empty or unparsable
	 * text counts as 0. Example: fields 12, empty, 9 and five zeros give a total of 21.
	 */
	private void    addUpScores()
	{
		int 	score = 0;
		int 	i;
		
		for (i = 0; i < numScores; ++i) {
			String s = whichScore[i].getText().toString().trim();
			try {
				int value = Integer.parseInt(s);
				scores[curContestant][i] = value;
			} catch (Exception ex) {
				scores[curContestant][i] = 0;
			}
			score += scores[curContestant][i];
		}
		
		totalScore[curContestant] = score;
	}	
	
	/**
	 * Ranks in one pass: a total that beats a slot pushes the lower slots down one place. Empty
	 * slots are -1 and compare as 0, so only totals above zero are placed. Example totals [10, 30,
	 * 20] give 0 as first, then 1 first and 0 second, then 2 second and 0 third.
	 */
	private void    updateRanking()
	{
		int     i;
		int     first = -1;
		int     second = -1;
		int     third = -1;
		int     fourth = -1;
		int     last = 0;
		
		for (i = 0; i < numContestants; ++i) {
			int j = totalScore[i];
			if (j > (first < 0 ? 0 : totalScore[first] )) {
				if (i != first) {
					fourth = third;
					third = second;
					second = first;
					first = i;
				}
			} else if (j > (second < 0 ? 0 : totalScore[second] )) {
				if (i != second) {
					fourth = third;
					third = second;
					second = i;
				}
			} else if (j > (third < 0 ? 0 : totalScore[third] )) {
				if (i != second) {
					fourth = third;
					third = i;
				}
			} else if (j > (fourth < 0 ? 0 : totalScore[fourth] )) {
					fourth = i;
			}
			// Tracks the lowest total, starting from index 0; the strict comparison keeps the
			// earlier index on ties, so in the example above last is 0 with 10.
			if (j < totalScore[last])
				last = i;
		}
		
		// An empty slot shows a single space in place of a name.
		firstPlaceName.setText(first < 0 ? " " : contestants.get(first));
		secondPlaceName.setText(second < 0 ? " " : contestants.get(second));
		thirdPlaceName.setText(third < 0 ? " " : contestants.get(third));
		fourthPlaceName.setText(fourth < 0 ? " " : contestants.get(fourth));
		// Last place is always filled, because last starts at a valid index and numContestants is
		// at least one here.
		lastPlaceName.setText(contestants.get(last));
		firstPlaceScore.setText(first < 0 ? " " : String.format("%d",totalScore[first]));
		secondPlaceScore.setText(second < 0 ? " " : String.format("%d",totalScore[second]));
		thirdPlaceScore.setText(third < 0 ? " " : String.format("%d",totalScore[third]));
		fourthPlaceScore.setText(fourth < 0 ? " " : String.format("%d",totalScore[fourth]));
		lastPlaceScore.setText(String.format("%d",totalScore[last]));
	}
	
	/**
	 * Runs after each accepted entry so the stored row, the total field and the ranking stay in
	 * step with the fields.
	 */
	private void    displayTotalScore()
	{
		addUpScores();
		totalScoreValue.setText(String.format("%d", totalScore[curContestant]));
		updateRanking();
	}
}
