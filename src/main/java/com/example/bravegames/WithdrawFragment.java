/*
 * Shows the cached withdrawable balance, fetches fresh balance and withdrawal history, and lets
 * the user request a withdrawal to a phone number. onViewCreated reads the preferences and token
 * once and keeps them in fields, because submitWithdrawal and both loaders reuse them later. A
 * successful submission runs loadBalance and loadHistory again, so the screen reflects the
 * server's state after the request. These requests are independent and can finish in any order,
 * and each touches only its own views. Bad input is caught before any request is sent, with one
 * toast for each problem.
 */
package com.example.bravegames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.BalanceResponse;
import com.example.bravegames.models.WithdrawalHistory;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Withdraw tab: the withdrawable balance, a request form (amount + phone number) and the user's
 * withdrawal history.
 */
public class WithdrawFragment extends Fragment {

    private TextView tvWithdrawableBalance;
    private EditText etAmount;
    private EditText etPhone;
    private RecyclerView rvWithdrawHistory;
    private TextView tvEmptyState;
    /**
     * Created with an empty list in onViewCreated. Each successful history reply replaces its rows
     * through updateData.
     */
    private WithdrawHistoryAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Read once in onViewCreated. A token changed in preferences afterwards is not used until the
     * view is created again.
     */
    private String authToken;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_withdraw, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        tvWithdrawableBalance = view.findViewById(R.id.tv_withdrawable_balance);
        etAmount = view.findViewById(R.id.et_amount);
        etPhone = view.findViewById(R.id.et_phone);
        Button btnWithdraw = view.findViewById(R.id.btn_withdraw);
        rvWithdrawHistory = view.findViewById(R.id.rv_withdraw_history);
        tvEmptyState = view.findViewById(R.id.tv_empty_state);

        prefs = requireActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE);
        authToken = prefs.getString("auth_token", "");

        // Show the last stored balance until the fresh one arrives
        tvWithdrawableBalance.setText("₹" + prefs.getString("withdrawal_balance", "0"));
        // Prefilled with the phone that LoginActivity stored at sign-in. The user can edit it
        // before sending.
        etPhone.setText(prefs.getString("phone", ""));

        adapter = new WithdrawHistoryAdapter(new ArrayList<>());
        rvWithdrawHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        rvWithdrawHistory.setAdapter(adapter);

        btnWithdraw.setOnClickListener(v -> submitWithdrawal());

        loadBalance();
        loadHistory();
    }

    /**
     * The amount is checked before the phone, so when both are missing only the amount toast
     * appears.
     */
    private void submitWithdrawal() {
        String amountStr = etAmount.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();

        int amount;
        try {
            // Empty, non-numeric or out-of-range text throws and becomes 0, so one amount <= 0
            // check rejects it along with zero and negatives; "12.5" is rejected the same way.
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only emptiness is checked here; the format of the number is left to the server.
        if (phone.isEmpty()) {
            Toast.makeText(getContext(), "Please enter phone number", Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("amount", amount);
        // payment_method is always the fixed value "phone". The number from the form goes in
        // phone_number.
        body.addProperty("payment_method", "phone");
        body.addProperty("phone_number", phone);

        RetrofitClient.getApiService().requestWithdrawal("Token " + authToken, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Stops here if the fragment was detached while the request ran, because the
                // fields, context and loaders all depend on an attached view.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Withdrawal request submitted", Toast.LENGTH_SHORT).show();
                    etAmount.setText("");
                    // The balance and the history are both fetched again because the server, not
                    // the app, applies the request. Only the amount is cleared, so the phone stays
                    // filled for another request.
                    loadBalance();
                    loadHistory();
                } else {
                    Toast.makeText(getContext(), RetrofitClient.errorMessage(response, "Withdrawal request failed"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (isAdded()) {
                    Toast.makeText(getContext(), "Unable to connect to server", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores both amounts under the keys MainActivity uses, and shows the withdrawable one.
     */
    private void loadBalance() {
        // A non-2xx reply or an empty body is ignored like a network failure, and the label keeps
        // its last value.
        RetrofitClient.getApiService().getBalance("Token " + authToken).enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BalanceResponse balanceResponse = response.body();
                    prefs.edit()
                            .putString("balance", balanceResponse.getBalance())
                            .putString("withdrawal_balance", balanceResponse.getWithdrawalBalance())
                            .apply();
                    // Only the withdrawable amount has a label on this screen. The main balance is
                    // stored but not shown here.
                    tvWithdrawableBalance.setText("₹" + balanceResponse.getWithdrawalBalance());
                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
                // Keep the stored balance
            }
        });
    }

    /**
     * Runs when the view opens and after each successful withdrawal. Each successful reply sets
     * the message text again, so an earlier error text is replaced by "No withdrawals yet" or
     * hidden.
     */
    private void loadHistory() {
        RetrofitClient.getApiService().getWithdrawalHistory("Token " + authToken).enqueue(new Callback<List<WithdrawalHistory>>() {
            @Override
            public void onResponse(Call<List<WithdrawalHistory>> call, Response<List<WithdrawalHistory>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    adapter.updateData(response.body());
                    boolean empty = response.body().isEmpty();
                    tvEmptyState.setText("No withdrawals yet");
                    tvEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
                    rvWithdrawHistory.setVisibility(empty ? View.GONE : View.VISIBLE);
                } else {
                    // The list keeps its current visibility, so rows from an earlier load can stay
                    // visible under this message.
                    tvEmptyState.setText("Failed to load withdrawal history");
                    tvEmptyState.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<WithdrawalHistory>> call, Throwable t) {
                // A network failure uses the same message view as an empty or failed load.
                tvEmptyState.setText("Unable to connect to server");
                tvEmptyState.setVisibility(View.VISIBLE);
            }
        });
    }
}
