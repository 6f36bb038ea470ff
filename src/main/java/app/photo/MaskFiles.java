/*
 * Holds the fixed list of mask image file names, built once in a static block when the class is
 * first initialized and read through one public array.
 */
package app.photo;

public final class MaskFiles {
  /**
   * Index i holds the name for mask number i + 1, so index 0 is mask_001.png and the last index,
   * 130, is mask_131.png, which gives 131 entries.
   */
  public static final String[] fileNames;

  static {
    // Each name is mask_ plus a three-digit zero-padded number plus .png, counting up by one with
    // no gaps from 001 to 131. A name therefore matches String.format("mask_%03d.png", i + 1) for
    // its index i. Adding a mask means appending the next number at the end so that index and
    // number stay in step.
    fileNames = new String[]{"mask_001.png", "mask_002.png", "mask_003.png", "mask_004.png",
    "mask_005.png", "mask_006.png", "mask_007.png", "mask_008.png", "mask_009.png", "mask_010.png",
    "mask_011.png", "mask_012.png", "mask_013.png", "mask_014.png", "mask_015.png", "mask_016.png",
    "mask_017.png", "mask_018.png", "mask_019.png", "mask_020.png", "mask_021.png", "mask_022.png",
    "mask_023.png", "mask_024.png", "mask_025.png", "mask_026.png", "mask_027.png", "mask_028.png",
    "mask_029.png", "mask_030.png", "mask_031.png", "mask_032.png", "mask_033.png", "mask_034.png",
    "mask_035.png", "mask_036.png", "mask_037.png", "mask_038.png", "mask_039.png", "mask_040.png",
    "mask_041.png", "mask_042.png", "mask_043.png", "mask_044.png", "mask_045.png", "mask_046.png",
    "mask_047.png", "mask_048.png", "mask_049.png", "mask_050.png", "mask_051.png", "mask_052.png",
    "mask_053.png", "mask_054.png", "mask_055.png", "mask_056.png", "mask_057.png", "mask_058.png",
    "mask_059.png", "mask_060.png", "mask_061.png", "mask_062.png", "mask_063.png", "mask_064.png",
    "mask_065.png", "mask_066.png", "mask_067.png", "mask_068.png", "mask_069.png", "mask_070.png",
    "mask_071.png", "mask_072.png", "mask_073.png", "mask_074.png", "mask_075.png", "mask_076.png",
    "mask_077.png", "mask_078.png", "mask_079.png", "mask_080.png", "mask_081.png", "mask_082.png",
    "mask_083.png", "mask_084.png", "mask_085.png", "mask_086.png", "mask_087.png", "mask_088.png",
    "mask_089.png", "mask_090.png", "mask_091.png", "mask_092.png", "mask_093.png", "mask_094.png",
    "mask_095.png", "mask_096.png", "mask_097.png", "mask_098.png", "mask_099.png", "mask_100.png",
    "mask_101.png", "mask_102.png", "mask_103.png", "mask_104.png", "mask_105.png", "mask_106.png",
    "mask_107.png", "mask_108.png", "mask_109.png", "mask_110.png", "mask_111.png", "mask_112.png",
    "mask_113.png", "mask_114.png", "mask_115.png", "mask_116.png", "mask_117.png", "mask_118.png",
    "mask_119.png", "mask_120.png", "mask_121.png", "mask_122.png", "mask_123.png", "mask_124.png",
    "mask_125.png", "mask_126.png", "mask_127.png", "mask_128.png", "mask_129.png", "mask_130.png",
    "mask_131.png"};
  }
}
