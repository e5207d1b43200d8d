/*
 * Reorders a dash-free id in fixed-size groups and then puts the dashes back.
 */
package com.lorvivio.havellssmart.ui.utils;

public class StringUtils {


        public static String reverseUuid(String uuid, int groupSize) {
            String reversedUuid = "";
            uuid = uuid.replace("-", "");


            // Groups are taken from the end, so their order flips but each keeps its characters:
            // "aabbcc" with size 2 gives "ccbbaa". A length that the group size doesn't divide
            // makes substring throw.
            for (int i = uuid.length(); i > 0; i -= groupSize) {
                reversedUuid += uuid.substring(i - groupSize, i);
            }
            // For a 32-character id these four inserts give the 8-4-4-4-12 layout.
            reversedUuid = new StringBuilder(reversedUuid).insert(8, "-").toString();
            reversedUuid = new StringBuilder(reversedUuid).insert(13, "-").toString();
            reversedUuid = new StringBuilder(reversedUuid).insert(18, "-").toString();
            reversedUuid = new StringBuilder(reversedUuid).insert(23, "-").toString();
            return reversedUuid;
        }




}
