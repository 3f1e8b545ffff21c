/*
 * Base class for the Robolectric tests below. Before each test it resets the Chordy folder, and
 * its helpers write and read text files there, start activities and run the main looper. A test
 * writes its files first, starts a screen, then reaches each next screen through follow, which
 * starts it with the intent the app built.
 */
package com.myapp.cedric.chordylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Lays the app's files under /storage/emulated/0/Chordy, empty before each test, and follows the app's intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChordyTest {

    static final File CHORDY = new File("/storage/emulated/0/Chordy");

    @Before
    public void emptyChordy() {
        // The app's external storage is pointed at the root that CHORDY sits under, so the app and
        // the tests see the same files.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        // This is a real path on the test JVM's disk, so files from an earlier test stay there
        // until they are deleted here.
        delete(CHORDY);
        CHORDY.mkdirs();
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     * listFiles gives null for a plain or missing file, which ends the recursion, and a failed
     * delete is ignored.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static void write(String name, String... lines) throws IOException {
        File file = new File(CHORDY, name);
        file.getParentFile().mkdirs();
        // Lines are joined with newlines and one more newline is added at the end. So ("Set1.txt",
        // "Gig", "1%Wonderwall") stores two lines each ending in a newline, and a call with no
        // lines stores a lone newline.
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes());
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(CHORDY, name).toPath()));
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} asked for, as Android would. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        // Posted work runs first, so a startActivity posted to the main looper is already
        // recorded. getNextStartedActivity then takes the oldest recorded intent, which must name
        // its component for the class lookup to work.
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Each card of the screen's R.id.ll as "intro|chords". */
    static List<String> cards(Activity activity) {
        ViewGroup ll = activity.findViewById(R.id.ll);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++) {
            // Each child of ll is expected to hold a ViewGroup whose first two children are the
            // intro and chords TextViews.
            ViewGroup card = (ViewGroup) ((ViewGroup) ll.getChildAt(i)).getChildAt(0);
            cards.add(((TextView) card.getChildAt(0)).getText() + "|" + ((TextView) card.getChildAt(1)).getText());
        }
        return cards;
    }
}
