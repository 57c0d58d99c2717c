package com.example.bravegames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.adapters.StarlineAdapter;
import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.StarlineGame;
import com.example.bravegames.models.StarlineResult;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StarlineFragment extends Fragment {
    private RecyclerView rvStarlineGames;
    private CardView btnViewBidHistory, btnWithdrawal;
    private StarlineAdapter starlineAdapter;
    private List<StarlineGame> starlineGamesList;
    private Map<String, StarlineResult> resultsMap;
    private Handler autoRefreshHandler;
    private Runnable autoRefreshRunnable;
    private static final long AUTO_REFRESH_INTERVAL = 5000;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_starline, container, false);

        try {
            rvStarlineGames = view.findViewById(R.id.rv_starline_games);
            btnViewBidHistory = view.findViewById(R.id.btn_view_bid_history);
            btnWithdrawal = view.findViewById(R.id.btn_withdrawal);

            btnViewBidHistory.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), StarlineBidHistoryActivity.class);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            btnWithdrawal.setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).navigateToWithdraw();
                }
            });

            starlineGamesList = new ArrayList<>();
            resultsMap = new HashMap<>();
            starlineGamesList.addAll(StarlineGame.getAllGames());

            setupRecyclerView();
            checkStarlineSettings();
            loadStarlineResults();
            setupAutoRefresh();

        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                Toast.makeText(getContext(), "Error initializing starline", Toast.LENGTH_SHORT).show();
            }
        }

        return view;
    }

    private void setupRecyclerView() {
        if (rvStarlineGames != null) {
            starlineAdapter = new StarlineAdapter(starlineGamesList, resultsMap, getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            rvStarlineGames.setLayoutManager(layoutManager);
            rvStarlineGames.setAdapter(starlineAdapter);
        }
    }

    private void loadStarlineResults() {
        Call<List<StarlineResult>> call = RetrofitClient.getApiService().getStarlineResults();

        call.enqueue(new Callback<List<StarlineResult>>() {
            @Override
            public void onResponse(Call<List<StarlineResult>> call, Response<List<StarlineResult>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<StarlineResult> results = response.body();

                    resultsMap.clear();
                    for (StarlineResult result : results) {
                        resultsMap.put(result.getGameTime(), result);
                    }

                    Log.d("StarlineFragment", "Loaded " + resultsMap.size() + " starline results");

                    if (starlineAdapter != null) {
                        starlineAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e("StarlineFragment", "Failed to load starline results: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<StarlineResult>> call, Throwable t) {
                Log.e("StarlineFragment", "Error loading starline results: " + t.getMessage());
            }
        });
    }

    private void setupAutoRefresh() {
        autoRefreshHandler = new Handler(Looper.getMainLooper());
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadStarlineResults();
                autoRefreshHandler.postDelayed(this, AUTO_REFRESH_INTERVAL);
            }
        };
        autoRefreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            // Keep a single refresh loop running
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
            autoRefreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        }
    }

    // Check if Starline games are closed
    private void checkStarlineSettings() {
        Call<JsonObject> call = RetrofitClient.getApiService().getStarlineSettings();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject data = response.body();
                    boolean isClosed = data.has("starline_closed") && data.get("starline_closed").getAsBoolean();

                    if (isClosed && getContext() != null) {
                        String message = data.has("message") ?
                                data.get("message").getAsString() : "Starline games are currently closed";

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                        if (starlineAdapter != null) {
                            starlineAdapter.setStarlineClosed(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("StarlineFragment", "Error checking starline settings: " + t.getMessage());
            }
        });
    }
}
