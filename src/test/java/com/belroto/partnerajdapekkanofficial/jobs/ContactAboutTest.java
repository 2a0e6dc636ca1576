/*
 * Drives the about screen end to end. The about menu item on the main screen gives an intent, and
 * the contact screen is built from that intent so its text, its social link and its form can be
 * checked. The form is sent twice with bad input, each time expecting a toast, a cleared field and
 * nothing posted to the local test server. It is then sent with good input, after which exactly
 * one form must reach the server, carrying the channel id, the email and the message.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.ContactAboutActivity;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact and about. */
public class ContactAboutTest extends AppTestCase {

    @Test
    public void aboutShowsChannelTextAndContactFormValidatesThenPosts() throws Exception {
        MainActivity main = startApp();
        main.onOptionsItemSelected(SearchTest.menuItem(main, R.id.itemAbout));
        // getNextStartedActivity pops the recorded intent, so the contact screen gets exactly the
        // extras the menu handler put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactAboutActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ContactAboutActivity> screen = Robolectric.buildActivity(ContactAboutActivity.class, intent).setup();
        try {
            ContactAboutActivity activity = screen.get();
            assertTrue(((TextView) activity.findViewById(R.id.txtAboutUsMessage)).getText().toString()
                    .startsWith("Ajda Pekkan is a Turkish pop singer"));
            activity.findViewById(R.id.layoutTwitter).performClick();
            assertEquals("https://twitter.com/ajdapekkan", shadowOf(activity).getNextStartedActivity().getDataString());

            // A bad address is refused and cleared, and nothing is posted; so is a short message.
            EditText email = (EditText) activity.findViewById(R.id.messageEmailEditText);
            EditText message = (EditText) activity.findViewById(R.id.messageEditText);
            // "fan@" has no domain, and the message is long enough, so only the email rule can
            // refuse this send.
            email.setText("fan@");
            message.setText("Please sing in Izmir again!");
            activity.findViewById(R.id.imgbtnSend).performClick();
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.enter_valid_email)));
            assertEquals("", email.getText().toString());
            // With a valid email now in place, only the message rule is left to refuse the
            // nine-character text.
            email.setText("fan@example.com");
            message.setText("Too short");
            activity.findViewById(R.id.imgbtnSend).performClick();
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.enter_valid_message)));
            assertEquals("", message.getText().toString());
            // Gives a send that a refused click might have started time to reach the server before
            // the test asserts that none arrived.
            BrowseTest.settle(500);
            assertEquals(0, server.contactForms.size());

            email.setText("fan@example.com");
            message.setText("Please sing in Izmir again!");
            activity.findViewById(R.id.imgbtnSend).performClick();
            final String sent = activity.getString(R.string.message_sent);
            // The confirmation is waited for rather than asserted at once, because the send
            // completes asynchronously.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.showedToast(sent);
                }
            });
            assertEquals(1, server.contactForms.size());
            Map<String, String> form = server.contactForms.get(0);
            assertEquals("ajdapekkan", form.get("id"));
            assertEquals("fan@example.com", form.get("email"));
            assertEquals("Please sing in Izmir again!", form.get("message"));
        } finally {
            // Tearing the screen down in finally keeps a failed assertion from leaving it running
            // into the next test.
            screen.pause().stop().destroy();
        }
    }
}
