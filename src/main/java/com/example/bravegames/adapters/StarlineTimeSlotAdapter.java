/*
 * Shows one card per time-slot string with the number of bids for that slot, and reports taps to a
 * listener. bidCounts is keyed by slot text and seeded with zero for every slot in the
 * constructor, so binding can look any slot up. updateBidCounts recounts from a bid list and
 * redraws the list. selectedPosition holds the last tapped row so binding can colour it
 * differently; -1 means no row is selected.
 */
package com.example.bravegames.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.R;
import com.example.bravegames.models.BidHistory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for displaying Starline time slots in a RecyclerView
 * Shows time and bid count for each slot
 */
public class StarlineTimeSlotAdapter extends RecyclerView.Adapter<StarlineTimeSlotAdapter.TimeSlotViewHolder> {

    private Context context;
    private List<String> timeSlots;
    private Map<String, Integer> bidCounts;
    private OnTimeSlotClickListener listener;
    private int selectedPosition = -1;

    public interface OnTimeSlotClickListener {
        void onTimeSlotClick(String time);
    }

    /**
     * The listener is called on every tap without a null check, so it must be non-null.
     */
    public StarlineTimeSlotAdapter(Context context, List<String> timeSlots, OnTimeSlotClickListener listener) {
        this.context = context;
        this.timeSlots = timeSlots;
        this.listener = listener;
        this.bidCounts = new HashMap<>();

        // Initialize bid counts as 0
        for (String time : timeSlots) {
            bidCounts.put(time, 0);
        }
    }

    /**
     * Recount bids for every time slot from the given bid list
     */
    public void updateBidCounts(List<BidHistory> bids) {
        // Reset counts
        for (String time : timeSlots) {
            // Counts are reset first so each call reflects only the given list instead of adding
            // to earlier totals.
            bidCounts.put(time, 0);
        }

        // Count bids for each time slot
        for (BidHistory bid : bids) {
            String gameTime = bid.getGameTime();
            // Only bids whose gameTime equals a slot string exactly are counted. With slots 10:00
            // AM and 11:00 AM and bids at 10:00 AM, 10:00 AM and 09:00 AM, the counts become 2 and
            // 0, and the 09:00 AM bid is ignored.
            if (gameTime != null && bidCounts.containsKey(gameTime)) {
                bidCounts.put(gameTime, bidCounts.get(gameTime) + 1);
            }
        }

        // A full refresh is used because any number of slot counts may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimeSlotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time_slot, parent, false);
        return new TimeSlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeSlotViewHolder holder, int position) {
        String time = timeSlots.get(position);
        int bidCount = bidCounts.get(time);

        holder.tvTime.setText(time);
        holder.tvBidCount.setText(bidCount + " bids");

        // Highlight selected position with primary gold, others with dark gold
        if (position == selectedPosition) {
            holder.cvTimeSlot.setCardBackgroundColor(context.getResources().getColor(R.color.primary_gold));
        } else {
            holder.cvTimeSlot.setCardBackgroundColor(context.getResources().getColor(R.color.dark_gold));
        }

        // The whole list is redrawn so the previously selected card goes back to dark gold as the
        // tapped one turns primary gold. The listener runs after the highlight state is updated.
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            listener.onTimeSlotClick(time);
        });
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    static class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        CardView cvTimeSlot;
        TextView tvTime;
        TextView tvBidCount;

        public TimeSlotViewHolder(@NonNull View itemView) {
            super(itemView);
            cvTimeSlot = itemView.findViewById(R.id.cv_time_slot);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvBidCount = itemView.findViewById(R.id.tv_bid_count);
        }
    }
}
