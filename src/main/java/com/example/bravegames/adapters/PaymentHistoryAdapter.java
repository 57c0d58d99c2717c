/*
 * Binds payment records to rows in a RecyclerView. Each row shows the amount with a rupee sign, a
 * status label with a matching background drawable and a reformatted creation time. A remark line
 * appears only for rejected payments that carry a remark. The list starts empty and is replaced as
 * a whole by setPayments, which redraws every row.
 */
package com.example.bravegames.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.R;
import com.example.bravegames.models.PaymentHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentViewHolder> {
    private List<PaymentHistory> paymentList = new ArrayList<>();

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_history, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        PaymentHistory payment = paymentList.get(position);

        holder.tvAmount.setText("₹" + payment.getAmount());

        // First set the status text
        String status = payment.getStatus();
        // Matching ignores case; "approved" is shown as "Success", and any other status besides
        // rejected, null included, shows as "Pending".
        if ("approved".equalsIgnoreCase(status)) {
            holder.tvStatus.setText("Success");
            holder.tvStatus.setBackgroundResource(R.drawable.status_approved_bg);
        } else if ("rejected".equalsIgnoreCase(status)) {
            holder.tvStatus.setText("Rejected");
            holder.tvStatus.setBackgroundResource(R.drawable.status_rejected_bg);
        } else {
            holder.tvStatus.setText("Pending");
            holder.tvStatus.setBackgroundResource(R.drawable.status_pending_bg);
        }

        // Then format the date
        holder.tvDate.setText(formatDate(payment.getCreatedAt()));

        // Now remarks logic
        if ("rejected".equalsIgnoreCase(status) && payment.getRemarks() != null && !payment.getRemarks().isEmpty()) {
            holder.tvRemarks.setVisibility(View.VISIBLE);
            holder.tvRemarks.setText("Rejected: " + payment.getRemarks());
        } else {
            // Hiding it on every bind matters because rows are recycled, so a view that once
            // showed a remark would otherwise keep it.
            holder.tvRemarks.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return paymentList.size();
    }

    /**
     * Stores the given list and redraws all rows, which then read it by position.
     */
    public void setPayments(List<PaymentHistory> payments) {
        this.paymentList = payments;
        notifyDataSetChanged();
    }

    /**
     * Parses a timestamp with a 'T' separator and no zone, and writes it as day, short month, year
     * and 12-hour time with AM/PM, so 14:05:00 shows as 02:05 PM. Both formats use the device
     * locale. Text that does not parse is returned as given.
     */
    private String formatDate(String dateStr) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
            Date date = inputFormat.parse(dateStr);
            return outputFormat.format(date);
        } catch (ParseException e) {
            return dateStr;
        }
    }



    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView tvAmount, tvStatus, tvDate, tvRemarks;

        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tv_payment_amount);
            tvStatus = itemView.findViewById(R.id.tv_payment_status);
            tvDate = itemView.findViewById(R.id.tv_payment_date);
            tvRemarks = itemView.findViewById(R.id.tv_payment_remarks);
        }
    }
}
