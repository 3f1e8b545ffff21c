/*
 * Tests the song screen and the metronome it shares with setlist play. A song file is a title
 * line, a bpm line, "!" lines that start a card and "?" lines of chords for that card. Screens get
 * "title¶number" in an extra. The metronome checks run on wall-clock time: the helper sleeps and
 * idles until the blink view changes, at 600 bpm, one beat every 100 ms. The edit test saves
 * through Edit and reads the file back.
 */
package com.myapp.cedric.chordylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SongTest extends ChordyTest {

    static ShowSong showSong(String titel) {
        // The extra key is spelled "titel". Its value is the title, the ¶ sign and the song
        // number.
        return start(ShowSong.class, new Intent().putExtra("titel", titel));
    }

    /** Turns the metronome on: at 600 bpm it blinks once every 100 ms; with "-" it says so and turns off. */
    static void checkMetronome(Activity activity, boolean hasBpm) throws InterruptedException {
        ToggleButton tb = activity.findViewById(R.id.tbMetronom);
        View blink = activity.findViewById(R.id.blink);
        long start = System.currentTimeMillis();
        tb.performClick();
        if (hasBpm) {
            // Polls every 10 ms, for up to about 2 s, for visible, then invisible, then visible.
            for (int visibility : new int[] {View.VISIBLE, View.INVISIBLE, View.VISIBLE}) {
                for (int i = 0; i < 200 && blink.getVisibility() != visibility; i++) {
                    Thread.sleep(10);
                    idle();
                }
                assertEquals(visibility, blink.getVisibility());
            }
            // Three changes at 100 ms each need about 300 ms. 3 * 95 = 285 allows 5 ms of timer
            // slack per beat and fails if the blink runs too fast.
            assertTrue(System.currentTimeMillis() - start >= 3 * 95);
            tb.performClick();
        } else {
            // A bpm that cannot be used shows this toast and leaves the toggle off.
            assertEquals("No Bpm Entry!", ShadowToast.getTextOfLatestToast());
            assertFalse(tb.isChecked());
        }
        // Two beats later the blink has to be hidden, so turning the metronome off, or never
        // starting it, leaves no blinking behind.
        Thread.sleep(200);
        idle();
        assertEquals(View.INVISIBLE, blink.getVisibility());
    }

    @Test
    public void showASongCardByCard() throws Exception {
        write("Song1.txt", "Wonderwall", "87", "!Intro", "?Em7 G Dsus4 A7sus4", "!Verse", "?Em7 G", "?Dsus4 A7sus4",
                "?Cadd9", "!Outro", "");

        ShowSong song = showSong("Wonderwall\u00b61");

        assertEquals("Wonderwall", song.getSupportActionBar().getTitle());
        // Each "!" line starts a card, and the "?" lines under it are joined with newlines. The
        // final empty line leaves Outro with empty chords.
        assertEquals(List.of("Intro|Em7 G Dsus4 A7sus4", "Verse|Em7 G\nDsus4 A7sus4\nCadd9", "Outro|"), cards(song));
        // The song screen keeps the display on while it is shown.
        assertTrue((song.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void metronomeOfASong() throws Exception {
        write("Song1.txt", "Wonderwall", "600", "!Intro", "?Em7 G");
        write("Song2.txt", "Creep", "-", "?G B C Cm");
        // "-" and "0" both count as no bpm.
        write("Song3.txt", "Hello", "0", "?Am F");

        checkMetronome(showSong("Wonderwall\u00b61"), true);
        checkMetronome(showSong("Creep\u00b62"), false);
        checkMetronome(showSong("Hello\u00b63"), false);
    }

    @Test
    public void metronomeWhilePlayingASetlist() throws Exception {
        write("Song1.txt", "Wonderwall", "600", "!Intro", "?Em7 G", "!Outro", "");
        write("Song2.txt", "Creep", "-", "?G B C Cm");
        // "fast" is not a number, so it counts as no bpm as well.
        write("Song3.txt", "Hello", "fast", "?Am F");
        write("Setlist/Set1.txt", "Gig", "1%Wonderwall", "2%Creep", "3%Hello");
        // SetlistStart takes "name¶number" of the setlist under the key SetLTitle and starts on
        // its first song.
        SetlistStart play = start(SetlistStart.class, new Intent().putExtra("SetLTitle", "Gig\u00b61"));
        assertEquals(List.of("Intro|Em7 G", "Outro|"), cards(play));

        checkMetronome(play, true);
        // After next, the metronome follows the new song's bpm.
        shadowOf(play).clickMenuItem(R.id.next);
        checkMetronome(play, false);
        shadowOf(play).clickMenuItem(R.id.next);
        checkMetronome(play, false);
    }

    /** Off and on again within a beat leaves one blink chain, and it ends with its screen. */
    @Test
    public void oneBlinkChainThatEndsWithItsScreen() throws Exception {
        write("Song1.txt", "Wonderwall", "600", "!Intro", "?Em7 G");
        write("Setlist/Set1.txt", "Gig", "1%Wonderwall");
        for (ActivityController<?> screen : List.of(
                Robolectric.buildActivity(ShowSong.class, new Intent().putExtra("titel", "Wonderwall\u00b61")).setup(),
                Robolectric.buildActivity(SetlistStart.class, new Intent().putExtra("SetLTitle", "Gig\u00b61")).setup())) {
            ToggleButton tb = screen.get().findViewById(R.id.tbMetronom);
            View blink = screen.get().findViewById(R.id.blink);
            // Three clicks with no time between them: on, off and on again, all within one beat.
            for (int i = 0; i < 3; i++) {
                tb.performClick();
            }
            Thread.sleep(300);
            idle();
            assertEquals(View.VISIBLE, blink.getVisibility());
            // After the screen is destroyed the blink must keep its last state, so no blink task
            // outlives the activity.
            screen.pause().stop().destroy();
            Thread.sleep(300);
            idle();
            assertEquals(View.VISIBLE, blink.getVisibility());
        }
    }

    @Test
    public void editASongAndSeeItAgain() throws Exception {
        write("Song1.txt", "Wonderwall", "87", "!Intro", "?Em7 G", "!Verse", "?Dsus4");
        ShowSong song = showSong("Wonderwall\u00b61");

        shadowOf(song).clickMenuItem(R.id.editid);
        Edit edit = (Edit) follow(song);
        assertEquals("Wonderwall", edit.getSupportActionBar().getTitle());
        // Edit shows the same cards as ShowSong, with every EditText editable.
        assertEquals(cards(song), cards(edit));
        for (EditText et : edit.allEts) {
            assertNotNull(et.getKeyListener());
        }
        // allEts alternates intro and chords for each card: index 1 is Intro's chords, and 2 and 3
        // are Verse's intro and chords.
        edit.allEts.get(1).setText("Am\nG");
        edit.allEts.get(2).setText("");
        edit.allEts.get(3).setText("");
        shadowOf(edit).clickMenuItem(R.id.abSave);

        // Chords typed on two lines become two "?" lines and the bpm line stays. A card left with
        // empty intro and chords is dropped.
        assertEquals("Wonderwall\n87\n!Intro\n?Am\n?G\n", read("Song1.txt"));
        assertTrue(edit.isFinishing());
        // Saving closes Edit and opens ShowSong again, which reads the new file.
        Activity again = follow(edit);
        assertEquals(ShowSong.class, again.getClass());
        assertEquals("Wonderwall", ((ShowSong) again).getSupportActionBar().getTitle());
        assertEquals(List.of("Intro|Am\nG"), cards(again));
    }
}
