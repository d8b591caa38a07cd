import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageCanvas extends Canvas 
{
    private final Manager mgr;
    
    ImageCanvas(Manager m)
    {
        mgr = m;
    }
    protected void paint(Graphics g) 
    {
        // Clear background.
        g.setColor(255, 255, 255);
        // Fills only the clip area with white before drawing.
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(),      g.getClipHeight());
        g.setColor(0, 0, 0);
        Image myImage = null;
        try 
        {
            // The image is loaded and rescaled again on every paint.
            InputStream in = this.getClass().getResourceAsStream("tfilonHe.png");
            myImage = Image.createImage(in);
            in.close();
        } 
        catch (IOException e) {}
        int scaleW = g.getClipWidth();
        int scaleH = g.getClipHeight();
        int imW = myImage.getWidth();
        int imH = myImage.getHeight();
        //Scale to canvas width.
        scaleW = (scaleW < imW)? scaleW :imW;
        // Height keeps the aspect ratio. For example, a 120-pixel clip and a 240x160 image give
        // 120x80.
        scaleH = scaleW * imH / imW;
        if (scaleH > g.getClipHeight()) 
        {
            //then scale to canvas height instead
            scaleH = g.getClipHeight();
            // The width follows the height, keeping the aspect ratio.
            scaleW = scaleH * imW/ imH;
        }
        //At this point scaleW and scaleH keep the
        //aspect ratio of the original image.
        int [] origRGB = new int[imW*imH];
        //place original RGB info
        myImage.getRGB(origRGB, 0, imW, 0,0,imW,imH);
        int[] newRGB = new int[scaleW*scaleH] ;
        //simple scaling
        for (int j = 0 ; j < scaleH; j++)
            for (int i = 0; i < scaleW; i++)
                newRGB[j*scaleW + i] = origRGB[j*imH / scaleH*imW + i*imW / scaleW];
        //create image from scaled rgb data
        Image scaledImage = Image.createRGBImage(newRGB, scaleW, scaleH,true);
        //just for better display always in the middle of the screen.
        g.drawImage(scaledImage,g.getClipWidth()/2, g.getClipHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
    } 
}
