/*
 * Fetches the signed-in user's Starline bid history in one request and lists every returned bid in
 * a RecyclerView. onCreate wires the views, builds a fixed list of thirteen hourly slots from
 * 10:00 AM to 10:00 PM with an adapter whose click filters the bids by game time, and then starts
 * the fetch. The slot list is hidden, so the screen shows all bids at once; showBidsForTime
 * filters whatever allBids holds from the last successful response.
 */
package com.example.bravegames;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.adapters.StarlineBidDetailAdapter;
import com.example.bravegames.adapters.StarlineTimeSlotAdapter;
import com.example.bravegames.api.ApiService;
import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.BidHistory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StarlineBidHistoryActivity extends AppCompatActivity {

    private TextView btnBack, tvSelectedTime, tvNoBids;
    private RecyclerView rvTimeSlots, rvBidHistory;
    private StarlineTimeSlotAdapter timeSlotAdapter;
    private StarlineBidDetailAdapter bidDetailAdapter;

    private List<String> timeSlots = new ArrayList<>();
    /**
     * Starts empty and is replaced by the response list on a successful load.
     */
    private List<BidHistory> allBids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starline_bid_history);

        initViews();
        setupTimeSlots();
        loadBidHistory();
    }

    private void initViews() {
        btnBack = findViewById(R.id.btn_back);
        tvSelectedTime = findViewById(R.id.tv_selected_time);
        tvNoBids = findViewById(R.id.tv_no_bids);
        rvTimeSlots = findViewById(R.id.rv_time_slots);
        rvBidHistory = findViewById(R.id.rv_bid_history);

        btnBack.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        // Hide time slots - show all bids at once
        rvTimeSlots.setVisibility(View.GONE);

        // Only the bid list gets a layout manager here, since the slot list is hidden.
        rvBidHistory.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Labels use a leading zero, as in "01:00 PM", and the filter compares them to each bid's game
     * time by exact string equality.
     */
    private void setupTimeSlots() {
        timeSlots.clear();
        timeSlots.add("10:00 AM");
        timeSlots.add("11:00 AM");
        timeSlots.add("12:00 PM");
        timeSlots.add("01:00 PM");
        timeSlots.add("02:00 PM");
        timeSlots.add("03:00 PM");
        timeSlots.add("04:00 PM");
        timeSlots.add("05:00 PM");
        timeSlots.add("06:00 PM");
        timeSlots.add("07:00 PM");
        timeSlots.add("08:00 PM");
        timeSlots.add("09:00 PM");
        timeSlots.add("10:00 PM");

        timeSlotAdapter = new StarlineTimeSlotAdapter(this, timeSlots, new StarlineTimeSlotAdapter.OnTimeSlotClickListener() {
            @Override
            public void onTimeSlotClick(String time) {
                showBidsForTime(time);
            }
        });

        rvTimeSlots.setAdapter(timeSlotAdapter);
    }

    private void loadBidHistory() {
        // Get auth token
        SharedPreferences prefs = getSharedPreferences("BraveGamesPrefs", MODE_PRIVATE);
        // Same preferences file and key as the betting screen; the header is "Token " followed by
        // the stored value.
        String authToken = prefs.getString("auth_token", "");

        // Call API to get starline bid history
        ApiService apiService = RetrofitClient.getApiService();
        Call<List<BidHistory>> call = apiService.getStarlineBidHistory("Token " + authToken);

        call.enqueue(new Callback<List<BidHistory>>() {
            @Override
            public void onResponse(Call<List<BidHistory>> call, Response<List<BidHistory>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Keeps the returned list as is so showBidsForTime can filter it later.
                    allBids = response.body();

                    // An empty list shows the no-bids message instead of an empty RecyclerView.
                    if (allBids.isEmpty()) {
                        tvNoBids.setVisibility(View.VISIBLE);
                        tvNoBids.setText("No bid history found");
                        rvBidHistory.setVisibility(View.GONE);
                    } else {
                        // Show all bids at once - no filtering by time
                        tvNoBids.setVisibility(View.GONE);
                        rvBidHistory.setVisibility(View.VISIBLE);

                        // A new adapter over the whole list is set on each successful load.
                        bidDetailAdapter = new StarlineBidDetailAdapter(
                            StarlineBidHistoryActivity.this,
                            allBids
                        );
                        rvBidHistory.setAdapter(bidDetailAdapter);
                    }
                } else {
                    // Non-2xx replies and empty bodies both end here with a generic message; the
                    // views keep their current state.
                    Toast.makeText(StarlineBidHistoryActivity.this,
                        "Failed to load bid history",
                        Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<BidHistory>> call, Throwable t) {
                Toast.makeText(StarlineBidHistoryActivity.this,
                    "Network error: " + t.getMessage(),
                    Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Bids with a null game time are skipped, and matching is exact, so "1:00 PM" would not match
     * the slot "01:00 PM". No match hides the title and list and shows "No bids for" plus the
     * time.
     */
    private void showBidsForTime(String time) {
        // Filter bids for selected time
        List<BidHistory> filteredBids = new ArrayList<>();
        for (BidHistory bid : allBids) {
            if (bid.getGameTime() != null && bid.getGameTime().equals(time)) {
                filteredBids.add(bid);
            }
        }

        if (filteredBids.isEmpty()) {
            tvSelectedTime.setVisibility(View.GONE);
            rvBidHistory.setVisibility(View.GONE);
            tvNoBids.setVisibility(View.VISIBLE);
            tvNoBids.setText("No bids for " + time);
        } else {
            tvSelectedTime.setVisibility(View.VISIBLE);
            // Example: three bids at "10:00 AM" give "Bids for 10:00 AM (3 bids)".
            tvSelectedTime.setText("Bids for " + time + " (" + filteredBids.size() + " bids)");

            rvBidHistory.setVisibility(View.VISIBLE);
            tvNoBids.setVisibility(View.GONE);

            // The adapter is replaced with one over the filtered copy, leaving allBids unchanged
            // for the next slot.
            bidDetailAdapter = new StarlineBidDetailAdapter(this, filteredBids);
            rvBidHistory.setAdapter(bidDetailAdapter);
        }
    }
}
