/*
 * Drives a file browser on the JSR-75 file API. curr holds the path being shown: open() fills the
 * file list from it, back() edits it, and operation() decides, for a chosen entry, whether to
 * change directory, show an image, play media or read text. commandAction routes every command
 * from the file list, the history list and the text form into these methods. Media goes to one
 * shared MediaCanvas through its static mode flags, and instance lets the canvas reach the list
 * again.
 */
package BY.belsalor.file;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

//Файл-менеджер
public class FileManager implements CommandListener {

    public FileIcons icons;              //иконки
    public MediaCanvas mediaCanvas;               //просмотрщик
    public static FileManager instance;               //себя
    public Style_ListUI list;               //список файлов
    public Style_ListUI historyList;               //история каталогов
    public String curr;               //текущий каталог
    Command home;               //выбор диска
    Command player;               //плеер
    Command back;               //назад
    Command history;               //отображение истории
    Command cancel;               //выход
    StringItem textItem;               //текст файла
    FileConnection fileConnection;               //соединение с каталогом
    Enumeration entries;               //записи каталога
    Form form;               //форма просмотра файла

    //отобразить графические списки из файлов-каталогов
    public void open() {
        // Rebuilds the list from scratch. Every call also appends curr to the history, so
        // revisiting a directory adds it again.
        list.deleteAll();
        if (!curr.equals("/")) {
            list.append("..", icons.up);
        }
        try {
            if (curr.equals("/")) {
                // At the roots there is nothing above, so the back command is taken off the list;
                // it is put back for any deeper directory.
                list.removeCommand(back);
                list.setCommandListener(this);
                entries = FileSystemRegistry.listRoots();
                historyList.append(curr, icons.text);
            } else {
                list.addCommand(back);
                list.setCommandListener(this);
                fileConnection = (FileConnection) Connector.open("file:///" + curr, Connector.READ_WRITE);
                // The second argument makes the listing include hidden entries. Directory names
                // come back with a trailing slash, which iconFor and back() rely on.
                entries = fileConnection.list("*", true);
                historyList.append(curr, icons.text);
            }
            Image icon = null;
            list.setTitle("Ждите,идет загрузка...");
            while (entries.hasMoreElements()) {
                String entry = (String) entries.nextElement();
                icon = icons.iconFor(entry);
                list.append(entry, icon);
            }
            list.setTitle("File Manager");
            if (fileConnection != null) {
                fileConnection.close();
                fileConnection = null;
            }
        } catch (Exception e) {
            // Any failure while listing leaves the entries added so far in the list, closes the
            // folder and only shows a notice.
            close(null, fileConnection);
            fileConnection = null;
            MIDhawk.Souvik(new Alert("Notice", "Не удалось открыть каталог в связи с " + e.toString(), icons.unknown, null));
        }
    }

    //сменить текущий каталог, анализируя строку
    public void back(String name) {
        // At the roots the chosen name is itself a root, such as "E:/", so it replaces curr.
        if (curr.equals("/")) {
            curr = name;
        } else if (name.equals("..")) {
            // Searching from length-2 skips the trailing slash. For "E:/music/rock/" (length 14)
            // the search starts at index 12, finds the slash at 8 and leaves "E:/music/". For
            // "E:/" it finds none and goes back to the roots.
            int up = curr.lastIndexOf('/', curr.length() - 2);
            if (up != -1) {
                curr = curr.substring(0, up + 1);
            } else {
                curr = "/";
            }
        } else {
            // A folder name already ends in a slash, so "E:/" plus "music/" gives "E:/music/".
            curr = curr + name;
        }
    }

    //операции с файлами и каталогами
    public void operation(String name) {
        // The tests are separate ifs, but a name takes at most one branch: ".." has no ending,
        // folder names end in a slash, and no extension in one list ends another.
        if (name.equals("..")) {
            back(name);
            open();
        }
        if (icons.isFolder(name)) {
            back(name);
            open();
        }
        if (icons.isImage(name)) {
            mediaCanvas.video = false;
            mediaCanvas.music = false;
            mediaCanvas.image = true;
            // The loader stores the picture in MediaCanvas.image1 before the canvas is passed on,
            // so the first paint already has it.
            new ImageLoader("file:///" + curr + name);
            MIDhawk.Souvik(mediaCanvas);
        }
        if (icons.isMusic(name)) {
            mediaCanvas.video = false;
            mediaCanvas.image = false;
            mediaCanvas.music = true;
            mediaCanvas.start("file:///" + curr + name);
        }
        if (icons.isVideo(name)) {
            mediaCanvas.music = false;
            mediaCanvas.image = false;
            mediaCanvas.video = true;
            mediaCanvas.start("file:///" + curr + name);
        }
        if (icons.isText(name)) {
            mediaCanvas.video = false;
            mediaCanvas.music = false;
            mediaCanvas.image = true;
            textItem.setLabel(name);
            MIDhawk.Souvik(form);
            // Read after the form is shown, so that a failure's alert comes over it.
            open("file:///" + curr + name);
        }
    }

