/*
 * Feeds a list view with rows built from a list of Video objects. An item whose bannerStatus flag
 * is set becomes a live-banner row, and any other non-null item becomes a compact video row.
 * Banner rows take their name, text, avatar, viewer count and colour from strings given to the
 * constructor, not from the Video itself. Video rows read title, duration, date and thumbnail from
 * the item's videoObjectsString map. Fonts and the number format are prepared once in the
 * constructor and shared by every row. When the last row is built while status is true, the
 * registered Listener is notified.
 */
package com.belroto.partnerajdapekkanofficial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ListFragmentVideoListAdapter extends BaseAdapter {
    /**
     * When true, building the row at the last position calls onAtTheEndOfView; when false,
     * reaching the end of the list does nothing.
     */
    boolean status;
    String bannerArea = "";

    private Activity activity;
    private List<Video> videos_;

    Listener listener;

    DecimalFormat format;
    DecimalFormatSymbols symbols;
    Typeface tfMedium, tfRegular;

    String bannerName = "";
    String bannerColor = "#FFFFFF";
    String bannerAvatar = "";
    String bannerViewers = "0";
    String bannerText = "";
    String liveTagName = "";
    String liveHLS = "";

    /**
     * The activity supplies the asset manager, the layout inflater and the Picasso context, so it
     * must be non-null. The videos list is kept by reference, so later changes to it show up in
     * getCount and getView.
     */
    public ListFragmentVideoListAdapter(String bannerArea, String bannerName, String bannerText, String bannerColor, String bannerAvatar, String bannerViewers, String liveTagName, String liveHLS, boolean status, List<Video> videos_, Activity activity) {
        this.bannerArea = bannerArea;
        this.bannerName = bannerName;
        this.bannerColor = bannerColor;
        this.bannerAvatar = bannerAvatar;
        this.bannerViewers = bannerViewers;
        this.bannerText = bannerText;
        this.liveTagName = liveTagName;
        this.liveHLS = liveHLS;

        this.status = status;
        this.videos_ = videos_;
        this.activity = activity;
        // US format with the grouping separator switched to a dot, so an integer such as 1234567
        // is written as "1.234.567".
        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        format.setDecimalFormatSymbols(symbols);

        tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Needed before a last row is built with status true, because getView calls the listener
     * directly.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return videos_.size();
    }

    @Override
    public Object getItem(int location) {
        return videos_.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderLive viewHolderLive;
        ViewHolder viewHolder = null;
        assert videos_ != null;
        // For a null item no row is built, and the incoming convertView, which may be null, is
        // returned unchanged.
        Video objectItem = videos_.get(position);

        if (objectItem != null) {
            if (objectItem.bannerStatus) {
                viewHolderLive = new ViewHolderLive();

                // A fresh row is inflated every time, since live and video rows use different layouts
                convertView = activity.getLayoutInflater().inflate(R.layout.layout_item_live, parent, false);
                viewHolderLive.txtLiveChannelName = (TextView) convertView.findViewById(R.id.txtLiveChannelName);
                viewHolderLive.txtVisitors = (TextView) convertView.findViewById(R.id.txtVisitors);
                viewHolderLive.txtBannerText = (TextView) convertView.findViewById(R.id.txtBannerText);
                viewHolderLive.imgLiveThumbnail = (ImageView) convertView.findViewById(R.id.imgLiveThumbnail);
                viewHolderLive.imgBackground = (ImageView) convertView.findViewById(R.id.imgBackground);
                viewHolderLive.overlayView = convertView.findViewById(R.id.overlayView);

                viewHolderLive.txtLiveChannelName.setTypeface(tfMedium);
                viewHolderLive.txtBannerText.setTypeface(tfMedium);
                viewHolderLive.txtVisitors.setTypeface(tfRegular);

                if (viewHolderLive.imgLiveThumbnail.getTag() != null && viewHolderLive.imgLiveThumbnail.getTag().equals(bannerAvatar)) {
                    viewHolderLive = (ViewHolderLive) convertView.getTag();
                } else {
                    // The avatar gets 10px rounded corners. NO_CACHE makes Picasso skip its
                    // memory-cache lookup for this request; the result is still stored.
                    Picasso.with(activity).load(bannerAvatar).transform(new RoundedCornersTransformation(10, 0)).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolderLive.imgLiveThumbnail);
                    // The tag records which avatar URL was requested for this image view.
                    viewHolderLive.imgLiveThumbnail.setTag(bannerAvatar);
                }

                viewHolderLive.txtBannerText.setText(bannerText);
                viewHolderLive.txtLiveChannelName.setText(bannerName);
                try {
                    // bannerViewers must be an integer string: "2500" shows "2.500", while text
                    // that is not a number, or is outside int range, shows "0".
                    viewHolderLive.txtVisitors.setText(format.format(Integer.parseInt(bannerViewers)));
                } catch (NumberFormatException e) {
                    viewHolderLive.txtVisitors.setText("0");
                }

                // Both shapes get a 10px corner radius, but only the overlay's shape is filled
                // with bannerColor. The colour must be a string that Color.parseColor accepts,
                // such as "#FFFFFF", or it throws IllegalArgumentException.
                GradientDrawable shape = new GradientDrawable();
                GradientDrawable shapeImg = new GradientDrawable();
                shapeImg.setCornerRadius(10.0f);
                shape.setCornerRadius(10.0f);
                shape.setColor(Color.parseColor(bannerColor));
                viewHolderLive.imgBackground.setBackground(shapeImg);
                viewHolderLive.overlayView.setBackground(shape);
            } else {
                viewHolder = new ViewHolder();

                convertView = activity.getLayoutInflater().inflate(R.layout.layout_video_item_small_vertical, parent, false);
                viewHolder.txtVideoTitle = (TextView) convertView.findViewById(R.id.txtVideoTitle);
                viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
                viewHolder.txtViewCount = (TextView) convertView.findViewById(R.id.txtViewCount);
                viewHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);

                viewHolder.txtVideoTitle.setTypeface(tfMedium);
                viewHolder.txtDuration.setTypeface(tfRegular);

                // A key missing from the map yields null, which shows as empty text.
                viewHolder.txtVideoTitle.setText(objectItem.videoObjectsString.get("title"));
                viewHolder.txtDuration.setText(objectItem.videoObjectsString.get("duration"));
                viewHolder.txtViewCount.setText(objectItem.videoObjectsString.get("date"));

                if (viewHolder.imgThumbnail.getTag() != null && viewHolder.imgThumbnail.getTag().equals(objectItem.videoObjectsString.get("thumbnail"))) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    Picasso.with(activity).load(objectItem.videoObjectsString.get("thumbnail")).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.imgThumbnail);
                    // The tag records which thumbnail URL was requested for this image view.
                    viewHolder.imgThumbnail.setTag(objectItem.videoObjectsString.get("thumbnail"));
                }

                MainActivity.functions.resizeFontSizes(viewHolder.txtVideoTitle, viewHolder.txtViewCount);
            }
        }

        // With 10 videos, building position 9 fires the listener. This happens each time that row
        // is rebuilt, for example when the user scrolls back to it.
        if (videos_ != null && position + 1 == videos_.size() && status == true) {
            listener.onAtTheEndOfView();
        }

        return convertView;
    }

    /**
     * Implemented by the caller to react when the last row has been built, while status is true.
     */
    public interface Listener {
        void onAtTheEndOfView();
    }

    /**
     * Holds the views found in the live-banner layout for one getView call.
     */
    static class ViewHolderLive {
        TextView txtLiveChannelName, txtVisitors, txtBannerText;
        ImageView imgLiveThumbnail, imgBackground;
        View overlayView;
    }

    /**
     * Holds the views found in the compact video layout for one getView call.
     */
    static class ViewHolder {
        TextView txtVideoTitle, txtDuration, txtViewCount;
        ImageView imgThumbnail;
    }
}
