/*
 * Shows a help screen with a back arrow and a button that opens a help link in whatever app
 * handles ACTION_VIEW for it. onCreate starts an asynchronous fetch of help links. If the server
 * reports success with at least one link, the first link's URL replaces the default held in
 * helpLinkUrl. A tap before that reply arrives, or after a failed fetch, opens the default. Both
 * back paths play the same slide-out animation.
 */
package com.example.bravegames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.HelpLink;
import com.example.bravegames.models.HelpLinksResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpActivity extends AppCompatActivity {

    private static final String TAG = "HelpActivity";
    private Button btnUpdateApp;
    /**
     * Default target, kept until loadHelpLinkUrl overwrites it with the first returned link.
     */
    private String helpLinkUrl = "https://helpdesk.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ImageView btnBack = findViewById(R.id.btn_back);
        btnUpdateApp = findViewById(R.id.btn_update_app);

        // Handle back button click
        btnBack.setOnClickListener(v -> {
            finish();
            // Calling overridePendingTransition right after finish swaps in the slide animation
            // for this exit.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        // Load help link URL
        loadHelpLinkUrl();

        // Handle update link button
        btnUpdateApp.setOnClickListener(v -> {
            // The catch covers the case where no installed app can handle the URI, showing a toast
            // instead of crashing.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpLinkUrl));
                startActivity(browserIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Unable to open link", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error opening link", e);
            }
        });
    }

    private void loadHelpLinkUrl() {
        Call<HelpLinksResponse> call = RetrofitClient.getApiService().getHelpLinks();
        call.enqueue(new Callback<HelpLinksResponse>() {
            @Override
            public void onResponse(Call<HelpLinksResponse> call, Response<HelpLinksResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    HelpLinksResponse helpResponse = response.body();
                    // The URL changes only when the status is 2xx, a body is present, isSuccess is
                    // true and the list is non-empty. Otherwise the current value stays.
                    if (helpResponse.isSuccess() && helpResponse.getHelpLinks() != null && !helpResponse.getHelpLinks().isEmpty()) {
                        HelpLink link = helpResponse.getHelpLinks().get(0);
                        helpLinkUrl = link.getLinkUrl();
                        Log.d(TAG, "Help link URL loaded: " + helpLinkUrl);
                    }
                }
            }

            @Override
            public void onFailure(Call<HelpLinksResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load help link: " + t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide animation as the back arrow, so both exits look alike.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
