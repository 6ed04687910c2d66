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
    public static boolean isFolder(String str) {
        // This depends on FileConnection.list naming directories with a trailing "/".
        if (str.endsWith("/")) {
            return true;
        }
        return false;
    }

    //является ли музыкой
    public static boolean isMusic(String str) {
        String[] exten = {".mp3", ".amr", ".wav", ".midi", ".aac"};
        boolean result = false;
        for (int i = 0; i < exten.length; i++) {
            // The match ignores case, so "SONG.MP3" counts as music.
            if (str.toLowerCase().endsWith(exten[i])) {
                result = true;
            }
        }
        return result;
    }

    //является ли изображением
    public static boolean isImage(String str) {
        String[] exten = {".jpg", ".gif", ".png", ".amp", ".icn"};
        boolean result = false;
        for (int i = 0; i < exten.length; i++) {
            if (str.toLowerCase().endsWith(exten[i])) {
                result = true;
            }
        }
        return result;
    }

    //является ли текстом
    public static boolean isText(String str) {
        String[] exten = {".txt", ".java", ".bak"};
        boolean result = false;
        for (int i = 0; i < exten.length; i++) {
            if (str.toLowerCase().endsWith(exten[i])) {
                result = true;
            }
        }
        return result;
    }

    //является ли видео
    public static boolean isVideo(String str) {
        String[] exten = {".3gp", ".mp4", ".avi"};
        boolean result = false;
        for (int i = 0; i < exten.length; i++) {
            if (str.toLowerCase().endsWith(exten[i])) {
                result = true;
            }
        }
        return result;
    }

    //какая картинка
    public static Image iconFor(String str) {
        // The order of the checks decides which icon wins. A name that matches nothing gets the
        // unknown icon.
        Image result = unknown;
        if (isFolder(str)) {
            result = folder;
        } else if (isImage(str)) {
            result = image;
        } else if (isMusic(str)) {
            result = music;
        } else if (isText(str)) {
            result = text;
        } else if (isVideo(str)) {
            result = video;
        }
        return result;
    }

    //конструктор
    public FileIcons() {

        // If one image fails to load, that image and every one after it stay null.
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
