package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Util {

    /** Fling velocity in pixels per second, used up by the page's drag steps. */
    public static int scrollDx;
    public static int scrollDy;

    /**
     * These form a ring of four slots. tracked counts every point ever added, and & 3 picks the
     * slot.
     */
    private static int[] trackX = new int[4];
    private static int[] trackY = new int[4];
    private static long[] trackT = new long[4];
    private static int tracked = 0;

    /** Keeps the last four points of a drag. */
    public static void track(int x, int y, long time) {
        // The fifth point overwrites slot 0, which holds the oldest.
        int i = tracked++ & 3;
        trackX[i] = x;
        trackY[i] = y;
        trackT[i] = time;
    }

    public static void resetTracker() {
        tracked = 0;
    }

    /**
     * Velocity from the oldest to the newest point kept, in pixels per second; none when the newest
     * came over 100 ms after the one before it, the finger having rested (it sends no moves then).
     */
    public static void computeVelocity() {
        // Cleared first, so a rejected drag leaves no velocity behind.
        scrollDx = scrollDy = 0;
        // This parses as (tracked - 1) & 3, since - binds tighter than &.
        int last = tracked - 1 & 3;
        // At least two points are needed, so a single touch gives no velocity.
        if (tracked > 1 && trackT[last] - trackT[tracked - 2 & 3] <= 100) {
            // Before the ring wraps, the oldest point is in slot 0. After it wraps, the oldest is
            // in the slot the next point would take. With 6 points, slot 2 holds the third point,
            // the oldest kept.
            int first = tracked > 4 ? tracked & 3 : 0;
            // dt is at least 1 ms, so equal times do not divide by zero. Moving 50 px in 100 ms
            // gives 500 px/s.
            long dt = Math.max(1L, trackT[last] - trackT[first]);
            // 1000L makes the product long, so large moves do not overflow int.
            scrollDx = (int) ((trackX[last] - trackX[first]) * 1000L / dt);
            scrollDy = (int) ((trackY[last] - trackY[first]) * 1000L / dt);
        }
    }

    /** Within 8 px of the press point on both axes. */
    public static boolean isTap(int x, int y, int startX, int startY) {
        return Math.abs(x - startX) <= 8 && Math.abs(y - startY) <= 8;
    }

    public static boolean inside(int x, int y, int rx, int ry, int rw, int rh) {
        // Left and top edges are inside, right and bottom edges are not. A zero or negative size
        // contains nothing.
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }

    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        return inside(px, py, x, y, w, h);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int indexOf(String text, String part, int from) {
        return text.indexOf(part, from);
    }

    /** Space around text of the font code. */
    public static int paddingFor(int code) {
        // This is one eighth of the font height, so a 16-pixel font pads by 2.
        return fontHeight(code) >> 3;
    }

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    public static int setFlag(int value, int flag) {
        return value | flag;
    }

    public static int clearFlag(int value, int flag) {
        return value & ~flag;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isValidText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isLocalUrl(String url) {
        return url.startsWith("file:") || url.startsWith("ext:") || url.startsWith("t:");
    }

    public static boolean isSpecialUrl(String url) {
        return url.indexOf(':') < 0 || isLocalUrl(url);
    }

    /** target resolved against base: absolute urls stay, others replace base's last segment. */
    public static String resolve(String base, String target) {
        // target is returned unchanged when base is null, or when target holds "://" after its
        // first character. Base "a/b/c" with target "d" gives "a/b/d". A base with no '/' yields
        // just target.
        if (base == null || target.indexOf("://") > 0) {
            return target;
        }
        return base.substring(0, base.lastIndexOf('/') + 1) + target;
    }

    /** The most pages a screen keeps besides the one added. */
    public static int maxItems() {
        return Platform.isLowMemory() ? 2 : 5;
    }

    /**
     * Elements are appended in order, and to keeps its existing elements.
     */
    public static void copy(Vector from, Vector to) {
        for (int i = 0; i < from.size(); i++) {
            to.addElement(from.elementAt(i));
        }
    }

    /** from + step when that is an index of v, else -1 (or, with wrap, the other end). */
    public static int findIndex(Vector v, int from, int step, boolean wrap) {
        int i = from + step;
        if (i >= 0 && i < v.size()) {
            return i;
        }
        // With wrap, stepping below 0 gives the last index and stepping past the end gives 0. An
        // empty v always gives -1.
        return wrap && v.size() > 0 ? (i < 0 ? v.size() - 1 : 0) : -1;
    }

    public static boolean intersects(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        // Rectangles that only touch at an edge do not intersect.
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    public static int fontHeight(int code) {
        return Graphics2.fontFor(code).getHeight();
    }

    public static int textWidth(int code, String s) {
        return Graphics2.fontFor(code).stringWidth(s);
    }

    /** The font code of f. */
    public static int getFontMetric(Font f) {
        // The low two bits hold the size: 0 for small, 2 for large, 1 for any other size. Bold
        // adds 4, so a bold large font gives 6.
        return (f.getSize() == Font.SIZE_SMALL ? 0 : f.getSize() == Font.SIZE_LARGE ? 2 : 1) | (f.isBold() ? 4 : 0);
    }

    public static int getStringWidth(int code, String s) {
        return textWidth(code, s);
    }

    public static int getLineHeight(int code) {
        return fontHeight(code);
    }

    public static boolean hasBit(int value, int bit) {
        return hasFlag(value, bit);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** A system property of the device, or null where it has none or may not tell. */
    public static String getProperty(String key) {
        try {
            // A device may throw for an unknown or restricted key. That case is returned as null.
            return System.getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** URL-encodes s as UTF-8, keeping letters, digits, "-_.!~*'()" and the path separator '/'. */
    public static String encode(String s) {
        StringBuffer out = new StringBuffer();
        byte[] bytes;
        try {
            // If UTF-8 is unavailable, the platform's default encoding is used.
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            // The test is on byte values, so every byte of a non-ASCII character is escaped.
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.!~*'()/".indexOf(c) >= 0) {
                out.append((char) c);
            } else {
                // Each escaped byte becomes two uppercase hex digits, so a space becomes %20 and é
                // becomes %C3%A9.
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

    /** "512 B", "12 KB", "3.4 MB". */
    public static String formatSize(long size) {
        return formatSize(-1, size);
    }

    /** unit 0 bytes, 1 KB, 2 MB; -1 picks the largest unit that leaves at least 1. */
    public static String formatSize(int unit, long size) {
        if (unit < 0) {
            // The thresholds are 1024 and 1048576, so 1023 gives "1023 B" and 1024 gives "1 KB".
            unit = size >= 1048576L ? 2 : size >= 1024L ? 1 : 0;
        }
        if (unit == 0) {
            return size + " B";
        }
        // Tenths are truncated, not rounded. 1536 bytes gives 15 tenths, so "1.5 KB".
        long tenths = size * 10 / (unit == 1 ? 1024L : 1048576L);
        // A decimal is shown only below 10 units, and only when it is nonzero: "3.4 MB", but "12
        // KB" and "2 KB".
        return (tenths / 10) + (tenths % 10 != 0 && tenths < 100 ? "." + tenths % 10 : "") + (unit == 1 ? " KB" : " MB");
    }

    /**
     * A null file is ignored, and a failure while closing is dropped.
     */
    public static void closeQuietly(FileHandle file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
    }
}
