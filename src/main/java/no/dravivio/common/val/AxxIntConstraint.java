package no.dravivio.common.val;

import java.util.ArrayList;
import java.util.List;

/**
 * A constraint that allows integers in given ranges.
 */
public class AxxIntConstraint extends AxxValueConstraint {

    /**
     * Each entry is {min, max}, both inclusive. Ranges are added in order and never removed.
     */
    private final List<int[]> ranges = new ArrayList<int[]>();

    public AxxIntConstraint(String constraintId) {
        super(constraintId);
    }

    /**
     * Adds the allowed values of the spec to the constraint. The text before the first ';' is a
     * comma separated list of ranges "min-max" or single integers, e.g. "0-10;TEXT;TEXT,TEXT".
     * A null or empty spec adds none.
     */
    public static void parseIntegerConstraint(AxxIntConstraint constraint, String spec) {
        if (spec == null || spec.trim().length() == 0) {
            return;
        }
        int end = spec.indexOf(';');
        // For "0-10;TEXT" only "0-10" is read, giving the range [0, 10].
        String allowed = end < 0 ? spec : spec.substring(0, end);
        for (String part : allowed.split(",")) {
            part = part.trim();
            // a '-' after the first character separates min from max; a leading one is a sign
            int dash = part.indexOf('-', 1);
            if (dash < 0) {
                // An empty element, as in "1,,2", or a non-number throws NumberFormatException.
                // Ranges parsed before that stay.
                int value = Integer.parseInt(part);
                constraint.ranges.add(new int[] {value, value});
            } else {
                constraint.ranges.add(new int[] {Integer.parseInt(part.substring(0, dash).trim()),
                        Integer.parseInt(part.substring(dash + 1).trim())});
            }
        }
    }

    /**
     * @return whether the value lies in one of the allowed ranges
     */
    public boolean isValid(int value) {
        // With no ranges nothing is valid. A range whose min exceeds its max, as "10-0" gives,
        // matches nothing.
        for (int[] range : ranges) {
            if (value >= range[0] && value <= range[1]) {
                return true;
            }
        }
        return false;
    }
}
