package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

/**
 * Fretboard screen that turns touch coordinates into notes through getNote. The layout comes from
 * static pixel bounds. Because those bounds and isLeftHanded are static, every instance of this
 * activity shares one fretboard layout.
 */
public class RiffsActivity extends Activity 
        implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    /**
     * Holds the note list that getNote indexes into. It must be set before any touch lands inside
     * the fretboard bounds, because only a matched touch dereferences it.
     */
    private SoundManager soundManager;
    /**
     * Static, so the choice is shared by every instance and outlives a single activity instance
     * within the process. getNote reads it on every call, and it must match the direction in which
     * the fret bounds are laid out.
     */
    public static boolean isLeftHanded = false;
    // pixel bounds of the strings and frets on the fretboard

    public static float START_HIGH_E_1_STRING_PX = 0;
    /**
     * Together with START_HIGH_E_1_STRING_PX above, these y starts must ascend down to
     * END_LOW_E_STRING_PX. Each string owns the band from its own start up to, but not including,
     * the next start. All begin at 0, which leaves every band empty until they are assigned.
     */
    public static float START_B_2_STRING_PX = 0;
    public static float START_G_3_STRING_PX = 0;
    public static float START_D_4_STRING_PX = 0;
    public static float START_A_5_STRING_PX = 0;
    public static float START_LOW_E_6_STRING_PX = 0;
    /**
     * Exclusive bottom edge of the low E band; a y equal to it matches no string.
     */
    public static float END_LOW_E_STRING_PX = 0;

    /**
     * These must be strictly monotonic from START_FRET_0_PX through END_FRET_22_PX: ascending when
     * right-handed, descending when left-handed. The fret tests in getNote stay disjoint only
     * under that ordering. Two equal neighbours leave the fret between them with an empty band
     * that can never be hit, and with a reversed pair the earlier test wins. isLeftHanded and
     * these values have to agree. Flipping the flag alone turns every test into an impossible
     * range, so every touch returns null.
     */
    public static float START_FRET_0_PX = 0;
    public static float START_FRET_1_PX = 0;
    public static float START_FRET_2_PX = 0;
    public static float START_FRET_3_PX = 0;
    public static float START_FRET_4_PX = 0;
    public static float START_FRET_5_PX = 0;
    public static float START_FRET_6_PX = 0;
    public static float START_FRET_7_PX = 0;
    public static float START_FRET_8_PX = 0;
    public static float START_FRET_9_PX = 0;
    public static float START_FRET_10_PX = 0;
    public static float START_FRET_11_PX = 0;
    public static float START_FRET_12_PX = 0;
    public static float START_FRET_13_PX = 0;
    public static float START_FRET_14_PX = 0;
    public static float START_FRET_15_PX = 0;
    public static float START_FRET_16_PX = 0;
    public static float START_FRET_17_PX = 0;
    public static float START_FRET_18_PX = 0;
    public static float START_FRET_19_PX = 0;
    public static float START_FRET_20_PX = 0;
    public static float START_FRET_21_PX = 0;
    public static float START_FRET_22_PX = 0;

    /**
     * Far edge of fret 22, exclusive in both branches. It is the smallest x when left-handed and
     * the largest when right-handed.
     */
    public static float END_FRET_22_PX = 0;


    
    // Maps a touch position on the fretboard to its note; frets run right to left when left-handed
    private Note getNote(float x, float y) {
        // Every branch reads one fixed slot of soundManager.getNotes(). Fretted notes run string
        // by string from low E. With s = 0 for low E up to 5 for high E, and fret f from 1 to 22,
        // the slot is 22 * s + f. So A string fret 5 is 22 + 5 = 27, and high E fret 22 is 110 +
        // 22 = 132. Open strings sit after all fretted notes at 133 + s, from 133 for low E to 138
        // for high E. Slot 0 is never read here, and the list must hold at least 139 entries. Both
        // handedness branches use the same slots; only the x tests are mirrored.
        if (isLeftHanded) {
            // String bands are tested on y the same way in both branches; handedness only mirrors
            // the fret axis. Each band is [own start, next string's start), with high E at the
            // smallest y.
            if (y >= START_HIGH_E_1_STRING_PX && y < START_B_2_STRING_PX) {

                // Left-handed frets run right to left, so START_FRET_0_PX is the largest x and
                // each fret band is (next fret start, own start]. A touch exactly on
                // START_FRET_n_PX belongs to fret n, the same fret the right-handed branch picks
                // for that boundary. Example: with fret 0 starting at 1000 and fret 1 at 940, x =
                // 1000 gives the open string and x = 940 gives fret 1.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    // The high E open string takes the last slot, 138, not 110. Fretted high E is
                    // 110 + fret, giving 111 to 132.
                    return this.soundManager.getNotes().get(138);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(111);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(112);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(113);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(114);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(115);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(116);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(117);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(118);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(119);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(120);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(121);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(122);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(123);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(124);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(125);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(126);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(127);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(128);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(129);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(130);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(131);
                }
                // In the left-handed layout END_FRET_22_PX is the smallest x and is excluded. A
                // touch at or beyond it skips the other string tests of this else-if chain and
                // returns null.
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(132);
                }

            } else if (y >= START_B_2_STRING_PX && y < START_G_3_STRING_PX) {
                // B string: fretted slots are 88 + fret, giving 89 to 110; the open string is 137.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(137);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(89);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(90);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(91);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(92);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(93);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(94);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(95);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(96);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(97);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(98);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(99);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(100);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(101);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(102);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(103);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(104);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(105);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(106);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(107);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(108);
                }

                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(109);
                }

                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(110);
                }

            } else if (y >= START_G_3_STRING_PX && y < START_D_4_STRING_PX) {
                // G string: fretted slots are 66 + fret, giving 67 to 88; the open string is 136.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(136);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(67);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(68);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(69);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(70);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(71);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(72);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(73);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(74);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(75);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(76);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(77);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(78);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(79);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(80);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(81);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(82);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(83);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(84);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(85);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(86);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(87);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(88);
                }

            } else if (y >= START_D_4_STRING_PX && y < START_A_5_STRING_PX) {
                // D string: fretted slots are 44 + fret, giving 45 to 66; the open string is 135.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(135);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(45);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(46);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(47);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(48);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(49);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(50);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(51);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(52);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(53);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(54);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(55);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(56);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(57);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(58);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(59);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(60);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(61);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(62);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(63);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(64);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(65);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(66);
                }

            } else if (y >= START_A_5_STRING_PX && y < START_LOW_E_6_STRING_PX) {
                // A string: fretted slots are 22 + fret, giving 23 to 44; the open string is 134.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(134);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(23);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(24);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(25);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(26);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(27);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(28);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(29);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(30);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(31);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(32);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(33);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(34);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(35);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(36);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(37);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(38);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(39);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(40);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(41);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(42);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(43);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(44);
                }

            } else if (y >= START_LOW_E_6_STRING_PX && y < END_LOW_E_STRING_PX) {
                // Low E is the first block, so its slot equals the fret number, 1 to 22. Its open
                // string is 133, not 0.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(133);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    // F fret 1

                    return this.soundManager.getNotes().get(1);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    // F# fret 2
                    return this.soundManager.getNotes().get(2);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(3);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(4);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(5);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(6);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(7);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(8);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(9);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(10);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(11);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(12);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(13);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(14);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(15);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(16);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(17);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(18);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(19);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(20);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(21);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(22);
                }
            }
        } else {
            // Same slot layout as the left-handed branch above; only the direction of the x tests
            // changes.
            if (y >= START_HIGH_E_1_STRING_PX && y < START_B_2_STRING_PX) {
                // Right-handed bands are [own start, next fret start), with x growing towards fret
                // 22. Example: with fret 1 at 60 and fret 2 at 120, x = 60 and x = 119.9 give fret
                // 1, and x = 120 gives fret 2.
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    // high E fret 0
                    return this.soundManager.getNotes().get(138);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    // F fret 1
                    return this.soundManager.getNotes().get(111);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    // F# fret 2
                    return this.soundManager.getNotes().get(112);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(113);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(114);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(115);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(116);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(117);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(118);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(119);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(120);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(121);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(122);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(123);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(124);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(125);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(126);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(127);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(128);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(129);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(130);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(131);
                }
                // In the right-handed layout END_FRET_22_PX is the largest x and is excluded. A
                // touch at or beyond it falls through to the final null.
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(132);
                }

            } else if (y >= START_B_2_STRING_PX && y < START_G_3_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(137);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(89);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(90);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(91);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(92);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(93);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(94);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(95);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(96);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(97);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(98);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(99);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(100);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(101);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(102);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(103);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(104);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(105);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(106);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(107);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(108);
                }

                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(109);
                }

                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(110);
                }

            } else if (y >= START_G_3_STRING_PX && y < START_D_4_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(136);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(67);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(68);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(69);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(70);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(71);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(72);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(73);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(74);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(75);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(76);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(77);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(78);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(79);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(80);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(81);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(82);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(83);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(84);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(85);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(86);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(87);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(88);
                }

            } else if (y >= START_D_4_STRING_PX && y < START_A_5_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(135);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(45);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(46);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(47);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(48);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(49);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(50);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(51);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(52);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(53);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(54);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(55);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(56);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(57);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(58);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(59);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(60);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(61);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(62);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(63);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(64);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(65);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(66);
                }

            } else if (y >= START_A_5_STRING_PX && y < START_LOW_E_6_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(134);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(23);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(24);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(25);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(26);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(27);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(28);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(29);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(30);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(31);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(32);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(33);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(34);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(35);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(36);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(37);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(38);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(39);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(40);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(41);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(42);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(43);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(44);
                }
            } else if (y >= START_LOW_E_6_STRING_PX && y < END_LOW_E_STRING_PX) {
                // Open low E again uses slot 133, matching the left-handed branch.
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(133);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    // F fret 1

                    return this.soundManager.getNotes().get(1);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    // F# fret 2
                    return this.soundManager.getNotes().get(2);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(3);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(4);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(5);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(6);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(7);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(8);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(9);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(10);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(11);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(12);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(13);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(14);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(15);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(16);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(17);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(18);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(19);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(20);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(21);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(22);
                }
            }
        }

        // Reached when y lies outside every string band, or x lies outside every fret band of the
        // matched string. This includes a touch exactly on END_LOW_E_STRING_PX or END_FRET_22_PX.
        // While the bounds are all still zero every band is empty, so every touch ends here.
        // Callers must handle a null note.
        return null;
    }

    /**
     * Debug helper that logs every sample in a MotionEvent at verbose level under the tag
     * "learntomaster". Batched historical samples come first, oldest first, then the current
     * sample. It only writes to the log and changes no state.
     */
    void printSamples(MotionEvent ev) {
        // Historical samples are the moves batched into this event. When there are none, the outer
        // loop is skipped and only the current coordinates are logged.
        final int historySize = ev.getHistorySize();
        // Read once and used for both the historical and the current loops, since batched samples
        // carry the same pointers as the current event.
        final int pointerCount = ev.getPointerCount();
        Log.v("learntomaster", "ps historicalSize:" + historySize);
        for (int h = 0; h < historySize; h++) {
            Log.v("learntomaster", "ps At historical time:" + ev.getHistoricalEventTime(h));
            // i is a pointer index, which can differ between events for the same finger. The
            // pointer id logged alongside it is what stays stable across events.
            for (int i = 0; i < pointerCount; i++) {
                Log.v("learntomaster", "ps pointer pointerId:" + ev.getPointerId(i) + " historicalX:" + ev.getHistoricalX(i, h) + " historicalY:" + ev.getHistoricalY(i, h));
            }
        }
        // Time of the current sample, later than every historical time logged above.
        Log.v("learntomaster", "At event time:" + ev.getEventTime());
        for (int i = 0; i < pointerCount; i++) {
            Log.v("learntomaster", "ps pointer pointerId:" + ev.getPointerId(i) + " X:" + ev.getX(i) + " Y:" + ev.getY(i));
        }
    }
}
