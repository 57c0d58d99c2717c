/*
 * Lists starline games in a RecyclerView, one row per game. Each row shows the last bid and result
 * times, a betting status, the result taken from a map keyed by game time, and a pulsing play
 * button. A global closed flag set through setStarlineClosed overrides the per-game status and
 * blocks navigation. Otherwise, tapping play on an open game starts StarlineBettingActivity.
 * Results are swapped in through updateResults, and both setters redraw every row.
 */
package com.example.bravegames.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.R;
import com.example.bravegames.StarlineBettingActivity;
import com.example.bravegames.models.StarlineGame;
import com.example.bravegames.models.StarlineResult;

import java.util.List;
import java.util.Map;

public class StarlineAdapter extends RecyclerView.Adapter<StarlineAdapter.StarlineViewHolder> {

    private List<StarlineGame> starlineGames;
    /**
     * Looked up by each game's time key; a missing entry shows the "***" placeholder.
     */
    private Map<String, StarlineResult> resultsMap;
    /**
     * Used for colors, animations, toasts and starting the betting screen, so it must stay valid
     * while rows are bound or clicked.
     */
    private Context context;
    /**
     * When true, every row shows the closed label and taps only show a toast, whatever each game's
     * own betting flag says.
     */
    private boolean isStarlineClosed = false;

    public StarlineAdapter(List<StarlineGame> starlineGames, Map<String, StarlineResult> resultsMap, Context context) {
        this.starlineGames = starlineGames;
        this.resultsMap = resultsMap;
        this.context = context;
    }

    public void setStarlineClosed(boolean isClosed) {
        this.isStarlineClosed = isClosed;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StarlineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_starline_game, parent, false);
        return new StarlineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StarlineViewHolder holder, int position) {
        StarlineGame game = starlineGames.get(position);

        holder.tvGameName.setText(game.getName());
        holder.tvOpenTime.setText("Last Bid Time: " + game.getCloseBidTime());
        holder.tvCloseTime.setText("Result Time: " + game.getResultTime());

        // Set betting status with proper colors
        if (isStarlineClosed) {
            // The global flag is checked first, so it wins over a game that is still open.
            holder.tvBettingStatus.setText("STARLINE CLOSED");
            holder.tvBettingStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        } else if (game.isBettingOpen()) {
            holder.tvBettingStatus.setText("BETTING OPEN");
            holder.tvBettingStatus.setTextColor(context.getResources().getColor(android.R.color.holo_green_light));
        } else {
            holder.tvBettingStatus.setText("BETTING CLOSED");
            holder.tvBettingStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }

        // Set result with proper styling
        StarlineResult result = resultsMap.get(game.getGameTimeKey());
        // Loading wins over any stored result; a null or empty result string shows "***", the same
        // as a missing entry.
        if (result != null) {
            if (result.isLoadingActive()) {
                holder.tvResult.setText("Loading...");
                holder.tvResult.setTextColor(context.getResources().getColor(R.color.primary_gold));
            } else if (result.getResult() != null && !result.getResult().isEmpty()) {
                String displayResult = result.getResult();
                // With a single ank present, it is put before the result, so ank "5" and result
                // "140" show as "5-140".
                if (result.getSingleAnk() != null && !result.getSingleAnk().isEmpty()) {
                    displayResult = result.getSingleAnk() + "-" + result.getResult();
                }
                holder.tvResult.setText(displayResult);
                holder.tvResult.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.tvResult.setText("***");
                holder.tvResult.setTextColor(context.getResources().getColor(R.color.light_gold));
            }
        } else {
            holder.tvResult.setText("***");
            holder.tvResult.setTextColor(context.getResources().getColor(R.color.light_gold));
        }

        // Apply pulse animation to the play button border
        Animation pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse_animation);
        // The animation is loaded and started on every bind, so a recycled row restarts its pulse.
        holder.playBorder.startAnimation(pulseAnimation);

        // Set click listeners for both border and inner button
        View.OnClickListener playClickListener = v -> {
            // Checked at tap time, so a flag set after the row was bound still applies.
            if (isStarlineClosed) {
                Toast.makeText(context, "Starline games are currently closed by admin", Toast.LENGTH_SHORT).show();
            } else if (game.isBettingOpen()) {
                // Navigate to betting screen
                Intent intent = new Intent(context, StarlineBettingActivity.class);
                // Passes the game's name and time key to the betting screen under these extra
                // keys.
                intent.putExtra("game_name", game.getName());
                intent.putExtra("game_time", game.getGameTimeKey());
                // Started from the stored context; the slide transition below is applied only when
                // that context is an Activity.
                context.startActivity(intent);
                // Apply swipe right-to-left animation
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                // Show message that betting is closed
                Toast.makeText(context, "Betting is closed for " + game.getName(), Toast.LENGTH_SHORT).show();
            }
        };

        // One listener serves both the border image and the inner label, so either one starts the
        // same flow.
        holder.playBorder.setOnClickListener(playClickListener);
        holder.btnPlay.setOnClickListener(playClickListener);

        // Enable/disable the play button based on betting status
        holder.playBorder.setEnabled(game.isBettingOpen());
        // Both views follow only the game's own flag, so while the global flag is set an open game
        // stays tappable and its tap shows the closed toast.
        holder.btnPlay.setEnabled(game.isBettingOpen());

        // Change opacity based on status
        holder.playBorder.setAlpha(game.isBettingOpen() ? 1.0f : 0.5f);
        // Closed games are dimmed to half opacity as well as disabled.
        holder.btnPlay.setAlpha(game.isBettingOpen() ? 1.0f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return starlineGames.size();
    }

    /**
     * Replaces the map reference; rows pick up the new results on the redraw.
     */
    public void updateResults(Map<String, StarlineResult> newResultsMap) {
        this.resultsMap = newResultsMap;
        notifyDataSetChanged();
    }

    /**
     * btnPlay is a TextView that serves as the inner play button.
     */
    static class StarlineViewHolder extends RecyclerView.ViewHolder {
        TextView tvGameName, tvOpenTime, tvCloseTime, tvBettingStatus, tvResult;
        ImageView playBorder;
        TextView btnPlay;

        public StarlineViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGameName = itemView.findViewById(R.id.tv_game_name);
            tvOpenTime = itemView.findViewById(R.id.tv_open_time);
            tvCloseTime = itemView.findViewById(R.id.tv_close_time);
            tvBettingStatus = itemView.findViewById(R.id.tv_betting_status);
            tvResult = itemView.findViewById(R.id.tv_result);
            playBorder = itemView.findViewById(R.id.play_border);
            btnPlay = itemView.findViewById(R.id.btn_play);
        }
    }
}
