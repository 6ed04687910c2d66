package BY.belsalor.file;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

//загрузчик изображений
public class ImageLoader {

    public ImageLoader(String name) {
        FileConnection c = null;
        InputStream i = null;
        try {
            try {
                c = (FileConnection) Connector.open(name, Connector.READ_WRITE);
                i = c.openInputStream();
                MediaCanvas.image1 = Image.createImage(i);
                i.close();
                c.close();
            } catch (Exception e) {
                MediaCanvas.image1 = FileIcons.image;
                FileManager.close(i, c);
            }
        } catch (OutOfMemoryError e) {
            MediaCanvas.image1 = FileIcons.image;
        }
    }
}
