package BY.belsalor.file;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import javay.microedition.lcdui.game.GameCanvas;

public class MediaCanvas
  extends GameCanvas
  implements PlayerListener
{
  Timer timer;
  Style_ListUI data;
  public static boolean hide;
  public static boolean music;
  public static boolean image;
  public static boolean video;
  public static boolean play;
  public static MediaCanvas instance;
  public static int width;
  public static int height;
  public static int red;
  public static int blue;
  public static int white;
  public static int black;
  public static int green;
  public static int volume;
  public static int fontHeight;
  public static int line;
  Player player;
  VolumeControl volumeControl;
  VideoControl videoControl;
  FramePositioningControl framePositioning;
  MetaDataControl metaData;
  public static String name;
  public static Image picture;
  Font plain;
  Font bold;
  
  public void close()
  {
    try
    {
      if (this.player != null)
      {
        this.player.close();
        this.player = null;
        play = false;
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Formats a time in microseconds as "MM:SS"; e.g. 125000000 gives "02:05". Minutes are not
   * capped at 59 and hours are not split out.
   */
  public String time(long paramLong)
  {
    Object localObject = String.valueOf(paramLong / 60000000L);
    String str = String.valueOf(paramLong / 1000000L % 60L);
    localObject = (((String)localObject).length() == 1 ? "0".concat(String.valueOf(localObject)) : localObject) + ":";
    localObject = ((String)localObject).concat(str.length() == 1 ? "0".concat(String.valueOf(str)) : str);
    return (String)localObject;
  }
  
  public void forward()
  {
    if (music) {
      try
      {
        // Media times are in microseconds, so this is a 10-second jump; a target at or past the
        // duration is ignored rather than clamped.
        long l = this.player.getMediaTime() + 10000000L;
        if (l < this.player.getDuration()) {
          this.player.setMediaTime(l);
        }
      }
      catch (Exception localException) {}
    }
    if ((video) && (this.framePositioning != null)) {
      // Video seeks by frames, not time; the step is 200 frames.
      this.framePositioning.skip(200);
    }
  }
  
  public void rewind()
  {
    if (music) {
      try
      {
        // Steps back 10 seconds; a target of zero or below is ignored, so a seek less than 10
        // seconds from the start does nothing.
        long l = this.player.getMediaTime() - 10000000L;
        if (l > 0L) {
          this.player.setMediaTime(l);
        }
      }
      catch (Exception localException) {}
    }
    if ((video) && (this.framePositioning != null)) {
      this.framePositioning.skip(-200);
    }
  }
  
  public void up()
  {
    // Volume moves in steps of 5 from 40, so it stays on multiples of 5 between 0 and 100 and the
    // equality checks act as bounds.
    if ((this.volumeControl != null) && (volume != 100)) {
      volume += 5;
    }
    if (this.volumeControl != null) {
      this.volumeControl.setLevel(volume);
    }
  }
  
  public void down()
  {
    if ((this.volumeControl != null) && (volume != 0)) {
      volume -= 5;
    }
    if (this.volumeControl != null) {
      this.volumeControl.setLevel(volume);
    }
  }
  
  public void mute()
  {
    if (this.volumeControl != null)
    {
      boolean bool = !this.volumeControl.isMuted();
      this.volumeControl.setMute(bool);
    }
  }
  
  public void pause()
  {
    try
    {
      this.player.stop();
      play = false;
    }
    catch (Exception localException) {}
  }
  
  public void play()
  {
    try
    {
      this.player.start();
      play = true;
    }
    catch (Exception localException) {}
  }
  
  public void data()
  {
    this.data.deleteAll();
    // Each entry is stored as "Key : value"; paint splits on the first colon, so a colon inside a
    // key shifts the split.
    String[] arrayOfString = this.metaData.getKeys();
    for (int i = 0; i < arrayOfString.length; i++)
    {
      String str = String.valueOf(capitalize(arrayOfString[i])).concat(" : ").concat(String.valueOf(this.metaData.getKeyValue(arrayOfString[i])));
      this.data.append(str, null);
    }
  }
  
  /**
   * Upper-cases only the first character; an empty string throws here.
   */
  public String capitalize(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    arrayOfChar[0] = new String(new char[] { arrayOfChar[0] }).toUpperCase().toCharArray()[0];
    return new String(arrayOfChar);
  }
  
  public void paint(Graphics paramGraphics)
  {
    int i;
    int j;
    if (music)
    {
      paramGraphics.setColor(white);
      paramGraphics.fillRect(0, 0, width, height);
      paramGraphics.setFont(this.bold);
      paramGraphics.setColor(160, 150, 230);
      paramGraphics.fillRect(0, 0, width, fontHeight);
      paramGraphics.fillRect(0, height - fontHeight, width, fontHeight);
      paramGraphics.setColor(white);
      paramGraphics.drawString("Music Player", width / 2, 0, 17);
      paramGraphics.drawString("Закрыть", 2, height - 1, 36);
      paramGraphics.drawString("Свернуть", width - 2, height - 1, 40);
      paramGraphics.drawString(play ? "Пауза" : "Старт", width / 2, height - 1, 33);
      String str = "Звук:";
      // A muted or zero volume is drawn in a different colour from the header text as a visual
      // cue.
      if ((this.volumeControl.isMuted()) || (volume == 0)) {
        paramGraphics.setColor(black);
      } else {
        paramGraphics.setColor(white);
      }
      paramGraphics.drawString(str.concat(String.valueOf(String.valueOf(volume))), width - 2, 0, 24);
      try
      {
        paramGraphics.setColor(160, 240, 180);
        str = time(this.player.getMediaTime());
        str = String.valueOf(str).concat(" / ");
        str = str.concat(String.valueOf(time(this.player.getDuration())));
        paramGraphics.drawString(str, width / 2, height - (fontHeight + 2), 33);
      }
      catch (Exception localException1) {}
      // Rows left for metadata after the header, footer and time line (three font heights plus a
      // 4-pixel gap), capped by the entry count.
      line = (height - (3 * fontHeight + 4)) / fontHeight;
      i = this.data.size();
      if (i < line) {
        line = i;
      }
      j = fontHeight;
      for (int k = 0; k < line; k++)
      {
        paramGraphics.setColor(160, 180, 240);
        paramGraphics.setFont(this.bold);
        str = this.data.getString(k);
        String str1 = str.substring(0, str.indexOf(":") + 1);
        paramGraphics.drawString(str1, 2, j, 20);
        paramGraphics.setColor(black);
        paramGraphics.setFont(this.plain);
        paramGraphics.drawString(str.substring(str1.length()), 5 + this.bold.stringWidth(str1), j, 20);
        j += fontHeight;
      }
    }
    if (video)
    {
      paramGraphics.setColor(black);
      paramGraphics.fillRect(0, 0, width, height);
      paramGraphics.setColor(white);
      paramGraphics.setFont(this.bold);
      paramGraphics.drawString("Video Player", width / 2, 0, 17);
      paramGraphics.drawString("Закрыть", width - 2, height - 1, 40);
      paramGraphics.drawString(play ? "Пауза" : "Старт", width / 2, height - 1, 33);
      String str = "Звук:";
      if ((this.volumeControl.isMuted()) || (volume == 0)) {
        paramGraphics.setColor(white);
      } else {
        paramGraphics.setColor(200 << 16 | 80 << 8 | 0x50);
      }
      paramGraphics.drawString(str.concat(String.valueOf(String.valueOf(volume))), width - 2, 0, 24);
      try
      {
        paramGraphics.setColor(160, 240, 180);
        str = time(this.player.getMediaTime());
        str = String.valueOf(str).concat(" / ");
        str = str.concat(String.valueOf(time(this.player.getDuration())));
        paramGraphics.drawString(str, width / 2, height - (fontHeight + 2), 33);
      }
      catch (Exception localException2) {}
    }
    if (image)
    {
      paramGraphics.setColor(black);
      paramGraphics.fillRect(0, 0, width, height);
      paramGraphics.drawImage(picture, width / 2, height / 2, 3);
      paramGraphics.setColor(white);
      paramGraphics.setFont(this.bold);
      paramGraphics.drawString("Image Viewer", width / 2, 0, 17);
      paramGraphics.drawString("Закрыть", width - 2, height - 1, 40);
    }
    // Each paint schedules one repaint a second later on a new Timer, so the screen refreshes
    // about once a second while it is shown; the old timer is cancelled first so only one stays
    // pending.
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
    this.timer = new Timer();
    this.timer.schedule(new RepaintTask(), 1000L);
  }
  
  public void start(String paramString)
  {
    try
    {
      // Any earlier player is released before a new one is made; the mode flags must already be
      // set by the caller, since they decide whether video controls are wired up.
      close();
      this.player = Manager.createPlayer(paramString);
      this.player.realize();
      this.player.prefetch();
      if (video)
      {
        this.videoControl = null;
        this.videoControl = ((VideoControl)((Controllable)this.player).getControl("VideoControl"));
        // Mode 1 is USE_DIRECT_VIDEO, drawing onto this canvas; the video area sits below the
        // header and leaves the same three-line footer as the music layout.
        this.videoControl.initDisplayMode(1, this);
        this.videoControl.setVisible(true);
        this.videoControl.setDisplayLocation(0, fontHeight);
        this.videoControl.setDisplaySize(width, height - (3 * fontHeight + 4));
        this.framePositioning = null;
        this.framePositioning = ((FramePositioningControl)((Controllable)this.player).getControl("FramePositioningControl"));
      }
      this.volumeControl = null;
      this.volumeControl = ((VolumeControl)((Controllable)this.player).getControl("VolumeControl"));
      this.volumeControl.setLevel(volume);
      this.metaData = null;
      this.metaData = ((MetaDataControl)((Controllable)this.player).getControl("MetaDataControl"));
      data();
      this.player.start();
      play = true;
      // Music keeps playing when the screen is left, so hide starts false for music and true for
      // other media.
      hide = !music;
      // The listener is added only after start, so an immediate failure in the steps above leaves
      // no listener attached.
      this.player.addPlayerListener(this);
      MIDhawk.Souvik(this);
    }
    catch (Exception localException) {}
  }
  
  public void playerUpdate(Player paramPlayer, String paramString, Object paramObject)
  {
    // At end of media the player is released; the list is shown again unless music was running
    // hidden in the background.
    if (paramString.equals("endOfMedia"))
    {
      close();
      play = false;
      if (!hide)
      {
        hide = false;
        MIDhawk.Souvik(a.a.list);
      }
      if (video) {
        MIDhawk.Souvik(a.a.list);
      }
    }
  }
  
  public void KeyPressed(int paramInt)
  {
    if ((music) || (video))
    {
      // Negative values are device key codes for the navigation keys and soft keys; 35 is '#'.
      if (paramInt == -1) {
        up();
      }
      if (paramInt == -2) {
        down();
      }
      if (paramInt == 35) {
        mute();
      }
      if (paramInt == -3) {
        rewind();
      }
      if (paramInt == -4) {
        forward();
      }
      if (paramInt == -5) {
        if (play) {
          pause();
        } else {
          play();
        }
      }
    }
    // The left soft key stops music entirely, while the right soft key below only hides it and
    // leaves it playing.
    if ((paramInt == -6) && (music))
    {
      hide = false;
      music = false;
      close();
      MIDhawk.Souvik(a.a.list);
    }
    if (paramInt == -7) {
      if (music)
      {
        hide = true;
        MIDhawk.Souvik(a.a.list);
      }
      else if (video)
      {
        play = false;
        hide = false;
        close();
        MIDhawk.Souvik(a.a.list);
      }
      else
      {
        MIDhawk.Souvik(a.a.list);
      }
    }
    repaint();
  }
  
  public void keyRepeated(int paramInt)
  {
    KeyPressed(paramInt);
  }
  
  /**
   * Resets all shared flags, since they are static and outlive earlier instances; volume starts at
   * 40.
   */
  public MediaCanvas()
  {
    super(false);
    setFullScreenMode(true);
    instance = this;
    this.data = new Style_ListUI("Souvik", 3);
    play = false;
    hide = false;
    music = false;
    video = false;
    image = false;
    width = getWidth();
    height = getHeight();
    white = 16777215;
    black = 0;
    volume = 40;
    this.plain = Font.getFont(0, 0, 8);
    this.bold = Font.getFont(0, 1, 8);
    // Row height is the bold font height plus 2 pixels of spacing and is used for every layout
    // row.
    fontHeight = this.bold.getHeight() + 2;
    line = (height - 2 * fontHeight) / fontHeight;
  }
}
