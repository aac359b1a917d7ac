/*
 * Draws a horizontal false-colour legend that runs left to right from black through blue, cyan,
 * green, yellow, orange and red to white. The strip is rendered once into a cached image at the
 * panel's current size. A resize discards the cache so the next paint rebuilds it, and a lock
 * object is shared by both paths.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/***********************************************************/
/**
 * Class to make a panel with the color spectrum present
 * onit
 */
public class ColorDemoPanel extends javax.swing.JPanel {
	
	public ColorDemoPanel() {
		super();
		initComponents();
	}
	
	private void initComponents() {//GEN-BEGIN:initComponents
		setMinimumSize(new java.awt.Dimension(200, 20));
		setPreferredSize(new java.awt.Dimension(500, 20));
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				formComponentResized(evt);
			}
		});
		
		setLayout(new java.awt.GridBagLayout());
		
	}//GEN-END:initComponents
	
	private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
		synchronized(synchObject) {
			// Dropping the cached strip makes paintComponent redraw it at the new size instead of
			// drawing the old strip at its old dimensions.
			image = null;
		}
	}//GEN-LAST:event_formComponentResized
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int width = getWidth();
		int height = getHeight();
		synchronized (synchObject) {
			if(image == null) {
				// Create image for the spectrum and draw on it
				// Create buffereid image for oofscreen image buffer
				image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
				
				Graphics gg = image.createGraphics();
				
				for (int w = 0; w < width; w++) {
					// calc the color
					Color c = getFalseColor(w/(double)width);
					gg.setColor(c);
					gg.drawLine(w, 0, w, height-1);
				}//for w
				gg.dispose();
			}//if (image == null)
			// get a new graphics object ready to draw
			Graphics2D g2d = (Graphics2D)g.create();
			// draw the image
			g2d.drawImage(image, 0, 0, null);
			g2d.dispose();
		}//synchronized
	}
	
	/**
	 * Each 0.15 band fades one channel; the last band runs from 0.90 to 1.0.
	 */
	private final double BOUNDARY_1 = 0.15;
	private final double BOUNDARY_2 = 0.30;
	private final double BOUNDARY_3 = 0.45;
	private final double BOUNDARY_4 = 0.60;
	private final double BOUNDARY_5 = 0.75;
	private final double BOUNDARY_6 = 0.90;
	
	/**
	 * Rescales ratio to 0 to 1 within its band before fading. For 0.5 the band is 0.45 to 0.60,
	 * giving (0.5-0.45)/0.15 ≈ 0.33 and the colour (0.33, 1, 0), a green shading toward yellow.
	 */
	private Color getFalseColor(double ratio) {
		Color retval = null;
		if (ratio < BOUNDARY_1) {
			ratio *= (1/BOUNDARY_1);
			retval = new Color(0.0f, 0.0f, (float)ratio);
		} else if (ratio < BOUNDARY_2) {
			ratio = (ratio - BOUNDARY_1) * (1/(BOUNDARY_2 - BOUNDARY_1));
			retval = new Color(0.0f, (float)ratio,1.0f );
		}else if (ratio < BOUNDARY_3) {
			ratio = (ratio - BOUNDARY_2) * (1/(BOUNDARY_3 - BOUNDARY_2));
			retval = new Color(0.0f, 1.0f,(float)( 1.0 - ratio));
		}else if (ratio < BOUNDARY_4) {
			ratio = (ratio - BOUNDARY_3) * (1/(BOUNDARY_4 - BOUNDARY_3));
			retval = new Color((float)ratio, 1.0f, 0.0f);
		}else if (ratio < BOUNDARY_5) {
			ratio = (ratio - BOUNDARY_4) * (1/(BOUNDARY_5 - BOUNDARY_4));
			// Green falls from 1 to 0.5 here and from 0.5 to 0 in the next band, so yellow turns
			// to orange and then red.
			retval = new Color(1.0f, (float)( 1.0 - (ratio / 2.0)), 0.0f);
		}else if (ratio < BOUNDARY_6) {
			ratio = (ratio - BOUNDARY_5) * (1/(BOUNDARY_6 - BOUNDARY_5));
			retval = new Color(1.0f, (float)(.5 - (ratio / 2.0)), 0.0f);
		}else {
			ratio = (ratio - BOUNDARY_6) * (1/(1.00 - BOUNDARY_6));
			retval = new Color(1.0f, (float)ratio, (float)ratio);
		}
		return(retval);
	}
	
	// the image to hold the spectrum
	private BufferedImage image = null;
	
	/**
	 * Guards the cached image between the resize handler and painting.
	 */
	private Object synchObject = new Object();
}
