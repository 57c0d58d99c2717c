/*
 * Shows game results in a RecyclerView. A row whose item still has seconds remaining first counts
 * down and then reveals the result. Each running timer is tracked on the view holder, so a
 * recycled row can stop the timer of its previous item. It is also kept in a map keyed by adapter
 * position, so setResults and cancelAllTimers can stop them all. Rows without a countdown show the
 * result at once, with an optional loading animation.
 */
package com.example.bravegames.adapters;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.R;
import com.example.bravegames.models.GameResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    private List<GameResult> resultList = new ArrayList<>();
    /**
     * Keyed by adapter position at bind time; an entry is added when a countdown starts and
     * removed on rebind of that position, setResults or cancelAllTimers, but not when its timer
     * finishes.
     */
    private Map<Integer, CountDownTimer> countdownTimers = new HashMap<>();

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        final GameResult result = resultList.get(position);
        holder.tvGameName.setText(result.getGameName());
        holder.tvResult.setText(result.getResult());

        // Cancel any existing timer for this view
        if (holder.currentTimer != null) {
            // Without this, a recycled holder would keep getting ticks from its previous item's
            // timer, which would overwrite the new row's text.
            holder.currentTimer.cancel();
            holder.currentTimer = null;
        }

        // Cancel existing timer from map
        if (countdownTimers.containsKey(position)) {
            CountDownTimer existingTimer = countdownTimers.get(position);
            existingTimer.cancel();
            countdownTimers.remove(position);
        }

        // Check if countdown is active
        int countdownRemaining = result.getCountdownRemaining();
        if (countdownRemaining > 0) {
            // Show countdown, hide result and loading
            holder.tvCountdown.setVisibility(View.VISIBLE);
            holder.tvResult.setVisibility(View.GONE);
            holder.tvLoading.setVisibility(View.GONE);
            
            // Start countdown timer
            CountDownTimer timer = new CountDownTimer(countdownRemaining * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division floors, so 4999 ms left shows as 4.
                    int seconds = (int) (millisUntilFinished / 1000);
                    holder.tvCountdown.setText(String.valueOf(seconds));
                }

                @Override
                public void onFinish() {
                    // Countdown finished, show result
                    holder.tvCountdown.setVisibility(View.GONE);
                    holder.tvResult.setVisibility(View.VISIBLE);
                    // Uses the item captured when the timer began, not whatever the holder is
                    // bound to later.
                    holder.tvResult.setText(result.getResult());
                    holder.currentTimer = null;
                }
            };
            timer.start();
            holder.currentTimer = timer;
            countdownTimers.put(position, timer);
            
            // Set initial countdown text
            holder.tvCountdown.setText(String.valueOf(countdownRemaining));
        } else {
            // Hide countdown, show result
            holder.tvCountdown.setVisibility(View.GONE);
            holder.tvResult.setVisibility(View.VISIBLE);

            // Handle loading animation
            if (result.isLoadingActive()) {
                // The loading label shows alongside the result, and its animation is reloaded and
                // restarted on every bind.
                holder.tvLoading.setVisibility(View.VISIBLE);
                Animation loadingAnimation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.loading_text_animation);
                holder.tvLoading.startAnimation(loadingAnimation);
            } else {
                // Clearing keeps a recycled row from carrying on a previous item's animation.
                holder.tvLoading.setVisibility(View.GONE);
                holder.tvLoading.clearAnimation();
            }
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * A null list is ignored and leaves the rows as they are; otherwise every tracked timer is
     * stopped before the items are copied into the adapter's own list.
     */
    public void setResults(List<GameResult> results) {
        if (results != null) {
            // Cancel all existing timers
            for (CountDownTimer timer : countdownTimers.values()) {
                timer.cancel();
            }
            countdownTimers.clear();
            
            this.resultList.clear();
            this.resultList.addAll(results);
            notifyDataSetChanged();
            Log.d("ResultAdapter", "Updated results count: " + resultList.size());
        }
    }

    /**
     * Cancels all countdown timers
     */
    public void cancelAllTimers() {
        // Stops every timer in the map without redrawing, so rows keep the countdown text they
        // last showed.
        for (CountDownTimer timer : countdownTimers.values()) {
            timer.cancel();
        }
        countdownTimers.clear();
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView tvGameName, tvResult, tvLoading, tvCountdown;
        CountDownTimer currentTimer; // Track the current timer for this view

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGameName = itemView.findViewById(R.id.tv_game_name);
            tvResult = itemView.findViewById(R.id.tv_result);
            tvLoading = itemView.findViewById(R.id.tv_loading);
            tvCountdown = itemView.findViewById(R.id.tv_countdown);
            currentTimer = null;
        }
    }
}
