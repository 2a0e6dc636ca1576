/*
 * Shows videos as thumbnail rows, taking each one's title, duration, date and thumbnail URL from
 * its videoObjectsString map. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag. It also skips a thumbnail load when the ImageView already shows the same URL. When the
 * status flag is true, drawing the last position calls the Listener, so setListener must be called
 * first.
 */
package com.belroto.partnerajdapekkanofficial.adapters;

import android.app.Activity;
import android.graphics.Typeface;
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

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Activity activity;
    private List<Video> videos_;
    /**
     * Gates the end-of-list callback; when false, onAtTheEndOfView is never called.
     */
    boolean status;

    public interface Listener{
        public void onAtTheEndOfView();
    }


    Listener listener;
    Typeface  tfMedium, tfRegular;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public VideoListAdapter(Activity activity, List<Video> movieItems, boolean status) {
        this.activity = activity;
        this.videos_ = movieItems;
        this.status = status;
        tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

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
        // The position is used as the id, so an id follows the slot and not the video when the
        // list changes.
        return position;
    }

    static class ViewHolder
    {
        TextView txtVideoTitle;
        TextView txtDuration;
        TextView txtViewCount;
        ImageView imgThumbnail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // assert is only checked when assertions are enabled, which Android runtimes normally
        // leave off. With a null list, the failure comes from the get call instead.
        assert videos_ != null;
        Video objectItem = videos_.get(position);

        if(objectItem != null) {
            ViewHolder viewHolder;
            // A recycled row keeps its holder in its tag and is bound again below.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.layout_video_item_small_vertical, parent,false);

                viewHolder.txtVideoTitle = (TextView) convertView.findViewById(R.id.txtVideoTitle);
                viewHolder.txtDuration = (TextView)convertView.findViewById(R.id.txtDuration);
                viewHolder.txtViewCount = (TextView)convertView.findViewById(R.id.txtViewCount);
                viewHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
                // Typefaces are set only when a row is created, because recycled rows keep them.
                viewHolder.txtVideoTitle.setTypeface(tfMedium);
                viewHolder.txtDuration.setTypeface(tfRegular);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtVideoTitle.setText(objectItem.videoObjectsString.get("title"));
            viewHolder.txtDuration.setText(objectItem.videoObjectsString.get("duration"));
            // The "date" value is placed in the view-count field.
            viewHolder.txtViewCount.setText(objectItem.videoObjectsString.get("date"));

            // The ImageView's tag records the URL it last loaded. A recycled row already showing
            // the same URL skips the load. Otherwise Picasso loads the image, with NO_STORE
            // keeping it out of the memory cache, and the tag is updated.
            if (viewHolder.imgThumbnail.getTag() != null && viewHolder.imgThumbnail.getTag().equals(objectItem.videoObjectsString.get("thumbnail"))) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                Picasso.with(activity).load(objectItem.videoObjectsString.get("thumbnail")).memoryPolicy(MemoryPolicy.NO_STORE).into(viewHolder.imgThumbnail);
                viewHolder.imgThumbnail.setTag(objectItem.videoObjectsString.get("thumbnail"));
            }

           // Runs on every bind, with the title and view-count views, through the static
           // MainActivity.functions.
           MainActivity.functions.resizeFontSizes(viewHolder.txtVideoTitle, viewHolder.txtViewCount);
        }

        // For example, with 12 videos and status true, drawing position 11 calls the listener.
        if(videos_ != null && (position + 1) == videos_.size() && status) {
            listener.onAtTheEndOfView();
        }

        return convertView;
    }

}
