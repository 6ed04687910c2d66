/*
 * Full-screen canvas that plays music or video through a MIDP media Player, or shows one image,
 * chosen by the static music, video and image flags that callers set first. start() builds the
 * player and its controls. paint() draws the active mode and schedules a RepaintTask a second
 * later, so the time display keeps moving. KeyPressed maps keys to volume, seeking, pause and
 * leaving. hide marks music left playing behind the file list, and playerUpdate closes the player
 * at end of media.
 */
package BY.belsalor.file;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import javay.microedition.lcdui.game.GameCanvas;

//проигрыватель
public class MediaCanvas extends GameCanvas implements PlayerListener {

    Timer timer;
    Style_ListUI data;               //метаданные
    /**
     * The player command in FileManager brings the canvas back only while this is true.
     */
    public static boolean hide;               //процесс воспроизведения в фоне
    public static boolean music;               //проигрыватель музыки
    public static boolean image;               //просмотр изображения
    public static boolean video;               //проигрыватель видео
    public static boolean play;               //воспроизводит
    public static MediaCanvas instance;               //себя
    public static int width;               //ширина экрана
    public static int height;               //высота экрана
    public static int red;               //красный
    public static int blue;               //синий
    public static int white;               //белый
    public static int black;               //черный
    public static int green;               //зеленый
    /**
     * Starts at 40, moves in steps of 5 between 0 and 100, and is carried over to each new player.
     */
    public static int volume;               //текущая громкость
    public static int fontHeight;               //высота строки шрифта
    public static int line;               //количество строк, отображаемых на экране
    Player player;               //плеер
    VolumeControl volumeControl;               //контрол громкости
    VideoControl videoControl;               //контрол видео
    FramePositioningControl framePositioningControl;               //контрол перемотки видео
    MetaDataControl metaDataControl;               //контрол метаданных
    public static String name;
    public static Image image1;               //изображение
    Font plain;               //тонкий шрифт
    Font bold;            //толстый шрифт

    //закрыть плеер
    public void close() {
        try {
            if (player != null) {
                // Only an existing player is closed; when there is none, play keeps its value.
                player.close();
                player = null;
                play = false;
            }
        } catch (Exception e) {
        }
    }

    //конвертировать микросекунды в  мин:сек
    public String time(long micros) {
        // Both parts use whole-number division. For 125,000,000 µs, minutes is 2 and seconds is
        // 125 % 60 = 5, giving "02:05". Past 99 minutes the minutes part simply grows to three
        // digits.
        String minutes = String.valueOf(micros / 60000000);
        String seconds = String.valueOf((micros / 1000000) % 60);
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        return minutes + ":" + seconds;
    }

    //перемотка вперед
    public void forward() {
        if (music) {
            try {
                // Jumps 10 s in the microseconds that media time uses. Near the end, where the
                // jump would pass the duration, nothing happens.
                long mediaTime = player.getMediaTime() + 10000000;
                if (mediaTime < player.getDuration()) {
                    player.setMediaTime(mediaTime);
                }
            } catch (Exception e) {
            }
        }
        if (video && framePositioningControl != null) {
            // Video moves by 200 frames, and only when the player offers frame positioning.
            framePositioningControl.skip(200);
        }
    }

    //перемотка назад
    public void rewind() {
        if (music) {
            try {
                long mediaTime = player.getMediaTime() - 10000000;
                // Within the first 10 s the jump would reach zero or below, so the position stays
                // where it is.
                if (mediaTime > 0) {
                    player.setMediaTime(mediaTime);
                }
            } catch (Exception e) {
            }
        }
        if (video && framePositioningControl != null) {
            framePositioningControl.skip(-200);
        }
    }

    //усилить громкость
    public void up() {
        if (volumeControl != null) {
            // Because volume starts at 40 and moves by 5, it lands exactly on 100 and 0, where
            // these equality checks stop it: 95 becomes 100, and a further press leaves it at 100.
            if (volume != 100) {
                volume = volume + 5;
            }
            volumeControl.setLevel(volume);
        }
    }

    //ослабить громкость
    public void down() {
        if (volumeControl != null) {
            if (volume != 0) {
                volume = volume - 5;
            }
            volumeControl.setLevel(volume);
        }
    }

    //выключить воспроизведение или включить
    public void mute() {
        if (volumeControl != null) {
            // Toggles the control's own mute state and leaves volume as it is, so the level shown
            // on screen does not change.
            volumeControl.setMute(!volumeControl.isMuted());
        }
    }

