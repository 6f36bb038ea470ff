/*
 * Holds int index constants and int arrays of attribute ids for styleable attributes, all as
 * mutable public static fields. Each array keeps its values in ascending order, with any values
 * near 1.68 million ahead of those near 2.13 billion. An index read from one of these arrays is in
 * range only when it is below that array's length. The constants here run from 0 to 126, and the
 * arrays hold from 0 to 127 entries.
 */
package app.res2;

// 可样式化属性：下标常量与属性 id 数组
public final class StyleableRes {
    /**
     * A value n selects the (n+1)th entry of whichever array it is used with. Here 2 reads the
     * third entry, and any array of two entries or fewer throws ArrayIndexOutOfBoundsException for
     * it.
     */
    public static int styleableUpperA = 2;
    /**
     * Different names often share a value (styleableUpperA and styleableUpperA3 are both 2), so
     * equal numbers do not tie fields together: assigning one never changes another.
     */
    public static int styleableUpperA0 = 1;
    public static int styleableUpperA1 = 4;
    /**
     * At 13 this index needs an array of at least 14 entries. Only eight arrays here are that
     * long: styleableArrayA, G0, Y0, V1, F2, M2, UpperB2 and UpperM2.
     */
    public static int styleableUpperA2 = 13;
    public static int styleableUpperA3 = 2;

    public static int styleableUpperB = 3;
    /**
     * 86 is in range only for styleableArrayY0, the one array with more than 86 entries (127);
     * every other array throws on it.
     */
    public static int styleableUpperB0 = 86;
    public static int styleableUpperB1 = 5;

    public static int styleableUpperC = 4;
    /**
     * The upper 0-suffixed constants from C0 to M0 rise by one, from 116 to 126. The last of them
     * is the final valid position of the 127-entry styleableArrayY0.
     */
    public static int styleableUpperC0 = 116;
    public static int styleableUpperC1 = 6;
    public static int styleableUpperC2 = 0;

    public static int styleableUpperD = 5;
    public static int styleableUpperD0 = 117;
    public static int styleableUpperD1 = 7;
    public static int styleableUpperD2 = 1;

    public static int styleableUpperE0 = 118;
    public static int styleableUpperE1 = 8;
    public static int styleableUpperE2 = 2;

    public static int styleableUpperF0 = 119;
    public static int styleableUpperF1 = 9;
    public static int styleableUpperF2 = 3;

    /**
     * The plain upper series restarts at 0 here after reaching 5 at D and rises to 7 at N. That
     * makes every value from G to N valid for an 8-entry array such as styleableArrayUpperF.
     */
    public static int styleableUpperG = 0;
    public static int styleableUpperG0 = 120;
    public static int styleableUpperG1 = 10;
    /**
     * From G2 to L2 each value equals its 1-suffixed sibling (10 to 15). After that, the
     * 2-suffixed series starts again from 0 at N2.
     */
    public static int styleableUpperG2 = 10;

    public static int styleableUpperH = 1;
    public static int styleableUpperH0 = 121;
    public static int styleableUpperH1 = 11;
    public static int styleableUpperH2 = 11;

    public static int styleableUpperI = 2;
    public static int styleableUpperI0 = 122;
    public static int styleableUpperI1 = 12;
    public static int styleableUpperI2 = 12;

    public static int styleableUpperJ = 3;
    public static int styleableUpperJ0 = 123;
    public static int styleableUpperJ1 = 13;
    public static int styleableUpperJ2 = 13;

    public static int styleableUpperK = 4;
    public static int styleableUpperK0 = 124;
    public static int styleableUpperK1 = 14;
    public static int styleableUpperK2 = 14;

    public static int styleableUpperL = 5;
    public static int styleableUpperL0 = 125;
    public static int styleableUpperL1 = 15;
    public static int styleableUpperL2 = 15;

    public static int styleableUpperM = 6;
    public static int styleableUpperM0 = 126;
    /**
     * The 1-suffixed series goes on from 16 here to 22 at S1, then falls back to 1 at U1.
     */
    public static int styleableUpperM1 = 16;

    public static int styleableUpperN = 7;
    public static int styleableUpperN1 = 17;
    public static int styleableUpperN2 = 0;

    public static int styleableUpperO0 = 0;
    public static int styleableUpperO1 = 18;
    public static int styleableUpperO2 = 2;

