/*
 * Supplies fixed bounds for one source through two lookups. The code lookup recognises only three
 * codes, and the setting lookup is a single switch over literal min–max pairs. Each call builds a
 * fresh Range, so no state is shared between calls and callers may keep or drop the results. Any
 * code or setting not listed yields null, so callers must test for null before calling contains or
 * reading the bounds.
 */
package app.limits.herald;

import app.limits.RangeProvider;

public class HeraldRangeProvider implements RangeProvider {
    @Override
    public Range getRangeForCode(int code) {
        // Code 114 skips both tests and reaches the final return, and 293 and 294 share one range;
        // code 115, for example, fails both checks and gets null.
        if (code != 114) {
            if (code != 293 && code != 294) {
                return null;
            }
            // The upper bound is Integer.MAX_VALUE, so in effect only the minimum restricts:
            // contains(299) is false and contains(300) is true.
            return new Range(Integer.valueOf(300), Integer.valueOf(Integer.MAX_VALUE));
        }
        // Code 114 allows 51 and up, so 50 is rejected.
        return new Range(Integer.valueOf(51), Integer.valueOf(Integer.MAX_VALUE));
    }

    @Override
    public Range getRangeForSetting(int setting) {
        // Stacked labels with no return of their own fall through to the next case, so 36 and 144
        // share one range; removing a return would merge two cases.
        switch (setting) {
            case 1:
                // Settings 1 and 184 use the same 60000..600000 bounds; 59999 is outside and
                // 600000 inside.
                return new Range(Integer.valueOf(60000), Integer.valueOf(600000));
            case 4:
                return new Range(Integer.valueOf(0), Integer.valueOf(40));
            case 5:
                // Settings 5 and 6 cap at 3276000, slightly above the 3274000 cap used by 29, 130,
                // 131 and 133.
                return new Range(Integer.valueOf(0), Integer.valueOf(3276000));
            case 6:
                return new Range(Integer.valueOf(0), Integer.valueOf(3276000));
            case 8:
                // Settings 8 and 10 are the only ones here with a minimum of -40; contains(-40) is
                // true and contains(-41) is false.
                return new Range(Integer.valueOf(-40), Integer.valueOf(104));
            case 9:
                return new Range(Integer.valueOf(68), Integer.valueOf(190));
            case 10:
                return new Range(Integer.valueOf(-40), Integer.valueOf(104));
            case 11:
                return new Range(Integer.valueOf(68), Integer.valueOf(190));
            case 12:
                // Settings 12–14, 19–21 and 26–28 repeat the same three ranges at a step of 7; a
                // change to one copy leaves the other two as they were.
                return new Range(Integer.valueOf(32), Integer.valueOf(104));
            case 13:
                return new Range(Integer.valueOf(0), Integer.valueOf(54));
            case 14:
                // Symmetric around zero: -18..18, a width of 36.
                return new Range(Integer.valueOf(-18), Integer.valueOf(18));
            case 19:
                return new Range(Integer.valueOf(32), Integer.valueOf(104));
            case 20:
                return new Range(Integer.valueOf(0), Integer.valueOf(54));
            case 21:
                return new Range(Integer.valueOf(-18), Integer.valueOf(18));
            case 26:
                return new Range(Integer.valueOf(32), Integer.valueOf(104));
            case 27:
                return new Range(Integer.valueOf(0), Integer.valueOf(54));
            case 28:
                return new Range(Integer.valueOf(-18), Integer.valueOf(18));
            case 29:
                return new Range(Integer.valueOf(0), Integer.valueOf(3274000));
            case 30:
                return new Range(Integer.valueOf(0), Integer.valueOf(25));
            case 31:
                // Setting 31 reaches 199, the second-highest top among the ranges starting at 32,
                // after setting 37's 210.
                return new Range(Integer.valueOf(32), Integer.valueOf(199));
            case 32:
                return new Range(Integer.valueOf(68), Integer.valueOf(190));
            case 33:
                return new Range(Integer.valueOf(0), Integer.valueOf(60));
            case 34:
                return new Range(Integer.valueOf(60), Integer.valueOf(190));
            case 35:
                return new Range(Integer.valueOf(60), Integer.valueOf(190));
            // 36 and 144 are stacked labels, and 39, 113 and 128 repeat the same 0..20 bounds in
            // separate cases.
            case 36:
            case 144:
                return new Range(Integer.valueOf(0), Integer.valueOf(20));
            case 37:
                return new Range(Integer.valueOf(32), Integer.valueOf(210));
            case 38:
                return new Range(Integer.valueOf(32), Integer.valueOf(190));
            case 39:
                return new Range(Integer.valueOf(0), Integer.valueOf(20));
            case 40:
                return new Range(Integer.valueOf(0), Integer.valueOf(60));
            case 47:
                return new Range(Integer.valueOf(32), Integer.valueOf(190));
            case 48:
                return new Range(Integer.valueOf(32), Integer.valueOf(190));
            case 49:
            case 50:
                // Settings 49 and 50 share 0..90.
                return new Range(Integer.valueOf(0), Integer.valueOf(90));
            case 79:
                // Settings 79 to 81 start at 500 while 82 starts at 200; all four end at 10000.
                return new Range(Integer.valueOf(500), Integer.valueOf(10000));
            case 80:
                return new Range(Integer.valueOf(500), Integer.valueOf(10000));
            case 81:
                return new Range(Integer.valueOf(500), Integer.valueOf(10000));
            case 82:
                return new Range(Integer.valueOf(200), Integer.valueOf(10000));
            case 85:
                return new Range(Integer.valueOf(32), Integer.valueOf(190));
            case 86:
                return new Range(Integer.valueOf(32), Integer.valueOf(190));
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
                // The six settings 89–94 share 0..2400000, and 95–100 below share 0..100.
                return new Range(Integer.valueOf(0), Integer.valueOf(2400000));
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
                return new Range(Integer.valueOf(0), Integer.valueOf(100));
            case 103:
                return new Range(Integer.valueOf(60), Integer.valueOf(190));
            case 106:
                return new Range(Integer.valueOf(0), Integer.valueOf(600000));
            case 107:
                return new Range(Integer.valueOf(0), Integer.valueOf(60));
            case 108:
                // Setting 108 starts at 20, unlike the 0-based 0..100 of 111 and of 95–100.
                return new Range(Integer.valueOf(20), Integer.valueOf(100));
            case 109:
                return new Range(Integer.valueOf(0), Integer.valueOf(600000));
            case 111:
                return new Range(Integer.valueOf(0), Integer.valueOf(100));
            case 113:
                return new Range(Integer.valueOf(0), Integer.valueOf(20));
            case 115:
                return new Range(Integer.valueOf(0), Integer.valueOf(190));
            case 116:
                // Setting 116 reaches 260, the highest top among the ranges starting at 68.
                return new Range(Integer.valueOf(68), Integer.valueOf(260));
            case 127:
                // Settings 127 and 129 share -4..45; 128 between them is 0..20.
                return new Range(Integer.valueOf(-4), Integer.valueOf(45));
            case 128:
                return new Range(Integer.valueOf(0), Integer.valueOf(20));
            case 129:
                return new Range(Integer.valueOf(-4), Integer.valueOf(45));
            case 130:
                return new Range(Integer.valueOf(0), Integer.valueOf(3274000));
            case 131:
                return new Range(Integer.valueOf(0), Integer.valueOf(3274000));
            case 133:
                return new Range(Integer.valueOf(0), Integer.valueOf(3274000));
            case 134:
                // Settings 134 and 137 run 100..2400000, while 135 keeps the 100 start but ends at
                // 3274000.
                return new Range(Integer.valueOf(100), Integer.valueOf(2400000));
            case 135:
                return new Range(Integer.valueOf(100), Integer.valueOf(3274000));
            case 136:
                // Setting 136 is listed only in this provider; the Page provider returns null for
                // it.
                return new Range(Integer.valueOf(1000), Integer.valueOf(900000));
            case 137:
                return new Range(Integer.valueOf(100), Integer.valueOf(2400000));
            case 142:
                // Setting 142 requires at least 15.
                return new Range(Integer.valueOf(15), Integer.valueOf(60));
            case 146:
                return new Range(Integer.valueOf(0), Integer.valueOf(100000));
            case 147:
                return new Range(Integer.valueOf(0), Integer.valueOf(17500));
            case 148:
                return new Range(Integer.valueOf(0), Integer.valueOf(100));
            case 184:
                return new Range(Integer.valueOf(60000), Integer.valueOf(600000));
            default:
                // Unlisted settings such as 2, 3 or 186 return null; 186 is listed only in the
                // Page provider.
                return null;
        }
    }
}
