package com.example.bravegames.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance for the whole app. Callbacks are posted to the main thread, where the
 * screens update their views.
 */
public class RetrofitClient {
    // The backend; points at the stand-in server on this machine (stubs/).
    private static final String BASE_URL = "http://127.0.0.1:8000/";

    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    /** The server's {"error": "..."} message from an error response, else the fallback. */
    public static String errorMessage(Response<?> response, String fallback) {
        try {
            JsonObject error = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
            if (error.has("error") && !error.get("error").isJsonNull()) {
                return error.get("error").getAsString();
            }
        } catch (Exception e) {
            // No body, or not the expected JSON
        }
        return fallback;
    }
}
