/*
 * Draws a sensor intensity buffer as a false-colour picture, one pixel per sensor element and
 * optionally with a magenta crosshair, and reports a chosen pixel to PixelPickListeners.
 * setImageBuffer stores the array and asks for a repaint. paintComponent, locked on that array,
 * rebuilds a BufferedImage when the buffer is flagged as new and otherwise redraws the cached one.
 * A click maps panel coordinates onto the ccdWidth by ccdHeight grid, sets row and column and
 * fires a pick event. After the first click, alternate paints fire it again. The sensor dimensions
 * must be set before a buffer is shown, since the rebuild uses them for sizing and indexing.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class AdvancedExposureImagePanel extends JPanel {
    /**
     * Full-scale intensity: each buffer value is divided by this, and getFalseColor clamps ratios
     * above 1.
     */
    private final double MAX_INTENSITY = 65535.0;

    public AdvancedExposureImagePanel(ExposureImageControlPanel controlPanel) {
		this.controlPanel = controlPanel;
		
		initComponents();
    }
    
	private void initComponents() {
        this.setLayout(new BorderLayout());
        
        this.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
	}
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Toggled on every paint and forced true by setImageBuffer; paintComponent reads it to decide
     * when to rebuild and when to fire a pick.
     */
    private boolean paintFlag = true;
    
    private void formMouseClicked(java.awt.event.MouseEvent evt) {
        int pickX = evt.getX();
        int pickY = evt.getY();
        // Panel coordinates are scaled to sensor pixels and truncated, e.g. a click at x=100 on a
        // 400-pixel-wide panel with ccdWidth 200 gives column 50.
        setColumn((int) ( (double) pickX / this.getWidth() * ccdWidth) );
        setRow((int) ( (double) pickY / this.getHeight() * ccdHeight));
        
        // Once set, this makes paintComponent re-send the picked pixel on alternate paints.
        if (!picked) {
            picked = true;
        }
        firePixelPickEvent(column, row);
    }
    
    public void addPixelPickListener(PixelPickListener listener) {
        pickListeners.add(listener);
    }
    
    public void removePixelPickListener(PixelPickListener listener) {
        pickListeners.remove(listener);
    }
    
    /**
     * Listeners are called in registration order on the calling thread, both from clicks and from
     * paints.
     */
    private void firePixelPickEvent(int column, int row) {
        Iterator iter = pickListeners.iterator();
        while (iter.hasNext()) {
            PixelPickListener listener = (PixelPickListener) iter.next();
            listener.pixelPicked(column, row);
        }
    }
    
    public void setRow(int row) {
        this.row = row;
    }
    
    public void setColumn(int column) {
        this.column = column;
    }
    
    /**
     * The cursor is re-centred only once both dimensions are positive, e.g. width 640 and then
     * height 480 put it at column 320, row 240, overwriting any earlier pick.
     */
    public void setCcdWidth(int ccdWidth) {
        this.ccdWidth = ccdWidth;
        if (ccdHeight > 0) {
            this.setRow(ccdHeight / 2);
            this.setColumn(this.ccdWidth / 2);
        }
    }
    
    public int getCcdWidth() {
        return ccdWidth;
    }
    
    public void setCcdHeight(int ccdHeight) {
        this.ccdHeight = ccdHeight;
        if (ccdWidth > 0) {
            this.setRow(this.ccdHeight / 2);
            this.setColumn(ccdWidth / 2);
        }
    }
    
    public int getCcdHeight() {
        return ccdHeight;
    }
    
    /**
     * Takes effect the next time the image is rebuilt, since the crosshair is drawn into the
     * cached image.
     */
    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
    }
    
    public boolean getShowCursor() {
        return showCursor;
    }
    
    /**
     * Sized from the control panel's dimensions, not from this panel's ccdWidth and ccdHeight.
     */
    public Dimension getPreferredSize() {
        return new Dimension(controlPanel.ccdWidth, controlPanel.ccdHeight);
    }
    
    public void paintComponent(Graphics g) {
    	// Returning before super.paintComponent leaves the background unpainted until a buffer
    	// arrives.
    	if (imageBuffer == null) {
    		return;
    	}
        // The image is rebuilt only when a new buffer arrived and paintFlag is set; setImageBuffer
        // sets paintFlag, and it flips on every paint, so pick events happen on alternate calls.
        // newImage is cleared first, so a failed rebuild is not retried until setImageBuffer runs
        // again.
        synchronized (imageBuffer) {
            if (paintFlag && newImage) {
                newImage = false;
                try {
                    super.paintComponent(g);
                    // The image is sized from ccdWidth and ccdHeight, and the buffer is read row
                    // by row at j * width + i, so it must hold at least width * height values.
                    currentImage = new BufferedImage(this.getCcdWidth(), this.getCcdHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = currentImage.createGraphics();
                    Color c;
                    int j;
                    int i;
                    int width = ccdWidth;
                    int height = ccdHeight;
                    for( j = 0; j < height; j++ ) {
                        for( i = 0; i < width; i++ ) {
                            double ratio = (double) imageBuffer[j * width + i] / MAX_INTENSITY;
                            Thread.yield();
                            c = getFalseColor(ratio);
                            g2d.setColor(c);
                            g2d.drawLine(i, j, i, j);
                        }
                    }
                    
                    // Draw cursors.
                    if (showCursor) {
                        g2d.setColor(Color.MAGENTA);
                        // The crosshair arms stop two pixels short of the picked pixel on each
                        // side, and a 5x5 circle surrounds it.
                        g2d.drawLine(0, row, column - 2, row);
                        g2d.drawLine(column + 2, row, ccdWidth, row);
                        g2d.drawLine(column, 0, column, row - 2);
                        g2d.drawLine(column, row + 2, column, ccdHeight);
                        g2d.drawOval(column - 2, row - 2, 5, 5);
                    }
                    g2d.dispose();
                    lastImage = currentImage;
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // Ignored: the image buffer may be null
                }
            }
        }
        // The cached image is drawn at its native size at the top-left corner, while clicks are
        // scaled by the panel's size.
        if (lastImage != null) {
            g.drawImage(lastImage, 0, 0, null);
        }
        if (picked && paintFlag) {
            this.firePixelPickEvent(column, row);
        }
        paintFlag = !paintFlag;
    }
    
    /**
     * Listeners go to this class's own PropertyChangeSupport rather than the one JComponent keeps.
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }
    
    public void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    /**
     * The array is stored, not copied. Setting both flags makes the next paint rebuild the image.
     */
    public void setImageBuffer(int[] newBuffer) {
        imageBuffer = newBuffer;
        newImage = true;
        paintFlag = true;
        repaint();
    }
    
    public int [] getImageBuffer() {
        return imageBuffer;
    }
    
    private final double BOUNDARY_1 = 0.15;
    private final double BOUNDARY_2 = 0.30;
    private final double BOUNDARY_3 = 0.45;
    private final double BOUNDARY_4 = 0.60;
    private final double BOUNDARY_5 = 0.75;
    private final double BOUNDARY_6 = 0.90;
    
    BufferedImage image;

    /**
     * Maps a ratio, clamped to 0..1, onto seven bands 0.15 wide (the last 0.10), each rescaled to
     * 0..1 to blend between two colours. E.g. 0.825 lies halfway through orange-to-red, giving red
     * 1, green 0.25, blue 0.
     */
    private Color getFalseColor(double ratio) {

        Color retval = null;

        ratio = Math.min(1.0, ratio);
        ratio = Math.max(0.0, ratio);
        
        if (ratio < BOUNDARY_1) {
            ratio = ratio * (1/ BOUNDARY_1); // black --> blue
            retval = new Color(0.0f,0.0f,(float) ratio);
        } else if (ratio < BOUNDARY_2) {
            ratio = (ratio - BOUNDARY_1) * (1/ ( BOUNDARY_2 - BOUNDARY_1)); // blue --> cyan
            retval = new Color(0.0f, (float)ratio , 1.0f);
        } else if (ratio < BOUNDARY_3) {
            ratio = (ratio - BOUNDARY_2) * (1/ ( BOUNDARY_3 - BOUNDARY_2)); // cyan --> green
            retval = new Color(0.0f, 1.0f, (float) (1.0  - ratio));
        } else if (ratio < BOUNDARY_4) {
            // E.g. a buffer value of 32768 gives a ratio near 0.5, which becomes about 0.333 here,
            // giving red 0.333, green 1, blue 0.
            ratio = (ratio - BOUNDARY_3) * (1/ ( BOUNDARY_4 - BOUNDARY_3)); // green --> yellow
            retval = new Color((float) ratio, 1.0f, 0.0f);
        } else if (ratio < BOUNDARY_5) {
            ratio = (ratio - BOUNDARY_4) * (1/ ( BOUNDARY_5 - BOUNDARY_4)); // yellow --> orange
            retval = new Color(1.0f, (float) (1.0 - ratio / 2), 0.0f );
        } else if (ratio < BOUNDARY_6) {
            ratio = (ratio - BOUNDARY_5) * (1/ ( BOUNDARY_6 - BOUNDARY_5)); // orange --> red
            retval = new Color(1.0f, (float) (0.5 - ratio / 2), 0.0f );
        } else {
            ratio = (ratio - BOUNDARY_6) * (1/ ( 1.0 - BOUNDARY_6)); // red --> white
            retval = new Color(1.0f, (float) ratio, (float) ratio );
        }
        return retval;
    }
    
    private Vector pickListeners = new Vector();
    private int row;
    private int column;
    /**
     * Set by the first click and never cleared.
     */
    boolean picked;
    ExposureImageControlPanel controlPanel;
    private int[] imageBuffer;
    BufferedImage currentImage;
    /**
     * Zero until set. Clicks and the cursor use these values, while getPreferredSize reads the
     * control panel's own.
     */
    int ccdWidth = 0;
    int ccdHeight = 0;
    boolean showCursor;
    BufferedImage lastImage;
    /**
     * Set by setImageBuffer and cleared at the start of each rebuild.
     */
    private boolean newImage = false;
}