    public static int styleableUpperP1 = 19;
    public static int styleableUpperP2 = 3;

    public static int styleableUpperQ = 1;
    public static int styleableUpperQ0 = 0;
    public static int styleableUpperQ1 = 20;
    public static int styleableUpperQ2 = 4;

    public static int styleableUpperR = 2;
    public static int styleableUpperR0 = 1;
    public static int styleableUpperR1 = 21;
    public static int styleableUpperR2 = 5;

    public static int styleableUpperS = 3;
    public static int styleableUpperS0 = 2;
    /**
     * 22 needs 23 entries, exactly the length of styleableArrayV1, whose last valid index is 22.
     */
    public static int styleableUpperS1 = 22;
    public static int styleableUpperS2 = 6;

    public static int styleableUpperT0 = 3;
    public static int styleableUpperT2 = 7;

    /**
     * From U to X the plain series runs 0 to 3, then restarts at 0 with Z. These values fit
     * 4-entry arrays such as styleableArrayUpperP, UpperT, P0, U0 and K1.
     */
    public static int styleableUpperU = 0;
    public static int styleableUpperU1 = 1;
    public static int styleableUpperU2 = 8;

    public static int styleableUpperV = 1;
    public static int styleableUpperV0 = 0;
    public static int styleableUpperV1 = 5;
    public static int styleableUpperV2 = 9;

    public static int styleableUpperW = 2;
    public static int styleableUpperW0 = 1;
    public static int styleableUpperW1 = 7;
    public static int styleableUpperW2 = 10;

    public static int styleableUpperX = 3;
    public static int styleableUpperX0 = 2;
    public static int styleableUpperX1 = 8;
    public static int styleableUpperX2 = 11;

    public static int styleableUpperY0 = 3;
    public static int styleableUpperY2 = 12;

    public static int styleableUpperZ = 0;
    public static int styleableUpperZ1 = 0;
    /**
     * 13 is the last valid position of a 14-entry array such as styleableArrayM2.
     */
    public static int styleableUpperZ2 = 13;

    /**
     * In the lower series, the 3-suffixed values rise by one from 14 at A3 to 29 at P3, then
     * restart at 0 with R3.
     */
    public static int styleableLowerA0 = 1;
    public static int styleableLowerA2 = 2;
    public static int styleableLowerA3 = 14;

    public static int styleableLowerB = 0;
    /**
     * The lower 0-suffixed values rise from 1 at A0 to 6 at F0, restart at 1 with H0, climb to 15
     * at V0, then jump to 18 at W0 and 19 at X0.
     */
    public static int styleableLowerB0 = 2;
    public static int styleableLowerB1 = 0;
    public static int styleableLowerB3 = 15;

    public static int styleableLowerC = 1;
    public static int styleableLowerC0 = 3;
    public static int styleableLowerC1 = 1;
    public static int styleableLowerC3 = 16;

    public static int styleableLowerD = 2;
    public static int styleableLowerD0 = 4;
    public static int styleableLowerD1 = 2;
    public static int styleableLowerD2 = 0;
    public static int styleableLowerD3 = 17;

    public static int styleableLowerE = 3;
    public static int styleableLowerE0 = 5;
    public static int styleableLowerE1 = 3;
    public static int styleableLowerE2 = 1;
    public static int styleableLowerE3 = 18;

    /**
     * The plain lower values are not contiguous: 7, 9, 10, 12, 13, 14, 15, 17, 20, 22, 25, 26, 27,
     * 28. Gaps such as 8, 11 and 16 therefore have no name here.
     */
    public static int styleableLowerF = 7;
    public static int styleableLowerF0 = 6;
    public static int styleableLowerF1 = 4;
    public static int styleableLowerF3 = 19;

    public static int styleableLowerG = 9;
    public static int styleableLowerG1 = 5;
    public static int styleableLowerG3 = 20;

    public static int styleableLowerH = 10;
    public static int styleableLowerH0 = 1;
    public static int styleableLowerH1 = 6;
    public static int styleableLowerH2 = 0;
    /**
     * Used with the 22-entry styleableArrayG0, index 21 reads its last entry, 2130969787; against
     * an array of 21 entries or fewer it throws.
     */
    public static int styleableLowerH3 = 21;

