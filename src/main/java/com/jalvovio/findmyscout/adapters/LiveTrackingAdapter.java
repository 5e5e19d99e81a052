/*
 * Supplies a RecyclerView with one live_tracking_cell per ScoutHistory entry. onCreateViewHolder
 * inflates the cell and wraps it in a LiveTrackingViewHolder, and onBindViewHolder hands the entry
 * at the same index to the holder's configure, which fills the cell. The count is read from the
 * list each time, so changes show once the adapter is notified.
 */
package com.jalvovio.findmyscout.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.viewholders.LiveTrackingViewHolder;

import java.util.ArrayList;

public class LiveTrackingAdapter extends RecyclerView.Adapter<LiveTrackingViewHolder> {

    private ArrayList<ScoutHistory> historyList;

    public LiveTrackingAdapter(ArrayList<ScoutHistory> historyList) {
        this.historyList = historyList;
    }

    @Override
    public LiveTrackingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_tracking_cell, parent, false);
        return new LiveTrackingViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(LiveTrackingViewHolder holder, int position) {
        ScoutHistory history = historyList.get(position);
        holder.configure(history);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
}
