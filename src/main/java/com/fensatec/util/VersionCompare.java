/*
 * Compares dotted version strings segment by segment as integers, returning 1, -1 or 0.
 */
package com.fensatec.util;

public class VersionCompare {

    public VersionCompare(){
    }

    // 1   v1大于v2
    // -1  v2大于v1
    // 0   相等
    public static int compare2(String v1, String v2) {
        int i=0, j=0, x=0, y=0;
        int v1Len = v1.length();
        int v2Len = v2.length();

        // Each pass reads one segment from each string into x and y; letters are skipped, but
        // digits after them join the segment, so "2b3" reads as 23. A missing segment counts as 0,
        // so "1.0" equals "1", while "1.10" against "1.9" returns 1 because 10 > 9.
        while (true) {
            if (i < v1Len) {
                char c = v1.charAt(i++);
                if (c >= '0' && c <= '9') {
                    x = x*10 + (c - '0');
                    continue;
                } else if (c == '.') {
                } else {
                    continue;
                }
            }

            while (j < v2Len) {
                char c = v2.charAt(j++);
                if (c >= '0' && c <= '9') {
                    y = y*10 + (c - '0');
                } else if (c == '.') {
                    break;
                }
            }


            if (x < y) {
                return -1;
            }

            if (x > y) {
                return 1;
            }

            x = y = 0;

            if (i >= v1Len && j>= v2Len) {
                return 0;
            }
        }
    }

}
