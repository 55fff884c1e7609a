/*
 * Declares an inclusive min–max bound and two lookups that map an integer code or setting number
 * to one. The shown implementations return null for numbers they do not list, so callers must
 * check before using the result.
 */
package app.limits;

public interface RangeProvider {

    class Range {
        private final Number max;
        private final Number min;

        public Range(Number min, Number max) {
            if (min == null || max == null) {
                throw new IllegalArgumentException("min and max cannot be null");
            }
            // Equal bounds pass this check, so (5, 5) is a valid single-value range.
            if (max.floatValue() < min.floatValue()) {
                throw new IllegalArgumentException("max must be greater than min");
            }
            this.min = min;
            this.max = max;
        }

        public Number getMax() {
            return max;
        }

        public Number getMin() {
            return min;
        }

        public boolean contains(Number number) {
            if (number == null) {
                return false;
            }
            // Both ends are inclusive and compared as float, so a null argument gives false and
            // contains(min) and contains(max) give true.
            return number.floatValue() >= min.floatValue() && number.floatValue() <= max.floatValue();
        }
    }

    Range getRangeForCode(int i);

    Range getRangeForSetting(int i);
}
