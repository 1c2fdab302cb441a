/*
 * Reads every favourite from DBHandler on the calling thread, gives the same list to the
 * application's data helper and shows it in a three-column grid. Loads happen once when the view
 * is created, on each UPDATE_LIST broadcast, and on permissionReceived after the view exists.
 * Unlike the albums tab, it does not reload on resume, so changes made elsewhere appear only after
 * a broadcast or a new view.
 */
package com.briverio.gallery.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.R;
import com.briverio.gallery.SearchActivity;
import com.briverio.gallery.adapters.FolderContentAdapter;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.ItemClickListener;

import java.util.ArrayList;

/**
 * Favorites tab: a grid of the favourites, newest first, kept as the DataHelper favourite list.
 */
public class FavoriteFragment extends Fragment {

    /**
     * The receiver for this action is registered only between onViewCreated and onDestroyView.
     */
    public static final String UPDATE_LIST = "com.briverio.gallery.fragments.Favorite.UPDATELIST";
    private RecyclerView mRecycler;
    private View emptyTitle, emptyText;

    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContent();
        }
    };

    public static FavoriteFragment getInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        emptyTitle = view.findViewById(R.id.epty_title);
        emptyText = view.findViewById(R.id.epty_text);
        view.findViewById(R.id.media_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("source", "favorite"));
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcast, new IntentFilter(UPDATE_LIST));
        // Loaded right after registering, so the grid is filled without waiting for a broadcast.
        loadContent();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcast);
        super.onDestroyView();
    }

    public void permissionReceived() {
        // mRecycler is null until onViewCreated, so an earlier grant is ignored and the load in
        // onViewCreated covers it.
        if (mRecycler != null)
            loadContent();
    }

    private void loadContent() {
        // One list object feeds both the data helper and the adapter, so the two see the same
        // items in the same order.
        ArrayList<Picture> list = DBHandler.getInstance(getActivity()).getAllFavorites();
        ((BaseApplication) getActivity().getApplication()).getDataHelper().setFavoriteList(list);
        emptyTitle.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        // The hosting activity has to implement ItemClickListener, or this cast throws.
        mRecycler.setAdapter(new FolderContentAdapter(list, getActivity(), (ItemClickListener) getActivity()));
    }
}
