/*
 * Fetches the signed-in user's past bids from the server and shows them in a vertical list. When
 * the view is ready, an empty list is bound to the adapter and loadBidHistory reads the saved auth
 * token and sends the request asynchronously. Until the reply arrives only a progress bar shows.
 * The reply then swaps the progress bar for the filled list, an empty-state message or an error
 * message. Each callback checks its views and whether the fragment is attached before touching the
 * UI, because the reply can arrive at any later time.
 */
package com.example.bravegames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.adapters.BidHistoryAdapter;
import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.BidHistory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BidHistoryFragment extends Fragment {
    
    private RecyclerView rvBidHistory;
    private BidHistoryAdapter adapter;
    /**
     * This is the list first handed to the adapter. A successful reply points this field at the
     * server's list, and that list then reaches the adapter through updateData.
     */
    private List<BidHistory> bidHistoryList;
    private ProgressBar progressBar;
    private TextView tvEmptyState;
    
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, 
            @Nullable ViewGroup container, 
            @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.fragment_bid_history, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Initialize views
        rvBidHistory = view.findViewById(R.id.rv_bid_history);
        progressBar = view.findViewById(R.id.progress_bar);
        tvEmptyState = view.findViewById(R.id.tv_empty_state);
        
        // Initialize list and adapter
        bidHistoryList = new ArrayList<>();
        // The adapter starts with this empty list, so the RecyclerView shows nothing until a reply
        // is applied.
        adapter = new BidHistoryAdapter(bidHistoryList);
        
        // Setup RecyclerView
        rvBidHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        rvBidHistory.setAdapter(adapter);
        
        // Load bid history
        loadBidHistory();
    }
    
    private void loadBidHistory() {
        // This is the loading state. Only the spinner is visible until the token check or the
        // network reply decides what replaces it.
        progressBar.setVisibility(View.VISIBLE);
        rvBidHistory.setVisibility(View.GONE);
        tvEmptyState.setVisibility(View.GONE);
        
        // Get auth token
        SharedPreferences prefs = requireActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE);
        // A missing token reads as the empty string, so the isEmpty check below covers both an
        // absent token and a blank one.
        String authToken = prefs.getString("auth_token", "");
        
        // No request is sent without a token, and the empty-state view doubles as a login prompt.
        if (authToken.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            tvEmptyState.setVisibility(View.VISIBLE);
            tvEmptyState.setText("Please login to view bid history");
            return;
        }
        
        // Make API call
        Call<List<BidHistory>> call = RetrofitClient.getApiService().getBidHistory("Token " + authToken);
        call.enqueue(new Callback<List<BidHistory>>() {
            @Override
            public void onResponse(Call<List<BidHistory>> call, Response<List<BidHistory>> response) {
                try {
                    // Each view is null-checked before use, in the same way in every branch of
                    // both callbacks.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    
                    // A 2xx status with no body is treated like an error status and falls to the
                    // failure branch.
                    if (response.isSuccessful() && response.body() != null) {
                        bidHistoryList = response.body();
                        
                        // An empty list is still a success and is shown as "No bids placed yet"
                        // rather than as an error.
                        if (bidHistoryList.isEmpty()) {
                            // Show empty state
                            if (tvEmptyState != null) {
                                tvEmptyState.setVisibility(View.VISIBLE);
                                tvEmptyState.setText("No bids placed yet");
                            }
                            if (rvBidHistory != null) {
                                rvBidHistory.setVisibility(View.GONE);
                            }
                        } else {
                            // Show bid history
                            if (adapter != null) {
                                adapter.updateData(bidHistoryList);
                            }
                            if (rvBidHistory != null) {
                                rvBidHistory.setVisibility(View.VISIBLE);
                            }
                            if (tvEmptyState != null) {
                                tvEmptyState.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (tvEmptyState != null) {
                            tvEmptyState.setVisibility(View.VISIBLE);
                            tvEmptyState.setText("Failed to load bid history");
                        }
                        // getContext returns null once the fragment is detached, so the toast is
                        // only shown while it is still attached.
                        if (getContext() != null && isAdded()) {
                            Toast.makeText(getContext(), "Failed to load bid history", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions raised while updating the views are printed and not rethrown, so
                    // they do not propagate out of the callback.
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Call<List<BidHistory>> call, Throwable t) {
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (tvEmptyState != null) {
                        tvEmptyState.setVisibility(View.VISIBLE);
                        tvEmptyState.setText("Error loading bid history");
                    }
                    if (rvBidHistory != null) {
                        rvBidHistory.setVisibility(View.GONE);
                    }
                    
                    // Better error message based on type of error
                    String errorMsg = "Unable to connect to server";
                    if (t.getMessage() != null) {
                        if (t.getMessage().contains("timeout")) {
                            errorMsg = "Connection timeout - Check your internet";
                        } else if (t.getMessage().contains("Unable to resolve host")) {
                            errorMsg = "No internet connection";
                        } else if (t.getMessage().contains("Failed to connect")) {
                            errorMsg = "No internet connection";
                        }
                    } else {
                        errorMsg = "No internet connection";
                    }
                    if (getContext() != null && isAdded()) {
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
