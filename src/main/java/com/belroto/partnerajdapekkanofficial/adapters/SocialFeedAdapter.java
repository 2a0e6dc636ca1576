/*
 * Renders social-media posts, choosing a row layout for each item from its platform string
 * ("twitter", "facebook", "belroto" or "instagram") and filling in the title, message, date and,
 * for some platforms, an image. getView inflates a fresh row on every call and binds one
 * SocialFeedItem from the shared data list, using two Roboto faces that the constructor loads
 * once. A Listener registered through setListener gets two callbacks: a tap on an Instagram
 * picture, and a notice each time the row for the last position is built. setListener must be
 * called before rows are drawn, because both callbacks call the listener directly.
 */
package com.belroto.partnerajdapekkanofficial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.models.SocialFeedItem;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialFeedAdapter extends ArrayAdapter
{

    /**
     * Holds the same list instance that is passed to ArrayAdapter, so changes the caller makes to
     * its list show up both here and in the count the adapter reports.
     */
    private ArrayList<SocialFeedItem> data = new ArrayList<>();
    int layoutResourceId;
    Context context;
    Typeface tfMedium, tfRegular;
    String color;

    Listener listener;
    PrefsManager localStorage;

    /**
     * onAtTheEndOfView marks that the last position was drawn; onInstagramPhotoClick receives the
     * tapped item's image URL.
     */
    public interface Listener
    {
        public void onAtTheEndOfView();

        public void onInstagramPhotoClick(String url);
    }

    public SocialFeedAdapter(Context context, int layoutResourceId, ArrayList<SocialFeedItem> data, String color)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // The fonts are loaded once per adapter rather than once per row. createFromAsset throws
        // if either file is missing under assets/fonts.
        tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        // color must be a string Color.parseColor accepts, such as "#RRGGBB". It is only parsed
        // when an belroto row is drawn, so a bad value fails then, not here.
        this.color = color;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * convertView is not reused, so every call inflates new views. When the content is the text
     * "null", or the platform matches no case, the base row from layoutResourceId is returned
     * unfilled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        localStorage = new PrefsManager(context);

        // The constructor's context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        final SocialFeedItem feedItem = data.get(position);

        // Content equal to the literal text "null" marks an empty post. getContent must not return
        // a Java null, or equals throws NullPointerException.
        if (!feedItem.getContent().equals("null")) {
            // String switch matching is case-sensitive, so "Twitter" matches no case.
            switch (feedItem.getPlatform()) {
                case "twitter":

                    row = inflater.inflate(R.layout.layout_item_socialfeed_twitter, parent, false);
                    viewHolder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);
                    viewHolder.txtViewMesssage = (TextView) row.findViewById(R.id.txtViewMessage);
                    viewHolder.txtViewDate = (TextView) row.findViewById(R.id.txtViewDate);
                    viewHolder.txtViewDate.setTypeface(tfRegular);
                    viewHolder.txtViewMesssage.setTypeface(tfRegular);
                    viewHolder.txtViewTitle.setTypeface(tfMedium);
                    // For example, the name "news" is shown as "@news".
                    String txt = "@" + feedItem.getName();
                    viewHolder.txtViewTitle.setText(txt);
                    viewHolder.txtViewMesssage.setText(feedItem.getContent());
                    viewHolder.txtViewDate.setText(feedItem.getDate());
                    // Must run after setText, since setText replaces the text and its spans. It
                    // makes web addresses, emails, phone numbers and map addresses in the message
                    // tappable.
                    Linkify.addLinks(viewHolder.txtViewMesssage, Linkify.ALL);

                    break;

                case "facebook":
                    // The layout choice depends on whether an image URL is present. Both layouts
                    // use the same text view ids, so the shared binding after the if/else works
                    // for either.
                    if (!feedItem.getImage().equals("null")) {
                        row = inflater.inflate(R.layout.layout_item_socialfeed_facebook, parent, false);
                        viewHolder.imgPicture = (ImageView) row.findViewById(R.id.imgPicture);
                        viewHolder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);
                        viewHolder.txtViewMesssage = (TextView) row.findViewById(R.id.txtViewMessage);
                        viewHolder.txtViewDate = (TextView) row.findViewById(R.id.txtViewDate);
                        // NO_CACHE skips reading Picasso's memory cache and NO_STORE keeps the
                        // result out of it, so the image is fetched again each time the row is
                        // drawn.
                        Picasso.with(context).load(feedItem.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(viewHolder.imgPicture);

                    } else {
                        row = inflater.inflate(R.layout.layout_item_socialfeed_facebook_noimage, parent, false);
                        viewHolder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);
                        viewHolder.txtViewMesssage = (TextView) row.findViewById(R.id.txtViewMessage);
                        viewHolder.txtViewDate = (TextView) row.findViewById(R.id.txtViewDate);
                    }
                    viewHolder.txtViewDate.setTypeface(tfRegular);
                    viewHolder.txtViewMesssage.setTypeface(tfRegular);
                    viewHolder.txtViewTitle.setTypeface(tfMedium);
                    viewHolder.txtViewTitle.setText(feedItem.getName());
                    viewHolder.txtViewMesssage.setText(feedItem.getContent());
                    viewHolder.txtViewDate.setText(feedItem.getDate());
                    Linkify.addLinks(viewHolder.txtViewMesssage, Linkify.ALL);

                    break;
                case "belroto":
                    row = inflater.inflate(R.layout.layout_item_socialfeed_belroto, parent, false);
                    viewHolder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);
                    viewHolder.txtViewMesssage = (TextView) row.findViewById(R.id.txtViewMessage);
                    viewHolder.txtViewDate = (TextView) row.findViewById(R.id.txtViewDate);
                    viewHolder.txtViewDate.setTypeface(tfRegular);
                    viewHolder.txtViewMesssage.setTypeface(tfRegular);
                    viewHolder.txtViewTitle.setTypeface(tfMedium);

                    // Only belroto titles take the configured color. Other platforms keep the
                    // color set by their layout.
                    viewHolder.txtViewTitle.setTextColor(Color.parseColor(color));

                    viewHolder.txtViewTitle.setText(feedItem.getName());
                    viewHolder.txtViewMesssage.setText(feedItem.getContent());
                    viewHolder.txtViewDate.setText(feedItem.getDate());
                    Linkify.addLinks(viewHolder.txtViewMesssage, Linkify.ALL);

                    break;
                case "instagram":
                    row = inflater.inflate(R.layout.layout_item_socialfeed_instagram, parent, false);
                    viewHolder.imgPicture = (ImageView) row.findViewById(R.id.imgPicture);
                    viewHolder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);
                    viewHolder.txtViewMesssage = (TextView) row.findViewById(R.id.txtViewMessage);
                    viewHolder.txtViewDate = (TextView) row.findViewById(R.id.txtViewDate);

                    // Without an image the picture is set to GONE so it takes no space, and no
                    // click handler is attached.
                    if (!feedItem.getImage().equals("null")) {
                        Picasso.with(context).load(feedItem.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(viewHolder.imgPicture);

                        viewHolder.imgPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // feedItem is final, so the handler captures the item for this
                                // position and reports its image URL.
                                listener.onInstagramPhotoClick(feedItem.getImage());
                            }
                        });

                    } else
                        viewHolder.imgPicture.setVisibility(View.GONE);

                    viewHolder.txtViewDate.setTypeface(tfRegular);
                    viewHolder.txtViewMesssage.setTypeface(tfRegular);
                    viewHolder.txtViewTitle.setTypeface(tfMedium);
                    viewHolder.txtViewTitle.setText(feedItem.getName());
                    viewHolder.txtViewMesssage.setText(feedItem.getContent());
                    viewHolder.txtViewDate.setText(feedItem.getDate());
                    Linkify.addLinks(viewHolder.txtViewMesssage, Linkify.ALL);
                    break;
            }
        }

        // Detects the last index. For example, with 20 items this fires when position 19 is drawn,
        // and again every time that row is rebuilt.
        if (data != null && (position + 1) == data.size()) {
            listener.onAtTheEndOfView();
        }

        return row;
    }

    /**
     * Groups the views found for the current row only. It is never stored in a tag, so it lasts
     * for one getView call.
     */
    static class ViewHolder
    {
        TextView txtViewTitle;
        TextView txtViewMesssage;
        ImageView imgPicture;
        TextView txtViewDate;

    }

}
