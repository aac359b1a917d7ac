/*
 * Shows a BufferedImage scaled by an integer zoom factor from 1 to 10, and the mouse wheel steps
 * the zoom by one per event. The preferred size follows the control panel's sensor dimensions
 * times the zoom. Zoom changes are announced as a "zoomFactor" property change.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JPanel;

public class ExposureImagePanel extends JPanel {
	
	ExposureImageControlPanel controlPanel;
	public ExposureImagePanel(ExposureImageControlPanel controlPanel) {
		this.controlPanel = controlPanel;
		initComponents();
	}
	private void initComponents() {
		this.setLayout(new java.awt.BorderLayout());
		addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				formMouseClicked(evt);
			}
		});
		
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent evt) {
				formMouseWheelMoved(evt);
			}
		});
	}
	
	private void formMouseClicked(java.awt.event.MouseEvent evt) {
	}
	
	private void formMouseWheelMoved(MouseWheelEvent evt) {
		// Positive rotation zooms in, and zero or negative rotation zooms out; setZoomFactor
		// clamps, so wheeling past either limit changes nothing.
		if (evt.getWheelRotation() > 0) {
			setZoomFactor(getZoomFactor() + 1);
		}
		else {
			setZoomFactor(getZoomFactor() - 1);
		}
	}
	
	public Dimension getPreferredSize() {
		// A 100x50 sensor at zoom 3 asks for 300x150; the control panel's fields are read on each
		// layout pass.
		return new Dimension(controlPanel.ccdWidth * zoomFactor, controlPanel.ccdHeight * zoomFactor);
	}
	
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.setColor(Color.LIGHT_GRAY);
		g2d.fillRect(0, 0, getWidth(),getHeight());
		// Scaling after the gray fill makes each image pixel a zoom-by-zoom block drawn from the
		// origin.
		g2d.scale(zoomFactor, zoomFactor);
		if (image != null) {
			g2d.drawImage(image, 0, 0, null);
		}
	}
	
	void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}
	
	int getZoomFactor() {
		return zoomFactor;
	}
	
	public void mouseReleased(MouseEvent e) {}
	
	
	/*------------------------------------------------------------
	 * Property change support
	 ------------------------------------------------------------*/
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}
	
	
	public void setZoomFactor(int zoomFactor) {
		int oldZoomFactor = getZoomFactor();
		zoomFactor = Math.max(1, zoomFactor);
		zoomFactor = Math.min(zoomFactor, MAX_ZOOM_FACTOR);
		
		// An unchanged value, including one clamped back to the current limit, returns before
		// revalidating or firing an event.
		if (oldZoomFactor == zoomFactor) {
			return;
		}
		this.zoomFactor = zoomFactor;
		// Revalidates because the preferred size depends on the zoom.
		revalidate();
		repaint();
		propertyChangeSupport.firePropertyChange("zoomFactor",
		new Integer(oldZoomFactor), new Integer(zoomFactor));
	}
	
	private PropertyChangeSupport propertyChangeSupport = new java.beans.PropertyChangeSupport( this );
	
	private final static int MAX_ZOOM_FACTOR = 10;
	BufferedImage image;
	private int zoomFactor = 1;
}
