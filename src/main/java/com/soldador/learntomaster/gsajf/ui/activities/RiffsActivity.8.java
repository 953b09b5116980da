package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

/**
 * The static pixel fields are shared by every instance. Each adjustFretboard call overwrites them
 * for the current hand and guitar type, so readers see whatever the latest call computed.
 */
public class RiffsActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
        RangeSeekBar.OnRangeSeekBarChangeListener {

    /**
     * Fret width in pixels: 8 design pixels scaled to 5.36 dp. Unlike the fret coordinates, it has
     * no DENSITY factor.
     */
    private static float FRET_WIDTH;
    private RelativeLayout fretboardLayout;
    private ImageView guitarFretboard;

    /**
     * An extra multiplier, applied on top of the display density that applyDimension already uses.
     * It affects only the string and fret coordinates, never the view sizes, paddings or measure
     * values.
     */
    public static float DENSITY = 1f;

    public static Resources resources;

    /**
     * Horizontal fret positions in pixels. On the right-handed path they rise from 0 with the fret
     * number. On the left-handed path they fall from 2046 design pixels, so anything comparing
     * these values has to respect the direction.
     */
    public static float START_FRET_0_PX;
    public static float START_FRET_1_PX;
    public static float START_FRET_2_PX;
    public static float START_FRET_3_PX;
    public static float START_FRET_4_PX;
    public static float START_FRET_5_PX;
    public static float START_FRET_6_PX;
    public static float START_FRET_7_PX;
    public static float START_FRET_8_PX;
    public static float START_FRET_9_PX;
    public static float START_FRET_10_PX;
    public static float START_FRET_11_PX;
    public static float START_FRET_12_PX;
    public static float START_FRET_13_PX;
    public static float START_FRET_14_PX;
    public static float START_FRET_15_PX;
    public static float START_FRET_16_PX;
    public static float START_FRET_17_PX;
    public static float START_FRET_18_PX;
    public static float START_FRET_19_PX;
    public static float START_FRET_20_PX;
    public static float START_FRET_21_PX;
    public static float START_FRET_22_PX;
    public static float END_FRET_22_PX;
    /**
     * Fret 23 bounds are assigned only on the left-handed path. After a right-handed call they
     * keep the value from an earlier call, or 0 if none has run.
     */
    public static float START_FRET_23_PX;
    public static float END_FRET_23_PX;

    /**
     * Top edge of each string's band in pixels. The bands are stacked in this order, and
     * END_LOW_E_STRING_PX at 500 design rows is the full fretboard height.
     */
    public static float START_HIGH_E_1_STRING_PX;
    public static float START_B_2_STRING_PX;
    public static float START_G_3_STRING_PX;
    public static float START_D_4_STRING_PX;
    public static float START_A_5_STRING_PX;
    public static float START_LOW_E_6_STRING_PX;
    public static float END_LOW_E_STRING_PX;

    /**
     * Centre line of each string in pixels. These sit one to four design rows below the top
     * paddings given to the string images (43 against 42, 456 against 452).
     */
    public static float MIDDLE_HIGH_E_1_STRING_PX;
    public static float MIDDLE_B_2_STRING_PX;
    public static float MIDDLE_G_3_STRING_PX;
    public static float MIDDLE_D_4_STRING_PX;
    public static float MIDDLE_A_5_STRING_PX;
    public static float MIDDLE_LOW_E_6_STRING_PX;

    /**
     * Set by adjustFretboard, truncated to whole pixels.
     */
    private static int HIGHLIGHT_HEIGHT;
    /**
     * Always equal to the fretboard's own width and height in pixels, truncated. They are computed
     * the same way as the layout params, without DENSITY.
     */
    public static int ON_MEASURE_HEIGHT;
    public static int ON_MEASURE_WIDTH;

    // scale factors applied to the fretboard design dimensions
    private static float widthFactor = 0.67F;
    /**
     * 500 design rows times 0.56 gives 280 dp of fretboard height; 2048 design columns times 0.67
     * gives 1372.16 dp of width.
     */
    private static float heightFactor = 0.56F;

    private ImageView stringHighE;
    private ImageView stringB;
    private ImageView stringG;
    private ImageView stringD;
    private ImageView stringA;
    private ImageView stringLowE;
    private SeekBar seekBar;

    /**
     * Read on every adjustFretboard call; changing it has no effect until the method runs again.
     */
    public static boolean isLeftHanded;

    /**
     * determine correct string images, picture length, background and correct position for change
     */
    public void adjustFretboard(){
        // Only the Glide loads and seek bar backgrounds sit inside this guard, because Glide
        // refuses to start a load for a destroyed activity. Everything from the string images
        // onward runs even while finishing.
        if (!isFinishing()) {

            // set the correct fretboard picture
            if (isLeftHanded) {
                // Any value other than exactly "Acoustic", in any other case included, selects the
                // electric assets. A null guitarType throws here and at every later check.
                if (SoundManager.guitarType.equals("Acoustic")) {

                    // Glide loads asynchronously, so the picture can appear after the layout
                    // params below have already taken effect.
                    Glide
                            .with(this)
                            .load(R.drawable.fretboard_acoustic_22fret)
                            .into(guitarFretboard);

                    // A null theme is passed, so the drawable is resolved without theme
                    // attributes.
                    Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_acoustic_left, null);
                    seekBar.setBackground(seekBarBackground);

                } else {
                    Glide
                            .with(this)
                            .load(R.drawable.fretboard_electric_22fret_left)
                            .into(guitarFretboard);

                    Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_electric_left, null);
                    seekBar.setBackground(seekBarBackground);
                }

            } else { // right-hand oriented

                if (SoundManager.guitarType.equals("Acoustic")) {

                    Glide
                            .with(this)
                            .load(R.drawable.fretboard_acoustic_22fret)
                            .into(guitarFretboard);

                        Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_acoustic, null);
                        seekBar.setBackground(seekBarBackground);

                } else {

                Glide
                        .with(this)
                        .load(R.drawable.fretboard_electric_22fret)
                        .into(guitarFretboard);

                        Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_electric, null);
                        seekBar.setBackground(seekBarBackground);

                    }
                }
        }


            // Runs even when the activity is finishing. The string views must already be bound,
            // since they are dereferenced without checks.
            if (SoundManager.guitarType.equals("Acoustic")){
                // Each string is a separate image laid over the fretboard, one per string, placed
                // vertically by its top padding below.
                stringHighE.setImageResource(R.drawable.nylon_22_4);
                stringB.setImageResource(R.drawable.nylon_22_6);
                stringG.setImageResource(R.drawable.nylon_22_7);
                stringD.setImageResource(R.drawable.brass_22_5);
                stringA.setImageResource(R.drawable.brass_22_7);
                stringLowE.setImageResource(R.drawable.brass_22_10);
            } else { // electric


                stringHighE.setImageResource(R.drawable.silver_22_5);
                stringB.setImageResource(R.drawable.silver_22_5);
                stringG.setImageResource(R.drawable.silver_22_5);
                stringD.setImageResource(R.drawable.silver_wound_22_5);
                stringA.setImageResource(R.drawable.silver_wound_22_9);
                stringLowE.setImageResource(R.drawable.silver_wound_22_12);
            }

        // 2048 × 0.67 = 1372.16 dp, which is 2744.32 px at display density 2. resources must
        // already be set, or this throws.
        float fGuitarFretboardWidthPixel = 2048 * widthFactor;
        float fGuitarFretboardWidthDip =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        fGuitarFretboardWidthPixel,
                        resources.getDisplayMetrics());

        // 500 × 0.56 = 280 dp, which is 560 px at display density 2.
        float fGuitarFretboardHeightPixel = 500 * heightFactor;
        float fGuitarFretboardHeightDip =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        fGuitarFretboardHeightPixel,
                        resources.getDisplayMetrics());

        // position guitar fretboard layout
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams((int) fGuitarFretboardWidthDip,
                        (int) fGuitarFretboardHeightDip);
        // The cast truncates, for example 2744.32 px to 2744. These params only work if
        // fretboardLayout's parent is a LinearLayout.
        fretboardLayout.setLayoutParams(linearParams);

        // position guitar fretboard
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams((int) fGuitarFretboardWidthDip,
                        (int) fGuitarFretboardHeightDip);
        // Same size as the container, so the picture fills it. The params type requires a
        // RelativeLayout parent.
        guitarFretboard.setLayoutParams(relativeParams);


        // string images
        float paddingTopHighE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                42 * heightFactor,
                resources.getDisplayMetrics());
        // The top padding pushes each string image down to its string's row. For example, 42 ×
        // 0.56 = 23.52 dp, which rounds to 47 px at density 2. These paddings carry no DENSITY
        // factor, unlike the MIDDLE_* values.
        stringHighE.setPadding(0, Math.round(paddingTopHighE), 0,0);

        float paddingTopB = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                124 * heightFactor,
                resources.getDisplayMetrics());
        stringB.setPadding(0,Math.round(paddingTopB),0,0);

        float paddingTopG = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                208 * heightFactor,
                resources.getDisplayMetrics());
        stringG.setPadding(0,Math.round(paddingTopG),0,0);

        float paddingTopD = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                289 * heightFactor,
                resources.getDisplayMetrics());
        stringD.setPadding(0,Math.round(paddingTopD),0,0);

        float paddingTopA = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                372 * heightFactor,
                resources.getDisplayMetrics());
        stringA.setPadding(0,Math.round(paddingTopA),0,0);

        float paddingTopLowE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                452 * heightFactor,
                resources.getDisplayMetrics());
        stringLowE.setPadding(0,Math.round(paddingTopLowE),0,0);

        // A verbose log for comparing the computed height and low E padding across devices.
        Log.v("learntomaster", "fGuitarFretboardHeightDip:"
                + fGuitarFretboardHeightDip
                + " DENSITY:" + DENSITY
                + " paddingTopLowEPx:" + paddingTopLowE);

        // guitar strings
        stringHighE.getLayoutParams().width = Math.round(fGuitarFretboardWidthDip);
        // Every string image, including the high E above, spans the full fretboard width.
        // Math.round can land 1 px wider than the truncated fretboard width: at density 2.625 the
        // width is 3601.92 px, giving 3602 here and 3601 for the fretboard. Setting width on the
        // params in place does not by itself request a new layout.
        stringB.getLayoutParams().width = Math.round(fGuitarFretboardWidthDip);
        stringG.getLayoutParams().width = Math.round(fGuitarFretboardWidthDip);
        stringD.getLayoutParams().width = Math.round(fGuitarFretboardWidthDip);
        stringA.getLayoutParams().width = Math.round(fGuitarFretboardWidthDip);
        stringLowE.getLayoutParams().width = Math.round(fGuitarFretboardWidthDip);

        // String coordinates are design rows × heightFactor × DENSITY, then scaled again by
        // display density. For example, the B string start is 84 × 0.56 = 47.04, which gives 94.08
        // px with DENSITY 1 at density 2.
        START_HIGH_E_1_STRING_PX = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_B_2_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                84 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_G_3_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                168 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_D_4_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                251 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_A_5_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                336 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_LOW_E_6_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                416 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        // 500 design rows, the full picture height. This equals the fretboard height only while
        // DENSITY is 1.
        END_LOW_E_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                500 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        // These centre lines follow the same scaling as the band edges, including DENSITY.
        MIDDLE_HIGH_E_1_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                43 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_B_2_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                125 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_G_3_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                209 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_D_4_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_A_5_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                375 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_LOW_E_6_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                456 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        // 22 frets
        if (isLeftHanded){
            // Left-handed coordinates mirror the board. Fret 0 sits near the right edge at 2046 of
            // 2048 design columns, and every later fret has a smaller value than the one before
            // it.
            if (SoundManager.guitarType.equals("Acoustic")) {

                // reversed left-handed
                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (2046 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                // 1950 × 0.67 = 1306.5 dp, which is 2613 px with DENSITY 1 at density 2.
                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1950 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1803 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1668 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1537 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1414 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1296 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1185 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1081 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (982 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (888 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (798 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (714 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (634 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (560 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (486 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (419 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (356 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (295 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (238 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (185 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (133 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (85 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                // The end of fret 22 lies left of its start here, because values fall with fret
                // number on this path.
                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (47 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                // Fret 23 starts a few design columns past the end of fret 22 and ends at 25.
                START_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (41 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (25 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

            } else {

                // The left-handed electric table differs from the acoustic one by a few design
                // columns per fret. Keep each table strictly decreasing, with fret 22's end below
                // its start.
                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (2046 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1949 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1806 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1672 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1542 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1420 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1304 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1195 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1092 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (993 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (901 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (813 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (730 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (651 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (577 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (505 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (440 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (377 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (316 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (260 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (207 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (156 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (109 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (71 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (65 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (39 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());
            }
        } else {

            // Right-handed tables rise from 0 with fret number and stop at the end of fret 22.
            // Fret 23 is left untouched on this path.
            if (SoundManager.guitarType.equals("Acoustic")) {

                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (0 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (96 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (242 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (376 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (509 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (633 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (750 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (860 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (965 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1063 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1159 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1248 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1332 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1413 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1486 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1561 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1627 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1689 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1752 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1808 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1862 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1912 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1961 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                // 1999 × 0.67 = 1339.33 dp, just short of the 1372.16 dp board width.
                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1999 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

            } else {

                // The electric right-handed table runs a few design columns lower than the
                // acoustic one from fret 1 on. Its fret 22 ends at 1974.
                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (0 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (95 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (240 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (375 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (503 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (625 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (743 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (850 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (953 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1053 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1146 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1234 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1316 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1394 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1469 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1541 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1607 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1669 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1730 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1786 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1840 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1890 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1938 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1974 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

            }
        }

        // 8 × 0.67 = 5.36 dp, which is 10.72 px at density 2. It uses no DENSITY factor.
        FRET_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8 * widthFactor,
                resources.getDisplayMetrics());

        // 60 × 0.56 = 33.6 dp. intValue truncates, so at density 3 the result is 100 px, not 101.
        HIGHLIGHT_HEIGHT = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60 * heightFactor,
                resources.getDisplayMetrics())).intValue();

        // Same arithmetic and truncation as the fretboard's layout width, so both always agree,
        // for example 2744 px at density 2.
        ON_MEASURE_WIDTH = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2048 * widthFactor,
                resources.getDisplayMetrics())).intValue();

        // Matches the fretboard's layout height, for example 560 px at density 2.
        ON_MEASURE_HEIGHT = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                500 * heightFactor,
                resources.getDisplayMetrics())).intValue();

    }

}
