/*
 * Binds a list of FilterObjects to RecyclerView rows that each show a preview image from the app's
 * assets and a text label. Tapping a row's image reports that row's position to the OnClickFilter
 * callback passed to the constructor. Each object's status flag decides whether its label shows.
 * setLs only swaps the list reference, so the caller must refresh the rows afterwards.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.FilterObjects;

import java.util.ArrayList;

public class AdapterFilter extends RecyclerView.Adapter<AdapterFilter.FilterHolder> {

    private Context mContext;
    private ArrayList<FilterObjects> ls;
    private OnClickFilter onClickFilter;
    private boolean isEffect;

    public AdapterFilter(Context mContext, ArrayList<FilterObjects> ls, OnClickFilter onClickFilter) {
        this.isEffect = false;
        this.mContext = mContext;
        this.ls = ls;
        this.onClickFilter = onClickFilter;
    }

    public ArrayList<FilterObjects> getLs() {
        return ls;
    }

    public void setLs(ArrayList<FilterObjects> ls) {
        this.ls = ls;
    }

    public FilterObjects getItem(int position) {
        return ls.get(position);
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image,parent,false);
        return new FilterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        FilterObjects objects = ls.get(position);
        holder.thumbnail.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(Uri.parse("file:///android_asset/" + objects.getIv_review())).into(holder.thumbnail);
        // The listener captures the position at bind time, and each rebind of a recycled holder
        // replaces it with a new one.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFilter.onClickFilter(position);
            }
        });
        // Both branches set visibility because holders are recycled; without the else branch, a
        // reused row could keep the label from an earlier item.
        if(objects.isStatus()){
            holder.tv_click.setVisibility(View.VISIBLE);
        }else {
            holder.tv_click.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return ls.size();
    }

    public interface OnClickFilter{
        void onClickFilter(int pos);
    }

    /**
     * Caches the preview image and label, which are looked up once per inflated row.
     */
    public class FilterHolder extends RecyclerView.ViewHolder  {
        ImageView thumbnail;
        TextView tv_click;

        public FilterHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_image);
            tv_click = itemView.findViewById(R.id.tv_back);
        }

    }
}
