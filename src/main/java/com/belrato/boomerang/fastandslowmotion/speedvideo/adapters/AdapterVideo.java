/*
 * Binds VideoObjects to RecyclerView rows showing a thumbnail, name, formatted size and duration,
 * plus a remove icon. Glide loads each thumbnail straight from the object's file path and draws
 * the app icon instead when loading fails. Taps on the row body and on the remove icon go to the
 * two methods of the OnClickVideo callback passed to the constructor, each with the position the
 * row was bound at. setLs swaps the backing list without notifying the RecyclerView.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class AdapterVideo extends RecyclerView.Adapter<AdapterVideo.VideoHolder> {
    private ArrayList<VideoObject> ls;
    private Context context;
    private OnClickVideo onClickVideo;

    public AdapterVideo(ArrayList<VideoObject> ls, Context context, OnClickVideo onClickVideo) {
        this.ls = ls;
        this.context = context;
        this.onClickVideo = onClickVideo;
    }

    public ArrayList<VideoObject> getLs() {
        return ls;
    }

    public void setLs(ArrayList<VideoObject> ls) {
        this.ls = ls;
    }

    public VideoObject getItem(int position) {
        return ls.get(position);
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
        final VideoObject videoObject = getItem(position);
        holder.tv_name.setText(videoObject.getName());
        holder.tv_size.setText(Utils.sizeMB(videoObject.getSize()));
        holder.tv_duration.setText(Utils.MMStohhmmss(videoObject.getDuration()));
        // Uri.fromFile turns the stored path into a file URI that Glide loads as the row's
        // thumbnail.
        Glide.with(context).load(Uri.fromFile(new File(videoObject.getPath()))).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.iv_image.setImageResource(R.drawable.ic_icon);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(holder.iv_image);
        holder.ln_itemvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideo.onClickVideo(position);
            }
        });
        // Removal only goes through the callback; the adapter never changes ls itself, so the
        // listener must edit the list and refresh the rows.
        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideo.onRemoveVideo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ls.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface OnClickVideo {
        void onClickVideo(int pos);
        void onRemoveVideo(int pos);
    }

    /**
     * Holds the row's views, found once at inflation; rl_check is looked up under the ln_check id.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        ImageView iv_remove;
        RelativeLayout rl_check;
        LinearLayout ln_itemvideo;
        TextView tv_name;
        TextView tv_duration;
        TextView tv_size;

        public VideoHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_video);
            iv_remove = itemView.findViewById(R.id.iv_remove_video);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_size = itemView.findViewById(R.id.tv_size);
            rl_check = itemView.findViewById(R.id.ln_check);
            ln_itemvideo = itemView.findViewById(R.id.ln_itemvideo);
        }
    }
}
