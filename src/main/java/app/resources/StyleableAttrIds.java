/*
 * Holds fixed tables of attribute ids, one int array per group, followed by int constants that
 * each name a position inside one array. A caller picks an array, then reads one entry with the
 * constant whose name starts with that array's name and ends with the position, so
 * viewAttrsIndex126 reads viewAttrs[126]. The class has no methods. Its arrays are built once,
 * when the class is initialised, and every reader shares them. The class is abstract and declares
 * no constructor, so it only holds static members.
 */
package app.resources;

/**
 * Styleable attribute arrays and the indices into them.
 */
public abstract class StyleableAttrIds {

    /**
     * This array has 29 entries, at positions 0 to 28. The values in this array, and in every
     * other array here, are in ascending order, with the eight-digit values ahead of the ten-digit
     * ones. Some values recur in other arrays at other positions. For example, 2130969444 is at
     * position 22 here (mainAttrsIndex22), at 4 in frameAttrs and at 17 in sheetAttrs, so a
     * position constant is valid only with the array its name starts with.
     */
    public static final int[] mainAttrs = {
            2130968643, 2130968650, 2130968651, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876,
            2130968877, 2130968918, 2130968936, 2130968937, 2130968969, 2130969086, 2130969094, 2130969100,
            2130969101, 2130969105, 2130969118, 2130969140, 2130969258, 2130969380, 2130969444, 2130969451,
            2130969452, 2130969556, 2130969560, 2130969679, 2130969693
    };
    /**
     * themeAttrs and colorAttrs each hold one value, so position 0 is the only one they accept.
     * themeAttrs has the same single value as the first entry of imageAttrs.
     */
    public static final int[] themeAttrs = {
            16842931
    };
    public static final int[] colorAttrs = {
            16843071
    };
    /**
     * This array has zero length, so any index into it throws ArrayIndexOutOfBoundsException, and
     * no position constant below refers to it.
     */
    public static final int[] emptyAttrs = new int[0];
    /**
     * It has six entries, and the constants below name positions 0, 2, 3, 4 and 5.
     */
    public static final int[] shapeAttrs = {
            2130968643, 2130968650, 2130968789, 2130969086, 2130969560, 2130969693
    };
    public static final int[] buttonAttrs = {
            2130968996, 2130969124
    };
    /**
     * cardAttrsIndex0 through cardAttrsIndex7 name all eight entries. The first value also appears
     * at position 1 of timeAttrs.
     */
    public static final int[] cardAttrs = {
            16842994, 2130968715, 2130968718, 2130969247, 2130969248, 2130969376, 2130969505, 2130969513
    };
    /**
     * This array is also zero length, but it is a separate object from emptyAttrs, so the two
     * compare unequal with == even though both are empty.
     */
    public static final int[] noAttrs = new int[0];
    public static final int[] checkAttrs = {
            16843033, 2130969526, 2130969676, 2130969677
    };
    public static final int[] dialogAttrs = {
            16843074, 2130969670, 2130969671, 2130969672
    };
    public static final int[] editAttrs = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * This array has 22 entries. 2130969602 is at position 20 here but at position 14 in
     * tooltipAttrs, so textAttrs and tooltipAttrs position constants must not be swapped, even
     * where the arrays hold the same value.
     */
    public static final int[] textAttrs = {
            16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968949, 2130968950,
            2130968951, 2130968952, 2130968954, 2130968955, 2130968956, 2130968957, 2130968973, 2130969029,
            2130969065, 2130969074, 2130969168, 2130969240, 2130969602, 2130969651
    };
    /**
     * This is the largest table, with 127 entries. Fifteen rows of eight give 120, plus seven in
     * the last row, so viewAttrsIndex126 reads the final value 2130969752, and any index of 127 or
     * above throws.
     */
    public static final int[] viewAttrs = {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968613, 2130968615, 2130968616, 2130968617, 2130968618, 2130968634,
            2130968688, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968720, 2130968721,
            2130968742, 2130968753, 2130968802, 2130968803, 2130968804, 2130968806, 2130968807, 2130968808,
            2130968809, 2130968834, 2130968836, 2130968858, 2130968887, 2130968933, 2130968934, 2130968935,
            2130968939, 2130968944, 2130968962, 2130968963, 2130968966, 2130968967, 2130968968, 2130969100,
            2130969116, 2130969243, 2130969244, 2130969245, 2130969246, 2130969249, 2130969250, 2130969251,
            2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969406, 2130969407,
            2130969408, 2130969443, 2130969445, 2130969456, 2130969458, 2130969459, 2130969460, 2130969479,
            2130969480, 2130969481, 2130969482, 2130969523, 2130969524, 2130969567, 2130969625, 2130969627,
            2130969628, 2130969629, 2130969631, 2130969632, 2130969633, 2130969634, 2130969640, 2130969641,
            2130969696, 2130969697, 2130969699, 2130969700, 2130969734, 2130969743, 2130969744, 2130969745,
            2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752
    };
    public static final int[] spinnerAttrs = {
            2130968619
    };
    public static final int[] tabAttrs = {
            16843016, 2130968739, 2130968740, 2130968741
    };
    public static final int[] toolbarAttrs = {
            16843015, 2130968712, 2130968722, 2130968723
    };
    public static final int[] rangeAttrs = {
            2130968630, 2130968631, 2130968671, 2130968801, 2130968953, 2130969080, 2130969522, 2130969654
    };
    public static final int[] listAttrs = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968937, 2130968942, 2130969323, 2130969501
    };
    public static final int[] imageAttrs = {
            16842931, 16842996, 16842997, 16843137
    };
    public static final int[] gridAttrs = {
            16843436, 16843437
    };
    public static final int[] progressAttrs = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * This array has 23 entries (rows of 9, 9 and 5), and menuAttrsIndex0 through menuAttrsIndex22
     * together name every one of them.
     */
    public static final int[] menuAttrs = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968621, 2130968871,
            2130969111, 2130969112, 2130969387, 2130969499, 2130969702
    };
    public static final int[] sliderAttrs = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969449, 2130969550
    };
    public static final int[] switchAttrs = {
            16843126, 16843465, 2130969395
    };
    public static final int[] chipAttrs = {
            2130969536
    };
    public static final int[] badgeAttrs = {
            2130969397, 2130969404
    };
    /**
     * This array has 29 entries, at positions 0 to 28, so fontAttrsIndex28 reads the last value,
     * 2130969736.
     */
    public static final int[] fontAttrs = {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968623, 2130968624,
            2130968635, 2130968642, 2130968652, 2130968782, 2130968863, 2130968927, 2130969082, 2130969085,
            2130969093, 2130969113, 2130969170, 2130969453, 2130969454, 2130969476, 2130969477, 2130969478,
            2130969555, 2130969564, 2130969729, 2130969736
    };
    /**
     * frameAttrsIndex0 through frameAttrsIndex4 name all five entries.
     */
    public static final int[] frameAttrs = {
            16842930, 16843126, 16843131, 16843362, 2130969444
    };
    public static final int[] scrollAttrs = {
            16843044, 16843045, 16843074, 2130969504, 2130969525, 2130969565, 2130969566, 2130969568,
            2130969664, 2130969665, 2130969666, 2130969707, 2130969717, 2130969718
    };
    /**
     * This array has 16 entries. Its last four values also appear in textAttrs, but there they sit
     * at positions 16, 17, 20 and 21 rather than 12 to 15.
     */
    public static final int[] tooltipAttrs = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969065, 2130969074, 2130969602, 2130969651
    };
    /**
     * This array has 30 entries, at positions 0 to 29. The constants below name position 0 and
     * positions 2 through 29. Positions 5 to 10 repeat the run held at positions 3 to 8 of
     * mainAttrs.
     */
    public static final int[] sheetAttrs = {
            16842927, 16843072, 2130968713, 2130968790, 2130968791, 2130968872, 2130968873, 2130968874,
            2130968875, 2130968876, 2130968877, 2130969258, 2130969260, 2130969315, 2130969324, 2130969377,
            2130969378, 2130969444, 2130969556, 2130969558, 2130969559, 2130969679, 2130969683, 2130969684,
            2130969685, 2130969686, 2130969687, 2130969688, 2130969690, 2130969691
    };
    public static final int[] stepAttrs = {
            16842752, 16842970, 2130969399, 2130969402, 2130969653
    };
    public static final int[] pickerAttrs = {
            16842964, 2130968652, 2130968653
    };
    /**
     * Its first value, 16842960, is also at position 1 of progressAttrs and at position 2 of
     * menuAttrs, so each array needs its own constant.
     */
    public static final int[] timeAttrs = {
            16842960, 16842994, 16842995
    };
    /**
     * Each constant below equals the position in its name and is a compile-time constant. The
     * compiler therefore copies its value into each class that reads it, and those classes must be
     * recompiled to see a changed value. The constants mix arrays in no meaningful order, and each
     * must stay below its own array's length.
     */
    public static final int shapeAttrsIndex2 = 2;
    public static final int viewAttrsIndex1 = 1;
    public static final int menuAttrsIndex4 = 4;
    public static final int frameAttrsIndex2 = 2;
    public static final int timeAttrsIndex0 = 0;
    public static final int shapeAttrsIndex3 = 3;
    /**
     * Position 86 of viewAttrs is the seventh entry of the eleventh row of eight, and it holds the
     * value 2130969406.
     */
    public static final int viewAttrsIndex86 = 86;
    public static final int menuAttrsIndex5 = 5;
    public static final int frameAttrsIndex3 = 3;
    public static final int timeAttrsIndex1 = 1;
    public static final int shapeAttrsIndex4 = 4;
    /**
     * viewAttrsIndex116 through viewAttrsIndex126 are declared in scattered order and name the
     * last eleven positions, holding 2130969734 through 2130969752.
     */
    public static final int viewAttrsIndex116 = 116;
    public static final int menuAttrsIndex6 = 6;
    public static final int frameAttrsIndex4 = 4;
    public static final int timeAttrsIndex2 = 2;
    public static final int shapeAttrsIndex5 = 5;
    public static final int viewAttrsIndex117 = 117;
    public static final int menuAttrsIndex7 = 7;
    public static final int viewAttrsIndex118 = 118;
    public static final int menuAttrsIndex8 = 8;
    public static final int viewAttrsIndex119 = 119;
    public static final int menuAttrsIndex9 = 9;
    /**
     * The tooltipAttrs constants name positions 0, 1, 2 and 10 through 15, and none is declared
     * for positions 3 to 9.
     */
    public static final int tooltipAttrsIndex0 = 0;
    public static final int cardAttrsIndex0 = 0;
    public static final int viewAttrsIndex120 = 120;
    public static final int menuAttrsIndex10 = 10;
    public static final int tooltipAttrsIndex1 = 1;
    public static final int cardAttrsIndex1 = 1;
    public static final int viewAttrsIndex121 = 121;
    public static final int menuAttrsIndex11 = 11;
    public static final int tooltipAttrsIndex2 = 2;
    public static final int cardAttrsIndex2 = 2;
    public static final int viewAttrsIndex122 = 122;
    public static final int menuAttrsIndex12 = 12;
    public static final int tooltipAttrsIndex10 = 10;
    public static final int cardAttrsIndex3 = 3;
    public static final int viewAttrsIndex123 = 123;
    public static final int menuAttrsIndex13 = 13;
    public static final int tooltipAttrsIndex11 = 11;
    public static final int cardAttrsIndex4 = 4;
    public static final int viewAttrsIndex124 = 124;
    public static final int menuAttrsIndex14 = 14;
    public static final int tooltipAttrsIndex12 = 12;
    public static final int cardAttrsIndex5 = 5;
    public static final int viewAttrsIndex125 = 125;
    public static final int menuAttrsIndex15 = 15;
    public static final int tooltipAttrsIndex13 = 13;
    public static final int cardAttrsIndex6 = 6;
    public static final int viewAttrsIndex126 = 126;
    public static final int menuAttrsIndex16 = 16;
    public static final int tooltipAttrsIndex14 = 14;
    public static final int cardAttrsIndex7 = 7;
    public static final int menuAttrsIndex17 = 17;
    public static final int tooltipAttrsIndex15 = 15;
    public static final int spinnerAttrsIndex0 = 0;
    public static final int menuAttrsIndex18 = 18;
    public static final int menuAttrsIndex19 = 19;
    public static final int sheetAttrsIndex0 = 0;
    /**
     * The checkAttrs constants name positions 1 to 3 of its four entries, and none is declared for
     * position 0.
     */
    public static final int checkAttrsIndex1 = 1;
    public static final int tabAttrsIndex0 = 0;
    public static final int menuAttrsIndex20 = 20;
    public static final int sheetAttrsIndex2 = 2;
    public static final int checkAttrsIndex2 = 2;
    public static final int tabAttrsIndex1 = 1;
    public static final int menuAttrsIndex21 = 21;
    public static final int sheetAttrsIndex3 = 3;
    public static final int checkAttrsIndex3 = 3;
    public static final int tabAttrsIndex2 = 2;
    public static final int menuAttrsIndex22 = 22;
    public static final int sheetAttrsIndex4 = 4;
    public static final int tabAttrsIndex3 = 3;
    public static final int sheetAttrsIndex5 = 5;
    /**
     * The dialogAttrs, toolbarAttrs and tabAttrs constants each cover positions 0 to 3, which is
     * all four entries of each array.
     */
    public static final int dialogAttrsIndex0 = 0;
    /**
     * sliderAttrs has nine entries, and its constants name positions 1, 5, 7 and 8. Position 8 is
     * the last entry, 2130969550.
     */
    public static final int sliderAttrsIndex1 = 1;
    public static final int sheetAttrsIndex6 = 6;
    public static final int dialogAttrsIndex1 = 1;
    public static final int toolbarAttrsIndex0 = 0;
    public static final int sliderAttrsIndex5 = 5;
    public static final int sheetAttrsIndex7 = 7;
    public static final int dialogAttrsIndex2 = 2;
    public static final int toolbarAttrsIndex1 = 1;
    public static final int sliderAttrsIndex7 = 7;
    public static final int sheetAttrsIndex8 = 8;
    public static final int dialogAttrsIndex3 = 3;
    public static final int toolbarAttrsIndex2 = 2;
    public static final int sliderAttrsIndex8 = 8;
    public static final int sheetAttrsIndex9 = 9;
    public static final int toolbarAttrsIndex3 = 3;
    public static final int sheetAttrsIndex10 = 10;
    public static final int editAttrsIndex0 = 0;
    public static final int switchAttrsIndex0 = 0;
    public static final int sheetAttrsIndex11 = 11;
    public static final int editAttrsIndex1 = 1;
    /**
     * switchAttrs has three entries, and only positions 0 and 2 are named.
     */
    public static final int switchAttrsIndex2 = 2;
    public static final int sheetAttrsIndex12 = 12;
    /**
     * The mainAttrs constants name positions 0 to 3, 7, 9, 10, 12 to 15, 17, 20, 22 and 25 to 28,
     * and only these.
     */
    public static final int mainAttrsIndex0 = 0;
    public static final int editAttrsIndex2 = 2;
    public static final int listAttrsIndex0 = 0;
    public static final int sheetAttrsIndex13 = 13;
    public static final int mainAttrsIndex1 = 1;
    public static final int editAttrsIndex3 = 3;
    public static final int listAttrsIndex1 = 1;
    public static final int sheetAttrsIndex14 = 14;
    public static final int mainAttrsIndex2 = 2;
    public static final int editAttrsIndex4 = 4;
    public static final int listAttrsIndex2 = 2;
    public static final int badgeAttrsIndex0 = 0;
    public static final int sheetAttrsIndex15 = 15;
    public static final int mainAttrsIndex3 = 3;
    public static final int editAttrsIndex5 = 5;
    public static final int listAttrsIndex3 = 3;
    public static final int badgeAttrsIndex1 = 1;
    public static final int sheetAttrsIndex16 = 16;
    public static final int mainAttrsIndex7 = 7;
    public static final int editAttrsIndex6 = 6;
    public static final int listAttrsIndex4 = 4;
    public static final int sheetAttrsIndex17 = 17;
    public static final int mainAttrsIndex9 = 9;
    public static final int listAttrsIndex5 = 5;
    /**
     * The fontAttrs constants start at position 1. Position 0, whose value also opens editAttrs
     * and textAttrs, has no constant.
     */
    public static final int fontAttrsIndex1 = 1;
    public static final int sheetAttrsIndex18 = 18;
    public static final int mainAttrsIndex10 = 10;
    public static final int textAttrsIndex1 = 1;
    public static final int listAttrsIndex6 = 6;
    public static final int fontAttrsIndex2 = 2;
    public static final int sheetAttrsIndex19 = 19;
    public static final int mainAttrsIndex12 = 12;
    public static final int textAttrsIndex2 = 2;
    public static final int listAttrsIndex7 = 7;
    public static final int fontAttrsIndex5 = 5;
    public static final int sheetAttrsIndex20 = 20;
    public static final int mainAttrsIndex13 = 13;
    public static final int textAttrsIndex3 = 3;
    public static final int listAttrsIndex8 = 8;
    public static final int fontAttrsIndex6 = 6;
    public static final int sheetAttrsIndex21 = 21;
    public static final int mainAttrsIndex14 = 14;
    public static final int textAttrsIndex4 = 4;
    public static final int fontAttrsIndex12 = 12;
    public static final int sheetAttrsIndex22 = 22;
    public static final int mainAttrsIndex15 = 15;
    public static final int textAttrsIndex5 = 5;
    public static final int fontAttrsIndex13 = 13;
    public static final int sheetAttrsIndex23 = 23;
    public static final int mainAttrsIndex17 = 17;
    public static final int textAttrsIndex6 = 6;
    public static final int gridAttrsIndex0 = 0;
    public static final int fontAttrsIndex14 = 14;
    public static final int sheetAttrsIndex24 = 24;
    public static final int mainAttrsIndex20 = 20;
    public static final int textAttrsIndex7 = 7;
    public static final int gridAttrsIndex1 = 1;
    public static final int fontAttrsIndex15 = 15;
    public static final int sheetAttrsIndex25 = 25;
    public static final int mainAttrsIndex22 = 22;
    public static final int textAttrsIndex8 = 8;
    public static final int fontAttrsIndex18 = 18;
    public static final int sheetAttrsIndex26 = 26;
    public static final int mainAttrsIndex25 = 25;
    public static final int textAttrsIndex9 = 9;
    /**
     * progressAttrsIndex0 through progressAttrsIndex5 cover all six entries of progressAttrs.
     */
    public static final int progressAttrsIndex0 = 0;
    public static final int fontAttrsIndex19 = 19;
    public static final int sheetAttrsIndex27 = 27;
    public static final int mainAttrsIndex26 = 26;
    public static final int textAttrsIndex10 = 10;
    public static final int progressAttrsIndex1 = 1;
    public static final int fontAttrsIndex20 = 20;
    public static final int sheetAttrsIndex28 = 28;
    public static final int mainAttrsIndex27 = 27;
    public static final int textAttrsIndex11 = 11;
    public static final int progressAttrsIndex2 = 2;
    public static final int fontAttrsIndex21 = 21;
    public static final int sheetAttrsIndex29 = 29;
    public static final int mainAttrsIndex28 = 28;
    public static final int textAttrsIndex12 = 12;
    public static final int progressAttrsIndex3 = 3;
    public static final int fontAttrsIndex22 = 22;
    public static final int textAttrsIndex13 = 13;
    public static final int progressAttrsIndex4 = 4;
    public static final int fontAttrsIndex23 = 23;
    /**
     * stepAttrs has five entries, and only its first and last positions, 0 and 4, are named.
     */
    public static final int stepAttrsIndex0 = 0;
    public static final int themeAttrsIndex0 = 0;
    public static final int textAttrsIndex14 = 14;
    public static final int progressAttrsIndex5 = 5;
    public static final int fontAttrsIndex25 = 25;
    public static final int stepAttrsIndex4 = 4;
    public static final int textAttrsIndex15 = 15;
    public static final int fontAttrsIndex26 = 26;
    public static final int colorAttrsIndex0 = 0;
    public static final int textAttrsIndex18 = 18;
    public static final int menuAttrsIndex0 = 0;
    public static final int fontAttrsIndex28 = 28;
    public static final int pickerAttrsIndex0 = 0;
    public static final int textAttrsIndex19 = 19;
    public static final int menuAttrsIndex1 = 1;
    public static final int pickerAttrsIndex1 = 1;
    public static final int menuAttrsIndex2 = 2;
    public static final int frameAttrsIndex0 = 0;
    public static final int pickerAttrsIndex2 = 2;
    public static final int shapeAttrsIndex0 = 0;
    /**
     * viewAttrsIndex0 names the first of the two eight-digit values that open viewAttrs. The
     * remaining view constants name positions 1, 86 and 116 through 126.
     */
    public static final int viewAttrsIndex0 = 0;
    public static final int menuAttrsIndex3 = 3;
    public static final int frameAttrsIndex1 = 1;
}
