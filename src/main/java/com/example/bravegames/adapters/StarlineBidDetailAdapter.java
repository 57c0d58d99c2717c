/*
 * Binds each BidHistory in the given list to one RecyclerView row showing its creation time and
 * date, game time, bet type label, number and rupee amount. onCreateViewHolder inflates the row
 * and the holder caches its views. onBindViewHolder then fills those views from the bid at that
 * position, using placeholders when a field is missing or cannot be parsed. The list is kept by
 * reference, so the adapter reads whatever the caller's list holds at bind time.
 */
package com.example.bravegames.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.R;
import com.example.bravegames.models.BidHistory;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for displaying bid history details
 * Shows bid data with formatted time, date, and bet information
 */
public class StarlineBidDetailAdapter extends RecyclerView.Adapter<StarlineBidDetailAdapter.BidDetailViewHolder> {

    private Context context;
    private List<BidHistory> bids;
    private NumberFormat currencyFormat;

    /**
     * The bids list is stored as passed in, not copied; getItemCount and onBindViewHolder both
     * read this same list.
     */
    public StarlineBidDetailAdapter(Context context, List<BidHistory> bids) {
        this.context = context;
        this.bids = bids;
        this.currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
    }

    @NonNull
    @Override
    public BidDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params from XML apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_starline_bid_detail, parent, false);
        return new BidDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BidDetailViewHolder holder, int position) {
        BidHistory bid = bids.get(position);

        // Format and set date and time from ISO string
        if (bid.getCreatedAt() != null && !bid.getCreatedAt().isEmpty()) {
            // Every path through this block sets both texts, so a recycled holder never keeps the
            // previous bid's time or date.
            try {
                // Parse ISO date without fraction or zone suffix
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

                // Clean up the date string and parse it
                String cleanDateStr = bid.getCreatedAt().replace("Z", "").split("\\.")[0]; // Remove milliseconds and Z
                // For a value ending in T14:05:09.123Z, dropping Z and keeping the text before the
                // first dot leaves the part ending T14:05:09, which matches inputFormat exactly.
                // The time column then shows 14:05:09 and the date column shows
                // day/month/two-digit year.
                Date date = inputFormat.parse(cleanDateStr);

                holder.tvTime.setText(timeFormat.format(date));
                holder.tvDate.setText(dateFormat.format(date));

                // Show time and date column
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvDate.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Any failure, such as a ParseException from a string in a different layout, is
                // logged and replaced with dashed placeholders instead of stopping the bind.
                e.printStackTrace();
                Log.e("StarlineBidAdapter", "Error parsing date: " + bid.getCreatedAt() + " - " + e.getMessage());
                holder.tvTime.setText("--:--:--");
                holder.tvDate.setText("------");
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvDate.setVisibility(View.VISIBLE);
            }
        } else {
            // A null or empty createdAt skips parsing and shows the same placeholders as a failed
            // parse.
            holder.tvTime.setText("--:--:--");
            holder.tvDate.setText("------");
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvDate.setVisibility(View.VISIBLE);
        }

        // Display game time slot
        holder.tvGameTime.setText(bid.getGameTime() != null ? bid.getGameTime() : "N/A");

        // Format and display bet type in a user-friendly way
        String betType = bid.getBetType() != null ? bid.getBetType() : "N/A";
        // A null bet type becomes N/A first, so formatBetType never receives null; N/A matches no
        // case and is shown unchanged.
        holder.tvBetType.setText(formatBetType(betType));

        // Display the number
        holder.tvNumber.setText(bid.getNumber() != null ? bid.getNumber() : "N/A");

        // Format and display amount
        try {
            // Whole-number text is grouped and given two fixed decimals, e.g. "1500" becomes
            // ₹1,500.00 under a locale that groups with commas. Text that is not a plain int, such
            // as "12.5", throws and falls to the catch, which shows ₹12.5 as received.
            int amount = Integer.parseInt(bid.getAmount());
            holder.tvAmount.setText("₹" + String.format(Locale.getDefault(), "%,d.00", amount));
        } catch (Exception e) {
            holder.tvAmount.setText("₹" + bid.getAmount());
        }
    }

    /**
     * Format bet type for better user experience
     */
    private String formatBetType(String betType) {
        // Matching is case-insensitive: "PANA", "pana" and "single_pana" all give Single Pana. An
        // unrecognised value is returned with its original casing.
        switch (betType.toLowerCase()) {
            case "single_ank":
                return "Single Ank";
            case "pana":
            case "single_pana":
                return "Single Pana";
            case "double_pana":
                return "Double Pana";
            case "triple_pana":
                return "Triple Pana";
            default:
                return betType;
        }
    }

    /**
     * Show dialog to add/deduct money from customer balance
     */
    private void showManageBalanceDialog(BidHistory bid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Manage Balance - " + (bid.getUsername() != null ? bid.getUsername() : "Customer"));

        // Inflate custom layout for dialog
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_manage_balance, null);
        EditText etAmount = dialogView.findViewById(R.id.et_amount);
        TextView btnAddMoney = dialogView.findViewById(R.id.btn_add_money);
        TextView btnDeductMoney = dialogView.findViewById(R.id.btn_deduct_money);

        builder.setView(dialogView);
        builder.setNegativeButton("Cancel", (d, which) -> d.dismiss());

        AlertDialog dialog = builder.create();

        btnAddMoney.setOnClickListener(v -> {
            String amountStr = etAmount.getText().toString().trim();
            if (amountStr.isEmpty()) {
                Toast.makeText(context, "Please enter amount", Toast.LENGTH_SHORT).show();
                return;
            }

            int amount = Integer.parseInt(amountStr);
            Toast.makeText(context,
                    "Adding ₹" + amount + " to customer's balance...",
                    Toast.LENGTH_SHORT).show();

            dialog.dismiss();
        });

        btnDeductMoney.setOnClickListener(v -> {
            String amountStr = etAmount.getText().toString().trim();
            if (amountStr.isEmpty()) {
                Toast.makeText(context, "Please enter amount", Toast.LENGTH_SHORT).show();
                return;
            }

            int amount = Integer.parseInt(amountStr);
            Toast.makeText(context,
                    "Deducting ₹" + amount + " from customer's balance...",
                    Toast.LENGTH_SHORT).show();

            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return bids.size();
    }

    /**
     * Looks the row's views up once per inflated row, so rebinding a recycled row reuses them
     * without repeated findViewById calls.
     */
    static class BidDetailViewHolder extends RecyclerView.ViewHolder {
        CardView cvBidDetail;
        TextView tvTime;
        TextView tvDate;
        TextView tvGameTime;
        TextView tvBetType;
        TextView tvNumber;
        TextView tvAmount;

        public BidDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            cvBidDetail = itemView.findViewById(R.id.cv_bid_detail);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvGameTime = itemView.findViewById(R.id.tv_game_time);
            tvBetType = itemView.findViewById(R.id.tv_bet_type);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvAmount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
