/*
 * Both methods read the same 1 to 12 index in the same order, one setting a drawable on a view and
 * one returning an English name. Neither checks the range: an unknown index leaves the image
 * unchanged or yields an empty name.
 */
package com.normemex.missgorgeous.utils;

import android.widget.ImageView;

import com.normemex.missgorgeous.R;

/**
 * Maps a sign index from 1 to 12 to an image or name, starting from Aquarius.
 */
public class Zodiac {

    /**
     * For an index outside 1 to 12 no case matches, so the view keeps whatever image it already
     * showed, which may belong to an earlier sign.
     */
    public static void updateHoroscope(int signIndex, ImageView horoscopeIv) {
        switch (signIndex) {
            // This numbering must stay in step with updateHoroscopeName, or the picture and the
            // name shown for one index would disagree.
            case 1:
                horoscopeIv.setImageResource(R.drawable.zodiac_aquarius);
                break;
            case 2:
                horoscopeIv.setImageResource(R.drawable.zodiac_pisces);
                break;
            case 3:
                horoscopeIv.setImageResource(R.drawable.zodiac_aries);
                break;
            case 4:
                horoscopeIv.setImageResource(R.drawable.zodiac_taurus);
                break;
            case 5:
                horoscopeIv.setImageResource(R.drawable.zodiac_gemini);
                break;
            case 6:
                horoscopeIv.setImageResource(R.drawable.zodiac_cancer);
                break;
            case 7:
                horoscopeIv.setImageResource(R.drawable.zodiac_leo);
                break;
            case 8:
                horoscopeIv.setImageResource(R.drawable.zodiac_virgo);
                break;
            case 9:
                horoscopeIv.setImageResource(R.drawable.zodiac_libra);
                break;
            case 10:
                horoscopeIv.setImageResource(R.drawable.zodiac_scorpio);
                break;
            case 11:
                horoscopeIv.setImageResource(R.drawable.zodiac_sagitarius);
                break;
            case 12:
                horoscopeIv.setImageResource(R.drawable.zodiac_capricorn);
        }
    }

    /**
     * Returns an empty string, never null, for an unmatched index: 0 and 13 both give "", while 11
     * gives "Sagittarius".
     */
    public static String updateHoroscopeName(int signIndex) {
        // Starting with "" is what makes an unmatched index fall through to an empty result
        // instead of leaving the variable unassigned.
        String horoscopeName = "";
        switch (signIndex) {
            case 1:
                horoscopeName = "Aquarius";
                break;
            case 2:
                horoscopeName = "Pisces";
                break;
            case 3:
                horoscopeName = "Aries";
                break;
            case 4:
                horoscopeName = "Taurus";
                break;
            case 5:
                horoscopeName = "Gemini";
                break;
            case 6:
                horoscopeName = "Cancer";
                break;
            case 7:
                horoscopeName = "Leo";
                break;
            case 8:
                horoscopeName = "Virgo";
                break;
            case 9:
                horoscopeName = "Libra";
                break;
            case 10:
                horoscopeName = "Scorpio";
                break;
            case 11:
                horoscopeName = "Sagittarius";
                break;
            case 12:
                horoscopeName = "Capricorn";
                break;
        }
        // Callers that show this text directly will display nothing for a bad index, so check for
        // an empty result if a placeholder is needed.
        return horoscopeName;
    }
}
