/*
 * Pairs an image with an integer delay in two public mutable fields.
 */
import javax.microedition.lcdui.Image;

class ImageFrame
{
  public Image image;
  public int delay;

  public ImageFrame(Image image, int delay)
  {
    this.image = image;
    this.delay = delay;
  }
}
