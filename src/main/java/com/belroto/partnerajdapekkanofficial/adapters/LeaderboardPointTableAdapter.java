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
import com.belroto.partnerajdapekkanofficial.models.LeaderboardPointTableItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the leaderboard point table: the action's image, its description and the points it
 * earns. convertView is ignored, so every call inflates and binds a new row.
 */
public class LeaderboardPointTableAdapter extends ArrayAdapter {

    private ArrayList<LeaderboardPointTableItem> data = new ArrayList<>();
    int layoutResourceId;
    Context context;
    Typeface tfMedium, tfRegular;

    Listener listener;

    public interface Listener {
        public void onAtTheEndOfView();
    }

    /**
     * The context must be an Activity, because getView casts it to get the inflater. The list is
     * kept by reference.
     */
    public LeaderboardPointTableAdapter(Context context, int layoutResourceId, ArrayList<LeaderboardPointTableItem> data) {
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
        viewHolder.imgPointImage = (ImageView) row.findViewById(R.id.imgPointImage);
        viewHolder.txtPointDescription = (TextView) row.findViewById(R.id.txtPointDescription);
        viewHolder.txtPointPoints = (TextView) row.findViewById(R.id.txtPointPoints);

        LeaderboardPointTableItem item = data.get(position);

        Picasso.with(context).load(item.getImage()).into(viewHolder.imgPointImage);
        viewHolder.txtPointDescription.setTypeface(tfRegular);
        viewHolder.txtPointDescription.setText(item.getDescription());
        viewHolder.txtPointPoints.setTypeface(tfMedium);
        String points = item.getPoints() + " " + context.getResources().getString(R.string.points);
        viewHolder.txtPointPoints.setText(points);

        // Fires each time the last position is drawn, as in SocialFeedAdapter. setListener must be
        // called first.
        if (data != null && (position + 1) == data.size()) {
            listener.onAtTheEndOfView();
        }

        return row;
    }

    static class ViewHolder {
        ImageView imgPointImage;
        TextView txtPointDescription;
        TextView txtPointPoints;
    }
}
