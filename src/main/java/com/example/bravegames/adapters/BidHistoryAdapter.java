/*
 * Binds bid-history records to rows in a RecyclerView. Each row shows the game name, a readable
 * bet type, the bid number, the amount with a rupee sign, the date, the session and the creation
 * time. The bet type is turned from snake_case into spaced title case, and half-sangam numbers of
 * the form "a-b" are relabelled according to the session. updateData swaps the list and redraws
 * every row, and a null list shows as zero rows.
 */
package com.example.bravegames.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.R;
import com.example.bravegames.models.BidHistory;

import java.util.List;

public class BidHistoryAdapter extends RecyclerView.Adapter<BidHistoryAdapter.BidHistoryViewHolder> {
    private List<BidHistory> bidHistoryList;

    public BidHistoryAdapter(List<BidHistory> bidHistoryList) {
        this.bidHistoryList = bidHistoryList;
    }

    @NonNull
    @Override
    public BidHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bid_history, parent, false);
        return new BidHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BidHistoryViewHolder holder, int position) {
        BidHistory bid = bidHistoryList.get(position);

        // Set game name
        holder.tvGameName.setText(bid.getGameName());

        // Set bet type with better formatting
        holder.tvBetType.setText(formatBetType(bid.getBetType()));

        // Set bid number
        holder.tvNumber.setText(formatBidNumber(bid.getNumber(), bid.getBetType(), bid.getSession()));

        // Set amount
        holder.tvAmount.setText("₹" + bid.getAmount());

        // Set date
        holder.tvDate.setText(bid.getDate());

        // Set session
        holder.tvSession.setText(bid.getSession());

        // Set created at
        holder.tvCreatedAt.setText(bid.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return bidHistoryList != null ? bidHistoryList.size() : 0;
    }

    /**
     * Splits on underscores and capitalises each piece, so "half_sangam" gives "Half Sangam" and
     * "SINGLE_ANK" gives "Single Ank"; a null type gives an empty string.
     */
    private String formatBetType(String betType) {
        if (betType == null) return "";

        // Convert snake_case to proper format
        String[] words = betType.split("_");
        StringBuilder formatted = new StringBuilder();

        for (String word : words) {
            // A space goes before every piece after the first, even an empty one, so "a__b"
            // becomes "A  B"; trailing underscores are dropped by split.
            if (formatted.length() > 0) formatted.append(" ");
            if (word.length() > 0) {
                formatted.append(word.substring(0, 1).toUpperCase())
                        .append(word.substring(1).toLowerCase());
            }
        }
        return formatted.toString();
    }

    /**
     * Only a half_sangam number (any case) that splits into exactly two dash-separated parts is
     * relabelled; every other input, and any session other than open or close, is returned
     * unchanged, null included.
     */
    private String formatBidNumber(String number, String betType, String session) {
        if (number == null || betType == null) return number;

        if ("half_sangam".equalsIgnoreCase(betType) && number.contains("-")) {
            String[] parts = number.split("-");
            if (parts.length == 2) {
                // Check session type
                if ("open".equalsIgnoreCase(session)) {
                    // For example "123-4" in the open session shows as "OP:123 CA:4".
                    return "OP:" + parts[0] + " CA:" + parts[1]; // Open Patti - Close Ank
                } else if ("close".equalsIgnoreCase(session)) {
                    return "OA:" + parts[0] + " CP:" + parts[1]; // Open Ank - Close Patti
                }
            }
        }
        return number;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void updateData(List<BidHistory> newBidHistory) {
        this.bidHistoryList = newBidHistory;
        notifyDataSetChanged();
    }

    static class BidHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvGameName, tvBetType, tvNumber, tvAmount, tvDate, tvSession, tvCreatedAt;

        public BidHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGameName = itemView.findViewById(R.id.tv_bid_game_name);
            tvBetType = itemView.findViewById(R.id.tv_bid_type);
            tvNumber = itemView.findViewById(R.id.tv_bid_number);
            tvAmount = itemView.findViewById(R.id.tv_bid_amount);
            tvDate = itemView.findViewById(R.id.tv_bid_date);
            tvSession = itemView.findViewById(R.id.tv_bid_session);
            tvCreatedAt = itemView.findViewById(R.id.tv_bid_created_at);
        }
    }
}
