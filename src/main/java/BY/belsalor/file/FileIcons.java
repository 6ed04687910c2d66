/*
 * Sorts file names into kinds by their endings and hands back an icon for each kind. The icons are
 * static fields that only the constructor fills, so a FileIcons must be built before iconFor
 * returns anything but null; FileManager does this as one of its first steps. Each test lowercases
 * the name before matching, and iconFor tries the tests in a fixed order, falling back to the
 * unknown icon.
 */
package BY.belsalor.file;

import javax.microedition.lcdui.Image;

//Иконки для файл-менеджера
public class FileIcons {

    public static Image folder;               //каталог
    public static Image up;               //вверх
    public static Image music;               //музыка
    public static Image text;               //текст
    public static Image video;               //видео
    public static Image unknown;               //неизвестно
    public static Image image;               //изображение

    //является ли папкой
    public static boolean isFolder(String name) {
        // Entries from a file listing, and the roots, mark directories with a trailing slash,
        // which is all this test looks at: "E:/" and "music/" count as folders, ".." does not.
        if (name.endsWith("/")) {
            return true;
        }
        return false;
    }

    //является ли музыкой
    public static boolean isMusic(String name) {
        String[] extensions = {".mp3", ".amr", ".wav", ".midi", ".aac"};
        boolean result = false;
        for (int i = 0; i < extensions.length; i++) {
            // Matching ignores case: "SONG.MP3" is lowered to "song.mp3" and matches ".mp3". The
            // loop keeps going after a hit, but the result does not change.
            if (name.toLowerCase().endsWith(extensions[i])) {
                result = true;
            }
        }
        return result;
    }

    //является ли изображением
    public static boolean isImage(String name) {
        String[] extensions = {".jpg", ".gif", ".png", ".amp", ".icn"};
        boolean result = false;
        for (int i = 0; i < extensions.length; i++) {
            if (name.toLowerCase().endsWith(extensions[i])) {
                result = true;
            }
        }
        return result;
    }

    //является ли текстом
    public static boolean isText(String name) {
        String[] extensions = {".txt", ".java", ".bak"};
        boolean result = false;
        for (int i = 0; i < extensions.length; i++) {
            if (name.toLowerCase().endsWith(extensions[i])) {
                result = true;
            }
        }
        return result;
    }

    //является ли видео
    public static boolean isVideo(String name) {
        String[] extensions = {".3gp", ".mp4", ".avi"};
        boolean result = false;
        for (int i = 0; i < extensions.length; i++) {
            if (name.toLowerCase().endsWith(extensions[i])) {
                result = true;
            }
        }
        return result;
    }

    //какая картинка
    public static Image iconFor(String name) {
        // Folder is tested first, then image, music, text and video; a name that matches none,
        // such as "notes.doc", keeps the unknown icon.
        Image result = unknown;
        if (isFolder(name)) {
            result = folder;
        } else if (isImage(name)) {
            result = image;
        } else if (isMusic(name)) {
            result = music;
        } else if (isText(name)) {
            result = text;
        } else if (isVideo(name)) {
            result = video;
        }
        return result;
    }

    //конструктор
    public FileIcons() {

        // The images load in this order, and the first one that throws ends the block silently,
        // leaving its field and every later one null.
        try {
            folder = Image.createImage("/BY/belsalor/file/folder");
            up = Image.createImage("/BY/belsalor/file/up");
            music = Image.createImage("/BY/belsalor/file/music");
            image = Image.createImage("/BY/belsalor/file/image");
            text = Image.createImage("/BY/belsalor/file/text");
            video = Image.createImage("/BY/belsalor/file/video");
            unknown = Image.createImage("/BY/belsalor/file/unknown");

        } catch (Exception e) {
        }
    }
}
