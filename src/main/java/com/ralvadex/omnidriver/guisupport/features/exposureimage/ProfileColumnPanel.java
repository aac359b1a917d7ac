/*
 * Plots one image column as a polyline running down the panel, with intensity across it so
 * brighter pixels sit further right. setImageData stores flat row-major data and the target
 * column, and rescaleTrendData turns them into screen points, again on every resize. Rescaling and
 * painting both lock on the panel because data can arrive from other threads. setCcdWidth must
 * supply the row length before setImageData.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 *Graphically represents the intensity profile of one column of the image
 *from the ExposureImagePanel component.
 *
 */
public class ProfileColumnPanel extends JPanel {
	
	public ProfileColumnPanel() {
		initComponents();
		finishSetup();
	}
	
	private void finishSetup(){
		rescaleTrendData();
		repaint();
	}
	
	
	
	
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setColor(Color.RED);
		synchronized (this) {
			g2d.drawPolyline(trendDataX, trendDataY, trendDataX.length );
		}//synchronized
		g2d.dispose();
	}
	
	
	private void rescaleTrendData(){
		synchronized (this) {
			if (null == imageData){
				trendDataY = new int[0];
				trendDataX = new int[0];
				return;
			}
			
			// The row count comes from dividing the flat length by the row width, so ccdWidth must
			// be positive before data arrives. Points are capped at min(panel height, rows): 1000
			// rows on a 200-pixel panel put row 500 in slot 100, and later rows sharing a slot
			// overwrite earlier ones.
			int rows = imageData.length/imageRowWidth;
			width  = Math.max(getWidth(), 1);
			int  height = Math.max(getHeight(), 1);
			height = Math.min(height, rows);
			trendDataY = new int[height];
			trendDataX = new int[height];
			
			for (int i = 0; i < rows; i++){
				int c = (int) Math.round(((double) i / rows) * height );
				c = Math.min(height-1, c);
				c = Math.max(c, 0);
				double trendValue = imageData[ imageRowWidth * i + targetColumn];
				// Value over max gives the distance from the right edge. With width 100 and max
				// 65535, a value of 32768 gives 50, which the flip below leaves at 50 from the
				// left; a value of 0 clamps to 99 and flips to 1.
				int yPixelValue = (int) Math.round(( 1 - (trendValue/ maxPixelValue)) * width);
				yPixelValue = Math.min(width -1 , yPixelValue);
				yPixelValue = Math.max(yPixelValue, 0);
				trendDataX[c] = yPixelValue;
				trendDataY[c] = (int) Math.round( ((double) i / rows) * getHeight() ) ;
			}//for
			// flip graph data from left to right
			for (int i = 0; i < trendDataX.length; i++){
				int j = trendDataX[i];
				trendDataX[i] = width - j;
			}
		}//synchronized
		
	}
	
	
	
	
	public void setImageData(double [] data, int targetImageColumn, int maxValue) {
		this.imageData = data;
		// Replaces any value set through setImageRowWidth with ccdWidth.
		imageRowWidth = ccdWidth;
		targetColumn = targetImageColumn;
		maxPixelValue = maxValue;
		
		rescaleTrendData();
		repaint();
	}
	
	
	public void setCcdWidth(int ccdWidth) {
		this.ccdWidth = ccdWidth;
	}
	
	public int getCcdWidth() {
		return ccdWidth;
	}
	
	public void setCcdHeight(int ccdHeight) {
		this.ccdHeight = ccdHeight;
	}
	
	public int getCcdHeight() {
		return ccdHeight;
	}
	
	public void setImageRowWidth(int imageRowWidth) {
		this.imageRowWidth = imageRowWidth;
	}
	
	public int getImageRowWidth() {
		return imageRowWidth;
	}
	
	public Dimension getPreferredSize(){
		// Width is the last panel width used in rescaling and starts at 100.
		return new Dimension (width, ccdHeight);
	}
	
	
	private void initComponents() {//GEN-BEGIN:initComponents
		
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				formComponentResized(evt);
			}
		});
		
		setLayout(new GridBagLayout());
	}//GEN-END:initComponents
	
	private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
		rescaleTrendData();
		repaint();
		
	}//GEN-LAST:event_formComponentResized
	
	
	private double[] imageData= null;
	private int imageRowWidth = 0;
	private int maxPixelValue = 0;
	private int targetColumn = 0;
	private int[] trendDataY = new int [0];
	private int[] trendDataX = new int [0];
	
	private int ccdWidth = 0;
	private int ccdHeight = 0;
	private int width = 100;
	
	
	
	
}
