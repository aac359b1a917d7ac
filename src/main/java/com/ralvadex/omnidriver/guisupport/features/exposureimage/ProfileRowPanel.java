package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public class ProfileRowPanel extends JPanel
{
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Creates new form ProfileRowPanel
     */
    public ProfileRowPanel()
    {
        initComponents();
        
        finishSetup();
    }
    
    private void finishSetup()
    {
        this.rescaleTrendData();
        this.repaint();
    }
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Public member functions
    //
    ////////////////////////////////////////////////////////////////////////////////    
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        // Drawing on a copy keeps the red color from leaking into the Graphics that Swing passes
        // on to other painting.
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setColor(Color.RED);

        // Both arrays are replaced together under this lock in rescaleTrendData, so the X and Y
        // arrays drawn here always come from the same rescale and have the same length.
        synchronized(this)
        {
            g2d.drawPolyline(trendDataX, trendDataY, trendDataX.length);
        }
        g2d.dispose();
    } 
    
    /**
     * With no image data the trend is empty and nothing is drawn. Each column keeps the last pixel
     * that maps to it.
     */
    private void rescaleTrendData()
    {
        // Compute a new trend data set based off:
        // - the selected row in the incoming image data
        // - The width and height of this panel
        // - The width of the incoming image data
        // - The maximum potential value of a pixel in the incoming image data
        //
        // The scaling does not change the actual data being displayed
        // (ie. the value of a pixel)
        
        synchronized(this)
        {
            if(null == imageData)
            {
                trendDataY = new int[0];
                trendDataX = new int[0];
                return;
            }
            
            int width = Math.max(this.getWidth(), 1);
            // The trend never has more points than the row has pixels. A ccdWidth of 0 gives empty
            // arrays and the loop does nothing.
            width = Math.min(width, imageRowWidth);
            
            height = Math.max(this.getHeight(), 1);
            
            trendDataY = new int[width];
            trendDataX = new int[width];
            for(int i = 0; i < imageRowWidth; i++)
            {
                // 1) Figure out which 'column' in the remapped trend data
                // this value will populate
                
                int c = (int)Math.round((double)i/imageRowWidth * (double)width);
                // Rounding can land on width itself, so clamp into 0..width-1. Example: 1024
                // pixels on a 512 wide panel puts pixel 3 at round(1.5) = 2.
                c = Math.min(width-1, c);
                c = Math.max(c, 0);
                
                // 2) Get the data for this row/column from the pixel array
                
                double trendValue = imageData[(targetRow * imageRowWidth) + i];

                // 3) Figure out what the range of this value is
                
                int yPixelValue = (int)Math.round((1.0 - (trendValue/maxPixelValue)) * (double)height);
                // Y is flipped so maxPixelValue draws at the top. With height 100, 65535 of 65535
                // maps to 0, and 0 maps to 100, which is clamped to 99.
                yPixelValue = Math.min(height-1, yPixelValue);
                yPixelValue = Math.max(yPixelValue, 0);
                
                trendDataY[c] = yPixelValue;
                trendDataX[c] = (int)(Math.round((double)i/(double)imageRowWidth * (double)getWidth()));
            }
        }
    }
    
    /**
     *
     * @param data - Data in the format:
     * Pixel1Row0 Pixel2Row0...PixelM1Row0 Pixel1Row1...
     *
     * Where M is the number of pixels in a row,
     * and n is the number of rows in the image
     */
    public void setImageData(double[] data,
                             int targetImageRow,
                             int maxValue)
    {
        // The row width comes from ccdWidth, not from data, so call setCcdWidth first. Data must
        // hold at least (targetImageRow + 1) * ccdWidth values.
        imageData = data;
        imageRowWidth = ccdWidth;
        targetRow = targetImageRow;
        maxPixelValue = maxValue;
        
        rescaleTrendData();

        this.repaint();
    }
    
    public void setCcdWidth(int ccdWidth)
    {
        this.ccdWidth = ccdWidth;
    }

    public int getCcdWidth()
    {
        return ccdWidth;
    }
    
    public void setImageRowWidth(int imageRowWidth)
    {
        this.imageRowWidth = imageRowWidth;
    }

    public int getImageRowWidth()
    {
        return imageRowWidth;
    }
    
    public Dimension getPreferredSize()
    {
        // Width is 0 until setCcdWidth is called. Height is the panel height from the last
        // rescale, or 100 before any data.
        return new Dimension(ccdWidth, height);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Private member functions
    //
    ////////////////////////////////////////////////////////////////////////////////
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()//GEN-BEGIN:initComponents
    {
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent evt)
            {
                formComponentResized(evt);
            }
        });
        
        setLayout(new GridBagLayout());
    }//GEN-END:initComponents
    
    /**
     * Both the X and Y scaling depend on the panel size, so any resize must rebuild the trend.
     */
    private void formComponentResized(ComponentEvent evt)//GEN-FIRST:event_formComponentResized
    {//GEN-HEADEREND:event_formComponentResized
        rescaleTrendData();
        this.repaint();
    }//GEN-LAST:event_formComponentResized
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Private data
    //
    //////////////////////////////////////////////////////////////////////////////
    private double[] imageData = null;
    private int imageRowWidth = 1024;
    private int maxPixelValue = 65535;
    private int targetRow = 0;
    private int trendDataY[] = new int[0];
    private int trendDataX[] = new int[0];
    private int ccdWidth = 0;
    private int ccdHeight = 0;
    private int height = 100;
}
