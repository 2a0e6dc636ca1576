/*
 * Builds chat rows for a live stream from LiveChatItem data. Each call inflates a new row and
 * fills in the avatar, the username followed by a colon, and the message. Rows are then faded
 * according to their position and the size of the list, so the first rows are the most transparent
 * and the last row keeps the layout's own alpha. The list passed in is the same one the
 * ArrayAdapter superclass holds, so items added through either one are drawn by getView.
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

public class LiveListViewLandscapeMessageAdapter extends ArrayAdapter {
    int layoutResourceId;
    Context context;
    private ArrayList<LiveChatItem> data = new ArrayList<>();
    PrefsManager localStorage;

    public LiveListViewLandscapeMessageAdapter(Context context, int layoutResourceId, ArrayList<LiveChatItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        localStorage = new PrefsManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The convertView argument is ignored. Because every row starts from the layout's
        // defaults, rows that match no alpha case below need no reset.
        View row = inflater.inflate(layoutResourceId, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.imgPicture = (ImageView) row.findViewById(R.id.imgPicture);
        holder.listViewItemLayout = (RelativeLayout) row.findViewById(R.id.listViewItemLayout);
        holder.txtListViewMessage = (TextView) row.findViewById(R.id.txtListViewMessage);
        holder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);

        LiveChatItem item = data.get(position);

        // The avatar is resized to 768x768 (32 * 24), centre-cropped, then given corners of radius
        // 50. Both callbacks are empty, so a failed load just leaves the image view as the layout
        // set it.
        Picasso.with(context).load(item.getAvatar()).resize(32 * 24, 32 * 24).centerCrop().transform(new RoundedCornersTransformation(50, 0)).into(holder.imgPicture, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
        holder.txtListViewMessage.setText(item.getMessage());
        // A username of "guest" becomes the title "guest:".
        final String txt = item.getUsername() + ":";
        holder.txtViewTitle.setText(txt);

        // Older messages (lower positions) fade out more strongly
        if (data.size() == 2) {
            // A list of one item matches no size case, so its only row keeps full opacity.
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(.8f);
                    break;
                default:
                    break;
            }
        }
        if (data.size() == 3) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(.6f);
                    break;
                case 1:
                    holder.listViewItemLayout.setAlpha(.8f);
                    break;
                default:
                    break;
            }
        }
        if (data.size() == 4) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(.4f);
                    break;
                case 1:
                    holder.listViewItemLayout.setAlpha(.6f);
                    break;
                case 2:
                    holder.listViewItemLayout.setAlpha(.8f);
                    break;
                default:
                    break;
            }
        }
        // With five items, positions 0 to 3 get alpha .2, .4, .6 and .8, and position 4 is left
        // unchanged.
        if (data.size() == 5) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(.2f);
                    break;
                case 1:
                    holder.listViewItemLayout.setAlpha(.4f);
                    break;
                case 2:
                    holder.listViewItemLayout.setAlpha(.6f);
                    break;
                case 3:
                    holder.listViewItemLayout.setAlpha(.8f);
                    break;
                default:
                    break;
            }
        }
        // Above five items only positions 0 to 4 are faded, stepping .1, .3, .5, .7, .9. With 8
        // items, position 4 is at .9 and positions 5 to 7 keep full opacity.
        if (data.size() > 5) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(.1f);
                    break;
                case 1:
                    holder.listViewItemLayout.setAlpha(.3f);
                    break;
                case 2:
                    holder.listViewItemLayout.setAlpha(.5f);
                    break;
                case 3:
                    holder.listViewItemLayout.setAlpha(.7f);
                    break;
                case 4:
                    holder.listViewItemLayout.setAlpha(.9f);
                    break;
                default:
                    break;
            }
        }

        return row;
    }

    /**
     * Holds the looked-up views of one row; it is filled anew on every getView call and not
     * attached to the row.
     */
    static class ViewHolder {
        RelativeLayout listViewItemLayout;
        TextView txtViewTitle;
        TextView txtListViewMessage;
        ImageView imgPicture;
    }
}
