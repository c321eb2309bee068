/*
 * Supplies the main pager's two pages, photos and albums, plus a custom tab view for each. The
 * page count comes from the icon array while titles are read by the same index, so both arrays
 * must stay the same length. getItem builds a new fragment for each position it is asked for.
 */
package com.fennolor.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.fennolor.gallery.R;
import com.fennolor.gallery.fragments.AlbumsFragment;
import com.fennolor.gallery.fragments.DrawerFragment;
import com.fennolor.gallery.fragments.ImagesFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles = new String[] { "Photos", "Albums" };
    private int[] tabIcons;
    private final Context context;

    public TabPagerAdapter(androidx.fragment.app.FragmentManager fm, DrawerFragment mFragmentDrawer, Context context) {
        super(fm);
        this.context = context;
        // Indexes line up with titles: 0 is Photos with tabselector_all, 1 is Albums with
        // tabselector_album.
        this.tabIcons = new int[]{R.drawable.tabselector_all, R.drawable.tabselector_album};
    }

    @Override
    public int getCount() {
        return tabIcons.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position exists yet; any
        // position past 1 yields null.
        switch (position) {
            case 0:
                return new ImagesFragment();
            case 1:
                return new AlbumsFragment();
        }
        return null;
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the caller must attach the view, for example as a tab's
        // custom view.
        View v = LayoutInflater.from(context).inflate(R.layout.main_custom_tab, null);

        TextView tv = v.findViewById(R.id.title);
        tv.setText(titles[position]);
        ImageView img = v.findViewById(R.id.icon);
        img.setImageResource(tabIcons[position]);

        return v;
    }
}
