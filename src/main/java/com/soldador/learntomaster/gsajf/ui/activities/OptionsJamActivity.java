/*
 * Shows a full-screen settings form whose seek bars and checkboxes read and write static fields
 * held on JamActivity, so a change takes effect as soon as it is made. onCreate looks up each
 * widget, registers this activity as its listener, and posts a runnable that copies the current
 * static value into the widget. onProgressChanged and onClick then carry user changes back into
 * those statics. Toggling distortion also swaps the loaded sound set on a worker thread behind a
 * modal progress dialog, which the handler closes when the worker signals. The save button just
 * opens JamActivity.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

public class OptionsJamActivity extends Activity implements OnClickListener, OnSeekBarChangeListener  {
	
	/**
	 * Tag passed to every Log.v call in this class.
	 */
	public static final String LOG_TAG = "themelodymaster";
	
	private TextView volumePercentageText;
	private SeekBar playAlongVolumeSeekBar;
	
	private TextView speedPercentageText;
	private SeekBar playAlongSeekBar;
	
	private CheckBox distortionCheckbox;
	private CheckBox highlightFirstNoteCheckbox;
	private CheckBox highlightAllNotesCheckbox;
	private CheckBox multitouchCheckbox;
	
	private CheckBox slideCheckbox;
	private CheckBox pressureCheckbox;
	private Button saveButton;
	
	/**
	 * Reassigned on each distortion toggle; the handler dismisses whichever dialog was shown last.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created in a field initializer, so it is bound to the thread constructing the activity,
	 * which is the UI thread. The worker sends it an empty message so the dialog is dismissed on
	 * the thread that owns it; the message contents are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because window features cannot be requested once
        // content is added; with the fullscreen flag this hides both the title bar and the status
        // bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.options);
        
        playAlongVolumeSeekBar = (SeekBar) findViewById(R.id.playalong_vol_seek_bar);
        playAlongVolumeSeekBar.setOnSeekBarChangeListener(this);
        // Declared as a Thread but never started: post only calls its run method later on the UI
        // thread.
        Thread volumeThread = new Thread() {
        	@Override
        	public void run() {
        		// This runs after onCreate returns, so volumePercentageText is already assigned
        		// even though it is looked up below, and onProgressChanged can update it if the
        		// value differs.
        		playAlongVolumeSeekBar.setProgress(JamActivity.playAlongVolume);
        	}
        };
        // Each saved state is posted to the UI thread and applied once the view is attached.
        playAlongVolumeSeekBar.post(volumeThread);
        
        volumePercentageText = (TextView) findViewById(R.id.volume_percentage);
        // Shows the stored value at once, before the posted setProgress runs; a stored 40 shows as
        // "40%".
        volumePercentageText.setText( JamActivity.playAlongVolume + "%");
        
		    
        playAlongSeekBar = (SeekBar) findViewById(R.id.playalong_seek_bar);
        playAlongSeekBar.setOnSeekBarChangeListener(this);
        Thread speedThread = new Thread() {
        	@Override
        	public void run() {
        		playAlongSeekBar.setProgress(JamActivity.playAlongSpeed);
        	}
        };
        playAlongSeekBar.post(speedThread);
        speedPercentageText = (TextView) findViewById(R.id.speed_percentage);
        speedPercentageText.setText( JamActivity.playAlongSpeed + "%");
        
        distortionCheckbox = (CheckBox) findViewById(R.id.distortion_checkbox);
        // Checkboxes use click listeners, not checked-change listeners, so the posted setChecked
        // calls restore state without entering onClick and without reloading sounds.
        distortionCheckbox.setOnClickListener(this);
        Thread distortionThread = new Thread() {
        	@Override
        	public void run() {
        		distortionCheckbox.setChecked(JamActivity.isDistortionOn);
        	}
        };
        distortionCheckbox.post(distortionThread);
        
        highlightFirstNoteCheckbox = (CheckBox) findViewById(R.id.highlight_firstnote_checkbox);
        highlightFirstNoteCheckbox.setOnClickListener(this);
        Thread highlightFirstNoteThread = new Thread() {
        	@Override
        	public void run() {
        		highlightFirstNoteCheckbox.setChecked(JamActivity.isHighlightFirstNoteOn);
        	}
        };
        highlightFirstNoteCheckbox.post(highlightFirstNoteThread);
        
        highlightAllNotesCheckbox = (CheckBox) findViewById(R.id.highlight_allnotes_checkbox);
        highlightAllNotesCheckbox.setOnClickListener(this);
        Thread highlightAllNotesThread = new Thread() {
        	@Override
        	public void run() {
        		highlightAllNotesCheckbox.setChecked(JamActivity.isHighlightAllNotesOn);
        	}
        };
        highlightAllNotesCheckbox.post(highlightAllNotesThread);
        
        multitouchCheckbox = (CheckBox) findViewById(R.id.multitouch_checkbox);
        multitouchCheckbox.setOnClickListener(this);
        Thread multitouchThread = new Thread() {
        	@Override
        	public void run() {
        		multitouchCheckbox.setChecked(JamActivity.isMultitouchOn);
        	}
        };
        multitouchCheckbox.post(multitouchThread);
        
        slideCheckbox = (CheckBox) findViewById(R.id.slide_checkbox);
        slideCheckbox.setOnClickListener(this);
        Thread slideThread = new Thread() {
        	@Override
        	public void run() {
        		slideCheckbox.setChecked(JamActivity.isSlideOn);
        	}
        };
        slideCheckbox.post(slideThread);
        
        pressureCheckbox = (CheckBox) findViewById(R.id.pressure_checkbox);
        pressureCheckbox.setOnClickListener(this);
        Thread pressureThread = new Thread() {
        	@Override
        	public void run() {
        		pressureCheckbox.setChecked(JamActivity.isPressureOn);
        	}
        };
        pressureCheckbox.post(pressureThread);
        
        saveButton = (Button) findViewById(R.id.options_save_button);
        saveButton.setOnClickListener(this);
    }

	/**
	 * Dispatches on view id. A CheckBox toggles before its click listener runs, so isChecked
	 * already gives the new state that each branch copies into JamActivity.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.distortion_checkbox) {
			// Fetched on the UI thread and captured as final so the anonymous worker below can use
			// it.
			final SoundManager soundManager = SoundManager.getInstance(this);
       		String progressString;
        	if (distortionCheckbox.isChecked()) {
        		progressString = "Plugging in the effects pedal...";
        		// The flag is set before the worker starts, and the worker reads it back to choose
        		// which sound set to load.
        		JamActivity.isDistortionOn = true;
        	} else {
        		progressString = "Unplugging the effects pedal...";
        		JamActivity.isDistortionOn = false;
        	}
        	// Indeterminate dialog with an empty title; it stays up until the worker's message
        	// reaches the handler.
        	progressDialog = ProgressDialog.show(this, "", progressString, true);
        	Thread thread = new Thread() {
        		@Override
        		public void run() {
        			try {
        				if (JamActivity.isDistortionOn) {
        					// whichSoundsLoaded names the set now in memory. Calling equals on the
        					// literal tolerates null, and a match skips the reload: switching
        					// distortion on while "DIRTY" is loaded only shows and closes the
        					// dialog.
        					if (!"DIRTY".equals(SoundManager.whichSoundsLoaded)) {
        						Log.v(LOG_TAG, "showOptions finished. Loading Dirty Sounds");
        						soundManager.loadDirtySounds();
        					}
        				} else {
        					if (!"CLEAN".equals(SoundManager.whichSoundsLoaded)) {
        						Log.v(LOG_TAG, "showOptions finished. Loading Dirty Sounds");
        						soundManager.loadCleanSounds();
        					}
        				}
        				Log.v(LOG_TAG, "showOptions finished.");
        			} catch (Exception ex) {
        			}
        			// Sent outside the try, so the dialog is dismissed whether loading finished or
        			// threw; an exception is discarded.
        			handler.sendEmptyMessage(0);
        		}
        	};
        	// Loading runs off the UI thread so the progress dialog can draw while the sounds
        	// load.
        	thread.start();
		} else if (v.getId() == R.id.highlight_firstnote_checkbox) {
			if (highlightFirstNoteCheckbox.isChecked()) {
	    		JamActivity.isHighlightFirstNoteOn = true;
        	} else {
        		JamActivity.isHighlightFirstNoteOn = false;
        	}
		} else if (v.getId() == R.id.highlight_allnotes_checkbox) {
			if (highlightAllNotesCheckbox.isChecked()) {
	    		JamActivity.isHighlightAllNotesOn = true;
        	} else {
        		JamActivity.isHighlightAllNotesOn = false;
        	}
		} else if (v.getId() == R.id.multitouch_checkbox) {
			if (multitouchCheckbox.isChecked()) {
	    		JamActivity.isMultitouchOn = true;
        	} else {
        		JamActivity.isMultitouchOn = false;
        	}
		} else if (v.getId() == R.id.slide_checkbox) {
			if (slideCheckbox.isChecked()) {
	    		JamActivity.isSlideOn = true;
        	} else {
        		JamActivity.isSlideOn = false;
        	}
		} else if (v.getId() == R.id.pressure_checkbox) {
			if (pressureCheckbox.isChecked()) {
	    		JamActivity.isPressureOn = true;
        	} else {
        		JamActivity.isPressureOn = false;
        	}
		} else if (v.getId() == R.id.options_save_button) {
			Log.v(LOG_TAG, "Save button hit");
			// Opens JamActivity without finishing this screen; the values it reads were written as
			// each control changed.
			Intent myIntent = new Intent(this, JamActivity.class);
            startActivity(myIntent);
		}
		
	}
	/**
	 * Called for both bars, including the programmatic setProgress from the runnables posted in
	 * onCreate. Any bar other than the volume bar is taken to be the speed bar; progress 65 stores
	 * 65 and shows "65%".
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.equals(playAlongVolumeSeekBar)) {
			Log.v(LOG_TAG, "PlayAlongVolumeSeekBar hit");
			JamActivity.playAlongVolume = progress;
			volumePercentageText.setText(JamActivity.playAlongVolume + "%");
		} else {
			Log.v(LOG_TAG, "onProgressChanged called progress:" + progress
					+ " fromUser" + fromUser);
			JamActivity.playAlongSpeed = progress;
			speedPercentageText.setText(JamActivity.playAlongSpeed + "%");
		}
	}

	/**
	 * Required by OnSeekBarChangeListener; it only logs.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.v(LOG_TAG, "onStartTrackingTouch called");
		
	}

	/**
	 * Required by OnSeekBarChangeListener; no value is stored here because onProgressChanged
	 * already stored it.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.v(LOG_TAG, "onStopTrackingTouch called");
		
	}
}
