/*
 * Shows promoted apps in a RecyclerView, binding each row to the app name, an image and a click
 * that opens the app's Play Store page. The image comes from a jpg cached on external storage when
 * that file exists, and otherwise from the item's URL; Glide loads it in both cases. The adapter
 * keeps the caller's list by reference, so CustomAdsActivity refills that same list and then calls
 * notifyDataSetChanged.
 */
package com.fennolor.gallery.Advertize.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private ArrayList<AdItem> ads;

    private class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        TextView appNameText;

        AdViewHolder(View view) {
            super(view);
            this.adImage = (ImageView) view.findViewById(R.id.ivAds);
            this.appNameText = (TextView) view.findViewById(R.id.txtAppName);
            TextView textView = (TextView) view.findViewById(R.id.tvAppDesc);
        }
    }

    public AdsAdapter(Context context, ArrayList<AdItem> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return this.ads == null ? 0 : this.ads.size();
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow list order rather than the item itself.
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AdItem adItem = this.ads.get(position);
        // The cast holds because onCreateViewHolder only ever builds AdViewHolder.
        AdViewHolder adViewHolder = (AdViewHolder) holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A package id of com.example.app gives the details page URL ending in
                // id=com.example.app.
                String url = "https://play.google.com/store/apps/details?id=" + adItem.getPackageId();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                AdsAdapter.this.context.startActivity(intent);
            }
        });
        adViewHolder.appNameText.setText(adItem.getAppName());
        // With external storage at /sdcard, this app's package p and an ad package q, the checked
        // path is /sdcard/.p/q.jpg.
        File file = new File(Environment.getExternalStorageDirectory() + "/." + this.context.getPackageName() + "/" + adItem.getPackageId() + ".jpg");
        if (file.exists()) {
            Glide.with(this.context).load(file).into(adViewHolder.adImage);
        } else {
            Glide.with(this.context).load(adItem.getImageUrl()).into(adViewHolder.adImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView attaches the row itself,
        // hence false.
        return new AdViewHolder(LayoutInflater.from(this.context).inflate(R.layout.custom_ads_item, parent, false));
    }
}
