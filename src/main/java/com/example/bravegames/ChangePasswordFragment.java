/*
 * Validates three password fields on the device, then posts the old and new password with the
 * stored token. Only the server decides whether the old password is correct. Both local checks
 * return before any request is built, so an empty field or a mismatch never reaches the network. A
 * successful reply clears all three fields. An error reply shows RetrofitClient.errorMessage with
 * a fallback text, and a network failure shows a fixed connection message.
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
 * Changes the signed-in user's password. The server checks the old one.
 */
public class ChangePasswordFragment extends Fragment {

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        etOldPassword = view.findViewById(R.id.et_old_password);
        etNewPassword = view.findViewById(R.id.et_new_password);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password);
        Button btnChangePassword = view.findViewById(R.id.btn_change_password);
        btnChangePassword.setOnClickListener(v -> changePassword());
        return view;
    }

    /**
     * All three values are trimmed, so spaces around a password are dropped before comparing and
     * sending, and a field holding only spaces counts as empty.
     */
    private void changePassword() {
        String oldPassword = etOldPassword.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();

        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(getContext(), "Please fill all fields", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is exact and case-sensitive, after trimming. The confirmation value is
        // used only here and is never sent.
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(getContext(), "Passwords do not match", Toast.LENGTH_SHORT).show();
            return;
        }

        // The same preferences file and key that LoginActivity writes. A missing token gives the
        // header "Token " with nothing after it.
        String authToken = requireActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE)
                .getString("auth_token", "");
        JsonObject body = new JsonObject();
        body.addProperty("old_password", oldPassword);
        body.addProperty("new_password", newPassword);

        RetrofitClient.getApiService().changePassword("Token " + authToken, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Skips all UI work if the fragment was detached while the request ran, because
                // the fields and the context may no longer be usable.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Password changed successfully", Toast.LENGTH_SHORT).show();
                    // Clearing only on success leaves the typed values in place after an error, so
                    // the user can correct them and tap again.
                    etOldPassword.setText("");
                    etNewPassword.setText("");
                    etConfirmPassword.setText("");
                } else {
                    Toast.makeText(getContext(), RetrofitClient.errorMessage(response, "Failed to change password"), Toast.LENGTH_SHORT).show();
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
