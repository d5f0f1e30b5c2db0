package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app from its launcher under Robolectric, prints each
 * screen it reaches with its visible texts and saves a PNG of the last one under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Host.playAnyMedia();
        Activity screen = Host.launch();
        while (true) {
            Host.runUntil(screen, () -> false, 1000);
            print(screen);
            Intent next = Host.nextStarted(screen, 15000);
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                System.out.println("-> leaves the app: " + next);
                break;
            }
            screen = Host.start(next);
        }
        Host.screenshot(screen, new File("target/last-screen.png"));
        System.out.println("saved target/last-screen.png");
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen)) {
            System.out.println("   " + text);
        }
    }
}