    //остановить воспроизведение
    public void pause() {
        try {
            player.stop();
            play = false;
        } catch (Exception e) {
        }
    }

    //начать воспроизведение
    public void play() {
        try {
            player.start();
            play = true;
        } catch (Exception e) {
        }
    }

    public void data() {
        data.deleteAll();
        // A player without metadata shows none.
        String[] keys = metaDataControl != null ? metaDataControl.getKeys() : new String[0];
        for (int a = 0; a < keys.length; a++) {
            // Each row reads "Key : value" with the key's first letter made upper case; paint()
            // later splits the row at its first colon.
            data.append(capitalize(keys[a]) + " : " + metaDataControl.getKeyValue(keys[a]), null);
        }
    }

    public String capitalize(String text) {
        // The text needs at least one character, since chars[0] is read. Only that first character
        // is changed, so "title" gives "Title".
        char[] chars = text.toCharArray();
        String upper = new String(new char[]{chars[0]}).toUpperCase();
        char[] upperChars = upper.toCharArray();
        chars[0] = upperChars[0];
        return new String(chars);
    }

    public void paint(Graphics g) {
        if (music) {
            g.setColor(white);
            g.fillRect(0, 0, width, height);
            g.setFont(bold);
            g.setColor(160, 150, 230);
            g.fillRect(0, 0, width, fontHeight);
            g.fillRect(0, height - fontHeight, width, fontHeight);
            g.setColor(white);
            g.drawString("Music Player", width / 2, 0, g.TOP | g.HCENTER);
            g.drawString("Закрыть", 2, height - 1, g.BOTTOM | g.LEFT);
            g.drawString("Свернуть", width - 2, height - 1, g.BOTTOM | g.RIGHT);
            g.drawString(play ? "Пауза" : "Старт", width / 2, height - 1, g.BOTTOM | g.HCENTER);
            // The volume reads in black when muted or at zero, and otherwise in white on the bar.
            g.setColor(volumeControl.isMuted() || volume == 0 ? black : white);
            g.drawString("Звук:" + String.valueOf(volume), width - 2, 0, g.TOP | g.RIGHT);
            try {
                g.setColor(160, 240, 180);
                g.drawString(time(player.getMediaTime()) + " / " + time(player.getDuration()), width / 2, height - (fontHeight + 2), g.BOTTOM | g.HCENTER);
            } catch (Exception e) {
            }
            // Rows left below the title bar once the bottom bar, the time line and 4 pixels are
            // taken off. With height 320 and fontHeight 16 that is (320 - 52) / 16 = 16 rows, cut
            // down to data.size() when there are fewer rows of metadata.
            line = (height - ((fontHeight * 3) + 4)) / fontHeight;
            int count = data.size();
            if (count < line) {
                line = count;
            }
            int pos = fontHeight;
            for (int i = 0; i < line; i++) {
                g.setColor(160, 180, 240);
                g.setFont(bold);
                String entry = data.getString(i);
                // The key keeps its colon, and the value is drawn after it, offset by the key's
                // width in the bold font plus 5 pixels.
                String key = entry.substring(0, entry.indexOf(":") + 1);
                g.drawString(key, 2, pos, g.LEFT | g.TOP);
                g.setColor(black);
                g.setFont(plain);
                String value = entry.substring(key.length());
                g.drawString(value, 5 + bold.stringWidth(key), pos, g.LEFT | g.TOP);
                pos += fontHeight;
            }
        }

        if (video) {
            g.setColor(black);
            g.fillRect(0, 0, width, height);
            g.setColor(white);
            g.setFont(bold);
            g.drawString("Video Player", width / 2, 0, g.TOP | g.HCENTER);
            g.drawString("Закрыть", width - 2, height - 1, g.BOTTOM | g.RIGHT);
            g.drawString(play ? "Пауза" : "Старт", width / 2, height - 1, g.BOTTOM | g.HCENTER);
            g.setColor(volumeControl.isMuted() || volume == 0 ? white : 200 << 16 | 80 << 8 | 80);
            g.drawString("Звук:" + String.valueOf(volume), width - 2, 0, g.TOP | g.RIGHT);
            try {
                g.setColor(160, 240, 180);
                g.drawString(time(player.getMediaTime()) + " / " + time(player.getDuration()), width / 2, height - (fontHeight + 2), g.BOTTOM | g.HCENTER);
            } catch (Exception e) {
            }
        }
        if (image) {
            g.setColor(black);
            g.fillRect(0, 0, width, height);
            g.drawImage(image1, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(white);
            g.setFont(bold);
            g.drawString("Image Viewer", width / 2, 0, g.TOP | g.HCENTER);
            g.drawString("Закрыть", width - 2, height - 1, g.BOTTOM | g.RIGHT);
        }
        // Every paint replaces any pending timer with a fresh one-shot task one second away. At
        // most one task is ever pending, and repaints go on about once a second.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new RepaintTask(), 1 * 1000);
    }

    //воспроизвести медиа
    public void start(String locator) {
        try {
            // Any previous player is released first, so only one plays at a time.
            close();
            player = Manager.createPlayer(locator);
            // realize and prefetch wait until the media is ready, so the controls can be fetched
            // before start.
            player.realize();
            player.prefetch();
            if (video) {
                videoControl = null;
                videoControl = (VideoControl) player.getControl("VideoControl");
                // Video is drawn straight onto this canvas, below the title bar and above the
                // bottom three rows plus 4 pixels.
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                videoControl.setVisible(true);
                videoControl.setDisplayLocation(0, fontHeight);
                videoControl.setDisplaySize(width, height - ((fontHeight * 3) + 4));
                framePositioningControl = null;
                framePositioningControl = (FramePositioningControl) player.getControl("FramePositioningControl");
            }
            volumeControl = null;
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            volumeControl.setLevel(volume);
            metaDataControl = null;
            metaDataControl = (MetaDataControl) player.getControl("MetaDataControl");
            data();
            player.start();
            play = true;
            // For video hide becomes true, so at end of media the list comes back through the
            // video check in playerUpdate rather than the hide check.
            hide = !music;
            player.addPlayerListener(this);
            MIDhawk.Souvik(this);
        } catch (Exception e) {
            // Any failure in these steps, including a player without a volume control, closes the
            // player and shows a notice instead of the canvas.
            close();
            MIDhawk.Souvik(new Alert("Notice", "Не удалось открыть файл", FileIcons.unknown, null));
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // At the end of media, the file list comes back unless music was playing hidden; either
        // way nothing is left to bring back.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            close();
            play = false;
            if (!hide) {
                MIDhawk.Souvik(FileManager.instance.list);
            }
            hide = false;
            if (video) {
                MIDhawk.Souvik(FileManager.instance.list);
            }
        }
    }

    //коды клавиш: -1..-4 стрелки, -5 центральная, -6 и -7 левая и правая софт-клавиши
    public void KeyPressed(int keyCode) {
        // Volume, seeking and pause work only while music or video is the mode.
        if (music || video) {
            if (keyCode == -1) {
                up();
            }
            if (keyCode == -2) {
                down();
            }
            if (keyCode == KEY_POUND) {
                mute();
            }
            if (keyCode == -3) {
                rewind();
            }
            if (keyCode == -4) {
                forward();
            }
            if (keyCode == -5) {
                if (play) {
                    pause();
                } else {
                    play();
                }
            }
        }
        // The left soft key stops music outright and clears both flags, so the player command
        // cannot bring it back.
        if (keyCode == -6 && music) {
            hide = false;
            music = false;
            close();
            MIDhawk.Souvik(FileManager.instance.list);
        }
        if (keyCode == -7) {
            // The right soft key leaves music playing behind the list. For video it stops
            // playback, and for an image it only returns to the list.
            if (music) {
                hide = true;
                MIDhawk.Souvik(FileManager.instance.list);
            } else if (video) {
                play = false;
                hide = false;
                close();
                MIDhawk.Souvik(FileManager.instance.list);
            } else {
                MIDhawk.Souvik(FileManager.instance.list);
            }
        }
        // Repaints so a new volume or pause label shows at once.
        repaint();
    }

    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public MediaCanvas() {
        super(false);
        // Full-screen mode is set before the size is read, so width and height cover the whole
        // display.
        setFullScreenMode(true);
        instance = this;
        data = new Style_ListUI("Alex", List.IMPLICIT);
        play = false;
        hide = false;
        music = false;
        video = false;
        image = false;
        width = getWidth();
        height = getHeight();
        white = 255 << 16 | 255 << 8 | 255;
        black = 0 << 16 | 0 << 8 | 0;
        volume = 40;
        plain = Font.getFont(0, 0, Font.SIZE_SMALL);
        bold = Font.getFont(0, 1, Font.SIZE_SMALL);
        // Adds two pixels of spacing to the bold font's height for every row.
        fontHeight = bold.getHeight() + 2;
        line = (height - (fontHeight * 2)) / fontHeight;
    }
}
