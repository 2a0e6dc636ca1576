/*
 * Runs a contact screen whose wiring is all done in initView, which onViewCreated calls once the
 * layout is inflated. Before that, every view field is still null. initView reads the channel name
 * and social links from PrefsManager, fills the social rows through prepareSocialView and builds
 * the form header. It also hooks the send button, which checks the email and a message of at least
 * 10 characters, then posts the form with OkHttp off the UI thread. Results come back as toasts
 * posted to the UI thread and as analytics events sent through ContactAboutActivity.functions.
 */
package com.belroto.partnerajdapekkanofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.ContactAboutActivity;
import com.belroto.partnerajdapekkanofficial.utils.API;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ContactFragment extends Fragment {

    /**
     * Read from preferences in initView. It is sent as the form's "id" field, appended to the
     * fixed site prefix for the first social row, and placed in the header text.
     */
    String channelname;
    TextView txtFacebook, txtTwitter, txtGoogle, txtWebsite, txtInstagram, txtSendHeader, txtSendMessage,txtBelroto;
    LinearLayout layoutFacebook, layoutTwitter, layoutGoogle, layoutWebsite, layoutInstagram,layoutBelroto;
    EditText edtxtMessage, edtxtEmail;
    ImageButton btnSend;
    ScrollView scrollContact;
    LinearLayout contactActiv;

    /**
     * Set in initView. prepareSocialView hides a row whose value is null or shorter than 2
     * characters, so an unset link yields no visible row.
     */
    String socialFacebook = "", socialTwitter = "", socialWebsite = "", socialGoogle = "", socialInstagram = "",belrotoUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The false argument leaves attaching to the fragment machinery, which adds the returned
        // view to container itself.
        return inflater.inflate(R.layout.layout_fragment_contact, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups need the inflated tree, so initView has to run here rather than in onCreate.
        initView(view);
    }

    private void initView(View view) {
        contactActiv = (LinearLayout) view.findViewById(R.id.contactActiv);
        layoutFacebook = (LinearLayout) view.findViewById(R.id.layoutFacebook);
        layoutTwitter = (LinearLayout) view.findViewById(R.id.layoutTwitter);
        layoutGoogle = (LinearLayout) view.findViewById(R.id.layoutGoogle);
        layoutInstagram = (LinearLayout) view.findViewById(R.id.layoutInstagram);
        layoutWebsite = (LinearLayout) view.findViewById(R.id.layoutWebsite);
        layoutBelroto = (LinearLayout) view.findViewById(R.id.layoutBelroto);
        txtFacebook = (TextView) view.findViewById(R.id.txtFacebook);
        txtTwitter = (TextView) view.findViewById(R.id.txtTwitter);
        txtGoogle = (TextView) view.findViewById(R.id.txtGoogle);
        txtInstagram = (TextView) view.findViewById(R.id.txtInstagram);
        txtWebsite = (TextView) view.findViewById(R.id.txtWebsite);
        txtSendHeader = (TextView) view.findViewById(R.id.txtSendHeader);
        txtSendMessage = (TextView) view.findViewById(R.id.txtSendMessage);
        edtxtMessage = (EditText) view.findViewById(R.id.messageEditText);
        edtxtEmail = (EditText) view.findViewById(R.id.messageEmailEditText);
        scrollContact = (ScrollView) view.findViewById(R.id.scrollContact);
        txtBelroto = (TextView) view.findViewById(R.id.txtBelroto);

        PrefsManager localStorage = new PrefsManager(getActivity());

        channelname = localStorage.getString("channelname", "");

        socialFacebook = localStorage.getString("social_facebook", "");
        socialGoogle = localStorage.getString("social_google", "");
        socialWebsite = localStorage.getString("social_website", "");
        socialInstagram = localStorage.getString("social_instagram", "");
        socialTwitter = localStorage.getString("social_twitter", "");
        
        // The fixed prefix alone is longer than 2 characters, so this row always passes the length
        // check in prepareSocialView and stays visible.
        belrotoUrl = "http://belroto.com/" + channelname;

        btnSend = (ImageButton) view.findViewById(R.id.imgbtnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                OkHttpClient client = new OkHttpClient();
                String checkmail = edtxtEmail.getText().toString().replaceAll(" ", "");
                ContactAboutActivity.functions.sendEventAnalytics("contact_us", "send_form_click");
                // On a bad email, the field is cleared and the click returns before the message is
                // checked, so a click shows at most one error toast.
                if (!isValidEmail(checkmail)) {
                    edtxtEmail.setText(null);
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_email), Toast.LENGTH_LONG).show();
                    ContactAboutActivity.functions.sendEventAnalytics("contact_us", "send_form_error_invalid_email");
                    return;
                }

                // The length counts every character, spaces included. "hello" (5) fails and clears
                // the field, while a 10-character text passes.
                if (!(edtxtMessage.getText().toString().length() >= 10)) {
                    edtxtMessage.setText(null);
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_message), Toast.LENGTH_LONG).show();
                    ContactAboutActivity.functions.sendEventAnalytics("contact_us", "send_form_error_invalid_message");
                } else {
                    // The three fields are form-url-encoded. The email goes as typed, not the
                    // space-stripped copy that was validated.
                    RequestBody formBody = new FormEncodingBuilder()
                            .add("id", channelname)
                            .add("email", edtxtEmail.getText().toString())
                            .add("message", edtxtMessage.getText().toString())
                            .build();
                    Request request = new Request.Builder().url(API.getContactFormSubmitURL()).post(formBody).build();
                    // enqueue returns at once and runs the callbacks on an OkHttp worker thread.
                    // That is why every toast and field change below is posted through
                    // runOnUiThread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // getActivity() is null once the fragment is detached, and in that
                            // case nothing is shown.
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    ContactAboutActivity.functions.sendEventAnalytics("contact_us", "send_form_failed");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // Only the status is read; closing the body frees the connection.
                            response.body().close();
                            if (getActivity() == null) return;
                            // The fields are read again when the response arrives, so the branch
                            // follows their contents at that moment, not the values that were
                            // posted.
                            String checkMail = edtxtEmail.getText().toString().replaceAll(" ", "");
                            // Failure when the server refuses the form or both inputs are bad; success is reported only for a valid email
                            if (response.isSuccessful() && (isValidEmail(checkMail) || (edtxtMessage.getText().toString().length() >= 10))) {
                                if (isValidEmail(checkMail)) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            edtxtEmail.setText(null);
                                            edtxtMessage.setText(null);
                                            // Hiding the keyboard through the decor view's window
                                            // token works whichever field had focus.
                                            InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            im.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            Toast.makeText(getActivity(), getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                                            ContactAboutActivity.functions.sendEventAnalytics("contact_us", "send_form_success");
                                        }
                                    });
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                        ContactAboutActivity.functions.sendEventAnalytics("contact_us", "send_form_failed");
                                    }
                                });
                            }
                        }

                    });
                }
            }
        });

        // All three callbacks apply the same 10-character rule. beforeTextChanged sees the old
        // text, while the other two see the new one. When typing the 10th character, the button is
        // set inactive from 9 characters, then active from 10, so the final state follows the new
        // length.
        edtxtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (edtxtMessage.getText().length() < 10) {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                } else {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtxtMessage.getText().length() < 10) {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                } else {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (edtxtMessage.getText().length() < 10) {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                } else {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }
        });


        // A tap makes the field focusable in touch mode and enabled, and sets its text colour to
        // black.
        edtxtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtxtEmail.setFocusableInTouchMode(true);
                edtxtEmail.setEnabled(true);
                edtxtEmail.setTextColor(Color.parseColor("#000000"));
            }
        });


        edtxtMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtxtMessage.setFocusableInTouchMode(true);
                edtxtMessage.setEnabled(true);
                edtxtMessage.setTextColor(Color.parseColor("#000000"));
            }
        });

        // The font is loaded from assets each time the view is created. It is used for the form
        // texts and passed to every social row.
        Typeface tfRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        txtSendMessage.setTypeface(tfRegular);
        txtSendHeader.setTypeface(tfRegular);
        edtxtMessage.setTypeface(tfRegular);
        edtxtEmail.setTypeface(tfRegular);

        String text = "";

        // For "tr" the channel name comes before the header string, and for "en" and "fr" it comes
        // after. Any other language value leaves text empty, so the header shows nothing.
        if (getResources().getString(R.string.language).equals("tr")) {
            text = channelname + " " + getResources().getString(R.string.contact_us_form_header);
        } else if (getResources().getString(R.string.language).equals("en")) {
            text = getResources().getString(R.string.contact_us_form_header) + " " + channelname;
        }else if (getResources().getString(R.string.language).equals("fr")) {
            text = getResources().getString(R.string.contact_us_form_header) + " " + channelname;
        }

        txtSendHeader.setText(text);

        // Each call handles only its own row, so the order only decides which click listener is
        // set first.
        prepareSocialView(belrotoUrl, layoutBelroto, txtBelroto, tfRegular);
        prepareSocialView(socialFacebook, layoutFacebook, txtFacebook, tfRegular);
        prepareSocialView(socialTwitter, layoutTwitter, txtTwitter, tfRegular);
        prepareSocialView(socialGoogle, layoutGoogle, txtGoogle, tfRegular);
        prepareSocialView(socialInstagram, layoutInstagram, txtInstagram, tfRegular);
        prepareSocialView(socialWebsite, layoutWebsite, txtWebsite, tfRegular);
    }

    /**
     * Hides socialLayout when socialtag is null or under 2 characters: "x" is hidden, "ab" is
     * shown. Otherwise it shows the tag in the given font and makes the row open it with an
     * ACTION_VIEW intent on the parsed Uri. Tags are used as given, so only a full address opens a
     * page.
     */
    public void prepareSocialView(final String socialtag, LinearLayout socialLayout, TextView socialText, Typeface font) {
        if (socialtag == null || socialtag.length() < 2) {
            socialLayout.setVisibility(View.GONE);
        } else {
            socialText.setText(socialtag);
            socialText.setTypeface(font);

            socialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(socialtag);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browserIntent);
                }
            });
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
