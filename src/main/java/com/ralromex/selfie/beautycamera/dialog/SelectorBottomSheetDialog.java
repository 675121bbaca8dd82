/*
 * Bottom sheet listing photo albums from AlbumCache; tapping one reports its name and path to an
 * OnSelectListener and closes the sheet. setContentView creates the list and its AlbumAdapter, so
 * it must run before loadData, which hands the cached album photos and names to the adapter.
 */
package com.ralromex.selfie.beautycamera.dialog;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.adapter.AlbumAdapter;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;

public class SelectorBottomSheetDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;

    private AlbumAdapter adapter;

    private OnSelectListener listener = null;
    /**
     * Only read when setupList builds the adapter.
     */
    private boolean multiSelect = false;

    public SelectorBottomSheetDialog(Context context, boolean multiSelectEnable, OnSelectListener listener) {
        super(context);
        this.listener = listener;
        this.multiSelect = multiSelectEnable;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The layout must contain a RecyclerView with id mRecyclerView.
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        setupList();
    }

    private void setupList() {
        adapter = new AlbumAdapter(getContext(), multiSelect);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumSelectListener() {
            @Override
            public void onAlbumClick(String albumName, String albumPath) {
                if (listener != null) {
                    listener.onSelect(albumName, albumPath);
                }
                // Closes after reporting, even when no listener was given.
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained. AlbumCache is read only at the moment of the call,
     * so later changes there show only after another call.
     */
    public SelectorBottomSheetDialog loadData() {
        adapter.setAlbums(AlbumCache.getInstance().getAlbumPhotos(), AlbumCache.getInstance().getAlbumNames());
        return this;
    }

    public interface OnSelectListener {
        void onSelect(String albumName, String albumPath);
    }
}
