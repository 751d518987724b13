package com.zalveto.games.gongzhu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the activity and prints the screen it shows (mvn -q test -Dtest=Launcher). */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() {
        TouchDriver driver = new TouchDriver();
        System.out.println("Screen " + driver.screenId() + ": " + driver.texts());
    }
}
