/*
 * Builds a Swing panel that shows and sets the two lamp intensities of a UV_VIS_LightSource
 * feature. The constructor lays out the widgets, replaces their fixed English texts with strings
 * from the package's Bundle resource, then reads the lamp levels from the device to seed the
 * spinners and checkboxes. After that, each spinner change is written straight to the device, and
 * each lamp checkbox writes either the remembered level or zero. The fields uvPot and visPot hold
 * that remembered level for each lamp, and the percentage labels are always computed from them
 * rather than from the spinners. IOExceptions are printed, and the visible spinner also shows them
 * in a dialog.
 */
package com.ralvadex.omnidriver.guisupport.features.uvvislightsource;

import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends FeaturePanel, whose inherited featureName field is filled in by finishSetup.
 */
public class UV_VIS_LightSourcePanel_JAZ extends FeaturePanel
{
	/**
	 * The device feature that every handler reads or writes, assigned once in the constructor. The
	 * event handlers do nothing while it is null, but setupUVVIS and both label updates call it
	 * without a check.
	 */
	private UV_VIS_LightSource uvvis = null;

	/**
	 * Remembered visible lamp level: the last value read from or written to the device. Unchecking
	 * the lamp writes 0 but leaves this value unchanged, so checking it again restores the earlier
	 * level, and the percentage label keeps showing it meanwhile.
	 */
	private short visPot;
	/**
	 * Remembered UV lamp level, with the same role and rules as visPot.
	 */
	private short uvPot;
	private JRadioButton disableFanRadioButton;
	private JRadioButton disableShutterRadioButton;
	private JRadioButton enableFanRadioButton;
	private JRadioButton enableShutterRadioButton;
	private JPanel fanPanel;
	private ButtonGroup fanRadioButtonGroup;
	private JPanel shutterPanel;
	private ButtonGroup shutterRadioButtonGroup;
	private JButton storeButton;
	private JLabel uvLabel;
	private JCheckBox uvLampEnableCheckbox;
	private JLabel uvLampIntensityLabel;
	private JLabel uvLampPercentage;
	private JSpinner uvLampSpinner;
	private JPanel uvPanel;
	private JPanel visPanel;
	private JCheckBox visibleLampEnableCheckBox;
	private JLabel visibleLampIntensityLabel;
	private JLabel visibleLampPercentage;
	private JSpinner visibleLampSpinner;

	/**
	 * The order matters. initComponents creates every widget that finishSetup and setupUVVIS
	 * touch, and uvvis is assigned before setupUVVIS reads from it. thefeature must be non-null,
	 * because setupUVVIS calls it without a check. The radio buttons are grouped last so that each
	 * enable and disable pair is mutually exclusive.
	 */
	public UV_VIS_LightSourcePanel_JAZ( UV_VIS_LightSource thefeature )
	{
		initComponents();

		uvvis = thefeature;
		finishSetup();
		setupUVVIS();

		shutterRadioButtonGroup.add( enableShutterRadioButton );
		shutterRadioButtonGroup.add( disableShutterRadioButton );
		fanRadioButtonGroup.add( enableFanRadioButton );
		fanRadioButtonGroup.add( disableFanRadioButton );
	}

