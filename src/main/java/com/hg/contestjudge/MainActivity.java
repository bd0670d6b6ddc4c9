/*
 * The main screen lets the user pick one of five contest kinds, keep a separate list of contestant
 * names for each kind, and open a contest screen with the chosen list. The lists live in a static
 * array of five lists that is loaded from SharedPreferences on create and edited through dialogs.
 * A separate copy of the current list is what the ListView shows. Each edit sets a per-contest
 * dirty flag, and saveContestants writes only the flagged lists; it runs on pause, before copying
 * and before a contest starts. Static helpers pack and unpack per-round scores as fixed-width
 * digit strings.
 */
package com.hg.contestjudge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity {
    private Context ctx;

    /**
     * Contest indexes: they follow the order of contest_items and the spinner positions, and they
     * index both contestants and contestantsChanged.
     */
    static final int internationalSpeechContest=0;
    static final int tableTopicsContest=1;
    static final int speechEvaluationContest=2;
    static final int humorousSpeechContest=3;
    static final int tallTalesSpeechContest=4;
    static String[] contest_items;

    /**
     * Static, so other classes in the package can reach it. Each onCreate replaces it with a fresh
     * five-slot array, which loadContestants then fills.
     */
    protected static List<String>[] contestants=null;

    /**
     * Request codes passed to startActivityForResult. onActivityResult acts only on COPYRQ, so a
     * result from a contest screen is ignored.
     */
    static final int COPYRQ=0;
    static final int CONTESTRQ=1;

    Spinner contest_spinner;
    private boolean is_contest_spinner_init = false;
    /**
     * Index of the contest whose list is shown and edited. Every dialog, clear, copy and start
     * reads it at the moment it runs.
     */
    private int contestInx;
    /**
     * One dirty flag per contest. Edits set it, and loading or saving clears it, so
     * saveContestants skips lists that still match storage.
     */
    private boolean[] contestantsChanged={false, false, false, false, false};
    ArrayAdapter<String> contestant_adapter;
    /**
     * The adapter keeps a reference to this one list for its lifetime. Switching contests
     * therefore refills it in place rather than pointing the adapter at another contestants entry.
     */
    private List<String> currentContestants;

    /**
     * This is the number of digits per stored score, both when saving and when parsing.
     */
    public static final int scoreWidth=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx=this;

        // Generic arrays can't be created in Java, so a raw array is used. It must exist before
        // loadContestants writes into its slots.
        contestants = new ArrayList[5];
        loadContestants();
        // The titles must be ready before the spinner adapter is built. Their count is also the
        // upper bound that onActivityResult checks a returned contest index against.
        contest_items = 
            new String[]{getString(R.string.isc),
            getString(R.string.ttc),
            getString(R.string.evc),
            getString(R.string.hsc),
            getString(R.string.tsc)};

        setContentView(R.layout.activity_main);


        contest_spinner = (Spinner) findViewById(R.id.mainContestSpinner);
        ArrayAdapter<String> contest_adapter = new ArrayAdapter<String> (this, 
                android.R.layout.simple_spinner_item,contest_items);
        contest_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contest_spinner.setAdapter(contest_adapter);
        contest_spinner.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The first selection callback gives contest 0 on a fresh start, which contestInx
                // already holds, or the pick the spinner restores when the activity is recreated.
                if(is_contest_spinner_init)
                {
                    doSetContest(position);
                }
                else
                {
                    is_contest_spinner_init = true;
                    if(position!=contestInx)
                        doSetContest(position);
                }
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // The list setup below reads contestants[contestInx], so contestInx is put at 0 here to
        // match the spinner's first item.
        contest_spinner.setSelection(0);
        contestInx=0;

        Button startContestButton = (Button) findViewById(R.id.mainStartContestButton);
        startContestButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doStartContest();
            }
        });

        String vers="";
        try
        {
            // If the package lookup fails, the label shows the localized "unknown" text instead of
            // a version.
            ComponentName comp=new ComponentName(this, getClass());
            PackageInfo pinfo=getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            vers=pinfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            vers=getString(R.string.unknown);
        }
        TextView vtv=(TextView)findViewById(R.id.mainVers);
        vtv.setText(vers);

        currentContestants=new ArrayList<String>();
        currentContestants.addAll(contestants[contestInx]); // for the UI
        // Tapping a row opens the edit/delete dialog for that position in the current contest's
        // list.
        ListView contestantList=(ListView)findViewById(R.id.mainContestantList);
        contestant_adapter = new ArrayAdapter<String> (this, 
                android.R.layout.simple_spinner_item,currentContestants);
        contestantList.setAdapter(contestant_adapter);
        contestantList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent,View v,int pos,long id)
            {
                doSelectContestant(pos);
            }
        });

        Button addContestantButton=(Button)findViewById(R.id.mainAddContestantButton);
        addContestantButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doAddContestant();
            }
        });
        Button clearContestantsButton=(Button)findViewById(R.id.mainClearContestantsButton);
        clearContestantsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doClearContestants();
            }
        });
        Button copyContestantsButton=(Button)findViewById(R.id.mainCopyContestantsButton);
        copyContestantsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doCopyContestants();
            }
        });



    }


    /**
     * Pending list changes are written when the activity is paused, since a process in the
     * background may be killed without onDestroy.
     */
    protected void onPause()
    {
        saveContestants();
        super.onPause();
    }
    /**
     * A key that was never saved reads as null, and that contest keeps an empty list. The stored
     * value is a Set, so names may come back in a different order than they were entered.
     */
    private void loadContestants()
    {
        SharedPreferences prefs=getSharedPreferences("Judge", 0);
        Set<String> isc=prefs.getStringSet("com.hg.Judge.iscContestants", null);
        Set<String> ttc=prefs.getStringSet("com.hg.Judge.ttcContestants", null);
        Set<String> evc=prefs.getStringSet("com.hg.Judge.evcContestants", null);
        Set<String> hsc=prefs.getStringSet("com.hg.Judge.hscContestants", null);
        Set<String> tsc=prefs.getStringSet("com.hg.Judge.tscContestants", null);

        for(int i=0; i<5; i++)
        {
            contestants[i]=new ArrayList<String>();
        }
        if(null!=isc)
            contestants[internationalSpeechContest].addAll(isc);
        if(null!=ttc)
            contestants[tableTopicsContest].addAll(ttc);
        if(null!=evc)
            contestants[speechEvaluationContest].addAll(evc);
        if(null!=hsc)
            contestants[humorousSpeechContest].addAll(hsc);
        if(null!=tsc)
            contestants[tallTalesSpeechContest].addAll(tsc);

        for(int i=0; i<5; i++)
        {
            // The lists now match storage, so nothing is pending until the next edit.
            contestantsChanged[i]=false;
        }
    }
    /**
     * For each changed contest, the names are stored and the saved contestant count and score
     * string are reset to 0 and empty. Any change to a roster therefore drops that contest's
     * stored scores. apply() queues the write without waiting for it to finish.
     */
    private void saveContestants()
    {
        SharedPreferences prefs=getSharedPreferences("Judge", 0);
        SharedPreferences.Editor ed=prefs.edit();
        if(contestantsChanged[internationalSpeechContest])
        {
            // Storing as a set keeps one copy of each name. The add and edit dialogs already
            // refuse a name that is in the list.
            ed.putStringSet("com.hg.Judge.iscContestants",
                    new HashSet<String> (contestants[internationalSpeechContest]));
            ed.putInt("com.hg.Judge.iscContestantCount",0);
            ed.putString("com.hg.Judge.iscContestantScores","");
            contestantsChanged[internationalSpeechContest]=false;
        }
        if(contestantsChanged[tableTopicsContest])
        {
            ed.putStringSet("com.hg.Judge.ttcContestants",
                    new HashSet<String> (contestants[tableTopicsContest]));
            ed.putInt("com.hg.Judge.ttcContestantCount",0);
            ed.putString("com.hg.Judge.ttcContestantScores","");
            contestantsChanged[tableTopicsContest]=false;
        }
        if(contestantsChanged[speechEvaluationContest])
        {
            ed.putStringSet("com.hg.Judge.evcContestants",
                    new HashSet<String> (contestants[speechEvaluationContest]));
            ed.putInt("com.hg.Judge.evcContestantCount",0);
            ed.putString("com.hg.Judge.evcContestantScores","");
            contestantsChanged[speechEvaluationContest]=false;
        }
        if(contestantsChanged[humorousSpeechContest])
        {
            ed.putStringSet("com.hg.Judge.hscContestants",
                    new HashSet<String> (contestants[humorousSpeechContest]));
            ed.putInt("com.hg.Judge.hscContestantCount",0);
            ed.putString("com.hg.Judge.hscContestantScores","");
            contestantsChanged[humorousSpeechContest]=false;
        }
        if(contestantsChanged[tallTalesSpeechContest])
        {
            ed.putStringSet("com.hg.Judge.tscContestants",
                    new HashSet<String> (contestants[tallTalesSpeechContest]));
            ed.putInt("com.hg.Judge.tscContestantCount",0);
            ed.putString("com.hg.Judge.tscContestantScores","");
            contestantsChanged[tallTalesSpeechContest]=false;
        }
        ed.apply();
    }

    /**
     * Called from the spinner listener. It only changes which list is shown; nothing is saved
     * here.
     */
    private void doSetContest(int inx)
    {
        contestInx=inx;
        updateContestantsDisplay();
    }
    /**
     * Opens a text dialog filled with the name at pos. OK renames the entry, Delete removes it,
     * and Cancel does nothing. pos is captured when the dialog opens, so both buttons act on that
     * position in whichever contest is current when they are pressed.
     */
    private void doSelectContestant(final int pos)
    {
        final EditText input=new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(contestants[contestInx].get(pos));
        new AlertDialog.Builder(this)
                .setTitle(R.string.editcontestant)
                .setView(input)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String nam=input.getText().toString().trim();
                        // Blank or whitespace-only input is ignored without a message.
                        if(!nam.contentEquals(""))
                        {
                            boolean err=false;
                            // The check is case-sensitive and compares the trimmed name with every
                            // entry, pos included.
                            for(int i=0; i<contestants[contestInx].size(); i++)
                            {
                                if(contestants[contestInx].get(i).contentEquals(nam))
                                    err=true;
                            }
                            if(err)
                            {
                                Toast.makeText(ctx,getString(R.string.sameName), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                contestants[contestInx].set(pos, nam);
                                updateContestantsDisplay();
                                // The flag is set after the display refresh. Either order works,
                                // because saving happens later.
                                contestantsChanged[contestInx]=true;
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .setNeutralButton(R.string.Delete, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Guards against pos no longer being inside the list by the time Delete is
                        // pressed, for example after the list was cleared or shortened.
                        if(pos<contestants[contestInx].size())
                        {
                            contestants[contestInx].remove(pos);
                            updateContestantsDisplay();
                            contestantsChanged[contestInx]=true;
                        }
                    }
                })
                .show();
    }
    /**
     * Refills the adapter's copy from the current contest's list and tells the ListView to redraw.
     * Every edit path calls it after changing contestants.
     */
    private void updateContestantsDisplay()
    {
        currentContestants.clear();
        currentContestants.addAll(contestants[contestInx]);
        contestant_adapter.notifyDataSetChanged();
    }
    /**
     * Empties only the current contest's list. The stored names and scores for that contest are
     * replaced on the next save.
     */
    private void doClearContestants()
    {
        contestants[contestInx].clear();
        updateContestantsDisplay();
        contestantsChanged[contestInx]=true;
    }
    private void doCopyContestants()
    {
        // Pending edits are written before the copy screen opens. It receives the current contest
        // index under "CONTEST".
        saveContestants();
        Intent it=new Intent(this,CopyContestants.class);
        it.putExtra("CONTEST", contestInx);
        startActivityForResult(it, COPYRQ);
    }
    private void doAddContestant()
    {
        final EditText input=new EditText(this);
        // Starts empty. OK adds the trimmed name to the end of the current list, unless it is
        // blank or already present.
        input.setText("");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this)
                .setTitle(R.string.addcontestant)
                .setView(input)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String nam=input.getText().toString().trim();
                        if(!nam.contentEquals(""))
                        {
                            boolean err=false;
                            for(int i=0; i<contestants[contestInx].size(); i++)
                            {
                                if(contestants[contestInx].get(i).contentEquals(nam))
                                    err=true;
                            }
                            if(err)
                            {
                                Toast.makeText(ctx,getString(R.string.sameName), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                contestants[contestInx].add(nam);
                                updateContestantsDisplay();
                                contestantsChanged[contestInx]=true;
                            }
                        }
                    }
                })
                .show();
    }
    private void doStartContest()
    {
        saveContestants();
        // The screen class is chosen from the spinner's position, but the names come from
        // contestInx. The selection listener normally keeps the two equal. An unexpected position
        // falls back to the International contest screen.
        int sel=contest_spinner.getSelectedItemPosition();
        Intent it;
        switch(sel)
        {
            case speechEvaluationContest:
                it=new Intent(this,SpeechEvaluationContest.class);
                break;
            case tableTopicsContest:
                it=new Intent(this,TableTopicsContest.class);
                break;
            case internationalSpeechContest:
                it=new Intent(this,InternationalSpeechContest.class);
                break;
            case humorousSpeechContest:
                it=new Intent(this,HumorousSpeechContest.class);
                break;
            case tallTalesSpeechContest:
                it=new Intent(this,TallTalesSpeechContest.class);
                break;
            default:
                it=new Intent(this,InternationalSpeechContest.class);
                break;
        }
        // The names go as a String array under "CONTESTANTS", in the list's current order.
        it.putExtra("CONTESTANTS",contestants[contestInx].toArray(new String[0]));
        startActivityForResult(it,CONTESTRQ);
    }

    /**
     * For COPYRQ with RESULT_OK, the returned "CONTEST" index names the source list, and its names
     * replace the current list's names. For example, if the current contest is 2 and 0 is
     * returned, list 2 becomes a copy of list 0's names and is marked dirty. An index out of range
     * or equal to the current one changes nothing.
     */
    protected void onActivityResult(int req,int resultCode,Intent data)
    {
        if(req==COPYRQ)
        {
            // copy contestants from another contest
            if(resultCode==RESULT_OK)
            {
                Bundle b=data.getExtras();
                int cid=0;
                try
                {
                    // If reading the extra throws, the index falls back to 0, the International
                    // contest.
                    cid=b.getInt("CONTEST",0);
                }
                catch(Exception e)
                {
                    cid=0;
                }
                if((cid>=0) && (cid<contest_items.length) && (cid!=contestInx))
                {
                    contestants[contestInx].clear();
                    contestants[contestInx].addAll(contestants[cid]);
                    updateContestantsDisplay();
                    contestantsChanged[contestInx]=true;
                }
            }
        }
    }

    /**
     * Scores are stored row-major, scoreWidth digits each, so the entry for contestant c and round
     * r starts at (c*numRounds+r)*scoreWidth. Example with 2 contestants and 2 rounds:
     * "005012000100" gives [[5,12],[0,100]]. A string shorter than the required 12 characters
     * gives all zeros, and any extra characters are ignored.
     */
    public static int[][] getSavedContestantScores(int numContestants, int numRounds, String str)
    {
        int[][] retval;
        retval = new int[numContestants][numRounds];
        if( str.length() >= numContestants * numRounds *scoreWidth)
        {
            for (int cInx=0; cInx<numContestants; cInx++)
            {
                for(int rInx=0; rInx<numRounds; rInx++)
                {
                    int tmpInx=(cInx*numRounds+rInx)*scoreWidth;
                    // parseInt accepts leading zeros, so "005" becomes 5. A field that isn't
                    // numeric throws NumberFormatException to the caller.
                    retval[cInx][rInx]=Integer.parseInt(str.substring(tmpInx, tmpInx+scoreWidth));
                }
            }
        }
        else
            retval=clearScores(numContestants,numRounds);
        return retval;
    }

    // this returns the array, but does not touch the preferences
    public static int[][] clearScores(int numContestants, int numRounds)
    {
        // Each row is allocated separately with numRounds entries, and all values are zero.
        int[][] retval;
        retval = new int[numContestants][];
        for (int cInx=0; cInx<numContestants; cInx++)
        {
            retval[cInx] = new int[numRounds];
            for(int rInx=0; rInx<numRounds; rInx++)
            {
                retval[cInx][rInx]=0;
            }
        }
        return retval;
    }
    /**
     * Returns a fresh array of numContestants zeros. No preferences are read or written.
     */
    public static int[] clearTotalScores(int numContestants)
    {
        int[] rv=new int[numContestants];
        for (int cInx=0; cInx<numContestants; cInx++)
        {
            rv[cInx]=0;
        }
        return rv;
    }

    /**
     * Produces the string that getSavedContestantScores reads back, in the same row-major order.
     * The first numContestants rows and numRounds columns of contestantScores are written.
     */
    public static String createContestantScoresSave(int numContestants, int numRounds, int[][] contestantScores)
    {
        StringBuilder sb=new StringBuilder();
        for (int cInx=0; cInx<numContestants; cInx++)
        {
            for(int rInx=0; rInx<numRounds; rInx++)
            {
                // Prepending zeros and keeping the last scoreWidth characters pads each value to a
                // fixed width. For example, 7 becomes "0000007", which keeps "007". Only scores
                // from 0 to 999 come back unchanged: 1234 keeps just "234".
                String s="000000"+contestantScores[cInx][rInx];
                int len=s.length();
                s=s.substring(len-scoreWidth,len);
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
