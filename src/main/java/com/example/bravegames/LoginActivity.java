/*
 * Validates phone and password locally, then posts them to the login endpoint. On a 2xx reply with
 * a body, it writes the login flag, token, name and phone in one editor before starting
 * MainActivity and finishing itself. Every other reply and every network failure shows a toast and
 * leaves the user on this screen. The button is disabled while the request runs and re-enabled in
 * both callbacks, so a failed attempt can be retried.
 */
package com.example.bravegames;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bravegames.api.RetrofitClient;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user in with phone and password. On success the token and profile go into
 * BraveGamesPrefs, the keys MainActivity and every screen read, and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etPhone;
    private EditText etPassword;
    /**
     * Kept as a field because both callbacks need to re-enable it.
     */
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        // The password is trimmed as well, so leading or trailing spaces are never sent.
        String password = etPassword.getText().toString().trim();

        if (phone.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter phone number and password", Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject credentials = new JsonObject();
        credentials.addProperty("phone", phone);
        credentials.addProperty("password", password);

        // Disabled while the request runs, so one tap sends one sign-in.
        btnLogin.setEnabled(false);
        Call<JsonObject> call = RetrofitClient.getApiService().login(credentials);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                btnLogin.setEnabled(true);
                // A 2xx reply with an empty body is handled like an error reply and reaches the
                // toast branch.
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject user = response.body();
                    SharedPreferences.Editor editor = getSharedPreferences("BraveGamesPrefs", MODE_PRIVATE).edit();
                    editor.putBoolean("is_logged_in", true);
                    // The reply must carry token, name and phone as string fields. apply() runs
                    // only after all three have been read.
                    editor.putString("auth_token", user.get("token").getAsString());
                    editor.putString("name", user.get("name").getAsString());
                    editor.putString("phone", user.get("phone").getAsString());
                    editor.apply();

                    // finish() removes this screen from the stack, so Back from the main screen
                    // does not return to the login form. The transition override follows both
                    // calls so it applies to this switch.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Shows RetrofitClient.errorMessage for the failed reply, with this text as
                    // the fallback.
                    Toast.makeText(LoginActivity.this, RetrofitClient.errorMessage(response, "Login failed"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                btnLogin.setEnabled(true);
                Toast.makeText(LoginActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
