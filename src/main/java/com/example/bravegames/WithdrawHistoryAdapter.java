/*
 * Binds a list of withdrawal records to card rows in a RecyclerView. Each row shows the amount
 * with a rupee sign and the payout method. It also shows a creation time moved forward by five
 * hours thirty minutes in 12-hour form, and the status on a fixed background color for that
 * status. The list is replaced only through updateData, which redraws every row, and a null list
 * shows as zero rows.
 */
package com.example.bravegames;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.models.WithdrawalHistory;

import java.util.List;

public class WithdrawHistoryAdapter extends RecyclerView.Adapter<WithdrawHistoryAdapter.WithdrawViewHolder> {
    /**
     * Rows read this list by position; it may be null, which getItemCount treats as empty.
     */
    private List<WithdrawalHistory> withdrawList;

    public WithdrawHistoryAdapter(List<WithdrawalHistory> withdrawList) {
        this.withdrawList = withdrawList;
    }

    @NonNull
    @Override
    public WithdrawViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_withdraw_card, parent, false);
        return new WithdrawViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawViewHolder holder, int position) {
        WithdrawalHistory withdraw = withdrawList.get(position);
        
        // Set amount
        holder.tvAmount.setText("₹" + withdraw.getAmount());
        
        // Set payment method
        String paymentMethod = withdraw.getPaymentMethod();
        // Any method other than exactly "phone", null included, is shown as a QR code payout.
        if ("phone".equals(paymentMethod)) {
            holder.tvMethod.setText("via Phone: " + withdraw.getPhoneNumber());
        } else {
            holder.tvMethod.setText("via QR Code");
        }
        
        // Set date with +5:30 adjustment
        String dateStr = withdraw.getCreatedAt();
        // Sixteen characters are needed to reach the minutes at indexes 14 and 15; shorter strings
        // fall to the plain branch below.
        if (dateStr != null && dateStr.length() >= 16) {
            try {
                // dateStr like "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-ddTHH:mm:ss"
                String datePart = dateStr.substring(0, 10); // yyyy-MM-dd
                // Index 10 is skipped, so either a space or a 'T' separator works.
                String timePart = dateStr.substring(11, 16); // HH:mm
                String[] dateSplit = datePart.split("-");
                int year = Integer.parseInt(dateSplit[0]);
                int month = Integer.parseInt(dateSplit[1]);
                int day = Integer.parseInt(dateSplit[2]);

                String[] timeSplit = timePart.split(":");
                int hour = Integer.parseInt(timeSplit[0]);
                int minute = Integer.parseInt(timeSplit[1]);

                // Add 5 hours and 30 minutes
                minute += 30;
                // Minutes are carried before the hour shift, so 20:45 becomes 21:15 and then 02:15
                // on the next day.
                if (minute >= 60) {
                    minute -= 60;
                    hour += 1;
                }
                hour += 5;
                if (hour >= 24) {
                    hour -= 24;
                    // Advance date by one day
                    day += 1;
                    // Month lengths matter only on a day rollover: day 31 of a 31-day month
                    // becomes day 1 of the next, and month 12 wraps to 1 with the year advanced.
                    int[] daysInMonth = {31,28,31,30,31,30,31,31,30,31,30,31};
                    // Divisible by 4, except century years not divisible by 400.
                    boolean leap = (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
                    if (leap) daysInMonth[1] = 29;
                    if (day > daysInMonth[month-1]) {
                        day = 1;
                        month += 1;
                        if (month > 12) {
                            month = 1;
                            year += 1;
                        }
                    }
                }

                String amPm = hour >= 12 ? "PM" : "AM";
                // 0 and 12 both map to 12, so midnight shows as 12 AM and noon as 12 PM; 15
                // becomes 3 PM.
                int hour12 = hour % 12;
                if (hour12 == 0) hour12 = 12;

                // The month is padded to two digits and parsed back in getMonthName, which gives
                // the short name for 1 to 12.
                String monthName = getMonthName(String.format("%02d", month));
                String formattedDate = day + " " + monthName + " " + year + ", " + hour12 + ":" + String.format("%02d", minute) + " " + amPm;
                holder.tvDate.setText(formattedDate);
            } catch (Exception e) {
                // Any parse failure, such as a non-numeric part, falls back to the yyyy-MM-dd
                // prefix; the length is at least 16 here, so this substring cannot fail.
                holder.tvDate.setText(dateStr.substring(0, 10));
            }
        } else {
            if (dateStr != null && dateStr.length() >= 10) {
                holder.tvDate.setText(dateStr.substring(0, 10));
            } else {
                // Strings under ten characters, or null, are shown as they are.
                holder.tvDate.setText(dateStr);
            }
        }
        
        // Set status
        String status = withdraw.getStatus();
        // Only the first letter is upper-cased, so the rest keeps its case; null stays null.
        holder.tvStatus.setText(capitalizeFirst(status));
        
        // Set status background color
        if ("approved".equals(status)) {
            // Matching is case-sensitive; any other status, null included, gets the third color.
            holder.tvStatus.setBackgroundColor(Color.parseColor("#4CAF50"));
            holder.tvStatus.setTextColor(Color.WHITE);
        } else if ("rejected".equals(status)) {
            holder.tvStatus.setBackgroundColor(Color.parseColor("#F44336"));
            holder.tvStatus.setTextColor(Color.WHITE);
        } else {
            holder.tvStatus.setBackgroundColor(Color.parseColor("#FF9800"));
            holder.tvStatus.setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return withdrawList != null ? withdrawList.size() : 0;
    }

    private String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
    /**
     * Returns the short English name for "01" to "12"; anything else, including unparsable text,
     * is returned unchanged.
     */
    private String getMonthName(String monthNum) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        try {
            int month = Integer.parseInt(monthNum);
            if (month >= 1 && month <= 12) {
                return months[month - 1];
            }
        } catch (Exception e) {
            // Ignore error
        }
        return monthNum;
    }

    /**
     * Replaces the list and redraws all rows; a null list empties the view.
     */
    public void updateData(List<WithdrawalHistory> newWithdrawList) {
        this.withdrawList = newWithdrawList;
        notifyDataSetChanged();
    }

    static class WithdrawViewHolder extends RecyclerView.ViewHolder {
        TextView tvAmount, tvMethod, tvDate, tvStatus;

        public WithdrawViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tv_withdraw_amount);
            tvMethod = itemView.findViewById(R.id.tv_withdraw_method);
            tvDate = itemView.findViewById(R.id.tv_withdraw_date);
            tvStatus = itemView.findViewById(R.id.tv_withdraw_status);
        }
    }
}
