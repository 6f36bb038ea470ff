/*
 * Declares an empty final class that has no fields or methods.
 */
package com.bytedance.adsdk.ugeno.text;

public final class TextConstants {
}
