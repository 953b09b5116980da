/*
 * Lists the riff titles as text rows, each followed by its state read from "riff_" plus the title.
 * filter narrows the list by a search text. Tapping a row spends a credit on a locked riff when
 * the user is not premium and has one, sets that riff as the riffs screen's current one and asks
 * the owning SoloSongListActivity to go back, so the adapter must be built with that activity as
 * its context.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The song list's rows: each riff title with its state, locked, free or its stars. Tapping a row
 * chooses that riff and closes the list.
 */
public class SoloSongListAdapter extends BaseAdapter {

    private final Context context;
    private final SharedPreferences sharedPrefs;
    private final String[] allTitles;
    private final List<String> shownTitles = new ArrayList<>();

    public SoloSongListAdapter(Context context) {
        this.context = context;
        // The same package-named preferences file the riff states and credits are kept in.
        this.sharedPrefs = context.getApplicationContext().getSharedPreferences(
                context.getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        this.allTitles = RiffsActivity.getTuneNames();
        // Every title contains the empty string, so the list starts with all titles.
        filter("");
    }

    /**
     * Keeps the titles that contain the lower-case search text.
     */
    public void filter(String searchText) {
        shownTitles.clear();
        for (String title : allTitles) {
            // Only the title is lower-cased, so callers must pass the search text in lower case.
            if (title.toLowerCase(Locale.getDefault()).contains(searchText)) {
                shownTitles.add(title);
            }
        }
        notifyDataSetChanged();
    }

    public void stopSample() {
        SoundManager.getInstance(context).stopSounds();
    }

    @Override
    public int getCount() {
        return shownTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return shownTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView.
        TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);
        final String title = shownTitles.get(position);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(18);
        // A riff with no stored state counts as locked.
        row.setText(title + "   " + getStateText(sharedPrefs.getInt("riff_" + title, RiffsActivity.LOCKED)));
        // Rebound on every call because recycled rows carry the listener of their old title.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseRiff(title);
            }
        });
        return row;
    }

    /**
     * A locked riff costs a free user one credit, if there is one, and is then stored free.
     */
    private void chooseRiff(String title) {
        String key = "riff_" + title;
        int noOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits);
        // Premium users and riffs already unlocked cost nothing, and with no credits left the riff
        // stays locked; with 3 credits a locked riff leaves 2 and becomes FAVORITE.
        if (!MenuActivity.isPremiumVersion && sharedPrefs.getInt(key, RiffsActivity.LOCKED) == RiffsActivity.LOCKED
                && noOfCredits > 0) {
            // Both values go in one edit, so the credit and the unlock are applied together.
            sharedPrefs.edit()
                    .putInt("Key_Number_Of_Free_Choices", noOfCredits - 1)
                    .putInt(key, RiffsActivity.FAVORITE)
                    .apply();
        }
        // No break, so with duplicate titles the last match is chosen.
        for (int i = 0; i < allTitles.length; i++) {
            if (allTitles[i].equals(title)) {
                RiffsActivity.setTuneNamesIdx(i);
            }
        }
        ((SoloSongListActivity) context).goBack();
    }

    /**
     * Locked shows "(locked)", FAVORITE nothing, and any other state its stars.
     */
    private static String getStateText(int state) {
        if (state == RiffsActivity.LOCKED) {
            return "(locked)";
        } else if (state == RiffsActivity.FAVORITE) {
            return "";
        }
        // Stored stars are one higher than the stars shown
        return "*****".substring(0, state - 1);
    }
}
