package com.melnotec;

import android.app.Activity;
import com.melnotec.testutil.Host;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import web.WebStandIn;

/**
 * The start (see README): launches the app as a person would and writes target/screens/main.png.
 * With -Dweb.data=<folder> it first starts the web stand-in on that data folder and points the app at it.
 * Its name keeps it out of the default test run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String dir = System.getProperty("music.dir");
        String web = System.getProperty("web.data");
        if (web != null && !web.isEmpty()) System.out.println("WEB " + WebStandIn.start(new File(web)).baseUrl());
        File music = dir != null && !dir.isEmpty() ? new File(dir) : Host.generatedMusic(new File("target/music"));
        Activity activity = new Host().withMusic(music).start();
        Host.screenshot(activity, new File("target/screens/main.png"));
        for (String text : Host.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("TEXT " + text);
        }
    }
}
