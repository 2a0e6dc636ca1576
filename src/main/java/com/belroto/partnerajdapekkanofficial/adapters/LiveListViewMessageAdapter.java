/*
 * Builds live chat rows from LiveChatItem data, inflating a new row for each call from the layout
 * id given to the constructor. Each row is filled with a rounded avatar, a "username:" title and
 * the message text, with no per-position styling.
 */
package com.belroto.partnerajdapekkanofficial.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.models.LiveChatItem;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class LiveListViewMessageAdapter extends ArrayAdapter {
    int layoutResourceId;
    Context context;
    private ArrayList<LiveChatItem> data = new ArrayList<>();
    PrefsManager localStorage;

    public LiveListViewMessageAdapter(Context context, int layoutResourceId, ArrayList<LiveChatItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        localStorage = new PrefsManager(context);

        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The convertView argument is not used; each call inflates a new row from
        // layoutResourceId.
        View row = inflater.inflate(layoutResourceId, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.imgPicture = (ImageView) row.findViewById(R.id.imgPicture);
        holder.listViewItemLayout = (RelativeLayout) row.findViewById(R.id.listViewItemLayout);
        holder.txtListViewMessage = (TextView) row.findViewById(R.id.txtListViewMessage);
        holder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);

        LiveChatItem item = data.get(position);

        // The avatar is loaded at 768x768 (32 * 24), centre-cropped and given corners of radius
        // 50. The empty callbacks mean a failed load leaves the view as inflated.
        Picasso.with(context).load(item.getAvatar()).resize(32 * 24, 32 * 24).centerCrop().transform(new RoundedCornersTransformation(50, 0)).into(holder.imgPicture, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });


        // These reads go back to data at the same position, so they refer to the same item as the
        // item variable.
        holder.txtListViewMessage.setText(data.get(position).getMessage());
        final String txt = data.get(position).getUsername() + ":";
        holder.txtViewTitle.setText(txt);

        return row;
    }

    static class ViewHolder {
        RelativeLayout listViewItemLayout;
        TextView txtViewTitle;
        TextView txtListViewMessage;
        ImageView imgPicture;
    }
}
