/*
 * Shows the videos of a Playlist as rows and marks the row at currentIndex with a visible
 * indicator. Row views are recycled: a new row gets a ViewHolder stored as its tag, and a reused
 * row gets its holder back from the tag. Title, duration, date and thumbnail come from each
 * video's videoObjectsString map. currentIndex is set in the constructor and not changed by this
 * class.
 */
package com.belroto.partnerajdapekkanofficial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.models.Playlist;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PlaylistModeAdapter extends BaseAdapter {
    Typeface tfMedium, tfRegular;
    private Activity activity;
    private Playlist playlist;
    /**
     * The position whose row shows the playing indicator; a value outside 0..size-1 marks no row.
     */
    int currentIndex;

    public PlaylistModeAdapter(Activity activity, Playlist plist, int currentIndex) {
        this.activity = activity;
        playlist = plist;
        this.currentIndex = currentIndex;

        tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        // Both the count and the items come straight from playlist.videos, so that list must be
        // non-null.
        return playlist.videos.size();
    }

    @Override
    public Object getItem(int location) {
        return playlist.videos.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled convertView still holds the previous row's content. Every property that can
        // differ between rows is therefore set again below, including the indicator's visibility
        // in both branches.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_playlist_item_vertical, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtViewCount = (TextView) convertView.findViewById(R.id.txtViewCount);
            viewHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            viewHolder.imgIndicator = (ImageView) convertView.findViewById(R.id.imgPlayingVideo);
            viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Video objectItem = playlist.videos.get(position);

        if (objectItem != null) {
            Typeface tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            Typeface tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

            viewHolder.txtTitle.setTypeface(tfMedium);
            viewHolder.txtDuration.setTypeface(tfRegular);
            viewHolder.txtViewCount.setTypeface(tfRegular);

            viewHolder.txtTitle.setText(objectItem.videoObjectsString.get("title"));
            viewHolder.txtDuration.setText(objectItem.videoObjectsString.get("duration"));
            viewHolder.txtViewCount.setText(objectItem.videoObjectsString.get("date"));

            // NO_STORE keeps the decoded thumbnail out of Picasso's memory cache, though a bitmap
            // already cached there can still be used.
            Picasso.with(activity).load(objectItem.videoObjectsString.get("thumbnail")).memoryPolicy(MemoryPolicy.NO_STORE).into(viewHolder.imgThumbnail);

            // The date line is drawn white at 70% opacity on every bind.
            viewHolder.txtViewCount.setTextColor(Color.WHITE);
            viewHolder.txtViewCount.setAlpha(0.7f);

            // Mark the video that is currently playing
            if (currentIndex == position) {
                viewHolder.imgIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgIndicator.setVisibility(View.GONE);
            }
        }

        MainActivity.functions.resizeFontSizes(viewHolder.txtTitle, viewHolder.txtViewCount);

        return convertView;
    }

    /**
     * Holds the views found in one playlist row and is kept as the row's tag for reuse.
     */
    static class ViewHolder {
        TextView txtTitle, txtDuration, txtViewCount;
        ImageView imgThumbnail, imgIndicator;
    }
}
