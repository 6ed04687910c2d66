package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Font;

public final class Util {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean hasBit(int value, int bit) {
        return (value & bit) != 0;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static int indexOf(String text, String part, int from) {
        return text.indexOf(part, from);
    }

    /** A system property of the device, or null where it has none or may not tell. */
    public static String getProperty(String key) {
        try {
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
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.!~*'()/".indexOf(c) >= 0) {
                out.append((char) c);
            } else {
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
            unit = size >= 1048576L ? 2 : size >= 1024L ? 1 : 0;
        }
        if (unit == 0) {
            return size + " B";
        }
        long tenths = size * 10 / (unit == 1 ? 1024L : 1048576L);
        return (tenths / 10) + (tenths % 10 != 0 && tenths < 100 ? "." + tenths % 10 : "") + (unit == 1 ? " KB" : " MB");
    }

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

    public static int fontHeight(int code) {
        return Graphics2.fontFor(code).getHeight();
    }

    public static int textWidth(int code, String s) {
        return Graphics2.fontFor(code).stringWidth(s);
    }

    /** The font code of f. */
    public static int getFontMetric(Font f) {
        return (f.getSize() == Font.SIZE_SMALL ? 0 : f.getSize() == Font.SIZE_LARGE ? 2 : 1) | (f.isBold() ? 4 : 0);
    }

    public static int getStringWidth(int code, String s) {
        return textWidth(code, s);
    }

    public static int getLineHeight(int code) {
        return fontHeight(code);
    }
}
