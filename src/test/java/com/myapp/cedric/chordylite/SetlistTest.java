/*
 * Drives the setlist screens end to end through their files. A setlist file holds its name on the
 * first line, then one "N%Title" line per song, where N is the number of that song's SongN.txt.
 * Each test writes song and setlist files, starts MainActivity, clicks menus, rows and dialog
 * buttons, and follows the intents to SetlistAdd2, ShowSetlist or SetlistStart. It then checks the
 * rewritten files, the rows shown and the toasts.
 */
package com.myapp.cedric.chordylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetlistTest extends ChordyTest {

    void songs(String... titles) throws Exception {
        for (int i = 0; i < titles.length; i++) {
            // Song i+1 gets the title, bpm 90, one Intro card and the chords "<title> chords". So
            // songs("Wonderwall", "Creep") makes Song2.txt the Creep song, whose card reads
            // "Intro|Creep chords".
            write("Song" + (i + 1) + ".txt", titles[i], "90", "!Intro", "?" + titles[i] + " chords");
        }
    }

    static AlertDialog clickAdd(MainActivity main) {
        // The same menu item opens either the name dialog or, at the free limit, the Upgrade
        // dialog. Either one is read back as the latest AlertDialog.
        shadowOf(main).clickMenuItem(R.id.add);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the click so that work the button posted, such as starting the next
        // activity, has run.
        idle();
    }

    /** Menu add, the name typed into its dialog, then "Add". */
    static void addNamed(MainActivity main, String name) {
        AlertDialog dialog = clickAdd(main);
        ((EditText) shadowOf(dialog).getView()).setText(name);
        clickPositive(dialog);
    }

    static List<String> shown(ListView lv) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            items.add(lv.getItemAtPosition(i).toString());
        }
        return items;
    }

    static ShowSetlist open(int position) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        ListView lvSetlist = main.findViewById(R.id.lvSetlist);
        // Clicks the row with a null view and the position as its id. follow then returns whatever
        // the app started, cast to ShowSetlist.
        lvSetlist.performItemClick(null, position, position);
        return (ShowSetlist) follow(main);
    }

    static List<String> rows(ShowSetlist showSetlist) {
        RecyclerView lv = showSetlist.findViewById(R.id.lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            rows.add(((TextView) lv.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void addASetlistWritesTheNextFileAndListsIt() throws Exception {
        songs("Wonderwall", "Creep", "Hello");
        // Set1.txt already exists, so the new setlist has to go to Set2.txt.
        write("Setlist/Set1.txt", "Gig", "1%Wonderwall");
        MainActivity main = start(MainActivity.class, new Intent());

        addNamed(main, "rehearsal");
        SetlistAdd2 picker = (SetlistAdd2) follow(main);

        assertEquals("rehearsal", picker.getSupportActionBar().getTitle());
        ListView lvSet = picker.findViewById(R.id.lvSet);
        // Songs are listed in file order, so index i is Song(i+1), and checking 1 and 2 picks
        // Creep and Hello.
        assertEquals(List.of("Wonderwall", "Creep", "Hello"), shown(lvSet));
        assertEquals(0, lvSet.getCheckedItemCount());
        lvSet.setItemChecked(1, true);
        lvSet.setItemChecked(2, true);
        shadowOf(picker).clickMenuItem(R.id.abSave);

        // The name is written as typed, in lower case, and the checked songs keep their file
        // numbers: Creep is Song2 and Hello is Song3.
        assertEquals("rehearsal\n2%Creep\n3%Hello\n", read("Setlist/Set2.txt"));
        // Saving starts MainActivity afresh. It reads both files and shows the new name
        // capitalised.
        MainActivity back = (MainActivity) follow(picker);
        assertEquals(List.of("Gig", "Rehearsal"), shown(back.findViewById(R.id.lvSetlist)));
    }

    @Test
    public void addRefusesAnEmptyOrExistingNameAndNoSongs() throws Exception {
        songs("Wonderwall");
        write("Setlist/Set1.txt", "Gig", "1%Wonderwall");
        MainActivity main = start(MainActivity.class, new Intent());

        // An empty name and the name already used by Set1 get the same toast, and no screen is
        // started.
        for (String name : new String[] {"", "Gig"}) {
            addNamed(main, name);
            assertEquals("Please Enter Or Change Name!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        addNamed(main, "Party");
        SetlistAdd2 picker = (SetlistAdd2) follow(main);
        // Saving with no song checked is refused, and no file is written.
        shadowOf(picker).clickMenuItem(R.id.abSave);
        assertEquals("Please Select A Title!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(CHORDY, "Setlist/Set2.txt").exists());
    }

    @Test
    public void theFreeLimitHoldsAtThreeSetlists() throws Exception {
        // Three setlist files reach the free limit, so the add menu shows Upgrade instead of the
        // name dialog.
        for (int i = 1; i <= 3; i++) {
            write("Setlist/Set" + i + ".txt", "Set " + i);
        }
        MainActivity main = start(MainActivity.class, new Intent());

        AlertDialog dialog = clickAdd(main);
        assertEquals("Upgrade", shadowOf(dialog).getTitle());
        clickPositive(dialog);

        // The positive button opens the store page through ACTION_VIEW. The null that follows
        // shows that no other screen was started, and the folder still holds three files.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.chordy", store.getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(3, new File(CHORDY, "Setlist").list().length);
    }

    @Test
    public void deleteMovesTheLaterSetlistsDown() throws Exception {
        write("Setlist/Set1.txt", "Gig");
        write("Setlist/Set2.txt", "Party");
        write("Setlist/Set3.txt", "Rehearsal");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView lvSetlist = main.findViewById(R.id.lvSetlist);

        // Calls the long-click listener directly for row 0 with a null view. The dialog it shows
        // confirms the delete.
        lvSetlist.getOnItemLongClickListener().onItemLongClick(lvSetlist, null, 0, 0);
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals("'Gig' Has Been Deleted.", ShadowToast.getTextOfLatestToast());
        // Deleting Set1 moves the rest down by one: Set2 becomes Set1, Set3 becomes Set2, and Set3
        // is removed. Setlist files therefore stay numbered from 1 without gaps.
        assertEquals("Party\n", read("Setlist/Set1.txt"));
        assertEquals("Rehearsal\n", read("Setlist/Set2.txt"));
        assertFalse(new File(CHORDY, "Setlist/Set3.txt").exists());
        assertEquals(List.of("Party", "Rehearsal"), shown(main.findViewById(R.id.lvSetlist)));
    }

    @Test
    public void openingASetlistFindsItsSongsByTitle() throws Exception {
        songs("Wonderwall", "Creep");
        // Only two songs exist. "3%creep" points past them and differs in case, and "7%Gone"
        // matches no title.
        write("Setlist/Set1.txt", "Gig", "3%creep", "7%Gone", "1%Wonderwall");

        ShowSetlist showSetlist = open(0);

        assertEquals("Gig", showSetlist.getSupportActionBar().getTitle());
        // Creep is still found by its title despite the case, Gone is dropped, and the order
        // follows the file.
        assertEquals(List.of("Creep", "Wonderwall"), rows(showSetlist));
        // Opening the setlist rewrites its file with Creep's real number, 2, and without Gone.
        assertEquals("Gig\n2%Creep\n1%Wonderwall\n", read("Setlist/Set1.txt"));
    }

    @Test
    public void reorderAndRemoveThenSave() throws Exception {
        songs("Wonderwall", "Creep", "Hello");
        write("Setlist/Set1.txt", "Gig", "1%Wonderwall", "2%Creep", "3%Hello");
        ShowSetlist showSetlist = open(0);
        RecyclerView lv = showSetlist.findViewById(R.id.lv);
        // Decoration 0 is taken to be the ItemTouchHelper, which adds itself as an item
        // decoration. Its private mCallback is read by reflection so onMove and onSwiped can be
        // called without touch gestures.
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(lv.getItemDecorationAt(0), "mCallback");

        // Moving 0 to 2 takes Wonderwall out and puts it last, giving Creep, Hello, Wonderwall.
        // Swiping position 0 then removes Creep, leaving Hello, Wonderwall.
        touch.onMove(lv, lv.findViewHolderForAdapterPosition(0), lv.findViewHolderForAdapterPosition(2));
        // Idles so that work posted by the move has run before position 0 is looked up again.
        idle();
        touch.onSwiped(lv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();
        assertEquals(List.of("Hello", "Wonderwall"), rows(showSetlist));
        shadowOf(showSetlist).clickMenuItem(R.id.abSave);

        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        // Save writes each song's number in its new place, then closes the screen.
        assertEquals("Gig\n3%Hello\n1%Wonderwall\n", read("Setlist/Set1.txt"));
        assertTrue(showSetlist.isFinishing());
    }

    @Test
    public void changeTheSongsOfASetlist() throws Exception {
        songs("Wonderwall", "Creep", "Hello");
        write("Setlist/Set1.txt", "Gig", "2%Creep");
        ShowSetlist showSetlist = open(0);

        // The add menu on an open setlist goes to the same picker, pre-checked with the setlist's
        // songs: here only Creep, at index 1.
        shadowOf(showSetlist).clickMenuItem(R.id.add);
        SetlistAdd2 picker = (SetlistAdd2) follow(showSetlist);
        ListView lvSet = picker.findViewById(R.id.lvSet);
        assertTrue(lvSet.isItemChecked(1));
        assertEquals(1, lvSet.getCheckedItemCount());
        lvSet.setItemChecked(0, true);
        shadowOf(picker).clickMenuItem(R.id.abSave);

        // Songs are saved in the picker's list order, not the setlist's earlier order, so
        // Wonderwall (1) now comes before Creep (2).
        assertEquals("Gig\n1%Wonderwall\n2%Creep\n", read("Setlist/Set1.txt"));
        assertEquals(MainActivity.class, follow(picker).getClass());
    }

    @Test
    public void playASetlistSongBySong() throws Exception {
        songs("Wonderwall", "Creep");
        write("Setlist/Set1.txt", "Gig", "2%Creep", "1%Wonderwall");
        ShowSetlist showSetlist = open(0);

        // Start closes ShowSetlist and opens SetlistStart on the first song in setlist order,
        // which is Creep, not Song1.
        showSetlist.findViewById(R.id.btnStart).performClick();
        assertTrue(showSetlist.isFinishing());
        Activity play = follow(showSetlist);
        assertEquals("Creep", ((SetlistStart) play).getSupportActionBar().getTitle());
        assertEquals(List.of("Intro|Creep chords"), cards(play));

        // Each next shows the following song's title and cards. Next on the last song gives a
        // toast and closes the screen.
        shadowOf(play).clickMenuItem(R.id.next);
        assertEquals("Wonderwall", ((SetlistStart) play).getSupportActionBar().getTitle());
        assertEquals(List.of("Intro|Wonderwall chords"), cards(play));

        shadowOf(play).clickMenuItem(R.id.next);
        assertEquals("Setlist Is Finished.", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }

    @Test
    public void aSetlistThatCannotBeWrittenIsNotTakenAsSaved() throws Exception {
        songs("Wonderwall");
        write("Setlist/Set1.txt", "Gig", "1%Wonderwall");
        ShowSetlist showSetlist = open(0);
        shadowOf(showSetlist).clickMenuItem(R.id.add);
        SetlistAdd2 picker = (SetlistAdd2) follow(showSetlist);
        // A plain file named Setlist, holding one newline, takes the folder's place, so Set1.txt
        // cannot be written.
        delete(new File(CHORDY, "Setlist"));
        write("Setlist");

        // Both save paths, ShowSetlist's and the picker's, have to report the failure, and the
        // picker then starts nothing.
        shadowOf(showSetlist).clickMenuItem(R.id.abSave);
        assertEquals("Setlist Could Not Be Saved!", ShadowToast.getTextOfLatestToast());
        shadowOf(picker).clickMenuItem(R.id.abSave);
        assertEquals("Setlist Could Not Be Saved!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        // With the blocking file gone the folder no longer exists, so this save has to create it
        // to produce Set1.txt. It then goes on to MainActivity.
        new File(CHORDY, "Setlist").delete();
        shadowOf(picker).clickMenuItem(R.id.abSave);
        assertEquals("Gig\n1%Wonderwall\n", read("Setlist/Set1.txt"));
        assertEquals(MainActivity.class, follow(picker).getClass());
    }
}