    public static int styleableLowerI = 12;
    public static int styleableLowerI0 = 2;
    public static int styleableLowerI1 = 7;
    public static int styleableLowerI2 = 1;
    public static int styleableLowerI3 = 22;

    public static int styleableLowerJ = 13;
    public static int styleableLowerJ0 = 3;
    public static int styleableLowerJ1 = 8;
    public static int styleableLowerJ2 = 2;
    public static int styleableLowerJ3 = 23;

    public static int styleableLowerK = 14;
    public static int styleableLowerK0 = 4;
    public static int styleableLowerK2 = 3;
    public static int styleableLowerK3 = 24;

    public static int styleableLowerL = 15;
    public static int styleableLowerL0 = 5;
    public static int styleableLowerL2 = 4;
    public static int styleableLowerL3 = 25;

    public static int styleableLowerM = 17;
    public static int styleableLowerM0 = 6;
    public static int styleableLowerM1 = 0;
    public static int styleableLowerM3 = 26;

    public static int styleableLowerN = 20;
    public static int styleableLowerN0 = 7;
    public static int styleableLowerN1 = 1;
    public static int styleableLowerN2 = 0;
    public static int styleableLowerN3 = 27;

    public static int styleableLowerO = 22;
    public static int styleableLowerO0 = 8;
    public static int styleableLowerO2 = 1;
    public static int styleableLowerO3 = 28;

    public static int styleableLowerP = 25;
    public static int styleableLowerP0 = 9;
    public static int styleableLowerP1 = 0;
    public static int styleableLowerP2 = 2;
    /**
     * 29 needs at least 30 entries, and only styleableArrayUpperM2 (30) and styleableArrayY0 (127)
     * are that long.
     */
    public static int styleableLowerP3 = 29;

    public static int styleableLowerQ = 26;
    public static int styleableLowerQ0 = 10;
    public static int styleableLowerQ1 = 1;
    public static int styleableLowerQ2 = 3;

    public static int styleableLowerR = 27;
    public static int styleableLowerR0 = 11;
    public static int styleableLowerR1 = 2;
    public static int styleableLowerR2 = 4;
    /**
     * The 3-suffixed series restarts at 0 here and stays between 0 and 4 for S3, U3, V3, W3, Y3
     * and Z3.
     */
    public static int styleableLowerR3 = 0;

    /**
     * 28 is the last position of a 29-entry array. In styleableArrayA it reads 2130969840;
     * styleableArrayF2 also has 29 entries.
     */
    public static int styleableLowerS = 28;
    public static int styleableLowerS0 = 12;
    public static int styleableLowerS1 = 3;
    public static int styleableLowerS2 = 5;
    public static int styleableLowerS3 = 4;

    public static int styleableLowerT0 = 13;
    public static int styleableLowerT1 = 4;
    public static int styleableLowerT2 = 6;

    public static int styleableLowerU = 0;
    public static int styleableLowerU0 = 14;
    public static int styleableLowerU1 = 5;
    public static int styleableLowerU2 = 7;
    public static int styleableLowerU3 = 0;

    public static int styleableLowerV0 = 15;
    public static int styleableLowerV2 = 8;
    public static int styleableLowerV3 = 1;

    public static int styleableLowerW = 0;
    public static int styleableLowerW0 = 18;
    public static int styleableLowerW1 = 0;
    public static int styleableLowerW2 = 9;
    public static int styleableLowerW3 = 2;

    public static int styleableLowerX0 = 19;
    public static int styleableLowerX1 = 1;
    public static int styleableLowerX2 = 10;

    public static int styleableLowerY1 = 2;
    public static int styleableLowerY2 = 11;
    public static int styleableLowerY3 = 0;

    /**
     * Both of these are 0, the first entry of any non-empty array. Against styleableArrayX or
     * styleableArrayUpperO they still throw, because those arrays are empty.
     */
    public static int styleableLowerZ = 0;
    public static int styleableLowerZ0 = 0;
    public static int styleableLowerZ1 = 3;
    public static int styleableLowerZ2 = 12;
    public static int styleableLowerZ3 = 1;

