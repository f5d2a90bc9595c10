/*
 * Draws part of an image through Graphics.drawRegion after clamping the source rectangle to the
 * image bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDrawer {
	
	public ImageDrawer(int width, int height) {
		
	}
	
	// draws a region of the image, clamped to the image bounds
	public static void drawClipped (Graphics g, Image img, int screenX, int screenY, int imgX, int imgY, int w, int h, int transform)
	{
		if(imgX  < 0)
			imgX = 0;
		if(imgY  < 0)
			imgY = 0;
		
		// For example, a 100-wide image with imgX 90 and w 20 draws with w 10; drawing errors are
		// only logged.
		if((imgX + w) > img.getWidth())
			w = img.getWidth() - imgX;
		
		if((imgY + h) > img.getHeight())
			h = img.getHeight() - imgY;
		
		  try{
			
			  g.drawRegion(img, imgX, imgY, w, h, transform, screenX, screenY, Graphics.LEFT | Graphics.TOP);
				
			}
			catch(Exception e)
			{
				System.out.println("imgX : " + imgX + " imgY: "+imgY + "  screenX  : " + screenX + "  screenY: "+screenY );
			}
		
	}

	
}
