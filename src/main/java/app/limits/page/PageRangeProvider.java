/*
 * Supplies the Page source's bounds through the same two lookups as the Herald provider, with more
 * codes and partly different setting numbers. The code lookup is a nest of inequality tests that
 * sends 328, 329 and 336 into one converted range, 334 into another, and 114, 293 and 294 into
 * fixed integer ranges. Two of its ranges are built from LimitUtil.toDisplay results on each call,
 * while every setting range is a literal pair. Unlisted codes and settings give null, and each
 * call builds a new Range.
 */
package app.limits.page;

import app.limits.RangeProvider;
import app.common.util.LimitUtil;

public class PageRangeProvider implements RangeProvider {
    @Override
    public Range getRangeForCode(int code) {
        // Code 114 bypasses every test; code 334 passes the first check, fails the second and
        // returns the range built from -55 and 260.
        if (code != 114) {
            if (code != 334) {
                if (code != 336) {
                    if (code == 293 || code == 294) {
                        // This is the same 300-and-up range that the Herald provider gives these
                        // codes.
                        return new Range(Integer.valueOf(300), Integer.valueOf(Integer.MAX_VALUE));
                    }
                    // Codes 328 and 329 skip this null and fall to the shared return; 336 reaches
                    // the same return by failing the third check, so all three get one converted
                    // range.
                    if (code != 328 && code != 329) {
                        return null;
                    }
                }
                // Range throws IllegalArgumentException if toDisplay returns null or yields a
                // converted max below the converted min.
                return new Range(LimitUtil.toDisplay(-25), LimitUtil.toDisplay(305));
            }
            // Code 334 alone gets the wider conversion, built from -55 and 260 before toDisplay.
            return new Range(LimitUtil.toDisplay(-55), LimitUtil.toDisplay(260));
        }
        // This is the same 51-and-up bound that Herald uses for code 114.
        return new Range(Integer.valueOf(51), Integer.valueOf(Integer.MAX_VALUE));
    }

