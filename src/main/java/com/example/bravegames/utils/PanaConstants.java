/*
 * Holds a fixed lookup table of ten named categories, each mapped to a list of three-digit strings
 * and filled once in a static initializer. getPanaCategories produces the category names in
 * numeric order, getPanaList looks one up, and getTotalPanaCount sums the sizes of all lists.
 * Nothing here adds or removes categories after class loading, so the table's contents change only
 * through lists handed out by getPanaList.
 */
package com.example.bravegames.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class holding the Pana categories ("Pana 0" to "Pana 9")
 * and the three-digit combinations belonging to each of them.
 */
public class PanaConstants {

    /**
     * Keys are exactly the strings built by getPanaCategories; a HashMap gives no iteration order,
     * so ordered output comes from that method rather than from this map.
     */
    private static final Map<String, List<String>> PANA_MAP = new HashMap<>();

    static {
        // Each list is wrapped in a new ArrayList, making it resizable rather than the fixed-size
        // view that Arrays.asList returns.
        PANA_MAP.put("Pana 0", new ArrayList<>(Arrays.asList(
                "118", "127", "136", "145", "190", "226", "235", "244", "280", "299",
                "334", "370", "389", "460", "479", "488", "550", "569", "578", "668",
                "677")));
        PANA_MAP.put("Pana 1", new ArrayList<>(Arrays.asList(
                "100", "119", "128", "137", "146", "155", "227", "236", "245", "290",
                "335", "344", "380", "399", "470", "489", "560", "579", "588", "669",
                "678", "777")));
        PANA_MAP.put("Pana 2", new ArrayList<>(Arrays.asList(
                "110", "129", "138", "147", "156", "228", "237", "246", "255", "336",
                "345", "390", "480", "499", "570", "589", "660", "679", "688", "778")));
        PANA_MAP.put("Pana 3", new ArrayList<>(Arrays.asList(
                "120", "139", "148", "157", "166", "229", "238", "247", "256", "300",
                "337", "346", "355", "445", "490", "580", "599", "670", "689",
                "779", "788")));
        PANA_MAP.put("Pana 4", new ArrayList<>(Arrays.asList(
                "130", "149", "158", "167", "220", "239", "248", "257", "266", "338",
                "347", "356", "400", "446", "455", "590", "680", "699", "770", "789",
                "888")));
        PANA_MAP.put("Pana 5", new ArrayList<>(Arrays.asList(
                "140", "159", "168", "177", "230", "249", "258", "267", "339", "348",
                "357", "366", "447", "456", "500", "555", "690", "780", "799", "889")));
        PANA_MAP.put("Pana 6", new ArrayList<>(Arrays.asList(
                "123", "150", "169", "178", "240", "259", "268", "277", "330", "349",
                "358", "367", "448", "457", "466", "556", "600", "790", "880", "899")));
        PANA_MAP.put("Pana 7", new ArrayList<>(Arrays.asList(
                "124", "133", "160", "179", "188", "223", "250", "269", "278", "340",
                "359", "368", "377", "449", "458", "467", "557", "566", "700", "890")));
        PANA_MAP.put("Pana 8", new ArrayList<>(Arrays.asList(
                "125", "134", "170", "189", "224", "233", "260", "279", "288", "350",
                "369", "378", "440", "459", "468", "477", "558", "567", "666", "800",
                "990")));
        PANA_MAP.put("Pana 9", new ArrayList<>(Arrays.asList(
                "126", "135", "144", "180", "199", "225", "234", "270", "289", "333",
                "360", "379", "388", "450", "469", "478", "559", "568", "577", "667",
                "900")));
    }

    public static List<String> getPanaCategories() {
        List<String> categories = new ArrayList<>();
        // Builds the names from 0 to 9 inclusive, so the list has ten entries matching the map
        // keys one for one, e.g. index 3 is "Pana 3".
        for (int i = 0; i <= 9; i++) {
            categories.add("Pana " + i);
        }
        return categories;
    }

    /**
     * A known category returns the stored list itself, so a caller that edits it changes later
     * lookups and getTotalPanaCount; an unknown or null key gets a fresh empty list whose edits go
     * nowhere.
     */
    public static List<String> getPanaList(String category) {
        // Unknown categories yield an empty list
        return PANA_MAP.getOrDefault(category, new ArrayList<>());
    }

    /**
     * With the lists as built, this is 21+22+20+21+21+20+20+20+21+21 = 207.
     */
    public static int getTotalPanaCount() {
        int count = 0;
        // Sums over every list present at call time, so the result follows any edits made through
        // getPanaList.
        for (List<String> panas : PANA_MAP.values()) {
            count += panas.size();
        }
        return count;
    }
}
