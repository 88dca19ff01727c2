/*
 * Static helpers shared across the game. layCurve samples a quadratic Bezier into evenly spaced
 * marble positions and keeps them in one shared static list, which curvePoint then reads by
 * 1-based index. A caller must therefore lay a curve and read all its points before laying the
 * next one. The remaining helpers stand alone: star scoring, a blocking HTTP GET, lenient text
 * parsing, a platform check, and scene2d actors built from a flat colour or a TextureManager
 * region.
 */
package com.dradezo.common;

import android.content.Context;
import android.provider.Settings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.dradezo.common.manager.TextureManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * The game's own helpers: the rail curves, a level's stars, an HTTP GET, text parsing and plain actors.
 */
public final class Utils {
    /** Half a marble: a path point is the lower-left corner of the 44 px marble centred on the curve. */
    private static final float HALF_BALL = 22f;

    /** The points laid by the last layCurve, each {x, y, direction}. */
    private static final Array<Array<Float>> points = new Array<Array<Float>>();

    /**
     * Lays the quadratic Bezier from `from` through control point `corner` to `to` as points
     * `step` px of arc apart, starting at `from`, and returns their count.
     */
    public static int layCurve(Point from, Point corner, Point to, int step) {
        // Each call replaces the previous curve, so curvePoint only ever returns points of the
        // latest one.
        points.clear();
        // Sixteen samples per pixel of the control polygon, which is never shorter than the curve.
        double polygon = Math.hypot(corner.x - from.x, corner.y - from.y) + Math.hypot(to.x - corner.x, to.y - corner.y);
        // Keeping at least one sample stops t = i / samples from dividing by zero when all three
        // points coincide; in that case only the point at from is laid.
        int samples = Math.max(1, (int) (polygon * 16));
        double lastX = from.x, lastY = from.y, covered = 0, next = 0;
        // Example: from (0,0), corner (100,0), to (100,100) with step 10. The curve is about 162
        // px long, so 17 points come back, at 0, 10, ... 160 px of arc. The heading is 0 degrees
        // at the start and close to 90 at the end.
        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples, u = 1 - t;
            double x = u * u * from.x + 2 * u * t * corner.x + t * t * to.x;
            double y = u * u * from.y + 2 * u * t * corner.y + t * t * to.y;
            // Chord lengths between samples a small fraction of a pixel apart stand in for the
            // true arc length.
            covered += Math.hypot(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            // The first sample always passes, since covered and next are both 0, so the first
            // point is from itself. step must be positive: with 0, every sample becomes a point.
            if (covered >= next) {
                // The direction of travel is the tangent, in degrees counter-clockwise from +x.
                double dx = u * (corner.x - from.x) + t * (to.x - corner.x);
                double dy = u * (corner.y - from.y) + t * (to.y - corner.y);
                Array<Float> point = new Array<Float>(3);
                point.add((float) x - HALF_BALL);
                point.add((float) y - HALF_BALL);
                point.add((float) Math.toDegrees(Math.atan2(dy, dx)));
                points.add(point);
                // Adding step to the target, not to covered, keeps points at whole multiples of
                // step along the arc, so each sample's overshoot does not build up.
                next += step;
            }
        }
        return points.size;
    }

    /** Point j (1-based) of the last curve, or null out of range. */
    public static Array<Float> curvePoint(int j) {
        // Index 0, any index past the count, and any index before the first layCurve all give
        // null.
        return j >= 1 && j <= points.size ? points.get(j - 1) : null;
    }

    /**
     * Stars for a finished level: one for finishing, one for enough combos of 2 or more (one
     * more needed every 10 levels), one for a combo of 3 or more.
     */
    public static int starsFor(int level, int comboTimes, int maxCombo) {
        // The result ranges from 1 to 3. For level 25 the combo bar is 1 + 25 / 10 = 3, so 3
        // combos with a best combo of 2 earn 2 stars.
        int stars = 1;
        if (comboTimes >= 1 + level / 10) {
            stars++;
        }
        if (maxCombo >= 3) {
            stars++;
        }
        return stars;
    }

    /** The body of an HTTP GET of url read in charset, or null on any failure. */
    public static String httpGet(String url, String charset) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The call blocks the calling thread, and connecting and reading may each wait up to
            // 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives null without reading the body; the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            // An unknown charset name throws here and also ends in null.
            return body.toString(charset);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Splits text on the literal separator; trailing empty pieces are dropped. */
    public static String[] split(String text, String separator) {
        // Pattern.quote makes regex characters literal: split("a|b||", "|") gives {"a", "b"}, and
        // an empty text gives a single empty piece.
        return text.split(Pattern.quote(separator));
    }

    public static int parseInt(String value, int def) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. A null value, "4.2", or a value
            // beyond int range gives def.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** "true" or "false" in any case, otherwise def. */
    public static boolean parseBoolean(String value, boolean def) {
        // A null value matches neither word and gives def.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        return "false".equalsIgnoreCase(value) ? false : def;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    /** An actor filling w x h with the colour: a tinted 1x1 white texture stretched over it. */
    public static Actor colorActor(float w, float h, Color color) {
        // A single white texel tinted by the Image's colour can show any colour, alpha included;
        // each call creates a new Texture.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        Image image = new Image(new Texture(pixmap));
        // The pixmap is no longer needed once the Texture has been built from it.
        pixmap.dispose();
        image.setSize(w, h);
        image.setColor(color);
        return image;
    }

    public static Image image(String name) {
        return new Image(TextureManager.getInstance().findRegion(name));
    }

    /** The platform word sent with the ad and stats requests. */
    public static String platform(Context context) {
        // The context is unused, and the answer is always "android".
        return "android";
    }

    /** The device id sent with the ad and stats requests: ANDROID_ID, or "" when there is none. */
    public static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "", so callers never get null.
        return id == null ? "" : id;
    }
}