    /**
     * The arrays start here. Adding a value in the middle shifts every later position, and every
     * index constant that pointed past it then reads a different entry. Because the arrays are
     * public and mutable, writing an element changes it for every reader. A value shared between
     * arrays, such as 2130968657 in styleableArrayA and styleableArrayY, is stored separately in
     * each array.
     */
    public static int[] styleableArrayA = new int[]{
            2130968657, 2130968664, 2130968665, 2130968905, 2130968906, 2130968907, 2130968908,
            2130968909, 2130968910, 2130968953, 2130968980, 2130968981, 2130969015, 2130969140, 2130969148, 2130969154,
            2130969155, 2130969159, 2130969179, 2130969204, 2130969330, 2130969468, 2130969523, 2130969543, 2130969544,
            2130969679, 2130969683, 2130969826, 2130969840
    };

    /**
     * A single-entry array, so only index 0 is in range.
     */
    public static int[] styleableArrayT = new int[]{16842931};

    public static int[] styleableArrayV = new int[]{16843071};

    /**
     * A zero-length array: every indexed read, even at 0, throws ArrayIndexOutOfBoundsException,
     * and any loop over its length runs zero times.
     */
    public static int[] styleableArrayX = new int[]{};

    /**
     * Six entries, indices 0 to 5. Every value except 2130968820 also occurs in styleableArrayA.
     */
    public static int[] styleableArrayY = new int[]{
            2130968657, 2130968664, 2130968820, 2130969140, 2130969683, 2130969840
    };

    public static int[] styleableArrayUpperE = new int[]{
            2130969046, 2130969186
    };

    /**
     * Eight entries: one value near 1.68 million, then seven large ones, so indices 0 to 7 are
     * valid.
     */
    public static int[] styleableArrayUpperF = new int[]{
            16842994, 2130968732, 2130968735, 2130969319, 2130969320, 2130969464, 2130969615,
            2130969623
    };

    /**
     * Empty, like styleableArrayX, so no index is in range.
     */
    public static int[] styleableArrayUpperO = new int[]{};

    public static int[] styleableArrayUpperP = new int[]{
            16843033, 2130969648, 2130969823, 2130969824
    };

    public static int[] styleableArrayUpperT = new int[]{
            16843074, 2130969817, 2130969818, 2130969819
    };

    /**
     * Seven entries, all near 1.68 million, with none from the larger range.
     */
    public static int[] styleableArrayUpperY = new int[]{
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };


    /**
     * 22 entries, indices 0 to 21. Its first value, 16842804, also opens styleableArrayUpperY and
     * styleableArrayF2.
     */
    public static int[] styleableArrayG0 = new int[]{
            16842804, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130968993,
            2130968994, 2130968995, 2130968996, 2130968998, 2130968999, 2130969000, 2130969001, 2130969019, 2130969081,
            2130969117, 2130969126, 2130969233, 2130969312, 2130969732, 2130969787
    };

    /**
     * The longest array at 127 entries: two small values followed by 125 large ones, so indices 0
     * to 126 are valid. It is the only array that can take the upper 0-suffixed constants from B0
     * (86) to M0 (126).
     */
    public static int[] styleableArrayY0 = new int[]{
            16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610,
            2130968616, 2130968623, 2130968624, 2130968625, 2130968626, 2130968648, 2130968705, 2130968724, 2130968725,
            2130968726, 2130968727, 2130968728, 2130968737, 2130968738, 2130968766, 2130968777, 2130968833, 2130968834,
            2130968835, 2130968837, 2130968838, 2130968839, 2130968840, 2130968865, 2130968867, 2130968889, 2130968920,
            2130968971, 2130968976, 2130968977, 2130968983, 2130968988, 2130969006, 2130969007, 2130969011, 2130969012,
            2130969014, 2130969154, 2130969173, 2130969315, 2130969316, 2130969317, 2130969318, 2130969321, 2130969322,
            2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969498, 2130969499,
            2130969500, 2130969522, 2130969524, 2130969551, 2130969553, 2130969554, 2130969555, 2130969580, 2130969585,
            2130969587, 2130969588, 2130969634, 2130969635, 2130969695, 2130969755, 2130969757, 2130969758, 2130969759,
            2130969761, 2130969762, 2130969763, 2130969764, 2130969775, 2130969776, 2130969843, 2130969844, 2130969846,
            2130969847, 2130969887, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908,
            2130969909, 2130969910, 2130969911
    };

