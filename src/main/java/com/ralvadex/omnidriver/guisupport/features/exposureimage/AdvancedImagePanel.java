/*
 * Lays out a false-colour exposure view: a spectrum legend on top, an image panel supplied from
 * outside, a row profile below the image, a column profile to its right, axis labels and a control
 * panel. The application sends raw 16-bit samples through setImageBuffer. They are either masked
 * to unsigned ints or, with auto-equalize on, mapped through a histogram-equalization table built
 * by calculateHistEqTransform, and the result goes to the image panel. A pixel pick copies that
 * converted buffer to doubles and hands it to both profile panels on separate threads.
 * setAdvancedExposureImagePanel must be called before setImageBuffer or setShowCursor, because
 * both use that panel.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.lang.reflect.Array;

import javax.swing.JPanel;

public class AdvancedImagePanel extends JPanel implements PixelPickListener {
	
	/**
	 * Full-scale value passed to both profile panels, so a converted sample of 65535 plots at the
	 * far end of their intensity axis.
	 */
	private final int MAX_INTENSITY = 0xFFFF;
	/**
	 * Largest unsigned 16-bit value; the equalization tables have one more entry than this, so
	 * every sample from 0 through 65535 has a slot.
	 */
	private static final int U_SHORT_MAX_VALUE = 0xFFFF;
	ExposureImageControlPanel controlPanel;
	/**
	 * Receives each converted buffer and the cursor setting; addImagePanel only places a panel in
	 * the layout and does not assign this field, so both calls are needed.
	 */
	AdvancedExposureImagePanel advancedExposureImagePanel;
	
	public AdvancedImagePanel() {
		initComponents();
	}
	
	/**
	 * Builds the grid: the legend spans four columns in row 0, the image sits at column 0 row 2
	 * with the column profile at column 3 beside it, and the row profile sits at column 0 row 3
	 * with its axis labels at column 2 and the control panel at column 3.
	 */
	private void initComponents() {
		this.topPanel = new javax.swing.JPanel();
		this.colorDemoPanel = new ColorDemoPanel();
		this.leftLabel = new javax.swing.JLabel();
		this.jLabel5 = new javax.swing.JLabel();
		this.rowAxis = new javax.swing.JPanel();
		this.jLabel1 = new javax.swing.JLabel();
		this.jLabel2 = new javax.swing.JLabel();
		this.columnAxis = new javax.swing.JPanel();
		this.jLabel3 = new javax.swing.JLabel();
		this.jLabel4 = new javax.swing.JLabel();
		this.imagePanel = new javax.swing.JPanel();
		this.rowPanel = new javax.swing.JPanel();
		this.buttonControlPanel = new AdvancedImageControlPanel(this);
		this.columnPanel = new javax.swing.JPanel();
		
		this.setMinimumSize(new java.awt.Dimension(1224, 612));
		this.setLayout(new java.awt.GridBagLayout());
		
		topPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("False Color Spectrum"));
		topPanel.setLayout(new java.awt.BorderLayout());
		
		colorDemoPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
		colorDemoPanel.setLayout(null);
		
		topPanel.add(colorDemoPanel, BorderLayout.CENTER);
		
		leftLabel.setText("Less Intense ");
		topPanel.add(leftLabel, BorderLayout.LINE_START);
		
		jLabel5.setText(" More Intense");
		topPanel.add(jLabel5, BorderLayout.LINE_END);
		
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 4;
		this.add(topPanel, gridBagConstraints);
		
		// The fixed 110-pixel height with 40-pixel insets keeps Max above 0 beside the row
		// profile.
		rowAxis.setMaximumSize(new java.awt.Dimension(24, 110));
		rowAxis.setMinimumSize(new java.awt.Dimension(24, 110));
		rowAxis.setPreferredSize(new java.awt.Dimension(24, 110));
		rowAxis.setLayout(new java.awt.GridBagLayout());
		
		jLabel1.setText("Max");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 40, 0);
		rowAxis.add(jLabel1, gridBagConstraints);
		
		jLabel2.setText("0");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(40, 0, 0, 0);
		rowAxis.add(jLabel2, gridBagConstraints);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 0);
		this.add(rowAxis, gridBagConstraints);
		
		// Sits at column 3 row 1, directly above the column profile, with 0 on the left and Max on
		// the right to match that panel's left-to-right intensity.
		columnAxis.setMaximumSize(new java.awt.Dimension(110, 20));
		columnAxis.setMinimumSize(new java.awt.Dimension(110, 20));
		columnAxis.setPreferredSize(new java.awt.Dimension(110, 20));
		columnAxis.setLayout(new java.awt.GridBagLayout());
		
		jLabel3.setText("0");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 40);
		columnAxis.add(jLabel3, gridBagConstraints);
		
		jLabel4.setText("Max");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
		columnAxis.add(jLabel4, gridBagConstraints);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
		this.add(columnAxis, gridBagConstraints);
		
		
		imagePanel.setMinimumSize(new java.awt.Dimension(1024, 1024));
		imagePanel.setLayout(new java.awt.GridBagLayout());
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
		this.add(imagePanel, gridBagConstraints);
		
		rowPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
		rowPanel.setLayout(new java.awt.GridBagLayout());
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 20, 0);
		this.add(rowPanel, gridBagConstraints);
		
		buttonControlPanel.setMinimumSize(new java.awt.Dimension(100, 100));
		buttonControlPanel.setPreferredSize(new java.awt.Dimension(110, 110));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 20);
		this.add(buttonControlPanel, gridBagConstraints);
		
		columnPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
		columnPanel.setMaximumSize(new java.awt.Dimension(100, Integer.MAX_VALUE));
		columnPanel.setMinimumSize(new java.awt.Dimension(100, 50));
		columnPanel.setLayout(new java.awt.GridBagLayout());
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
		this.add(columnPanel, gridBagConstraints);
		
	}
	
	public void addImagePanel(AdvancedExposureImagePanel advancedExposureImagePanel) {
		imagePanel.add(advancedExposureImagePanel);
	}
	
	/** For application to send the imageBuffer that is used to create
	 * 
	 * the image
	 * 
	 * @param newImageBuffer
	 * */
	public void setImageBuffer(short[] newImageBuffer) {
		// processImageBuffer() works on the stored buffer, so store it first
		imageBuffer = newImageBuffer;
		try {
			// A fresh converted buffer of the new length is allocated on every call, and
			// processImageBuffer writes into it, so it must exist before that call.
			convertedImageBuffer = new int[newImageBuffer.length];
			if(autoEqualize == true){
				processImageBuffer();
			} else {
				for(int i = 0; i < newImageBuffer.length; ++i) {
					// Without equalization each signed short is read as unsigned: -1 becomes 65535
					// and 1000 stays 1000.
					convertedImageBuffer[i] = 0xffff & (int)(newImageBuffer[i]);
				}
			}
			advancedExposureImagePanel.setImageBuffer(convertedImageBuffer);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	/** For application to turn automatic histogram equalization on or off
	 * @param newAutoEqualState
	 */
	public void setAutoEqualize(boolean newAutoEqualState) {
		// Takes effect on the next setImageBuffer call; the current image is not reprocessed.
		autoEqualize = newAutoEqualState;
	}
	
	/** For application to obtain the current state of autoEqualize
	 */
	public boolean getAutoEqualize() {
		return autoEqualize;
	}
	
	/** For application to show/hide cursors on image
	 * @param newShowCursorState
	 */
	public void setShowCursor(boolean newShowCursorState) {
		showCursor = newShowCursorState;
		// Forwarded at once, so the image panel must already be set.
		advancedExposureImagePanel.setShowCursor(showCursor);
	}
	
	/** For application to obtain the current state cursor visibility
	 */
	public boolean getShowCursor() {
		return showCursor;
	}
	
	public void setAdvancedExposureImagePanel(AdvancedExposureImagePanel newAdvancedExposureImagePanel) {
		advancedExposureImagePanel = newAdvancedExposureImagePanel;
	}
	
	public void setProfileRowPanel(ProfileRowPanel newProfileRowPanel) {
		profileRowPanel = newProfileRowPanel;
		rowPanel.add(profileRowPanel);
	}
	
	public void setProfileColumnPanel(ProfileColumnPanel newProfileColumnPanel) {
		profileColumnPanel = newProfileColumnPanel;
		columnPanel.add(profileColumnPanel);
	}
	
	/**
	 * Copies the current converted buffer into doubles through Array.getDouble, which widens each
	 * int. It then starts one thread per installed profile, so neither waits on the other; the row
	 * panel gets the picked row and the column panel the picked column. Both threads read the same
	 * array, which nothing writes after the copy. setImageBuffer must have run first, since both
	 * buffers are read here.
	 */
	public void pixelPicked(final int column, final int row) {
		final double[] data = new double[imageBuffer.length];
		for (int i = 0; i < imageBuffer.length; i++) {
			data[i] = Array.getDouble(convertedImageBuffer, i);
		}//for
		
		if (null != profileRowPanel){
			new Thread() {
				public void run() {
					profileRowPanel.setImageData(data, row, MAX_INTENSITY);
				}
			}.start();
			
		}//if
		
		if (null != profileColumnPanel){
			new Thread() {
				public void run() {
					profileColumnPanel.setImageData(data, column, MAX_INTENSITY);
				}
			}.start();
			
		}//if
	}//pixelPicked
	
	/**
	 * Maps every unsigned sample through the equalization table, then subtracts the smallest mapped
	 * value from every pixel.
	 */
	private void processImageBuffer() {
		// Worked example for four samples {0, 0, 100, 200}: the table maps 0 to 32767, 100 to
		// 49151 and 200 to 65535, the smallest mapped value is 32767, and the output is {0, 0,
		// 16384, 32768}.
		try {
			int[] sourceBuffer = new int[imageBuffer.length];
			int[] processedBuffer = new int[imageBuffer.length];
			transformBuffer = new int[imageBuffer.length];
			// The table is reallocated on every pass, so values from an earlier image cannot carry
			// over.
			histEqTransform = new int[65536];
			int mostNeg = Integer.MAX_VALUE;
			for(int i = 0; i < imageBuffer.length; i++) {
				// Same unsigned reading as the non-equalized path, giving indices 0 to 65535 into
				// the table.
				sourceBuffer[i] = (0xffff & (int)(imageBuffer[i]));
			}
			// Calculate histogram equalization transform
			calculateHistEqTransform();
			for(int i = 0; i < imageBuffer.length; i++) {
				transformBuffer[i] = histEqTransform[sourceBuffer[i]];
			}
			sourceBuffer = transformBuffer;
			for( int i = 0; i < imageBuffer.length; i++) {
				// Table entries are already clamped to 0 to 65535, so this mask leaves them
				// unchanged.
				processedBuffer[i] = sourceBuffer[i] &0xffff;
				if( processedBuffer[i] < mostNeg) {
					mostNeg = processedBuffer[i];
				}
			}
			// Shift the image data into the positive range
			for( int i = 0; i < imageBuffer.length; i++) {
				convertedImageBuffer[i] = processedBuffer[i] - mostNeg;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	// calculate histEqTransform
	public void calculateHistEqTransform() {
		// Builds the lookup table from imageBuffer alone, so a buffer must be stored before a
		// direct call; the null check below covers a direct call made before processImageBuffer
		// has allocated the table.
		int[] histogram = new int[65536];
		long[] cumulativeHistogram = new long[65536];
		
		if(histEqTransform == null) {
			histEqTransform = new int[65536];
		}
		for( int i = imageBuffer.length-1; i >= 0; --i) {
			int temp = (imageBuffer[i] );
			// Adding 65536 to a negative short gives its unsigned value, so -1 counts in bin 65535
			// and -32768 in bin 32768.
			if (temp < 0) {
				temp = U_SHORT_MAX_VALUE + 1 + temp;
			}
			histogram[temp]++;
		}
		// Calculate the cumulative histogram
		cumulativeHistogram[0] = histogram[0];
		// Entry i counts pixels with values 0 through i.
		for( int i = 1; i <= U_SHORT_MAX_VALUE; ++i) {
			cumulativeHistogram[i] = cumulativeHistogram[i-1] + histogram[i];
		}
		// Calculate the transform
		for( int i = U_SHORT_MAX_VALUE; i >= 0; --i) {
			// The int constant times a long entry is computed in long, so large pixel counts do
			// not overflow before the division. The result is the fraction of pixels at or below
			// i, scaled to 0 to 65535: 3 of 4 pixels gives 65535*3/4 = 49151.
			histEqTransform[i] = constrain((int)(U_SHORT_MAX_VALUE * cumulativeHistogram[i] / (imageBuffer.length)));
		}
	}
	
	// Keep the data value in the correct range
	private int constrain(int pixelValue) {
		// Clamps to the unsigned 16-bit range: -5 becomes 0 and 70000 becomes 65535.
		return Math.max(0, Math.min(U_SHORT_MAX_VALUE,pixelValue));
	}
	
	// Variables declaration - do not modify
	private javax.swing.JPanel buttonControlPanel;
	private javax.swing.JPanel colorDemoPanel;
	private javax.swing.JPanel columnAxis;
	private javax.swing.JPanel columnPanel;
	private javax.swing.JPanel imagePanel;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel leftLabel;
	private javax.swing.JPanel rowAxis;
	private javax.swing.JPanel rowPanel;
	private javax.swing.JPanel topPanel;
	
	/**
	 * Raw signed samples as last received; equalization reads from here.
	 */
	private short[] imageBuffer;
	
	/**
	 * Unsigned or equalized values sent to the image panel and copied by pixelPicked.
	 */
	private int[] convertedImageBuffer;
	private int[] transformBuffer;
	/**
	 * 65536-entry lookup from an unsigned raw sample to its equalized value.
	 */
	private int[] histEqTransform;
	
	
	private ProfileRowPanel profileRowPanel;
	private ProfileColumnPanel profileColumnPanel;
	
	
	/**
	 * Defaults to false, so buffers are only masked until setAutoEqualize(true) is called.
	 */
	private boolean autoEqualize;
	private boolean showCursor;
}
