/*
 * Holds attribute resource ids as public static int fields that other code reads directly. Every
 * value carries the 0x7f04 prefix, and the fields form an upper-letter group and a lower-letter
 * group, each in ascending numeric order.
 */
package app.res2;

// 属性资源 id
public final class AttrRes {

    /**
     * These fields are not final, so they are not compile-time constants: they cannot serve as
     * switch case labels or annotation values, and an assignment anywhere changes the id that
     * every reader sees.
     */
    public static int attrUpperA = 0x7f0401ae;
    public static int attrUpperB = 0x7f0401b6;
    public static int attrUpperC = 0x7f040255;
    public static int attrUpperD = 0x7f0402e9;
    public static int attrUpperE = 0x7f0402ea;
    public static int attrUpperF = 0x7f04039b;
    public static int attrUpperG = 0x7f0403b2;
    public static int attrUpperH = 0x7f0403cf;
    public static int attrUpperI = 0x7f0403d1;
    public static int attrUpperJ = 0x7f0403f1;
    public static int attrUpperK = 0x7f040423;
    public static int attrUpperL = 0x7f04045f;
    public static int attrUpperM = 0x7f0404b0;
    public static int attrUpperN = 0x7f0404f3;
    public static int attrUpperO = 0x7f0404f4;

    /**
     * The lower-letter group sits wholly below the upper-letter group. It runs from 0x7f040004 to
     * 0x7f040191, which is still less than attrUpperA, so no id appears in both groups.
     */
    public static int attrLowerA = 0x7f040004;
    public static int attrLowerB = 0x7f040005;
    public static int attrLowerC = 0x7f040007;
    public static int attrLowerD = 0x7f040009;
    public static int attrLowerE = 0x7f04000a;
    public static int attrLowerF = 0x7f04000b;
    public static int attrLowerG = 0x7f04000c;
    public static int attrLowerH = 0x7f04000e;
    public static int attrLowerI = 0x7f04001a;
    public static int attrLowerJ = 0x7f04001e;
    public static int attrLowerK = 0x7f040021;
    public static int attrLowerL = 0x7f040022;
    public static int attrLowerM = 0x7f040030;
    public static int attrLowerN = 0x7f040031;
    public static int attrLowerO = 0x7f040032;
    public static int attrLowerP = 0x7f040048;
    public static int attrLowerQ = 0x7f0400a1;
    public static int attrLowerR = 0x7f0400be;
    public static int attrLowerS = 0x7f0400c9;
    public static int attrLowerT = 0x7f040101;
    public static int attrLowerU = 0x7f040103;
    public static int attrLowerV = 0x7f040105;
    public static int attrLowerW = 0x7f040106;
    public static int attrLowerX = 0x7f040107;
    public static int attrLowerY = 0x7f040139;
    public static int attrLowerZ = 0x7f040191;

}
