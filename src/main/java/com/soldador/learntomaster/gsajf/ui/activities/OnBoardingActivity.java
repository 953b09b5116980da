/*
 * Shows a one-page introduction; pressing start turns it off for good and opens the menu.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldador.learntomaster.gsajf.R;

/**
 * A short introduction, shown until the user presses start.
 */
public class OnBoardingActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
        findViewById(R.id.start_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With the flag false, ChoiceActivity.openNext goes straight to the menu from then on.
        getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("Key_Is_On_Boarding", false).apply();
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }
}