    public static int[] styleableArrayN0 = new int[]{
            2130968630
    };

    /**
     * Four entries, one small and three large.
     */
    public static int[] styleableArrayP0 = new int[]{
            16843016, 2130968763, 2130968764, 2130968765
    };

    public static int[] styleableArrayU0 = new int[]{
            16843015, 2130968729, 2130968739, 2130968740
    };

    /**
     * Eight entries, all large, indices 0 to 7.
     */
    public static int[] styleableArrayZ0 = new int[]{
            2130968643, 2130968644, 2130968685, 2130968832, 2130968997, 2130969133, 2130969633,
            2130969798
    };

    /**
     * Nine entries: five small values, then four large ones.
     */
    public static int[] styleableArrayA1 = new int[]{
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968981, 2130968986, 2130969401,
            2130969609
    };

    public static int[] styleableArrayK1 = new int[]{
            16842931, 16842996, 16842997, 16843137
    };

    public static int[] styleableArrayL1 = new int[]{
            16843436, 16843437
    };

    public static int[] styleableArrayO1 = new int[]{
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * 23 entries: 13 small values, then 10 large ones, so the last valid index is 22. Three of its
     * small values also appear in styleableArrayO1.
     */
    public static int[] styleableArrayV1 = new int[]{
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968632, 2130968904,
            2130969166, 2130969167, 2130969476, 2130969607, 2130969849
    };

    /**
     * Nine entries: seven small values, then two large ones.
     */
    public static int[] styleableArrayT1 = new int[]{
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969540,
            2130969673
    };

    /**
     * Three entries, indices 0 to 2.
     */
    public static int[] styleableArrayY1B = new int[]{
            16843126, 16843465, 2130969487
    };

    public static int[] styleableArrayB2 = new int[]{
            2130969659
    };

    public static int[] styleableArrayC2 = new int[]{
            2130969489, 2130969496
    };

    /**
     * 29 entries: 7 small values, then 22 large ones, so the last valid index is 28.
     */
    public static int[] styleableArrayF2 = new int[]{
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968636,
            2130968637, 2130968649, 2130968656, 2130968666, 2130968813, 2130968894, 2130968963, 2130969135, 2130969139,
            2130969147, 2130969168, 2130969235, 2130969548, 2130969549, 2130969577, 2130969578, 2130969579, 2130969678,
            2130969687, 2130969881, 2130969893
    };

    public static int[] styleableArrayG2 = new int[]{
            16842930, 16843126, 16843131, 16843362, 2130969523
    };

    /**
     * 14 entries: 3 small values, then 11 large ones, so the last valid index is 13.
     */
    public static int[] styleableArrayM2 = new int[]{
            16843044, 16843045, 16843074, 2130969614, 2130969641, 2130969691, 2130969692, 2130969696,
            2130969809, 2130969810, 2130969811, 2130969854, 2130969866, 2130969867
    };

    /**
     * 16 entries: 12 small values, then 4 large ones. Its first value and all four large values
     * also occur in styleableArrayG0.
     */
    public static int[] styleableArrayUpperB2 = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969117, 2130969126, 2130969732, 2130969787
    };

    /**
     * 30 entries: 2 small values, then 28 large ones, so the last valid index is 29.
     */
    public static int[] styleableArrayUpperM2 = new int[]{
            16842927, 16843072, 2130968730, 2130968821, 2130968822, 2130968905, 2130968906,
            2130968907, 2130968908, 2130968909, 2130968910, 2130969330, 2130969332, 2130969387, 2130969402, 2130969465,
            2130969466, 2130969523, 2130969679, 2130969681, 2130969682, 2130969826, 2130969830, 2130969831, 2130969832,
            2130969833, 2130969834, 2130969835, 2130969837, 2130969838
    };

    /**
     * Five entries: two small values, then three large ones.
     */
    public static int[] styleableArrayQ3 = new int[]{
            16842752, 16842970, 2130969491, 2130969494, 2130969797
    };

    public static int[] styleableArrayT3 = new int[]{
            16842964, 2130968666, 2130968667
    };

    /**
     * Three small values. 16842960 also occurs in styleableArrayO1 and styleableArrayV1.
     */
    public static int[] styleableArrayX3 = new int[]{
            16842960, 16842994, 16842995
    };

}
