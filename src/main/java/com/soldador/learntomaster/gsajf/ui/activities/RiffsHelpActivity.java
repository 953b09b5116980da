/*
 * Shows the riffs screen's help text in the shared help layout.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soldador.learntomaster.gsajf.R;

/**
 * The riffs screen's help.
 */
public class RiffsHelpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ((TextView) findViewById(R.id.help_text)).setText(R.string.riffs_help);
    }
}
