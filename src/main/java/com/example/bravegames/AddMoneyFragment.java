/*
 * Reads a whole-number amount from one field and posts it as a deposit request, signed with the
 * token stored in BraveGamesPrefs. The only caller of submitDeposit is the click handler set in
 * onCreateView. The reply only changes the screen through a toast, and a successful reply also
 * clears the field.
 */
package com.example.bravegames;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.bravegames.api.RetrofitClient;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a deposit request. The server records it as pending until an admin approves it, so the
 * balance does not change here.
 */
public class AddMoneyFragment extends Fragment {

    /**
     * Bound in onCreateView; read by submitDeposit and cleared from its success callback.
     */
    private EditText etAmount;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_money, container, false);
        etAmount = view.findViewById(R.id.et_amount);
        Button btnSubmit = view.findViewById(R.id.btn_add_money_submit);
        btnSubmit.setOnClickListener(v -> submitDeposit());
        return view;
    }

    /**
     * Empty, non-numeric or out-of-range text makes parseInt throw, and that case becomes 0. A
     * single amount <= 0 check then rejects it together with zero and negatives: "abc" and
     * "3000000000" both end as 0 and get the same toast.
     */
    private void submitDeposit() {
        int amount;
        try {
            amount = Integer.parseInt(etAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no stored token the header still goes out as "Token " followed by nothing, and the
        // server decides what to do with it.
        String authToken = requireActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE)
                .getString("auth_token", "");
        JsonObject body = new JsonObject();
        body.addProperty("amount", amount);

        RetrofitClient.getApiService().requestDeposit("Token " + authToken, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the user has left this screen. Without this check
                // getContext() could be null and the toast and setText would act on a detached
                // fragment.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Deposit request submitted. Pending approval", Toast.LENGTH_LONG).show();
                    etAmount.setText("");
                } else {
                    // On a non-2xx reply the toast text comes from RetrofitClient.errorMessage,
                    // which is given this fallback text.
                    Toast.makeText(getContext(), RetrofitClient.errorMessage(response, "Deposit request failed"), Toast.LENGTH_SHORT).show();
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
}