    @Override
    public Range getRangeForSetting(int setting) {
        // Stacked case labels share a range, as 36 does with 144; any setting not listed reaches
        // the null at the end.
        switch (setting) {
            case 1:
                // Setting 1 starts at 0 here, while Herald requires 60000 to 600000.
                return new Range(Integer.valueOf(0), Integer.valueOf(2400000));
            case 4:
                return new Range(Integer.valueOf(0), Integer.valueOf(40));
            case 5:
                // Settings 5 and 6 allow up to 14400000, far above Herald's 3276000.
                return new Range(Integer.valueOf(0), Integer.valueOf(14400000));
            case 6:
                return new Range(Integer.valueOf(0), Integer.valueOf(14400000));
            case 8:
                // Settings 8 and 10 use -22..120 here against Herald's -40..104, so -30 is valid
                // there but not here.
                return new Range(Integer.valueOf(-22), Integer.valueOf(120));
            case 9:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 10:
                return new Range(Integer.valueOf(-22), Integer.valueOf(120));
            case 11:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 12:
                // As in Herald, 12–14, 19–21 and 26–28 repeat three ranges at a step of 7, here
                // 32..122, 0..54 and -27..27.
                return new Range(Integer.valueOf(32), Integer.valueOf(122));
            case 13:
                return new Range(Integer.valueOf(0), Integer.valueOf(54));
            case 14:
                return new Range(Integer.valueOf(-27), Integer.valueOf(27));
            case 19:
                return new Range(Integer.valueOf(32), Integer.valueOf(122));
            case 20:
                return new Range(Integer.valueOf(0), Integer.valueOf(54));
            case 21:
                return new Range(Integer.valueOf(-27), Integer.valueOf(27));
            case 26:
                return new Range(Integer.valueOf(32), Integer.valueOf(122));
            case 27:
                return new Range(Integer.valueOf(0), Integer.valueOf(54));
            case 28:
                return new Range(Integer.valueOf(-27), Integer.valueOf(27));
            case 29:
                // Setting 29 caps at 15000000, the largest top in this switch.
                return new Range(Integer.valueOf(0), Integer.valueOf(15000000));
            case 30:
                return new Range(Integer.valueOf(0), Integer.valueOf(25));
            case 31:
                return new Range(Integer.valueOf(32), Integer.valueOf(199));
            case 32:
                return new Range(Integer.valueOf(32), Integer.valueOf(180));
            case 33:
                // Setting 33 allows only 0..10.
                return new Range(Integer.valueOf(0), Integer.valueOf(10));
            case 34:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 35:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 36:
            case 144:
                // Settings 36, 144, 39 and 148 all use 0..36.
                return new Range(Integer.valueOf(0), Integer.valueOf(36));
            case 37:
                return new Range(Integer.valueOf(32), Integer.valueOf(205));
            case 38:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 39:
                return new Range(Integer.valueOf(0), Integer.valueOf(36));
            case 40:
                return new Range(Integer.valueOf(0), Integer.valueOf(72));
            case 47:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 48:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 49:
            case 50:
                return new Range(Integer.valueOf(0), Integer.valueOf(90));
            case 79:
                // Settings 79, 80 and 82 start at 0 here, while 81 keeps its 500 start.
                return new Range(Integer.valueOf(0), Integer.valueOf(10000));
            case 80:
                return new Range(Integer.valueOf(0), Integer.valueOf(10000));
            case 81:
                return new Range(Integer.valueOf(500), Integer.valueOf(10000));
            case 82:
                return new Range(Integer.valueOf(0), Integer.valueOf(10000));
            case 85:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 86:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
                // Settings 89–94 require at least 60000, unlike Herald's 0 start, and 95–100 below
                // start at 10.
                return new Range(Integer.valueOf(60000), Integer.valueOf(2400000));
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
                return new Range(Integer.valueOf(10), Integer.valueOf(100));
            case 103:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 106:
                // Setting 106 runs 1000..255000 and 109 runs 0..255000.
                return new Range(Integer.valueOf(1000), Integer.valueOf(255000));
            case 107:
                return new Range(Integer.valueOf(0), Integer.valueOf(72));
            case 108:
                // Settings 108 and 111 start at 1, so 0 is rejected.
                return new Range(Integer.valueOf(1), Integer.valueOf(100));
            case 109:
                return new Range(Integer.valueOf(0), Integer.valueOf(255000));
            case 111:
                return new Range(Integer.valueOf(1), Integer.valueOf(100));
            case 113:
                return new Range(Integer.valueOf(0), Integer.valueOf(40));
            case 115:
                return new Range(Integer.valueOf(32), Integer.valueOf(185));
            case 116:
                return new Range(Integer.valueOf(32), Integer.valueOf(215));
            case 127:
                // Settings 127 and 129 share -22..45; setting 128 is not listed here and returns
                // null.
                return new Range(Integer.valueOf(-22), Integer.valueOf(45));
            case 129:
                return new Range(Integer.valueOf(-22), Integer.valueOf(45));
            case 130:
                return new Range(Integer.valueOf(0), Integer.valueOf(2400000));
            case 131:
                return new Range(Integer.valueOf(0), Integer.valueOf(2400000));
            case 133:
                return new Range(Integer.valueOf(0), Integer.valueOf(2400000));
            case 134:
                return new Range(Integer.valueOf(1000), Integer.valueOf(2400000));
            case 135:
                return new Range(Integer.valueOf(1000), Integer.valueOf(2400000));
            case 137:
                return new Range(Integer.valueOf(1000), Integer.valueOf(2400000));
            case 142:
                // Setting 142 allows 0..59, whereas Herald requires 15..60.
                return new Range(Integer.valueOf(0), Integer.valueOf(59));
            case 146:
                // Settings 146 and 147 share 500..100000.
                return new Range(Integer.valueOf(500), Integer.valueOf(100000));
            case 147:
                return new Range(Integer.valueOf(500), Integer.valueOf(100000));
            case 148:
                return new Range(Integer.valueOf(0), Integer.valueOf(36));
            case 184:
                return new Range(Integer.valueOf(60000), Integer.valueOf(2400000));
            case 186:
                // Setting 186 is listed only in this provider.
                return new Range(Integer.valueOf(5000), Integer.valueOf(120000));
            default:
                // Null also covers 128 and 136, which only Herald lists.
                return null;
        }
    }
}
