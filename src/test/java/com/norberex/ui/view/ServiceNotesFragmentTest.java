/*
 * Checks the service notes page. Notes stored in rwServiceNotes as author and text joined by "|||"
 * are shown as "author: text (" and more. A note saved by the signed-in user is written under
 * their first and last name and listed first. Whitespace-only text keeps Save disabled, and a save
 * with no current user shows Unknown author.
 */
package com.norberex.ui.view;

import static com.norberex.ui.view.ViewTab.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The service notes page: the notes kept on the boiler, and a new one from the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ServiceNotesFragmentTest {

    @Test
    public void aNoteIsAddedAndReadBack() throws Exception {
        // The signed-in user's first and last names form the author, Ann Lee.
        JSONObject ann = AppFlow.user(AppFlow.EMAIL, AppFlow.PASSWORD).put("firstname", "Ann").put("lastname", "Lee");
        AppFlow.load(Collections.singletonList(ann), AppFlow.device(AppFlow.DSN, AppFlow.EMAIL, true,
                AppFlow.base("rwServiceNotes", "Bob Smith|||Checked the pump")));
        View page = page(ViewTab.show(AppFlow.connect(AppFlow.signIn(), AppFlow.DSN)), ServiceNotesFragment.class);
        TextView notes = page.findViewById(R.id.pastNotes);
        assertTrue(notes.getText().toString().startsWith("Bob Smith: Checked the pump ("));

        EditText entry = page.findViewById(R.id.notesEntry);
        View save = page.findViewById(R.id.saveButton);
        // the user taps into the entry (Robolectric keeps the activity's focus apart)
        entry.requestFocus();
        shadowOf((Activity) entry.getContext()).setCurrentFocus(entry);
        // Three spaces count as empty, so Save stays disabled.
        entry.setText("   ");
        assertFalse(save.isEnabled());
        entry.setText("Replaced the igniter");
        save.performClick();
        AppFlow.idle();

        List<AylaDatapoint> points = StandInCloud.getDatapoints(AppFlow.DSN, "rwServiceNotes");
        // The latest datapoint holds only the new note, not the earlier one.
        assertEquals("Ann Lee|||Replaced the igniter", points.get(points.size() - 1).getValue());
        // Shown notes are separated by a blank line, newest first, so the two notes split into two
        // parts with Ann's first.
        String[] shown = notes.getText().toString().split("\n\n");
        assertEquals(2, shown.length);
        assertTrue(shown[0].startsWith("Ann Lee: Replaced the igniter ("));
        // The entry is cleared after a successful save.
        assertEquals("", entry.getText().toString());
    }

    @Test
    public void aNoteSavedWithNoSignedInUserShowsAsUnknownAuthor() {
        View page = page(ViewTab.open(), ServiceNotesFragment.class);
        // It is cleared after the page is shown, so the author is looked up at save time.
        SerfApplication.currentUser = null;   // no signed-in user
        EditText entry = page.findViewById(R.id.notesEntry);
        entry.requestFocus();
        shadowOf((Activity) entry.getContext()).setCurrentFocus(entry);
        entry.setText("Replaced the igniter");
        page.findViewById(R.id.saveButton).performClick();
        AppFlow.idle();
        TextView notes = page.findViewById(R.id.pastNotes);
        assertTrue(notes.getText().toString().startsWith("Unknown author: Replaced the igniter ("));
    }
}
