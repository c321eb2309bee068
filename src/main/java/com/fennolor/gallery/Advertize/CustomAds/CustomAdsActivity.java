/*
 * Lists promoted apps in a three-column grid with pull-to-refresh. onCreate sets the layout and
 * toolbar, then setupViews builds the list and adapter and calls loadAds. loadAds must come after
 * them because it uses the list, the adapter and the refresh view. loadAds parses the first stored
 * JSON string from AppController into AdItem objects, copies them into the list the adapter holds,
 * and swaps between the grid and an empty layout.
 */
package com.fennolor.gallery.Advertize.CustomAds;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennolor.gallery.R;
import com.fennolor.gallery.utils.AppController;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomAdsActivity extends AppCompatActivity {

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private AdsAdapter adapter;
    public ArrayList<AdItem> ads;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The anonymous TypeToken subclass keeps the generic type List<AdItem>, which Gson needs to
     * build AdItem elements instead of plain maps.
     */
    Type adsType = new TypeToken<List<AdItem>>() {
    }.getType();
    ArrayList<AdItem> parsedAds;
    private Toolbar toolbar;

    private void setupViews() {
        this.ads = new ArrayList<>();
        this.adapter = new AdsAdapter(this, this.ads);
        this.emptyLayout = (LinearLayout) findViewById(R.id.no_vdo_found_layout);
        this.recyclerView = (RecyclerView) findViewById(R.id.excludeRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CustomAdsActivity.this.loadAds();
            }
        });
        // Loads once at startup; later loads come from the swipe gesture.
        loadAds();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public void loadAds() {
        this.swipeRefresh.setRefreshing(true);
        // Clears and refills the same list instance the adapter holds, so notifyDataSetChanged
        // shows the new contents.
        this.ads.clear();
        // An empty stored string means no ads and gives an empty list instead of being parsed.
        if (!AppController.getAdsData1().equals("")) {
            this.parsedAds = (ArrayList) new Gson().fromJson(AppController.getAdsData1(), this.adsType);
        } else {
            this.parsedAds = new ArrayList<>();
        }
        // the second list is parsed but not shown
        if (!AppController.getAdsData2().equals("")) {
            ArrayList extraAds = (ArrayList) new Gson().fromJson(AppController.getAdsData2(), this.adsType);
        } else {
            new ArrayList<>();
        }
        this.ads.addAll(this.parsedAds);
        this.adapter.notifyDataSetChanged();
        // With no ads, the refresh layout is hidden and the empty layout is shown; one or more ads
        // reverse that.
        if (this.ads.size() <= 0) {
            this.swipeRefresh.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            this.swipeRefresh.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        }
        // Parsing and binding run on the calling thread, so the spinner is turned off as soon as
        // the work returns.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ads);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.more_apps);
        setSupportActionBar(this.toolbar);
        // The toolbar's navigation button runs the normal back action.
        this.toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        setupViews();
    }
}
