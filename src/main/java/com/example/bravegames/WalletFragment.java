/*
 * Fills the wallet screen in two stages. The balances cached in BraveGamesPrefs are shown at once,
 * then two independent requests bring fresh data. loadBalance writes the fresh balance and
 * withdrawal balance back into the same preference keys and labels. loadPaymentHistory hands the
 * list to the adapter and switches between the list and a message view. Both requests start from
 * onViewCreated with the token read there, and their replies can arrive in either order. A failed
 * balance request leaves the cached amounts on screen.
 */
package com.example.bravegames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.adapters.PaymentHistoryAdapter;
import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.BalanceResponse;
import com.example.bravegames.models.PaymentHistory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wallet tab: the balance, the withdrawable balance and the user's deposit (payment) history.
 */
public class WalletFragment extends Fragment {

    private TextView tvBalance;
    private TextView tvWithdrawalBalance;
    private RecyclerView rvPaymentHistory;
    private TextView tvEmptyState;
    private PaymentHistoryAdapter adapter;
    /**
     * Kept as a field so the balance callback can store the fresh amounts in the same file it read
     * from.
     */
    private SharedPreferences prefs;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        tvBalance = view.findViewById(R.id.tv_wallet_balance);
        tvWithdrawalBalance = view.findViewById(R.id.tv_withdrawal_balance);
        rvPaymentHistory = view.findViewById(R.id.rv_payment_history);
        tvEmptyState = view.findViewById(R.id.tv_empty_state);

        prefs = requireActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE);
        // Read once per view. A missing token becomes "", which sends "Token " alone, and the
        // requests then end in the error or failure branches.
        String authToken = prefs.getString("auth_token", "");

        // Show the last stored amounts until the fresh ones arrive
        tvBalance.setText("₹" + prefs.getString("balance", "0"));
        tvWithdrawalBalance.setText("₹" + prefs.getString("withdrawal_balance", "0"));

        // The adapter is attached before either request is enqueued, so setPayments in the history
        // callback always has a list to fill.
        adapter = new PaymentHistoryAdapter();
        rvPaymentHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPaymentHistory.setAdapter(adapter);

        loadBalance(authToken);
        loadPaymentHistory(authToken);
    }

    private void loadBalance(String authToken) {
        RetrofitClient.getApiService().getBalance("Token " + authToken).enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                // Only a 2xx reply with a body changes anything. The amounts are stored and shown
                // exactly as the server's strings, prefixed with ₹, so the cache and the labels
                // always match after an update.
                if (response.isSuccessful() && response.body() != null) {
                    BalanceResponse balanceResponse = response.body();
                    // Same keys as MainActivity.fetchBalance
                    prefs.edit()
                            .putString("balance", balanceResponse.getBalance())
                            .putString("withdrawal_balance", balanceResponse.getWithdrawalBalance())
                            .apply();
                    tvBalance.setText("₹" + balanceResponse.getBalance());
                    tvWithdrawalBalance.setText("₹" + balanceResponse.getWithdrawalBalance());
                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
                // Keep the stored amounts
            }
        });
    }

    private void loadPaymentHistory(String authToken) {
        RetrofitClient.getApiService().getPaymentHistory("Token " + authToken).enqueue(new Callback<List<PaymentHistory>>() {
            @Override
            public void onResponse(Call<List<PaymentHistory>> call, Response<List<PaymentHistory>> response) {
                // The message text is set on every successful load. An empty list shows "No
                // payments yet" and hides the list; a non-empty list hides the message and shows
                // the list.
                if (response.isSuccessful() && response.body() != null) {
                    adapter.setPayments(response.body());
                    boolean empty = response.body().isEmpty();
                    tvEmptyState.setText("No payments yet");
                    tvEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
                    rvPaymentHistory.setVisibility(empty ? View.GONE : View.VISIBLE);
                } else {
                    // On an error reply the list's visibility is left as it was, and the message
                    // view is shown with this text.
                    tvEmptyState.setText("Failed to load payment history");
                    tvEmptyState.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<PaymentHistory>> call, Throwable t) {
                // A network failure is reported in the same message view as an empty or failed
                // load.
                tvEmptyState.setText("Unable to connect to server");
                tvEmptyState.setVisibility(View.VISIBLE);
            }
        });
    }
}
