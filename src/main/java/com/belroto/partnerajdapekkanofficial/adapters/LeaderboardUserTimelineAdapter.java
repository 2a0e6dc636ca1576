package com.belroto.partnerajdapekkanofficial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Rows of one leaderboard ranking: position, round avatar, name and points. convertView is
 * ignored, so every call inflates and binds a new row.
 */
public class LeaderboardUserTimelineAdapter extends ArrayAdapter {

    private ArrayList<LeaderboardUser> data = new ArrayList<>();
    int layoutResourceId;
    Context context;
    Typeface tfMedium, tfRegular;

    Listener listener;

    public interface Listener {
        public void onAtTheEndOfView();
    }

    /**
     * The context must be an Activity, because getView casts it to get the inflater. The list is
     * kept by reference, so rows appended to it show after notifyDataSetChanged.
     */
    public LeaderboardUserTimelineAdapter(Context context, int layoutResourceId, ArrayList<LeaderboardUser> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtTimelinePosition = (TextView) row.findViewById(R.id.txtTimelinePosition);
        viewHolder.imgTimelineAvatar = (ImageView) row.findViewById(R.id.imgTimelineAvatar);
        viewHolder.txtTimelineName = (TextView) row.findViewById(R.id.txtTimelineName);
        viewHolder.txtTimelinePoints = (TextView) row.findViewById(R.id.txtTimelinePoints);

        LeaderboardUser user = data.get(position);

        viewHolder.txtTimelinePosition.setTypeface(tfMedium);
        viewHolder.txtTimelinePosition.setText(String.valueOf(user.getPosition()));
        Picasso.with(context).load(user.getAvatar()).transform(new CropCircleTransformation()).into(viewHolder.imgTimelineAvatar);
        viewHolder.txtTimelineName.setTypeface(tfRegular);
        viewHolder.txtTimelineName.setText(user.getName());
        viewHolder.txtTimelinePoints.setTypeface(tfMedium);
        String points = user.getPoint() + " " + context.getResources().getString(R.string.points);
        viewHolder.txtTimelinePoints.setText(points);

        // Fires each time the last position is drawn; the fragment then asks for the next page.
        if (data != null && (position + 1) == data.size()) {
            listener.onAtTheEndOfView();
        }

        return row;
    }

    static class ViewHolder {
        TextView txtTimelinePosition;
        ImageView imgTimelineAvatar;
        TextView txtTimelineName;
        TextView txtTimelinePoints;
    }
}
