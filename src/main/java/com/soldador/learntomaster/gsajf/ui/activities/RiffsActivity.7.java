package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;

/**
 * The shown part turns the static fret and string positions into highlight rectangles, mirrored
 * for left-handed layout.
 */
public class RiffsActivity extends Activity implements View.OnClickListener,
    View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
    RangeSeekBar.OnRangeSeekBarChangeListener {

  /**
   * This field is static, so one value governs every instance. It is read on each call to
   * getHighlightPosition, so a change takes effect on the next box computed.
   */
  public static boolean isLeftHanded;

  /**
   * FRET_WIDTH is subtracted after the division by DENSITY. It must therefore be in the same
   * scaled units as the result, not in raw pixels.
   */
  private static float FRET_WIDTH;
  /**
   * HIGHLIGHT_HEIGHT is not divided by DENSITY. It is returned as the height unchanged.
   */
  private static int HIGHLIGHT_HEIGHT;

  /**
   * DENSITY is the divisor for every _PX position. Its default of 1.0 passes pixel values through
   * unchanged. At 0, float division yields infinity or NaN, and intValue() turns these into
   * Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
   */
  public static float DENSITY = 1.0f;

  /**
   * These are fret start positions in raw pixels, indexed 0 to 23. Static floats start at 0, so
   * until they are assigned every derived box collapses toward zero or negative values. The same
   * values are shared by all instances.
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
  /**
   * END_FRET_22_PX and END_FRET_23_PX are read only for modulus 22: the first by the right-handed
   * branch, the second by the left-handed branch.
   */
  public static float END_FRET_22_PX;
  public static float START_FRET_23_PX;
  public static float END_FRET_23_PX;

  /**
   * These are string midlines in raw pixels, chosen by the string argument 1 to 6 in the order
   * listed.
   */
  public static float MIDDLE_HIGH_E_1_STRING_PX;
  public static float MIDDLE_B_2_STRING_PX;
  public static float MIDDLE_G_3_STRING_PX;
  public static float MIDDLE_D_4_STRING_PX;
  public static float MIDDLE_A_5_STRING_PX;
  public static float MIDDLE_LOW_E_6_STRING_PX;

  /**
   * Returns {left, top, right, height}. The third element is a span (the difference of two fret
   * positions), not an absolute right edge. Every value is divided by DENSITY and then truncated
   * toward zero by intValue(). A string outside 1..6 leaves top and height at 0. A modulus outside
   * 0..22 leaves left and right at 0. Either way the caller gets a zero-size box, not an
   * exception.
   */
  private int[] getHighlightPosition(int modulus, int string) {
    int left = 0;
    int top = 0;
    int right = 0;
    int height = 0;

    if (string == 1) {
      // The midline is truncated before half the height is subtracted, so any fraction is dropped
      // at this step.
      int string1Integer = Float.valueOf(MIDDLE_HIGH_E_1_STRING_PX / DENSITY).intValue();
      // This centres the highlight on the string's midline. HIGHLIGHT_HEIGHT / 2 is integer
      // division, so with an odd height the extra unit falls below the line. Example: midline 300
      // px, DENSITY 2 and HIGHLIGHT_HEIGHT 41 give 150 - 20 = 130.
      int topPadding = string1Integer - (HIGHLIGHT_HEIGHT / 2);
      top = topPadding;
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 2) {
      int string2Integer = Float.valueOf(MIDDLE_B_2_STRING_PX / DENSITY).intValue();
      int topPadding = string2Integer - (HIGHLIGHT_HEIGHT / 2);
      top = topPadding;
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 3) {
      int string3Integer = Float.valueOf(MIDDLE_G_3_STRING_PX / DENSITY).intValue();
      int topPadding = string3Integer - (HIGHLIGHT_HEIGHT / 2);
      top = topPadding;
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 4) {
      int string4Integer = Float.valueOf(MIDDLE_D_4_STRING_PX / DENSITY).intValue();
      int topPadding = string4Integer - (HIGHLIGHT_HEIGHT / 2);
      top = topPadding;
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 5) {
      int string5Integer = Float.valueOf(MIDDLE_A_5_STRING_PX / DENSITY).intValue();
      int topPadding = string5Integer - (HIGHLIGHT_HEIGHT / 2);
      top = topPadding;
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 6) {
      int string6Integer = Float.valueOf(MIDDLE_LOW_E_6_STRING_PX / DENSITY).intValue();
      int topPadding = string6Integer - (HIGHLIGHT_HEIGHT / 2);
      top = topPadding;
      height = HIGHLIGHT_HEIGHT;
    }

    // The left-handed branch reads fret indices one higher than the right-handed branch for the
    // same modulus.
    if (isLeftHanded) {
      if (modulus == 0) {
        // This cancels to START_FRET_1/DENSITY - FRET_WIDTH + 5. In general the box for modulus m
        // starts at fret m+1. The added 5 appears only in this case.
        left = Float.valueOf((START_FRET_2_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_2_PX / DENSITY) - (START_FRET_1_PX / DENSITY))) + 5).intValue();
        // The left-handed span is START_FRET_m minus START_FRET_m+1. It is positive only when fret
        // starts decrease as the index rises.
        right = Float.valueOf((START_FRET_0_PX / DENSITY) - (START_FRET_1_PX / DENSITY)).intValue();
      } else if (modulus == 1) {
        left = Float.valueOf((START_FRET_3_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_3_PX / DENSITY) - (START_FRET_2_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_1_PX / DENSITY) - (START_FRET_2_PX / DENSITY)).intValue();
      } else if (modulus == 2) {
        left = Float.valueOf((START_FRET_4_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_4_PX / DENSITY) - (START_FRET_3_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_2_PX / DENSITY) - (START_FRET_3_PX / DENSITY)).intValue();
      } else if (modulus == 3) {
        left = Float.valueOf((START_FRET_5_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_5_PX / DENSITY) - (START_FRET_4_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_3_PX / DENSITY) - (START_FRET_4_PX / DENSITY)).intValue();
      } else if (modulus == 4) {
        left = Float.valueOf((START_FRET_6_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_6_PX / DENSITY) - (START_FRET_5_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_4_PX / DENSITY) - (START_FRET_5_PX / DENSITY)).intValue();
      } else if (modulus == 5) {
        left = Float.valueOf((START_FRET_7_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_7_PX / DENSITY) - (START_FRET_6_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_5_PX / DENSITY) - (START_FRET_6_PX / DENSITY)).intValue();
      } else if (modulus == 6) {
        left = Float.valueOf((START_FRET_8_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_8_PX / DENSITY) - (START_FRET_7_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_6_PX / DENSITY) - (START_FRET_7_PX / DENSITY)).intValue();
      } else if (modulus == 7) {
        left = Float.valueOf((START_FRET_9_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_9_PX / DENSITY) - (START_FRET_8_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_7_PX / DENSITY) - (START_FRET_8_PX / DENSITY)).intValue();
      } else if (modulus == 8) {
        left = Float.valueOf((START_FRET_10_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_10_PX / DENSITY) - (START_FRET_9_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_8_PX / DENSITY) - (START_FRET_9_PX / DENSITY)).intValue();
      } else if (modulus == 9) {
        left = Float.valueOf((START_FRET_11_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_11_PX / DENSITY) - (START_FRET_10_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_9_PX / DENSITY) - (START_FRET_10_PX / DENSITY)).intValue();
      } else if (modulus == 10) {
        left = Float.valueOf((START_FRET_12_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_12_PX / DENSITY) - (START_FRET_11_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_10_PX / DENSITY) - (START_FRET_11_PX / DENSITY)).intValue();
      } else if (modulus == 11) {
        left = Float.valueOf((START_FRET_13_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_13_PX / DENSITY) - (START_FRET_12_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_11_PX / DENSITY) - (START_FRET_12_PX / DENSITY)).intValue();
      } else if (modulus == 12) {
        left = Float.valueOf((START_FRET_14_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_14_PX / DENSITY) - (START_FRET_13_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_12_PX / DENSITY) - (START_FRET_13_PX / DENSITY)).intValue();
      } else if (modulus == 13) {
        left = Float.valueOf((START_FRET_15_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_15_PX / DENSITY) - (START_FRET_14_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_13_PX / DENSITY) - (START_FRET_14_PX / DENSITY)).intValue();
      } else if (modulus == 14) {
        left = Float.valueOf((START_FRET_16_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_16_PX / DENSITY) - (START_FRET_15_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_14_PX / DENSITY) - (START_FRET_15_PX / DENSITY)).intValue();
      } else if (modulus == 15) {
        left = Float.valueOf((START_FRET_17_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_17_PX / DENSITY) - (START_FRET_16_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_15_PX / DENSITY) - (START_FRET_16_PX / DENSITY)).intValue();
      } else if (modulus == 16) {
        left = Float.valueOf((START_FRET_18_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_18_PX / DENSITY) - (START_FRET_17_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_16_PX / DENSITY) - (START_FRET_17_PX / DENSITY)).intValue();
      } else if (modulus == 17) {
        left = Float.valueOf((START_FRET_19_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_19_PX / DENSITY) - (START_FRET_18_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_17_PX / DENSITY) - (START_FRET_18_PX / DENSITY)).intValue();
      } else if (modulus == 18) {
        left = Float.valueOf((START_FRET_20_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_20_PX / DENSITY) - (START_FRET_19_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_18_PX / DENSITY) - (START_FRET_19_PX / DENSITY)).intValue();
      } else if (modulus == 19) {
        left = Float.valueOf((START_FRET_21_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_21_PX / DENSITY) - (START_FRET_20_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_19_PX / DENSITY) - (START_FRET_20_PX / DENSITY)).intValue();
      } else if (modulus == 20) {
        left = Float.valueOf((START_FRET_22_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_22_PX / DENSITY) - (START_FRET_21_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_20_PX / DENSITY) - (START_FRET_21_PX / DENSITY)).intValue();
      } else if (modulus == 21) {
        left = Float.valueOf((START_FRET_23_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_23_PX / DENSITY) - (START_FRET_22_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_21_PX / DENSITY) - (START_FRET_22_PX / DENSITY)).intValue();
      } else if (modulus == 22) {
        // No fret follows 23, so END_FRET_23 stands in. The expression reduces to
        // START_FRET_23/DENSITY, and unlike every other case it subtracts no FRET_WIDTH.
        left = Float.valueOf((END_FRET_23_PX / DENSITY)
            - ((END_FRET_23_PX / DENSITY) - (START_FRET_23_PX / DENSITY))).intValue();
        right = Float.valueOf((START_FRET_22_PX / DENSITY) - (START_FRET_23_PX / DENSITY)).intValue();
      }
    } else {
      if (modulus == 0) {
        // For modulus 0..21 the expression cancels to START_FRET_m/DENSITY - FRET_WIDTH, so the
        // box begins FRET_WIDTH before the start of fret m.
        left = Float.valueOf((START_FRET_1_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_1_PX / DENSITY) - (START_FRET_0_PX / DENSITY)))).intValue();
        // Only modulus 0 shrinks the span, to 90 percent; a span of 60 becomes 54.
        right = Float.valueOf(((START_FRET_1_PX / DENSITY) - (START_FRET_0_PX / DENSITY)) * 0.9f).intValue();
      } else if (modulus == 1) {
        // With START_FRET_1_PX 150, START_FRET_2_PX 250, DENSITY 2 and FRET_WIDTH 3, this gives
        // left 125 - (3 + 50) = 72 and right 50.
        left = Float.valueOf((START_FRET_2_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_2_PX / DENSITY) - (START_FRET_1_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_2_PX / DENSITY) - (START_FRET_1_PX / DENSITY)).intValue();
      } else if (modulus == 2) {
        left = Float.valueOf((START_FRET_3_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_3_PX / DENSITY) - (START_FRET_2_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_3_PX / DENSITY) - (START_FRET_2_PX / DENSITY)).intValue();
      } else if (modulus == 3) {
        left = Float.valueOf((START_FRET_4_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_4_PX / DENSITY) - (START_FRET_3_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_4_PX / DENSITY) - (START_FRET_3_PX / DENSITY)).intValue();
      } else if (modulus == 4) {
        left = Float.valueOf((START_FRET_5_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_5_PX / DENSITY) - (START_FRET_4_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_5_PX / DENSITY) - (START_FRET_4_PX / DENSITY)).intValue();
      } else if (modulus == 5) {
        left = Float.valueOf((START_FRET_6_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_6_PX / DENSITY) - (START_FRET_5_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_6_PX / DENSITY) - (START_FRET_5_PX / DENSITY)).intValue();
      } else if (modulus == 6) {
        left = Float.valueOf((START_FRET_7_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_7_PX / DENSITY) - (START_FRET_6_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_7_PX / DENSITY) - (START_FRET_6_PX / DENSITY)).intValue();
      } else if (modulus == 7) {
        left = Float.valueOf((START_FRET_8_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_8_PX / DENSITY) - (START_FRET_7_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_8_PX / DENSITY) - (START_FRET_7_PX / DENSITY)).intValue();
      } else if (modulus == 8) {
        left = Float.valueOf((START_FRET_9_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_9_PX / DENSITY) - (START_FRET_8_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_9_PX / DENSITY) - (START_FRET_8_PX / DENSITY)).intValue();
      } else if (modulus == 9) {
        left = Float.valueOf((START_FRET_10_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_10_PX / DENSITY) - (START_FRET_9_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_10_PX / DENSITY) - (START_FRET_9_PX / DENSITY)).intValue();
      } else if (modulus == 10) {
        left = Float.valueOf((START_FRET_11_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_11_PX / DENSITY) - (START_FRET_10_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_11_PX / DENSITY) - (START_FRET_10_PX / DENSITY)).intValue();
      } else if (modulus == 11) {
        left = Float.valueOf((START_FRET_12_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_12_PX / DENSITY) - (START_FRET_11_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_12_PX / DENSITY) - (START_FRET_11_PX / DENSITY)).intValue();
      } else if (modulus == 12) {
        left = Float.valueOf((START_FRET_13_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_13_PX / DENSITY) - (START_FRET_12_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_13_PX / DENSITY) - (START_FRET_12_PX / DENSITY)).intValue();
      } else if (modulus == 13) {
        left = Float.valueOf((START_FRET_14_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_14_PX / DENSITY) - (START_FRET_13_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_14_PX / DENSITY) - (START_FRET_13_PX / DENSITY)).intValue();
      } else if (modulus == 14) {
        left = Float.valueOf((START_FRET_15_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_15_PX / DENSITY) - (START_FRET_14_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_15_PX / DENSITY) - (START_FRET_14_PX / DENSITY)).intValue();
      } else if (modulus == 15) {
        left = Float.valueOf((START_FRET_16_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_16_PX / DENSITY) - (START_FRET_15_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_16_PX / DENSITY) - (START_FRET_15_PX / DENSITY)).intValue();
      } else if (modulus == 16) {
        left = Float.valueOf((START_FRET_17_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_17_PX / DENSITY) - (START_FRET_16_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_17_PX / DENSITY) - (START_FRET_16_PX / DENSITY)).intValue();
      } else if (modulus == 17) {
        left = Float.valueOf((START_FRET_18_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_18_PX / DENSITY) - (START_FRET_17_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_18_PX / DENSITY) - (START_FRET_17_PX / DENSITY)).intValue();
      } else if (modulus == 18) {
        left = Float.valueOf((START_FRET_19_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_19_PX / DENSITY) - (START_FRET_18_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_19_PX / DENSITY) - (START_FRET_18_PX / DENSITY)).intValue();
      } else if (modulus == 19) {
        left = Float.valueOf((START_FRET_20_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_20_PX / DENSITY) - (START_FRET_19_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_20_PX / DENSITY) - (START_FRET_19_PX / DENSITY)).intValue();
      } else if (modulus == 20) {
        left = Float.valueOf((START_FRET_21_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_21_PX / DENSITY) - (START_FRET_20_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_21_PX / DENSITY) - (START_FRET_20_PX / DENSITY)).intValue();
      } else if (modulus == 21) {
        left = Float.valueOf((START_FRET_22_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_22_PX / DENSITY) - (START_FRET_21_PX / DENSITY)))).intValue();
        right = Float.valueOf((START_FRET_22_PX / DENSITY) - (START_FRET_21_PX / DENSITY)).intValue();
      } else if (modulus == 22) {
        // The right-handed last case uses END_FRET_22. It reduces to START_FRET_22/DENSITY with no
        // FRET_WIDTH, and the span is END_FRET_22 minus START_FRET_22.
        left = Float.valueOf((END_FRET_22_PX / DENSITY)
            - ((END_FRET_22_PX / DENSITY) - (START_FRET_22_PX / DENSITY))).intValue();
        right = Float.valueOf((END_FRET_22_PX / DENSITY) - (START_FRET_22_PX / DENSITY)).intValue();
      }
    }

    // The array is freshly allocated on each call, so callers may keep or modify it.
    return new int[]{ left, top, right, height };
  }

}
