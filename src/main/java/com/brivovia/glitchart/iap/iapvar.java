package com.brivovia.glitchart.iap;

/**
 * Which in-app items are owned. They are set from the store's inventory and from purchases.
 */
public class iapvar {
    public static boolean sound_v1 = false;
    public static boolean filter_v1 = false;
    public static boolean watermark_v1 = false;
    public static boolean overlay_v1 = false;
    public static boolean font_v1 = false;
    public static boolean allproduct_v1 = false;
}
