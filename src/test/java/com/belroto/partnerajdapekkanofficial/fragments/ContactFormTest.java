package com.belroto.partnerajdapekkanofficial.fragments;

import android.widget.EditText;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.ContactAboutActivity;
import com.belroto.partnerajdapekkanofficial.utils.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** ContactFragment's answer to a post that fails (its refusals and a sent form are in ContactAboutTest). */
public class ContactFormTest extends AppTestCase {

    @Test
    public void aFailedPostKeepsTheFormAndSaysSomethingWentWrong() throws Exception {
        ActivityController<ContactAboutActivity> contact = Robolectric.buildActivity(ContactAboutActivity.class).setup();
        ContactAboutActivity activity = contact.get();
        EditText email = (EditText) activity.findViewById(R.id.messageEmailEditText);
        EditText message = (EditText) activity.findViewById(R.id.messageEditText);
        ServerSocket closed = new ServerSocket(0);
        API.BASE = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        email.setText("fan@example.com");
        message.setText("See you at the concert!");
        activity.findViewById(R.id.imgbtnSend).performClick();
        final String failed = activity.getString(R.string.something_went_wrong);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(failed);
            }
        });
        assertEquals("fan@example.com", email.getText().toString());
        assertEquals("See you at the concert!", message.getText().toString());
        contact.pause().stop().destroy();
    }
}
