/*
 * Fills the About screen with two app messages and an about text. Part of each message is colored
 * according to the language resource, and the about text is loaded as HTML from PrefsManager.
 * onCreateView inflates the layout, then onViewCreated passes it to initView. initView looks up
 * the text views, applies the theme color and fonts, builds the colored spans and sets the click
 * handlers. Tapping either message logs an analytics event through ContactAboutActivity.functions
 * and opens the same web page in a browser. The other lifecycle overrides only call through to
 * Fragment.
 */
package com.belroto.partnerajdapekkanofficial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.ContactAboutActivity;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.belroto.partnerajdapekkanofficial.utils.Theme;

public class AboutFragment extends Fragment
{
    /**
     * Looked up in initView and valid only while the fragment's view exists.
     */
    TextView txtAboutAppTitle, txtAboutAppMessage, txtAboutAppMessage2, txtAboutUsTitle, txtAboutUsMessage;

    String channelname;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_about, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        // Runs after inflation, so the lookups in initView find the layout's views.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view)
    {

        txtAboutAppTitle = (TextView) view.findViewById(R.id.txtAboutAppTitle);

        // Only French appends the "'application" suffix to the header resource. Other languages
        // keep whatever title the layout sets.
        if (getResources().getString(R.string.language).equals("fr")) {
            String txt = getResources().getString(R.string.about_app_header) + "'application";
            txtAboutAppTitle.setText(txt);
        }

        txtAboutAppMessage = (TextView) view.findViewById(R.id.txtAboutAppMessage);
        txtAboutUsTitle = (TextView) view.findViewById(R.id.txtAboutUsTitle);
        txtAboutAppMessage2 = (TextView) view.findViewById(R.id.txtAboutAppMessage2);
        txtAboutUsMessage = (TextView) view.findViewById(R.id.txtAboutUsMessage);

        // Read from the prefs key "channelname", with an empty string as the default.
        channelname = new PrefsManager(getActivity()).getString("channelname", "");
        // Uses the Theme value current at the moment the view is built.
        txtAboutAppTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        txtAboutUsTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);

        Typeface tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tfRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        txtAboutAppTitle.setTypeface(tfMedium);
        txtAboutUsTitle.setTypeface(tfMedium);

        txtAboutAppMessage.setTypeface(tfRegular);
        txtAboutUsMessage.setTypeface(tfRegular);
        // Highlight language-specific parts of the about messages
        Spannable wordtoSpan = new SpannableString(getResources().getString(R.string.about_app_msg));
        Spannable wordtoSpan2 = new SpannableString(getResources().getString(R.string.about_app_msg2));
        // Span ranges are fixed character indices into translated strings. setSpan throws
        // IndexOutOfBoundsException when an end passes the text length. For "tr" the first message
        // needs at least 24 characters and the second at least 65; for "en", 41 and 10. Any other
        // language leaves both messages uncolored, and editing a translation shifts which
        // characters are colored.
        if (getResources().getString(R.string.language).equals("tr")) {
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12")), 12, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan2.setSpan(new ForegroundColorSpan(Color.BLUE), 50, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (getResources().getString(R.string.language).equals("en")) {
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12")), 29, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (getResources().getString(R.string.language).equals("fr")) {
            // The suffix "'belroto.com" is 12 characters and the highlight runs from index 41 to
            // the end. The base text must therefore be at least 29 characters, or start would
            // exceed end.
            wordtoSpan = new SpannableString(getResources().getString(R.string.about_app_msg)+"'belroto.com");
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12")), 41, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The French second message must be at least 50 characters long.
            wordtoSpan2.setSpan(new ForegroundColorSpan(Color.BLUE), 41, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtAboutAppMessage.setText(wordtoSpan);
        txtAboutAppMessage2.setText(wordtoSpan2);
        PrefsManager prefsManager = new PrefsManager(getActivity());
        // Html.fromHtml turns tags in the stored "about" string into styled text; the empty
        // default gives an empty view.
        txtAboutUsMessage.setText(Html.fromHtml(prefsManager.getString("about", "")));

        // The two handlers differ only in the analytics label they send.
        txtAboutAppMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContactAboutActivity.functions.sendEventAnalytics("about_us", "click_belroto.com");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.belroto.com/mobil-uygulama-olustur"));
                // startActivity throws ActivityNotFoundException if no installed app handles
                // ACTION_VIEW for this URI.
                startActivity(browserIntent);
            }
        });

        txtAboutAppMessage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactAboutActivity.functions.sendEventAnalytics("about_us", "click_touchnow");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.belroto.com/mobil-uygulama-olustur"));
                startActivity(browserIntent);
            }
        });

    }

}
