/*
 * Holds view ids as mutable public static ints in an upper-letter group and a lower-letter group.
 * All of them carry the 0x7f09 prefix, and each group is in ascending order.
 */
package app.res2;

// 视图 id
public final class IdRes {

    /**
     * The upper group spans 0x7f090661 to 0x7f0907ae. viewIdUpperD, E and F are consecutive
     * values, while the other neighbours have gaps between them.
     */
    public static int viewIdUpperA = 0x7f090661;
    public static int viewIdUpperB = 0x7f090676;
    public static int viewIdUpperC = 0x7f090677;
    public static int viewIdUpperD = 0x7f0907a9;
    public static int viewIdUpperE = 0x7f0907aa;
    public static int viewIdUpperF = 0x7f0907ab;
    public static int viewIdUpperG = 0x7f0907ae;


    /**
     * The lower group runs from 0x7f090033 to 0x7f09064f, entirely below viewIdUpperA. Being
     * non-final like the upper group, these ids cannot be used as switch case labels.
     */
    public static int viewIdLowerA = 0x7f090033;
    public static int viewIdLowerB = 0x7f090034;
    public static int viewIdLowerC = 0x7f090035;
    public static int viewIdLowerD = 0x7f090038;
    public static int viewIdLowerE = 0x7f090039;
    public static int viewIdLowerF = 0x7f09003b;
    public static int viewIdLowerG = 0x7f090042;
    public static int viewIdLowerH = 0x7f090044;
    public static int viewIdLowerI = 0x7f090045;
    public static int viewIdLowerJ = 0x7f0900be;
    public static int viewIdLowerK = 0x7f09010c;
    public static int viewIdLowerL = 0x7f090136;
    public static int viewIdLowerM = 0x7f090137;
    public static int viewIdLowerN = 0x7f090140;
    public static int viewIdLowerO = 0x7f090141;
    public static int viewIdLowerP = 0x7f090147;
    public static int viewIdLowerQ = 0x7f090282;
    public static int viewIdLowerR = 0x7f0902d2;
    public static int viewIdLowerS = 0x7f0904ec;
    public static int viewIdLowerT = 0x7f090545;
    public static int viewIdLowerU = 0x7f0905a5;
    public static int viewIdLowerV = 0x7f0905a6;
    public static int viewIdLowerW = 0x7f0905a7;
    public static int viewIdLowerX = 0x7f0905ff;
    public static int viewIdLowerY = 0x7f09060e;
    public static int viewIdLowerZ = 0x7f09064f;


}
