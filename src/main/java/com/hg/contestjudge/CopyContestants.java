/*
 * Lets the user pick a target contest other than a source contest, previews the target's
 * contestants, and reports the choice back to the calling activity. The source index arrives in
 * the CONTEST extra and is clamped into the range of MainActivity.contest_items, with 0 as the
 * fallback. Every spinner pick after the first goes through doSetContest, which either records and
 * previews the new index or rejects the source index. OK returns the chosen index with RESULT_OK
 * and Cancel returns the source index with RESULT_CANCELED; no contestant list is changed here.
 */
package com.hg.contestjudge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CopyContestants extends Activity {

    Spinner contest_spinner;
    /**
     * Set by the first spinner callback, which only reports the initial position already handled
     * by the direct doSetContest call in onCreate, so that callback is skipped.
     */
    private boolean is_contest_spinner_init = false;
    private int origContestInx;
    private int selContestInx;
    ArrayAdapter<String> contestant_adapter;
    private List<String> currentContestants;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copycon);

        Bundle b = getIntent().getExtras();

        if (b != null)
        {
            origContestInx = b.getInt("CONTEST");
        }
        else origContestInx = 0;
        if (origContestInx < 0 || origContestInx >= MainActivity.contest_items.length) origContestInx = 0;

        contest_spinner = (Spinner)findViewById(R.id.copyContestSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, MainActivity.contest_items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contest_spinner.setAdapter(adapter);
        contest_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (is_contest_spinner_init) doSetContest(position);
                else is_contest_spinner_init = true;
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Starts on an index other than the source, 1 when the source is 0 and 0 otherwise, so the
        // initial doSetContest call takes the preview branch and selContestInx is a real target.
        if (origContestInx == 0) selContestInx = 1;
        else selContestInx = 0;
        contest_spinner.setSelection(selContestInx);
        doSetContest(selContestInx);

        TextView tv = (TextView)findViewById(R.id.copyContestOrig);
        tv.setText(MainActivity.contest_items[origContestInx]);

        Button b1 = (Button)findViewById(R.id.copyOkButton);
        b1.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v) { doOk(); }
        });

        Button b2 = (Button)findViewById(R.id.copyCancelButton);
        b2.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v) { doCancel(); }
        });
    }

    private void doSetContest(int inx)
    {
        if (origContestInx != inx) {
            selContestInx = inx;
            // The chosen contest's names go into a new list, so the adapter never holds
            // MainActivity's own list.
            currentContestants = new ArrayList<String>();
            currentContestants.addAll(MainActivity.contestants[selContestInx]);
            ListView view = (ListView)findViewById(R.id.copyContestantList);
            contestant_adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, currentContestants);
            view.setAdapter(contestant_adapter);
        }
        else {
            // Choosing the source contest is refused: the spinner returns to the last accepted
            // target and selContestInx keeps that value, so OK still reports the previous target.
            contest_spinner.setSelection(selContestInx);
            Toast.makeText(this, getString(R.string.sameContest), Toast.LENGTH_LONG).show();
        }
    }

    private void doCancel()
    {
        final Bundle b = new Bundle();
        b.putInt("CONTEST", origContestInx);
        Intent in = new Intent();
        in.putExtras(b);
        setResult(RESULT_CANCELED, in);
        finish();
    }

    private void doOk()
    {
        final Bundle b = new Bundle();
        b.putInt("CONTEST", selContestInx);
        Intent in = new Intent();
        in.putExtras(b);
        setResult(RESULT_OK, in);
        finish();
    }
}
