package ball;

import javax.microedition.lcdui.Image;

final class ImageLoader
{
    // Loads "/" + name from the jar; a missing image gives null.
    static Image load(String name)
    {
        try
        {
            return Image.createImage(new StringBuffer().append("/").append(name).toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
