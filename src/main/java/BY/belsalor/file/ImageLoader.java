/*
 * Loads a picture from a file URL straight into MediaCanvas.image1 as a side effect of
 * construction, so callers create the loader and drop it. Any exception, or running out of memory
 * on a large picture, leaves the generic image icon there instead.
 */
package BY.belsalor.file;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

//загрузчик изображений
public class ImageLoader {

    public ImageLoader(String name) {
        FileConnection c = null;
        InputStream in = null;
        try {
            try {
                c = (FileConnection) Connector.open(name, Connector.READ_WRITE);
                in = c.openInputStream();
                MediaCanvas.image1 = Image.createImage(in);
                in.close();
                c.close();
            } catch (Exception e) {
                MediaCanvas.image1 = FileIcons.image;
                FileManager.close(in, c);
            }
        } catch (OutOfMemoryError e) {
            MediaCanvas.image1 = FileIcons.image;
        }
    }
}
