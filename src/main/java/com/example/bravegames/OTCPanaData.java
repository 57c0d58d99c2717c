/*
 * Holds fixed sets of number strings: three-digit panas grouped by the sum of their digits mod 10,
 * the two-digit jodi strings and the single digits. A static block fills the shared map once, when
 * the class loads. The lookup methods read that map, and the helper methods classify or total a
 * pana string without touching it. Every member is static, so no instance or call order is needed.
 */
package com.example.bravegames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OTCPanaData {
    // Pre-computed panas grouped by their TOTAL (0-9)
    private static final Map<Integer, List<String>> PANA_BY_TOTAL = new HashMap<>();
    
    static {
        // Total 0: 118, 127, 136, 145, 190, 226, 235, 244, 280, 334, 370, 460, 550, 299, 389, 479, 488, 569, 578, 668, 677
        PANA_BY_TOTAL.put(0, Arrays.asList(
            "118", "127", "136", "145", "190", "226", "235", "244", "280", "334", "370", "460", "550",
            "299", "389", "479", "488", "569", "578", "668", "677"
        ));
        
        // Total 1: 100, 119, 128, 137, 146, 155, 227, 236, 245, 290, 335, 344, 380, 470, 560, 399, 489, 579, 588, 669, 678, 777
        PANA_BY_TOTAL.put(1, Arrays.asList(
            "100", "119", "128", "137", "146", "155", "227", "236", "245", "290", "335", "344", "380", "470", "560",
            "399", "489", "579", "588", "669", "678", "777"
        ));
        
        // Total 2: 110, 200, 129, 138, 147, 156, 228, 237, 246, 255, 336, 345, 390, 480, 570, 660, 499, 589, 679, 688, 778, 444
        PANA_BY_TOTAL.put(2, Arrays.asList(
            "110", "200", "129", "138", "147", "156", "228", "237", "246", "255", "336", "345", "390", "480", "570", "660",
            "499", "589", "679", "688", "778", "444"
        ));
        
        // Total 3: 120, 300, 111, 139, 148, 157, 166, 229, 238, 247, 256, 337, 346, 355, 445, 490, 580, 670, 599, 689, 779, 788
        PANA_BY_TOTAL.put(3, Arrays.asList(
            "120", "300", "111", "139", "148", "157", "166", "229", "238", "247", "256", "337", "346", "355",
            "445", "490", "580", "670", "599", "689", "779", "788"
        ));
        
        // Total 4: 112, 130, 220, 400, 149, 158, 167, 239, 248, 257, 266, 338, 347, 356, 446, 455, 590, 680, 770, 699, 789, 888
        PANA_BY_TOTAL.put(4, Arrays.asList(
            "112", "130", "220", "400", "149", "158", "167", "239", "248", "257", "266", "338", "347", "356", "446", "455",
            "590", "680", "770", "699", "789", "888"
        ));
        
        // Total 5: 113, 122, 140, 230, 500, 159, 168, 177, 249, 258, 267, 339, 348, 357, 366, 447, 456, 690, 780, 799, 889, 555
        PANA_BY_TOTAL.put(5, Arrays.asList(
            "113", "122", "140", "230", "500", "159", "168", "177", "249", "258", "267", "339", "348", "357", "366", "447",
            "456", "690", "780", "799", "889", "555"
        ));
        
        // Total 6: 114, 123, 150, 240, 330, 600, 222, 169, 178, 259, 268, 277, 349, 358, 367, 448, 457, 466, 556, 790, 880, 899
        PANA_BY_TOTAL.put(6, Arrays.asList(
            "114", "123", "150", "240", "330", "600", "222", "169", "178", "259", "268", "277", "349", "358",
            "367", "448", "457", "466", "556", "790", "880", "899"
        ));
        
        // Total 7: 115, 124, 133, 160, 223, 250, 340, 700, 179, 188, 269, 278, 359, 368, 377, 449, 458, 467, 557, 566, 890, 999
        PANA_BY_TOTAL.put(7, Arrays.asList(
            "115", "124", "133", "160", "223", "250", "340", "700", "179", "188", "269", "278", "359", "368", "377", "449",
            "458", "467", "557", "566", "890", "999"
        ));
        
        // Total 8: 116, 125, 134, 170, 224, 233, 260, 350, 440, 800, 189, 279, 288, 369, 378, 459, 468, 477, 558, 567, 990, 666
        PANA_BY_TOTAL.put(8, Arrays.asList(
            "116", "125", "134", "170", "224", "233", "260", "350", "440", "800", "189", "279", "288", "369", "378", "459",
            "468", "477", "558", "567", "990", "666"
        ));
        
        // Total 9: 199, 289, 379, 388, 469, 478, 559, 568, 577, 667, 117, 126, 135, 144, 180, 225, 234, 270, 360, 450, 900, 333
        PANA_BY_TOTAL.put(9, Arrays.asList(
            "199", "289", "379", "388", "469", "478", "559", "568", "577", "667", "117", "126", "135", "144",
            "180", "225", "234", "270", "360", "450", "900", "333"
        ));
    }
    
    /**
     * Get panas for a specific TOTAL (0-9)
     */
    public static List<String> getPanasByTotal(int total) {
        // Returns the stored list itself, not a copy. Arrays.asList makes it fixed-size, so add or
        // remove throws UnsupportedOperationException. A total outside 0 to 9 has no key, and
        // HashMap.get returns null for it.
        return PANA_BY_TOTAL.get(total);
    }
    
    /**
     * Get all panas (all 0-9 totals combined)
     */
    public static List<String> getAllPanas() {
        // Builds a new list on each call, so the caller may change it without affecting the shared
        // map.
        List<String> allPanas = new ArrayList<>();
        for (int total = 0; total <= 9; total++) {
            // Appends the groups in key order 0 through 9, and each group keeps its listed order
            // rather than numeric order.
            allPanas.addAll(PANA_BY_TOTAL.get(total));
        }
        return allPanas;
    }
    
    /**
     * Get pana type based on digit repetition
     */
    public static String getPanaType(String pana) {
        // Compares the raw char codes. Equal codes mean equal digits, so there is no need to
        // convert to numeric values. Only the first three characters are read, and a shorter
        // string throws StringIndexOutOfBoundsException.
        int d1 = pana.charAt(0);
        int d2 = pana.charAt(1);
        int d3 = pana.charAt(2);
        
        // All three equal gives Triple. Otherwise any one matching pair, such as "550" or "505",
        // gives Double. "389" has no pair, so it falls through to Single.
        if (d1 == d2 && d2 == d3) {
            return "Triple Pana";
        } else if (d1 == d2 || d2 == d3 || d1 == d3) {
            return "Double Pana";
        } else {
            return "Single Pana";
        }
    }
    
    /**
     * Calculate the TOTAL (digit sum mod 10) for a given pana
     */
    public static int calculateTotal(String pana) {
        int sum = 0;
        for (char digit : pana.toCharArray()) {
            // Character.getNumericValue turns '0'..'9' into 0..9. The loop covers every character,
            // so the string length is not fixed here.
            sum += Character.getNumericValue(digit);
        }
        // Example: "389" gives 3+8+9 = 20, and 20 % 10 = 0, which matches its place in the total 0
        // group of the map.
        return sum % 10;
    }
    
    /**
     * Get all Jodi numbers (00 to 99)
     * Total: 0, 1, 2, 3, ..., 9, 10, 11, ..., 99
     */
    public static List<String> getAllJodi() {
        List<String> jodiList = new ArrayList<>();
        for (int i = 0; i <= 99; i++) {
            // The %02d format pads single-digit values with a leading zero, so 7 becomes "07" and
            // every entry is two characters.
            jodiList.add(String.format("%02d", i));
        }
        return jodiList;
    }
    
    /**
     * Get all Single Ank (Total) options (0-9)
     * Total: 0, 1, 2, 3, ..., 9
     */
    public static List<String> getSingleAnk() {
        // Arrays.asList returns a fixed-size list, so callers can't add or remove entries.
        return Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
    }
}