	/**
	 * Creates every widget with fixed English texts and nests them in GridBagLayouts; finishSetup
	 * later replaces most of these texts with bundle strings. Both button groups are created here
	 * but are filled in the constructor.
	 */
	private void initComponents()
	{
		shutterRadioButtonGroup = new ButtonGroup();
		fanRadioButtonGroup = new ButtonGroup();

		shutterPanel = new JPanel();
		enableShutterRadioButton = new JRadioButton();
		disableShutterRadioButton = new JRadioButton();
		fanPanel = new JPanel();
		enableFanRadioButton = new JRadioButton();
		disableFanRadioButton = new JRadioButton();
		storeButton = new JButton();
		uvLabel = new JLabel();
		visPanel = new JPanel();
		visibleLampEnableCheckBox = new JCheckBox();
		visibleLampIntensityLabel = new JLabel();
		visibleLampSpinner = new JSpinner();
		visibleLampPercentage = new JLabel();
		uvPanel = new JPanel();
		uvLampEnableCheckbox = new JCheckBox();
		uvLampIntensityLabel = new JLabel();
		uvLampSpinner = new JSpinner();
		uvLampPercentage = new JLabel();

		shutterPanel.setLayout(new GridBagLayout());

		shutterPanel.setBorder(BorderFactory
				.createTitledBorder(ResourceBundle.getBundle(
						"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
						.getString("TXT_shutter")));
		enableShutterRadioButton.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_enable_shutter"));
		enableShutterRadioButton.setBorder(BorderFactory.createEmptyBorder(0,
				0, 0, 0));
		enableShutterRadioButton.setMargin(new Insets(0, 0, 0, 0));
				enableShutterRadioButton.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						enableShutterRadioButtonActionPerformed(evt);
					}
				} );
		// A fresh GridBagConstraints for each widget starts from the defaults, so settings such as
		// anchor, fill or insets from the previous widget do not carry over.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 3, 5);
		shutterPanel.add(enableShutterRadioButton, gridBagConstraints);

		disableShutterRadioButton.setBorder(BorderFactory.createEmptyBorder(0,
				0, 0, 0));
		disableShutterRadioButton.setLabel(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_disable_shutter"));
		disableShutterRadioButton.setMargin(new Insets(0, 0, 0, 0));
				disableShutterRadioButton.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						disableShutterRadioButtonActionPerformed(evt);
					}
				} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		shutterPanel.add(disableShutterRadioButton, gridBagConstraints);

		fanPanel.setLayout(new GridBagLayout());

		fanPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle
				.getBundle(
						"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_fan")));
		enableFanRadioButton.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_enable_fan"));
		enableFanRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
				0));
		enableFanRadioButton.setMargin(new Insets(0, 0, 0, 0));
				enableFanRadioButton.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						enableFanRadioButtonActionPerformed(evt);
					}
				} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 3, 5);
		fanPanel.add(enableFanRadioButton, gridBagConstraints);

		disableFanRadioButton.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_disable_fan"));
		disableFanRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0,
				0, 0));
		disableFanRadioButton.setMargin(new Insets(0, 0, 0, 0));
		disableFanRadioButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				disableFanRadioButtonActionPerformed(evt);
			}
		} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		fanPanel.add(disableFanRadioButton, gridBagConstraints);

		storeButton.setText( "Store Vis Intensity As Default" );
		storeButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				storeButtonActionPerformed(evt);
			}
		} );
		uvLabel.setText( "* UV intensity default is 63 (100%)" );

		setLayout( new GridBagLayout() );

		setBorder( BorderFactory.createTitledBorder( "UV/VIS Light Source" ) );
		visPanel.setLayout(new GridBagLayout());

		visPanel.setBorder( BorderFactory.createTitledBorder("Visible Lamp") );
		visibleLampEnableCheckBox.setText( "Enable Visible Lamp:" );
		visibleLampEnableCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		visibleLampEnableCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
		visibleLampEnableCheckBox.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				visibleLampEnableCheckBoxActionPerformed(evt);
			}
		}  );
		// In each lamp panel the checkbox spans all three columns of row 0, above a row-1 trio of
		// caption label, spinner and percentage label.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		visPanel.add(visibleLampEnableCheckBox, gridBagConstraints);

		visibleLampIntensityLabel.setText( "Visible Lamp Intensity:" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		visPanel.add(visibleLampIntensityLabel, gridBagConstraints);

		visibleLampSpinner.setMinimumSize(new Dimension(45, 18));
		visibleLampSpinner.setPreferredSize(new Dimension(45, 18));
		visibleLampSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent evt) {
				visibleLampSpinnerStateChanged( evt );
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		visPanel.add(visibleLampSpinner, gridBagConstraints);

		// Placeholder text only: finishSetup replaces it with a bundle string, and updateVisLabel
		// in setupUVVIS then writes the computed percentage.
		visibleLampPercentage.setText( "(15%)" );
		visibleLampPercentage.setMaximumSize(new Dimension(50, 20));
		visibleLampPercentage.setMinimumSize(new Dimension(40, 14));
		visibleLampPercentage.setPreferredSize(new Dimension(40, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		visPanel.add(visibleLampPercentage, gridBagConstraints);
		// visPanel takes the default grid cell at the top of the panel; uvPanel is placed below it
		// at row 1, and both fill their cells.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(10, 10, 0, 5);
		add(visPanel, gridBagConstraints);

		uvPanel.setLayout(new GridBagLayout());

		uvPanel.setBorder(BorderFactory.createTitledBorder("UV Lamp"));
		uvLampEnableCheckbox.setText("Enable UV Lamp:");
		uvLampEnableCheckbox.setHorizontalAlignment(SwingConstants.CENTER);
		uvLampEnableCheckbox.setHorizontalTextPosition(SwingConstants.LEADING);
		uvLampEnableCheckbox.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				uvLampEnableCheckboxActionPerformed(evt);
			}
		} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		uvPanel.add(uvLampEnableCheckbox, gridBagConstraints);

		uvLampIntensityLabel.setText("UV Lamp Intensity:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		uvPanel.add(uvLampIntensityLabel, gridBagConstraints);

		uvLampSpinner.setMinimumSize(new Dimension(45, 18));
		uvLampSpinner.setPreferredSize(new Dimension(45, 18));
		uvLampSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				uvLampSpinnerStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		uvPanel.add(uvLampSpinner, gridBagConstraints);

		uvLampPercentage.setText( "(100%)" );
		uvLampPercentage.setMaximumSize(new Dimension(50, 20));
		uvLampPercentage.setMinimumSize(new Dimension(40, 14));
		uvLampPercentage.setPreferredSize(new Dimension(40, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		uvPanel.add(uvLampPercentage, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 10, 10, 5);
		add(uvPanel, gridBagConstraints);
	}

	private void disableFanRadioButtonActionPerformed(ActionEvent evt) {
	}

	private void enableFanRadioButtonActionPerformed(ActionEvent evt) {
	}

	private void disableShutterRadioButtonActionPerformed(ActionEvent evt) {
	}

	private void enableShutterRadioButtonActionPerformed(ActionEvent evt) {
	}

	/**
	 * Despite its label, this reads the intensity of each enabled lamp back from the device and
	 * loads it into its spinner; a disabled lamp keeps its remembered level. Setting a spinner
	 * value that differs from the current one fires its change listener, which writes that value
	 * to the device again. An IOException part way through can leave the UV side updated and the
	 * visible side not.
	 */
	private void storeButtonActionPerformed(ActionEvent evt) {
		try {
			if (uvLampEnableCheckbox.isSelected()) {
				uvPot = uvvis.getUVLampIntensity();
				uvLampSpinner.getModel().setValue(new Integer(uvPot));
				updateUVLabel();
			}
		
			if (visibleLampEnableCheckBox.isSelected()) {
				visPot = uvvis.getVisLampIntensity();
				visibleLampSpinner.getModel().setValue(new Integer(visPot));
				updateVisLabel();
			}
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on every value change, whether it comes from the user or from code that sets the value,
	 * such as the store handler.
	 */
	private void uvLampSpinnerStateChanged(ChangeEvent evt)
	{
		if (null != uvvis)
		{
			try
			{
				// The value is parsed through its string form. A value outside the short range
				// throws NumberFormatException, which is not caught here; only IOException is.
				// uvPot is set only after the write succeeds, and a failed write puts the
				// spinner back to the remembered level.
				short pot = Short.parseShort(uvLampSpinner.getValue().toString());
				uvvis.setUVLampIntensity(pot);
				uvPot = pot;
				System.out.println( ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_writing") +" " + uvPot );
				uvLampSpinner.setEnabled(true);
				updateUVLabel();
			} catch (IOException e) {
				e.printStackTrace();
				// Resetting to uvPot fires this listener again when the value differs, so the old
				// level is written once more. If that write also fails, the spinner already equals
				// uvPot, no further event fires, and the cycle ends.
				uvLampSpinner.setValue(new Integer(uvPot));
			}
		}
	}

	private void visibleLampSpinnerStateChanged(ChangeEvent evt)
	{
		if (null != uvvis)
		{
			try
			{
				// Same parsing rule as the UV spinner: out-of-range values throw uncaught, and
				// visPot is set only after the write succeeds.
				short pot = Short.parseShort(visibleLampSpinner.getValue().toString());
				uvvis.setVisLampIntensity(pot);
				visPot = pot;
				visibleLampSpinner.setEnabled(true);
				System.out.println(ResourceBundle
						.getBundle(
									"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
						.getString("TXT_writing")
						+ " " + visPot);
				updateVisLabel();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// As in the UV handler, the reset fires this listener again only if the value
				// differs from visPot, which retries the old level once.
				visibleLampSpinner.setValue(new Integer(visPot));
				// showMessageDialog is modal, so the event thread waits here until the dialog,
				// centred over this panel, is dismissed.
				JOptionPane.showMessageDialog(this, e.toString());
			}
		}
	}

	/**
	 * Checking the box writes the remembered uvPot and unchecking it writes 0; uvPot itself is
	 * never changed here. On an IOException only the stack trace is printed: the checkbox keeps
	 * its new state while the spinner keeps its earlier enabled state.
	 */
	private void uvLampEnableCheckboxActionPerformed(ActionEvent evt)
	{
		if (null != uvvis)
		{
			try
			{
				if (uvLampEnableCheckbox.isSelected() == true)
				{
					uvvis.setUVLampIntensity(uvPot);
					uvLampSpinner.setEnabled(true);
				}
				else
				{
					uvvis.setUVLampIntensity((short) 0);
					uvLampSpinner.setEnabled(false);
				}
				updateUVLabel();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors the UV checkbox handler for the visible lamp, with visPot as the remembered level
	 * that is restored when the box is checked again.
	 */
	private void visibleLampEnableCheckBoxActionPerformed(ActionEvent evt)
	{
		if (null != uvvis)
		{
			try
			{
				if (visibleLampEnableCheckBox.isSelected() == true)
				{
					uvvis.setVisLampIntensity(visPot);
					visibleLampSpinner.setEnabled(true);
				}
				else
				{
					uvvis.setVisLampIntensity((short) 0);
					visibleLampSpinner.setEnabled(false);
				}
				updateVisLabel();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the fixed texts from initComponents with strings from the package Bundle and sets
	 * the inherited featureName. A missing key makes getString throw MissingResourceException,
	 * which propagates out of the constructor. ResourceBundle caches a loaded bundle, so the
	 * repeated getBundle calls do not reload it.
	 */
	public void finishSetup()
	{
		featureName = ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TTL_feature");

		setBorder(new TitledBorder(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_ls")));

		visPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle
				.getBundle(
						"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_vis")));
		uvPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle
				.getBundle(
						"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_uv")));

		visibleLampEnableCheckBox.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_enable_vis")
				+ ":");
		visibleLampIntensityLabel.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_vis_intensity")
				+ ":");
		visibleLampPercentage
				.setText(ResourceBundle
						.getBundle(
								"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
						.getString("TXT_vis_percentage"));
		uvLampEnableCheckbox
				.setText(ResourceBundle
						.getBundle(
								"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
						.getString("TXT_enable_uv") + ":");
		uvLampIntensityLabel.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_uv_intensity")
				+ ":");
		uvLampIntensityLabel.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_uv_intensity")
				+ ":");

		storeButton.setText(ResourceBundle
						.getBundle(
								"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
						.getString("TXT_store"));

		uvLabel.setText(ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle")
				.getString("TXT_uv_default"));
	}

	/**
	 * Reads the current state from the device. An IOException stops at that point and disables
	 * the lamp controls, since their state is then unknown.
	 */
	public void setupUVVIS() {
		try {
			visPot = uvvis.getVisLampIntensity();

			uvPot = uvvis.getUVLampIntensity();
			// The range and step of each spinner come from the device, and the current level is
			// the starting value. SpinnerNumberModel throws IllegalArgumentException, which is not
			// caught here, if the reported level lies outside minimum to maximum. Listeners
			// registered on the JSpinner itself survive the model swap.
			uvLampSpinner.setModel(new SpinnerNumberModel(uvPot, uvvis
					.getLampIntensityMinimum(), uvvis.getLampIntensityMaximum(),
					uvvis.getLampIntensityIncrement()));
			// uvPot is set just above, so the label shows the level the device reported.
			updateUVLabel();
			
			// A reported intensity of 0 is taken as lamp off, so the checkbox starts cleared and
			// the spinner starts disabled.
			if (uvPot > 0 ) {
				uvLampEnableCheckbox.setSelected(true);
			} else {
				uvLampEnableCheckbox.setSelected(false);
				uvLampSpinner.setEnabled(false);
			}

			// Built only after every UV step has succeeded; an IOException in the UV reads leaves
			// this spinner on its default model, and the catch block then disables it.
			visibleLampSpinner.setModel(new SpinnerNumberModel(visPot, uvvis
					.getLampIntensityMinimum(), uvvis.getLampIntensityMaximum(),
					uvvis.getLampIntensityIncrement()));
			updateVisLabel();

			if (visPot > 0 ) {
				visibleLampEnableCheckBox.setSelected(true);
			} else {
				visibleLampEnableCheckBox.setSelected(false);
				visibleLampSpinner.setEnabled(false);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Disabled spinners and checkboxes fire no user events, so the panel stops writing to
			// the device; nothing in this class enables them again.
			uvLampSpinner.setEnabled(false);
			visibleLampSpinner.setEnabled(false);
			uvLampEnableCheckbox.setEnabled(false);
			visibleLampEnableCheckBox.setEnabled(false);
		}
	}

	/**
	 * Shows uvPot as a share of the device maximum, not the spinner's value, so callers must set
	 * uvPot first. With a maximum of 63, a level of 9 gives 900 / 63; when the maximum is an int
	 * the division truncates to 14, shown as (14%).
	 */
	private void updateUVLabel()
	{
		uvLampPercentage.setText("("
				+ (100 * uvPot)
				/ uvvis.getLampIntensityMaximum() + "%)");
	}

	/**
	 * Same calculation as updateUVLabel, applied to visPot; for example, 100 * 63 / 63 gives
	 * (100%).
	 */
	private void updateVisLabel()
	{
		visibleLampPercentage.setText("("
				+ (100 * visPot)
				/ uvvis.getLampIntensityMaximum() + "%)");
	}
}
