/*
 * Shows the application singleton's shared item list as a two-column grid, beneath a collapsing
 * toolbar with a backdrop image. GridSpacingDecoration spreads a 10 dp gap evenly around the
 * cells. The toolbar title stays blank while the bar is expanded and shows a fixed text only when
 * it is fully collapsed. Stopping the screen clears HomeActivity.permissionPending.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.lockapp.ui.AlbumAdapter;
import model.AppItem;

import java.util.ArrayList;

public class SysFamilyActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    public ArrayList<AppItem> items;

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Splits a fixed spacing between neighbouring cells so every gap has the same width. It
     * optionally adds the same spacing on the outer edges.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            int position = recyclerView.getChildAdapterPosition(view);
            // The column comes from position mod spanCount, which holds only while every item
            // takes a single span.
            int column = position % spanCount;
            if (includeEdge) {
                // Left shrinks and right grows by spacing/spanCount per column, so the two sides
                // of an inner gap add up to spacing. With spacing 30 and 2 spans, column 0 gets
                // left 30 and right 15, and column 1 gets left 15 and right 30. Both the outer
                // edges and the middle gap come to 30.
                rect.left = spacing - ((spacing * column) / spanCount);
                rect.right = (spacing * (column + 1)) / spanCount;
                // Only the first row gets top spacing, and every item gets bottom spacing, so rows
                // end up exactly one spacing apart.
                if (position < spanCount) {
                    rect.top = spacing;
                }
                rect.bottom = spacing;
            } else {
                // Without edges the outer sides are zero. With spacing 30 and 2 spans, column 0
                // gets left 0 and right 15, and column 1 gets left 15 and right 0. Top spacing
                // goes only on rows after the first.
                rect.left = (spacing * column) / spanCount;
                rect.right = spacing - (((column + 1) * spacing) / spanCount);
                if (position >= spanCount) {
                    rect.top = spacing;
                }
            }
        }
    }

    public final int dpToPx(int dp) {
        // Converts dp to whole pixels using the screen density; for example, 10 dp at density 2.0
        // gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public final void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int totalScrollRange = -1;

            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, on the first callback, and reused after that.
                if (this.totalScrollRange == -1) {
                    this.totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The title appears only when the range plus the offset reaches zero, e.g. a range
                // of 300 and an offset of -300. The collapsed flag restricts the reset to the
                // single step out of that state.
                if (this.totalScrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Examplesoft Products");
                    this.collapsed = true;
                } else if (this.collapsed) {
                    collapsingToolbarLayout.setTitle(" ");
                    this.collapsed = false;
                }
            }
        });
    }

    public final void reloadData() {
        this.adapter.notifyDataSetChanged();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ads_mainlayout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupCollapsingToolbar();
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.items = new ArrayList<>();
        // The adapter is bound to the shared list in the application singleton, so reloadData
        // shows whatever that list holds.
        this.adapter = new AlbumAdapter(this, UILApplication.getInstance().items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The decoration's span count of 2 must match the layout manager's, or the column math
        // above places gaps wrongly.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(2, dpToPx(10), true));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        reloadData();
        try {
            // The catch lets the grid still show if the backdrop image cannot be loaded.
            Glide.with(this)
                    .load(R.drawable.cover)
                    .into((ImageView) findViewById(R.id.backdrop));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop() {
        super.onStop();
        // Clears the pending-permission flag each time this screen leaves view.
        HomeActivity.permissionPending = false;
    }
}
