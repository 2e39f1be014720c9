/*
 * Turns a watermark description from a service token into plain drawing values. Strings are copied
 * as they are, size keywords become font sizes, colors are reordered ARGB ints, and layout density
 * with orientation picks a scale and a maximum width. Size keywords or densities that match none
 * of the listed words leave those fields at 0.
 */
package com.galsario.remote.session.builder;

import android.graphics.Color;

import com.galsario.fulong.json.FulongServiceTokenJson.WaterMark;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;

public class WaterMarkStyle {
    public String text;
    public String srcName;
    public String srcIp;
    public String srcUser;
    public String srsName;
    public String srsIp;
    public int textSize;
    public int subTextSize;
    public int fontColor;
    public int fontBorderColor;
    public float scale;
    public int width;

    /**
     * Null, or a watermark whose text, srsName and srcUser are all empty, has no content; the name
     * and IP fields are not checked.
     */
    public static boolean hasContent(WaterMark watermark) {
        if (watermark == null)
            return false;

        return !(StringUtils.isEmpty(watermark.text) &&
                StringUtils.isEmpty(watermark.srsName) &&
                StringUtils.isEmpty(watermark.srcUser));
    }

    /**
     * Expects a non-null watermark, since its fields are read at once.
     */
    public static WaterMarkStyle fromWaterMark(WaterMark watermark, boolean landscape) {
        WaterMarkStyle style = new WaterMarkStyle();
        style.text = watermark.text;
        style.srcName = watermark.srcName;
        style.srcIp = watermark.srcIP;
        style.srcUser = watermark.srcUser;
        style.srsName = watermark.srsName;
        style.srsIp = watermark.srsIP;
        // font
        // small(15/12), medium(22/17), large(34/22)
        if (ObjectUtils.isEqual("small", watermark.fontSize)) {
            style.textSize = 15;
            style.subTextSize = 12;
        } else if (ObjectUtils.isEqual("medium", watermark.fontSize)) {
            style.textSize = 22;
            style.subTextSize = 17;
        } else if (ObjectUtils.isEqual("large", watermark.fontSize)) {
            style.textSize = 34;
            style.subTextSize = 22;
        }
        // An unparseable font color skips the border color too, since both share one try; any
        // color left unset stays 0.
        try {
            if (!StringUtils.isEmpty(watermark.fontColor)) {
                int color = Color.parseColor(watermark.fontColor);
                // Rotates the parsed ARGB int right by 8 bits: #FF112233 parses to 0xFF112233 and
                // becomes 0x33FF1122.
                style.fontColor = color << 24 | color >>> 8;
            }
            if (!StringUtils.isEmpty(watermark.fontBorderColor)) {
                int border = Color.parseColor(watermark.fontBorderColor);
                style.fontBorderColor = border << 24 | border >>> 8;
            }
        } catch (Exception e) {
        }
        // layout
        // Scalar (high/medium/low), Max Width (portrait/landscape)(188/268/392, 272/400/520)
        if (ObjectUtils.isEqual("high", watermark.layoutDensity)) {
            // The scale is -0.25, 0 or one third for high, medium and low density, and landscape
            // takes the wider of each pair of widths.
            style.scale = -0.25f;
            style.width = (landscape) ? 272 : 188;
        } else if (ObjectUtils.isEqual("medium", watermark.layoutDensity)) {
            style.scale = 0f;
            style.width = (landscape) ? 400 : 268;
        } else if (ObjectUtils.isEqual("low", watermark.layoutDensity)) {
            style.scale = 1f / 3;
            style.width = (landscape) ? 520 : 392;
        }
        return style;
    }
}
