package com.example.bravegames;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

public class TopWinnersAdapter extends RecyclerView.Adapter<TopWinnersAdapter.WinnerViewHolder> {
    private List<TopWinnersFragment.WinnerItem> winnersList;

    public TopWinnersAdapter(List<TopWinnersFragment.WinnerItem> winnersList) {
        this.winnersList = winnersList;
    }

    @NonNull
    @Override
    public WinnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_winner_card, parent, false);
        return new WinnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WinnerViewHolder holder, int position) {
        TopWinnersFragment.WinnerItem winner = winnersList.get(position);

        holder.tvRank.setText(String.valueOf(winner.getRank()));
        String maskedName = maskName(winner.getName());

        holder.tvWinnerName.setText(maskedName);
        holder.tvGameType.setText(winner.getGameType());

        // Format amount with comma grouping
        DecimalFormat formatter = new DecimalFormat("#,##,###.00");
        String formattedAmount = formatter.format(winner.getAmount());
        holder.tvWinAmount.setText("\u20b9" + formattedAmount);
    }

    /**
     * Name masking logic, applied to each space-separated word:
     * one letter is shown as is, two letters keep the first plus "*",
     * longer words keep the first and last letters with "*" in between.
     */
    private String maskName(String fullName) {
        String[] parts = fullName.split(" ");
        StringBuilder maskedName = new StringBuilder();

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];

            if (part.length() > 0) {
                if (part.length() == 1) {
                    // Single letter - show as is
                    maskedName.append(part);
                } else if (part.length() == 2) {
                    // Two letters - show first + *
                    maskedName.append(part.charAt(0)).append("*");
                } else {
                    // 3+ letters - show first + * + last
                    maskedName.append(part.charAt(0));
                    for (int j = 1; j < part.length() - 1; j++) {
                        maskedName.append("*");
                    }
                    maskedName.append(part.charAt(part.length() - 1));
                }
            }

            // Add space between words
            if (i < parts.length - 1) {
                maskedName.append(" ");
            }
        }

        return maskedName.toString();
    }

    @Override
    public int getItemCount() {
        return winnersList.size();
    }

    static class WinnerViewHolder extends RecyclerView.ViewHolder {
        TextView tvRank, tvWinnerName, tvGameType, tvWinAmount;

        public WinnerViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRank = itemView.findViewById(R.id.tv_rank);
            tvWinnerName = itemView.findViewById(R.id.tv_winner_name);
            tvGameType = itemView.findViewById(R.id.tv_game_type);
            tvWinAmount = itemView.findViewById(R.id.tv_win_amount);
        }
    }
}
