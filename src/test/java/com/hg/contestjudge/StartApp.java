package com.hg.contestjudge;

import static com.hg.contestjudge.Ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher activity in Robolectric and prints the main screen: mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = launch().get();
        System.out.println("Contests: " + items(main, R.id.mainContestSpinner));
        System.out.println("Version: " + text(main, R.id.mainVers));
        System.out.println("Contestants: " + items(main, R.id.mainContestantList));
    }
}
