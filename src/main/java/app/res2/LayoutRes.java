/*
 * Holds layout resource ids as mutable public static ints, all with the 0x7f0c prefix and
 * ascending from layoutA to layoutR.
 */
package app.res2;

// 布局资源 id
public final class LayoutRes {


    public static int layoutA = 0x7f0c0000;
    public static int layoutB = 0x7f0c0002;
    public static int layoutC = 0x7f0c0003;
    public static int layoutD = 0x7f0c0005;
    public static int layoutE = 0x7f0c000b;
    public static int layoutF = 0x7f0c000c;
    public static int layoutG = 0x7f0c000d;
    public static int layoutH = 0x7f0c000e;
    public static int layoutI = 0x7f0c000f;
    public static int layoutJ = 0x7f0c0010;
    public static int layoutK = 0x7f0c0011;
    public static int layoutL = 0x7f0c0012;
    public static int layoutM = 0x7f0c0013;
    public static int layoutN = 0x7f0c0015;
    public static int layoutO = 0x7f0c0016;
    public static int layoutP = 0x7f0c0017;
    public static int layoutQ = 0x7f0c001b;
    /**
     * layoutR jumps from layoutQ's 0x7f0c001b to 0x7f0c012c, well past the rest of the run.
     */
    public static int layoutR = 0x7f0c012c;

}
