package com.example.bravegames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class TopWinnersFragment extends Fragment {

    private RecyclerView recyclerTopWinners;
    private TopWinnersAdapter adapter;
    private List<WinnerItem> winnersList;

    private static final String PREFS_NAME = "TopWinnersPrefs";
    private static final String KEY_LAST_UPDATE_DATE = "last_update_date";
    private static final String KEY_WINNERS_DATA = "winners_data";

    // Names pool for random selection
    private static final String[] NAMES_POOL = {
            "Rajesh Kumar", "Amit Shah", "Suresh Patel", "Ramesh Singh", "Vikram Sharma",
            "Arjun Reddy", "Karan Mehta", "Rohan Gupta", "Sahil Khan", "Nikhil Jain",
            "Rohit Verma", "Akash Agarwal", "Vishal Yadav", "Aman Chopra", "Rahul Desai",
            "Sanjay Nair", "Vijay Kumar", "Ajay Rao", "Manoj Tiwari", "Deepak Mishra",
            "Anil Kapoor", "Ravi Malhotra", "Ankit Soni", "Gaurav Bhatt", "Pankaj Dubey",
            "Sachin Pandey", "Aditya Joshi", "Varun Saxena", "Ashish Kulkarni", "Naveen Chauhan",
            "Pradeep Iyer", "Sandeep Bansal", "Manish Dixit", "Yogesh Tripathi", "Rakesh Sinha",
            "Dinesh Rana", "Harish Bose", "Mukesh Thakur", "Sunil Varma", "Vikas Arora",
            "Praveen Goel", "Abhishek Kaur", "Shubham Singla", "Sumit Saini", "Tarun Bhatia",
            "Mayank Kohli", "Akshay Gill", "Mohit Ahuja", "Anuj Sethi", "Lokesh Kakkar",
            "Saurabh Madan", "Yash Khanna", "Kunal Tandon", "Harsh Chawla", "Vivek Mittal",
            "Dharmendra Batra", "Jitendra Goyal", "Mahendra Dua", "Surendra Talwar", "Narendra Modi",
            "Krishna Murthy", "Ramakrishna Nair", "Venkatesh Iyer", "Subramaniam Sharma", "Srinivas Reddy",
            "Anand Kumar", "Mohan Lal", "Gopal Das", "Murali Krishna", "Balaji Subramanian",
            "Prakash Rao", "Vinod Menon", "Dilip Shetty", "Raghav Hegde", "Madhav Joshi",
            "Ashok Pillai", "Kishore Naidu", "Satish Bhat", "Ramesh Kamath", "Suresh Acharya",
            "Arun Kumar", "Babu Rao", "Chandu Lal", "Dev Singh", "Eklavya Sharma",
            "Farhan Khan", "Ganesh Yadav", "Hari Om", "Irfan Ali", "Jagdish Verma",
            "Kailash Nath", "Laxman Das", "Mohan Das", "Natwar Singh", "Om Prakash",
            "Prem Kumar", "Qadir Sheikh", "Raj Kumar", "Sohan Lal", "Tulsi Das",
            "Umesh Rao", "Vimal Kumar", "Wasim Akram", "Xavier D'Souza", "Yuvraj Singh",
            "Zaheer Khan", "Aarav Sharma", "Vivaan Patel", "Aditya Singh", "Vihaan Kumar",
            "Arjun Mehta", "Sai Reddy", "Dhruv Gupta", "Krishna Kumar", "Aakarsh Shah",
            "Arnav Jain", "Ishaan Verma", "Ayaan Khan", "Shaurya Rao", "Atharv Desai",
            "Reyansh Nair", "Kabir Malhotra", "Shivansh Soni", "Rudra Bhatt", "Advait Dubey",
            "Aarush Pandey", "Pranav Joshi", "Vedant Saxena", "Hriday Kulkarni", "Aayush Chauhan",
            "Darsh Iyer", "Vihaan Bansal", "Arush Dixit", "Anay Tripathi", "Aryan Sinha",
            "Krish Rana", "Aaryan Bose", "Mihir Thakur", "Tanish Varma", "Laksh Arora",
            "Kavish Goel", "Shivam Kaur", "Advay Singla", "Pranay Saini", "Divit Bhatia",
            "Aadhya Kohli", "Anvi Gill", "Sara Ahuja", "Diya Sethi", "Pari Kakkar",
            "Ira Madan", "Riya Khanna", "Ananya Tandon", "Navya Chawla", "Saanvi Mittal",
            "Kiara Batra", "Aarohi Goyal", "Myra Dua", "Anika Talwar", "Shanaya Modi",
            "Aditi Murthy", "Avni Nair", "Ishita Iyer", "Khushi Sharma", "Vanya Reddy",
            "Pihu Kumar", "Siya Lal", "Aadhira Das", "Larisa Krishna", "Kritika Subramanian",
            "Mishka Rao", "Nitya Menon", "Ridhi Shetty", "Prisha Hegde", "Anushka Joshi",
            "Aaradhya Pillai", "Kavya Naidu", "Mahika Bhat", "Nidhi Kamath", "Palak Acharya",
            "Prachi Kumar", "Rhea Rao", "Sana Lal", "Tanvi Singh", "Urvi Sharma",
            "Vaani Khan", "Yashvi Yadav", "Zara Om", "Alisha Ali", "Bhavya Verma",
            "Charvi Nath", "Dhara Das", "Esha Das", "Fiza Singh", "Gauri Prakash",
            "Hetal Kumar", "Inaya Sheikh", "Jiya Kumar", "Kashvi Lal", "Lavanya Das",
            "Manvi Rao", "Naina Kumar", "Oviya Akram", "Piya D'Souza", "Raina Singh",
            "Sejal Khan", "Tanya Sharma", "Unnati Patel", "Vidhi Singh", "Wafa Kumar",
            "Yami Mehta", "Zoya Reddy", "Aarav Gupta", "Ayaan Kumar", "Vivaan Shah",
            "Reyansh Jain", "Aditya Verma", "Arjun Khan", "Sai Rao", "Dhruv Desai",
            "Krishna Nair", "Aakarsh Malhotra", "Arnav Soni", "Ishaan Bhatt", "Atharv Dubey",
            "Shaurya Pandey", "Kabir Joshi", "Shivansh Saxena", "Rudra Kulkarni", "Advait Chauhan",
            "Aarush Iyer", "Pranav Bansal", "Vedant Dixit", "Hriday Tripathi", "Aayush Sinha",
            "Darsh Rana", "Arush Bose", "Anay Thakur", "Aryan Varma", "Krish Arora",
            "Aaryan Goel", "Mihir Kaur", "Tanish Singla", "Laksh Saini", "Kavish Bhatia",
            "Shivam Kohli", "Advay Gill", "Pranay Ahuja", "Divit Sethi", "Aadhya Kakkar",
            "Anvi Madan", "Sara Khanna", "Diya Tandon", "Pari Chawla", "Ira Mittal",
            "Riya Batra", "Ananya Goyal", "Navya Dua", "Saanvi Talwar", "Kiara Modi",
            "Aarohi Murthy", "Myra Nair", "Anika Iyer", "Shanaya Sharma", "Aditi Reddy",
            "Avni Kumar", "Ishita Lal", "Khushi Das", "Vanya Krishna", "Pihu Subramanian",
            "Siya Rao", "Aadhira Menon", "Larisa Shetty", "Kritika Hegde", "Mishka Joshi",
            "Nitya Pillai", "Ridhi Naidu", "Prisha Bhat", "Anushka Kamath", "Aaradhya Acharya",
            "Kavya Kumar", "Mahika Rao", "Nidhi Lal", "Palak Singh", "Prachi Sharma",
            "Rhea Khan", "Sana Yadav", "Tanvi Om", "Urvi Ali", "Vaani Verma",
            "Yashvi Nath", "Zara Das", "Alisha Das", "Bhavya Singh", "Charvi Prakash",
            "Dhara Kumar", "Esha Sheikh", "Fiza Kumar", "Gauri Lal", "Hetal Das",
            "Inaya Rao", "Jiya Kumar", "Kashvi Akram", "Lavanya D'Souza", "Manvi Singh",
            "Naina Khan", "Oviya Sharma", "Piya Patel", "Raina Singh", "Sejal Kumar"
    };

    // Game types
    private static final String[] GAME_TYPES = {
            "Milan Day", "Kalyan", "Karnataka Gold", "Milan Night",
            "Kalyan Night", "Rajdhani Night", "Main Bazar", "Starline"
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_winners, container, false);

        recyclerTopWinners = view.findViewById(R.id.recycler_top_winners);
        recyclerTopWinners.setLayoutManager(new LinearLayoutManager(getContext()));

        // Check if need to reset at midnight (12:00 AM IST)
        checkAndResetWinners();

        adapter = new TopWinnersAdapter(winnersList);
        recyclerTopWinners.setAdapter(adapter);

        return view;
    }

    /**
     * Checks whether a new day has started in IST.
     * If so, generates new winners; otherwise loads the saved ones.
     */
    private void checkAndResetWinners() {
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Get current date in IST timezone
        String currentDate = getCurrentDateIST();
        String lastUpdateDate = prefs.getString(KEY_LAST_UPDATE_DATE, "");

        if (!currentDate.equals(lastUpdateDate)) {
            // New day - generate new winners
            generateRandomWinners();

            // Save to SharedPreferences
            saveWinnersData(currentDate);
        } else {
            // Same day - load saved winners
            loadSavedWinners();
        }
    }

    /**
     * Returns the current date in the IST timezone
     */
    private String getCurrentDateIST() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return sdf.format(new Date());
    }

    /**
     * Generates a list of 10 winners, rank 1 to 10,
     * each with a random name, game type and amount.
     */
    private void generateRandomWinners() {
        winnersList = new ArrayList<>();
        Random random = new Random();

        // Pick 10 unique names
        List<String> namesList = new ArrayList<>(Arrays.asList(NAMES_POOL));
        Collections.shuffle(namesList);

        for (int i = 0; i < 10; i++) {
            // Random name
            String name = namesList.get(i);

            // Random game type
            String gameType = GAME_TYPES[random.nextInt(GAME_TYPES.length)];

            // Random amount from 30,000 to 5,00,000
            int minAmount = 30000;
            int maxAmount = 500000;
            int amount = minAmount + (random.nextInt((maxAmount - minAmount) + 1));
            // Round down to a multiple of 5000
            amount = (amount / 5000) * 5000;
            if (amount < minAmount) amount = minAmount;

            // Create winner item
            WinnerItem winner = new WinnerItem(i + 1, name, gameType, amount);
            winnersList.add(winner);
        }
    }

    /**
     * Saves the winners data to SharedPreferences
     */
    private void saveWinnersData(String currentDate) {
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_LAST_UPDATE_DATE, currentDate);

        // Store winners as name|gameType|amount entries separated by ';'
        StringBuilder winnersData = new StringBuilder();
        for (int i = 0; i < winnersList.size(); i++) {
            WinnerItem winner = winnersList.get(i);
            winnersData.append(winner.getName()).append("|")
                    .append(winner.getGameType()).append("|")
                    .append(winner.getAmount());
            if (i < winnersList.size() - 1) {
                winnersData.append(";");
            }
        }

        editor.putString(KEY_WINNERS_DATA, winnersData.toString());
        editor.apply();
    }

    /**
     * Loads the saved winners data
     */
    private void loadSavedWinners() {
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String winnersData = prefs.getString(KEY_WINNERS_DATA, "");

        winnersList = new ArrayList<>();

        if (!winnersData.isEmpty()) {
            String[] winners = winnersData.split(";");
            for (int i = 0; i < winners.length; i++) {
                String[] parts = winners[i].split("\\|");
                if (parts.length == 3) {
                    String name = parts[0];
                    String gameType = parts[1];
                    int amount = Integer.parseInt(parts[2]);

                    WinnerItem winner = new WinnerItem(i + 1, name, gameType, amount);
                    winnersList.add(winner);
                }
            }
        }

        // If no saved data, generate new
        if (winnersList.isEmpty()) {
            generateRandomWinners();
            saveWinnersData(getCurrentDateIST());
        }
    }

    /**
     * Simple class to hold winner details
     */
    public static class WinnerItem {
        private int rank;
        private String name;
        private String gameType;
        private int amount;

        public WinnerItem(int rank, String name, String gameType, int amount) {
            this.rank = rank;
            this.name = name;
            this.gameType = gameType;
            this.amount = amount;
        }

        // Getters
        public int getRank() {
            return rank;
        }

        public String getName() {
            return name;
        }

        public String getGameType() {
            return gameType;
        }

        public int getAmount() {
            return amount;
        }
    }
}
