/*
 * Presses ContactAboutActivity's send button against endpoints that fail in three ways: a port
 * with nothing listening, a 404 from the test backend, and a socket that takes the post and closes
 * it after the screen is gone. The first two share failedPost, which checks the toast and that
 * both fields keep their text. The third checks that no thread dies with an uncaught exception.
 * Each test sets API.BASE itself after the activity is built, and AppTestCase resets it before the
 * next test.
 */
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
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** ContactFragment's answer to a post that fails (its refusals and a sent form are in ContactAboutTest). */
public class ContactFormTest extends AppTestCase {

    @Test
    public void aFailedPostKeepsTheFormAndSaysSomethingWentWrong() throws Exception {
        // Port 0 makes the system pick a free port. Closing it at once leaves a port that refuses
        // connections, so the post fails at connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        failedPost("http://127.0.0.1:" + closed.getLocalPort() + "/");
    }

    @Test
    public void anErrorAnswerKeepsTheFormAndSaysSomethingWentWrong() throws Exception {
        failedPost(server.getBaseUrl() + "gone/"); // the server answers 404
    }

    void failedPost(String base) throws Exception {
        ActivityController<ContactAboutActivity> contact = Robolectric.buildActivity(ContactAboutActivity.class).setup();
        ContactAboutActivity activity = contact.get();
        EditText email = (EditText) activity.findViewById(R.id.messageEmailEditText);
        EditText message = (EditText) activity.findViewById(R.id.messageEditText);
        // Set after the activity is built, so only requests made from here on, the send among
        // them, go to base.
        API.BASE = base;
        email.setText("fan@example.com");
        message.setText("See you at the concert!");
        activity.findViewById(R.id.imgbtnSend).performClick();
        // The post runs off the main thread. waitFor keeps the main looper running so that the
        // toast the failure posts back can show.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("fan@example.com", email.getText().toString());
        assertEquals("See you at the concert!", message.getText().toString());
        contact.pause().stop().destroy();
    }

    @Test
    public void aFailureAfterTheScreenIsLeftIsDropped() throws Exception {
        ActivityController<ContactAboutActivity> contact = Robolectric.buildActivity(ContactAboutActivity.class).setup();
        ContactAboutActivity activity = contact.get();
        ServerSocket silent = new ServerSocket(0); // takes the post and answers nothing
        API.BASE = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        ((EditText) activity.findViewById(R.id.messageEmailEditText)).setText("fan@example.com");
        ((EditText) activity.findViewById(R.id.messageEditText)).setText("See you at the concert!");
        activity.findViewById(R.id.imgbtnSend).performClick();
        // Blocks until the app's post connects, so the screen is destroyed while the request is
        // still waiting for an answer.
        Socket post = silent.accept();
        contact.pause().stop().destroy();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on the app's background thread would reach this handler rather than the test
        // thread, so such errors are collected here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Closing the accepted socket without an answer makes the pending request fail now,
            // after the activity is destroyed.
            post.close();
            silent.close();
            // Gives the failure callback one second of real time to run.
            Thread.sleep(1000);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // Restored even when the assertion fails, because the default handler is process-wide
            // and later tests share it.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
