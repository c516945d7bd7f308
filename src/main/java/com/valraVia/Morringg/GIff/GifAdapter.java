/*
 * Feeds a RecyclerView with animated GIFs from an array of integer references: the array length
 * sets the item count, each row inflates the img_gif layout and keeps its ImageView, and binding
 * asks Glide to decode the entry at that position as a GIF into that view. The Context passed in
 * serves both inflation and Glide.
 */
package com.valraVia.Morringg.GIff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GifAdapter extends RecyclerView.Adapter {

    Context context;
    Integer[] images;

    public GifAdapter(Context c, Integer[] mygifs) {
        context = c;
        this.images = mygifs;
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGifViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a GifViewHolder.
        loadGif((GifViewHolder) holder, position);
    }

    public void loadGif(GifViewHolder holder, int position) {
        // Center-crops to the view, caches the source data on disk and cross-fades over whatever
        // the recycled view showed before.
        Glide.with(context).load(images[position])
                .asGif()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(holder.imageView);
    }

    public GifViewHolder createGifViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.img_gif, parent, false);
        return new GifViewHolder(itemView);
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public GifViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
        }
    }
}
