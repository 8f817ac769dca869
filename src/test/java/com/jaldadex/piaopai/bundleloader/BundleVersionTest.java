/*
 * Checks lessThan on dotted versions. Segments compare numerically and a non-numeric segment
 * counts as zero. When all shared segments tie, the version with fewer segments is the lesser.
 */
package com.jaldadex.piaopai.bundleloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BundleVersionTest {

    private static boolean less(String left, String right) {
        return new BundleVersion(left).lessThan(new BundleVersion(right));
    }

    @Test
    public void aShorterVersionThatTiesIsLess() {
        assertTrue(less("1.2", "1.2.0"));
        assertFalse(less("1.2.0", "1.2"));
    }

    @Test
    public void segmentsCompareAsNumbers() {
        assertTrue(less("4.9", "4.10"));
        assertFalse(less("4.10", "4.9"));
    }

    @Test
    public void aSegmentThatIsNotANumberCountsAsZero() {
        assertTrue(less("4.x", "4.1"));
        assertFalse(less("4.1", "4.x"));
        // 4.x reads as 4.0, an exact tie, so neither is less.
        assertFalse(less("4.x", "4.0"));
    }
}