    //открыть текстовый файл
    public void open(String url) {
        FileConnection c = null;
        InputStream in = null;
        try {
            c = (FileConnection) Connector.open(url, Connector.READ_WRITE);
            in = c.openInputStream();
            // The whole file, fileSize() bytes, is read and decoded with the platform default
            // encoding.
            byte[] content = new byte[(int) c.fileSize()];
            new DataInputStream(in).readFully(content);
            in.close();
            c.close();
            textItem.setText(new String(content));
            c = null;
        } catch (Exception e) {
            // On failure the form stays up with empty text, and whatever of the stream and file is
            // still open gets closed.
            textItem.setText("");
            MIDhawk.Souvik(new Alert("Notice", "Не удалось открыть файл", icons.unknown, null));
            close(in, c);
        }
    }

    // Closes the stream and the file that a failure left open.
    static void close(InputStream in, FileConnection c) {
        // Null arguments are skipped, so a caller can pass whatever it managed to open; any
        // exception ends the method quietly.
        try {
            if (in != null) {
                in.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception x) {
        }
    }

    //команды
    public void commandAction(Command c, Displayable d) {
        if (c == history) {
            // Holds every directory opened, oldest first; selecting one there reopens it.
            MIDhawk.Souvik(historyList);
        }
        if (c == home) {
            curr = "/";
            open();
        }
        if (c == player) {
            // Brings the canvas back only for music that was hidden while still playing; otherwise
            // the command does nothing.
            if (mediaCanvas.hide) {
                mediaCanvas.hide = false;
                mediaCanvas.image = false;
                mediaCanvas.video = false;
                mediaCanvas.music = true;
                MIDhawk.Souvik(mediaCanvas);
            }
        }
        if (c == cancel) {
            MIDhawk.Souvik(MIDhawk.dis);
        }
        if (c == back) {
            // The one back command sits on the list, the form and the history list, so d decides
            // what it means: up one directory in the list, and a return to the list elsewhere.
            if (d == list) {
                operation("..");
            }
            if (d == form || d == historyList) {
                MIDhawk.Souvik(list);
            }
        }
        if (c == Style_ListUI.SELECT_COMMAND) {
            if (d == list) {
                operation(list.getString(list.getSelectedIndex()));
            }
            if (d == historyList) {
                curr = historyList.getString(historyList.getSelectedIndex());
                open();
                MIDhawk.Souvik(list);
            }
        }
    }

    //конструктор
    public FileManager() {
        // instance is set first so MediaCanvas can reach the list, and icons are built before
        // anything asks for them.
        instance = this;               //себя
        icons = new FileIcons();               //иконки
        mediaCanvas = new MediaCanvas();               //просмотрщик
        list = new Style_ListUI("File Manager", List.IMPLICIT);               //список файлов
        curr = "/";               //текущий каталог
        history = new Command("История", Command.OK, 1);               //отображение истории
        home = new Command("Выбор диска", Command.OK, 2);               //выбор диска
        player = new Command("Проигрыватель", Command.OK, 3);               //плеер
        back = new Command("Назад", Command.EXIT, 4);               //назад
        cancel = new Command("Отмена", Command.EXIT, 5);               //выход
        textItem = new StringItem("Текст", "Текст");               //текст файла
        textItem.setFont(Font.getFont(0, 1, Font.SIZE_SMALL));
        form = new Form("Text Reader");               //форма просмотра файла
        form.append(textItem);
        form.addCommand(back);
        historyList = new Style_ListUI("История", List.IMPLICIT);               //история каталогов
        list.addCommand(history);
        list.addCommand(home);
        list.addCommand(player);
        // open() removes this command again whenever it shows the roots.
        list.addCommand(back);
        list.addCommand(cancel);
        historyList.addCommand(back);
        list.setCommandListener(this);
        historyList.setCommandListener(this);
        form.setCommandListener(this);
    }
}
