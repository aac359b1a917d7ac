/*
 * Draws a CCD image as a false-colour picture, one pixel per buffer value, with an optional
 * magenta crosshair marking a selected row and column. Callers set the sensor size, the image
 * buffer and the cursor position through the setters; none of them repaints, so a repaint must be
 * requested afterwards. Painting reads the buffer row by row and maps each value through
 * getFalseColor.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class UtilityPanel extends JPanel
{

    /**
     * Full-scale pixel value; buffer values are divided by it to get a 0..1 ratio.
     */
    private final double MAX_INTENSITY = 65535.0;
    private int[] imageBuffer;
    /**
     * Must match the buffer layout: the buffer needs at least ccdWidth times ccdHeight entries.
     */
    int ccdWidth, ccdHeight;
    /**
     * Cursor position in panel pixels, used only while showCursor is true.
     */
    int row, column;
    boolean showCursor = false;
    boolean paintFlag = true;
    
    /** Creates new form UtilityPanel */
    public UtilityPanel()
    {
        initComponents();
        
    }

    public void setCcdWidth(int ccdWidth)
    {
        this.ccdWidth = ccdWidth;
    }

    public int getCcdWidth()
    {
        return ccdWidth;
    }

    public void setCcdHeight(int ccdHeight)
    {
        this.ccdHeight = ccdHeight;
    }

    public int getCcdHeight()
    {
        return ccdHeight;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    public void setShowCursor(boolean showCursor)
    {
        this.showCursor = showCursor;
    }
    
    public boolean getShowCursor()
    {
        return showCursor;
    }
    
    public void setImageBuffer(int[] newBuffer)
    {
        imageBuffer = newBuffer;
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        // If no buffer has been set and ccdHeight and ccdWidth are above zero, the resulting
        // NullPointerException ends painting without drawing the cursor.
        try
        {
            int width = ccdWidth;
            int height = ccdHeight;

            for (int j = 0; j < height; j++)
            {
                for (int i = 0; i < width; i++)
                {
                    // Row-major indexing: pixel (i, j) sits at j*width+i, so a 1024-wide buffer
                    // puts (3, 2) at index 2051.
                    double ratio = imageBuffer[(j * width) + i] / MAX_INTENSITY;

                    Thread.yield();
                    Color c = getFalseColor(ratio);
                    g.setColor(c);
                    g.drawLine(i, j, i, j);
                }

            }

            if (showCursor)
            {
                g.setColor(Color.MAGENTA);
                // Each arm stops two pixels short of the centre, leaving room for the circle drawn
                // below.
                g.drawLine(0, row, column - 2, row);
                g.drawLine(column + 2, row, ccdWidth, row);
                g.drawLine(column, 0, column, row - 2);
                g.drawLine(column, row + 2, column, ccdHeight);
                // A 5-by-5 oval from column-2 to column+2 centres the circle on the cursor pixel.
                g.drawOval(column - 2, row - 2, 5, 5);

            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // A buffer shorter than ccdWidth*ccdHeight lands here after the rows before the
            // missing index were drawn.
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
        }
 
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()//GEN-BEGIN:initComponents
    {
        
        setLayout(new BorderLayout());
        
        // Minimum, preferred and maximum are equal, so a layout manager that honours them keeps
        // the panel at 532 by 128.
        setMaximumSize(new Dimension(532, 128));
        setMinimumSize(new Dimension(532, 128));
        setPreferredSize(new Dimension(532, 128));
    }//GEN-END:initComponents
    
    /**
     * Cut points splitting 0..1 into seven bands, each rescaled to 0..1 within its band.
     */
    private final double BOUNDARY_1 = 0.15; 
    private final double BOUNDARY_2 = 0.3; 
    private final double BOUNDARY_3 = 0.45; 
    private final double BOUNDARY_4 = 0.6; 
    private final double BOUNDARY_5 = 0.75; 
    private final double BOUNDARY_6 = 0.9;
    
    private Color getFalseColor(double ratio)
    {
       //This isn't really a rainbow effect, but still looks close
       //and is just a linear translation.
        
        Color retval = null;
        
        // Clamping keeps every float passed to Color within 0..1, which the Color constructor
        // requires.
        ratio = Math.min(1.0, ratio);
        ratio = Math.max(0.0, ratio);
        
        if(ratio < BOUNDARY_1)
        {
            ratio*=1.0/BOUNDARY_1;
            retval = new Color(0,0, (float)ratio);
        }
        else if(ratio < BOUNDARY_2)
        {
            ratio = (ratio-BOUNDARY_1)* (1.0/(BOUNDARY_2 - BOUNDARY_1));
            retval = new Color(0f,(float)ratio, 1f);
        }
        else if(ratio < BOUNDARY_3)
        {
            ratio = (ratio-BOUNDARY_2)* (1.0/(BOUNDARY_3 - BOUNDARY_2));
            retval = new Color(0f, 1f, (float)(1-ratio));
        }
        else if(ratio < BOUNDARY_4)
        {
            // Example: ratio 0.5 gives (0.5-0.45)/0.15 = 0.33, so Color(0.33, 1, 0), green moving
            // toward yellow.
            ratio = (ratio-BOUNDARY_3)* (1.0/(BOUNDARY_4 - BOUNDARY_3));
            retval = new Color((float)ratio, 1f, 0f);
        }
        else if(ratio < BOUNDARY_5)
        {
            ratio = (ratio-BOUNDARY_4)* (1.0/(BOUNDARY_5 - BOUNDARY_4));
            retval = new Color(1f, (float)(1-(ratio/2)), 0f);
        }
        else if(ratio < BOUNDARY_6)
        {
            ratio = (ratio-BOUNDARY_5)* (1.0/(BOUNDARY_6 - BOUNDARY_5));
            retval = new Color(1f, (float)(0.5d-(ratio/2)), 0f);
        }
        else
        {
            // The top band raises green and blue together, fading red to white at ratio 1.0.
            ratio = (ratio-BOUNDARY_6) * (1.0/(1.0 - BOUNDARY_6));
            retval = new Color(1f, (float)ratio,(float)ratio);
        }
        
        return retval;
    }
}
