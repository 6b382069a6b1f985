/*
 * Supplies list rows from MusicObjects, showing each track's name, album art and a play marker.
 * getView reuses a recycled row when one is passed in, looks up its child views again and fills
 * them from the item at that position. Album art comes from Utils.getImageAudio using the item's
 * album id, and the app icon is used instead when that returns null.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.MusicObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;

import java.util.ArrayList;

public class AdapterMusic extends BaseAdapter {
    private ArrayList<MusicObject> ls;
    private Context context;
    /**
     * These views are shared across calls and overwritten by every getView, so they only ever hold
     * the most recently bound row's views.
     */
    TextView tv_name;
    ImageView iv_image;
    ImageView iv_play;

    public AdapterMusic(ArrayList<MusicObject> ls, Context context) {
        this.ls = ls;
        this.context = context;
    }

    public ArrayList<MusicObject> getLs() {
        return ls;
    }

    public void setLs(ArrayList<MusicObject> ls) {
        this.ls = ls;
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public MusicObject getItem(int position) {
        return ls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // The row is inflated with no parent, so the layout params on the row's root element
            // are not applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music,null);
        }
        tv_name = convertView.findViewById(R.id.tv_name);
        iv_image = convertView.findViewById(R.id.iv_music);
        iv_play = convertView.findViewById(R.id.iv_play);
        MusicObject musicObject = getItem(position);
        tv_name.setText(musicObject.getName());
        Bitmap bm = Utils.getImageAudio(convertView.getContext(),musicObject.getIdAlbum());
        if (bm != null) {
            iv_image.setImageBitmap(bm);
        } else {
            iv_image.setImageResource(R.drawable.ic_icon);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
        // status is set.
        if(musicObject.isStatus()){
            iv_play.setVisibility(View.VISIBLE);
        }else {
            iv_play.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
