/*
 * Swing panel that writes user-typed hex bytes to an I2C device address and reads bytes back from
 * it, either on demand or on a repeating timer. The constructor calls initComponents to build the
 * layout, then finishSetup to replace the placeholder texts with resource-bundle strings and to
 * install the spinner models. The send button parses the text into bytes and passes them to
 * setI2CBytes, then shows the returned code as text. The update button and the background
 * UpdateThread both call doUpdate, which reads from the bus and shows the bytes as hex. The thread
 * exists only while the panel is displayable: addNotify and the checkbox start it, the checkbox
 * pauses and resumes it, and removeNotify ends it.
 */
package com.ralvadex.omnidriver.guisupport.features.i2cbus;

import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * Panel for sending and receiving bytes on an I2C bus.
 */

public class I2CPanel extends FeaturePanel {

  /**
   * Bus used for every read and write; while it is null, sending and updating do nothing.
   */
  private I2CBus i2c;

  /**
   * 
   * Creates new I2C bus panel
   */
  public I2CPanel(I2CBus bus) {
    // Both setup steps run before the bus is stored, so no bus access can happen during
    // construction.
    initComponents();
    // finishSetup needs the widgets that initComponents creates, so it must run second.
    finishSetup();
    i2c = bus;
  }

  /**
   * Builds every widget and places it with GridBagConstraints. The English titles and labels set
   * here are placeholders that finishSetup overwrites with bundle text.
   */
  private void initComponents() {
    receivePanel = new JPanel();
    receiveStatusLabel = new JLabel();
    receivedByteArea = new JTextArea();
    updateButton = new JButton();
    receivedLabel = new JLabel();
    enableUpdateCheckBox = new JCheckBox();
    updateIntervalPanel = new JPanel();
    updateIntervalLabel = new JLabel();
    updateIntervalSpinner = new JSpinner();
    updateIntervalComboBox = new JComboBox();
    sendingPanel = new JPanel();
    sendingByteArea = new JTextArea();
    sendButton = new JButton();
    sendStatusLabel = new JLabel();
    addressPanel = new JPanel();
    i2cAddressSpinner = new JSpinner();
    i2cAddressLabel = new JLabel();

    // Sending panel goes in row 1 and receiving panel in row 2; the address panel is added with
    // default constraints.
    setLayout(new GridBagLayout());

    setBorder(BorderFactory.createTitledBorder("I2C Bus Communications"));
    receivePanel.setLayout(new GridBagLayout());

    receivePanel.setBorder(BorderFactory.createTitledBorder("Receiving Data"));
    // Receive status is drawn in red; its two-space text keeps the label's row height while it
    // shows nothing.
    receiveStatusLabel.setForeground(new Color(255, 0, 0));
    receiveStatusLabel.setText("  ");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    receivePanel.add(receiveStatusLabel, gridBagConstraints);

    receivedByteArea.setColumns(32);
    receivedByteArea.setEditable(false);
    receivedByteArea.setLineWrap(true);
    receivedByteArea.setRows(3);
    // Long sample text, cleared later in finishSetup.
    receivedByteArea.setText("0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF" + "0123456789ABCDEF0123456789ABCDEF");
    receivedByteArea.setWrapStyleWord(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(5, 0, 5, 5);
    receivePanel.add(receivedByteArea, gridBagConstraints);

    updateButton.setText("Update Now");
    updateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        updateButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 0);
    receivePanel.add(updateButton, gridBagConstraints);

    receivedLabel.setText("Received (Hex):");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    receivePanel.add(receivedLabel, gridBagConstraints);

    enableUpdateCheckBox.setText("Enable Periodic Update:");
    enableUpdateCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
    enableUpdateCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        enableUpdateCheckBoxActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    receivePanel.add(enableUpdateCheckBox, gridBagConstraints);

    updateIntervalPanel.setLayout(new GridBagLayout());
    updateIntervalLabel.setText("Update Interval:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 10, 0, 5);
    updateIntervalPanel.add(updateIntervalLabel, gridBagConstraints);

    // Interval controls stay disabled until periodic update is checked.
    updateIntervalSpinner.setEnabled(false);
    updateIntervalSpinner.setMinimumSize(new Dimension(45, 18));
    updateIntervalSpinner.setPreferredSize(new Dimension(45, 18));
    updateIntervalSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        updateIntervalSpinnerStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    updateIntervalPanel.add(updateIntervalSpinner, gridBagConstraints);

    updateIntervalComboBox.setEnabled(false);
    updateIntervalComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        updateIntervalComboBoxActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    updateIntervalPanel.add(updateIntervalComboBox, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 0, 5, 5);
    receivePanel.add(updateIntervalPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(receivePanel, gridBagConstraints);

    sendingPanel.setLayout(new GridBagLayout());

    sendingPanel.setBorder(BorderFactory.createTitledBorder("Sending Data"));
    sendingByteArea.setColumns(32);
    sendingByteArea.setLineWrap(true);
    sendingByteArea.setRows(2);
    sendingByteArea.setText("0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABC");
    sendingByteArea.setWrapStyleWord(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 0, 6, 5);
    sendingPanel.add(sendingByteArea, gridBagConstraints);

    sendButton.setText("Send (Hex)");
    sendButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        sendButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    sendingPanel.add(sendButton, gridBagConstraints);

    sendStatusLabel.setForeground(new Color(255, 0, 0));
    sendStatusLabel.setText("Send hex bytes in 'aa' format.");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    sendingPanel.add(sendStatusLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(sendingPanel, gridBagConstraints);

    addressPanel.setLayout(new GridBagLayout());
    i2cAddressSpinner.setMinimumSize(new Dimension(45, 18));
    i2cAddressSpinner.setPreferredSize(new Dimension(45, 18));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    addressPanel.add(i2cAddressSpinner, gridBagConstraints);

    i2cAddressLabel.setText("I2C Address (Dec):");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    addressPanel.add(i2cAddressLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(5, 0, 5, 5);
    add(addressPanel, gridBagConstraints);
  }

  /**
   * Selecting a new unit first rescales the spinner to the new unit, then passes the resulting
   * millisecond period to a running thread.
   */
  private void updateIntervalComboBoxActionPerformed(ActionEvent evt) {
    updateSpinnerModel();

    // With no thread yet, the period is applied later by addNotify.
    if (null != updateThread)
      updateThread.setUpdateRate(getDisplayedUpdatePeriod());
  }

  private void updateIntervalSpinnerStateChanged(ChangeEvent evt) {
    // Stores the period in milliseconds, so a later unit change can convert it; e.g. 90 s is
    // stored as 90000.
    lastUpdateRate = getDisplayedUpdatePeriod();
    if (null != updateThread)
      updateThread.setUpdateRate(getDisplayedUpdatePeriod());
  }

  private void enableUpdateCheckBoxActionPerformed(ActionEvent evt) {
    // Checking enables the interval controls and starts or resumes reading; unchecking disables
    // them and pauses the thread.
    if (enableUpdateCheckBox.isSelected()) {
      updateIntervalSpinner.setEnabled(true);
      updateIntervalComboBox.setEnabled(true);

      // One update thread is created while the panel is shown. Later checks and unchecks pause and
      // resume that same thread.
      if (null == updateThread) {
        updateThread = new UpdateThread();
        updateThread.start();
      } else {
        updateThread.pause(false);
      }
    } else {
      updateIntervalSpinner.setEnabled(false);
      updateIntervalComboBox.setEnabled(false);

      // Pausing takes effect at the top of the thread's loop, so a read already under way finishes
      // first.
      updateThread.pause(true);
    }
  }

  private void updateButtonActionPerformed(ActionEvent evt) {
    doUpdate();
  }

  private void sendButtonActionPerformed(ActionEvent evt) {
    byte address;

    if (null != i2c) {
      // Parse value from Send Bytes edit field
      String outString = sendingByteArea.getText();
      // Two characters per byte, rounded up: "abc" gives length 3 and 2 bytes. The final odd
      // character becomes a high nibble with a '0' low nibble, so 'c' gives 0xC0. Empty text gives
      // zero bytes.
      int outLength = (outString.length() + 1) / 2;
      byte[] outBytes = new byte[outLength];
      byte[] nibbles = new byte[2];

      // Every character must be a hex digit. Spaces are rejected too, so "ab cd" fails at index 2.
      for (int i = 0; i < outLength; i++) {
        char highChar = outString.charAt(2 * i);
        // Stays '0' when the text ends after the high character.
        char lowChar = '0';
        if (outString.length() >= (2 * i + 2))
          lowChar = outString.charAt(2 * i + 1);

        // On any bad digit the status shows the format hint and nothing is sent.
        if (Character.digit(highChar, 16) < 0 || Character.digit(lowChar, 16) < 0) {
          sendStatusLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_info"));
          return;
        }
        // Puts the high digit in the upper nibble: 'a','b' gives 0xA0 + 0xB = 0xAB.
        outBytes[i] = (byte) (((Character.digit(highChar, 16) << 4) & 0xF0) + (Character.digit(lowChar, 16) & 0xF));
      }

      // Parse value from I2C Address Spinner
      String value = i2cAddressSpinner.getValue().toString();
      // The spinner allows 0 to 255 and the byte cast keeps the low 8 bits, so 200 is passed as
      // the signed byte -56.
      address = (byte) Integer.parseInt(value);
      // The return code of setI2CBytes is turned into a message by getResult.
      try {
        // On IOException the status label shows the generic error text and the console line below
        // is not printed.
        sendStatusLabel.setText(getResult(i2c.setI2CBytes(address, (byte) outLength, outBytes)));
      } catch (IOException e) {
        // Code -1 has no case in getResult, so it shows the generic error text.
        e.printStackTrace();
        sendStatusLabel.setText(getResult(-1));
        return;
      }

      // bytesToHex skips three leading bytes, so the logged copy has three in front.
      byte[] sentBytes = new byte[outLength + 3];
      System.arraycopy(outBytes, 0, sentBytes, 3, outLength);
      // Logs the sent bytes to the console in lowercase with a trailing space, e.g. {0xAB, 0xC0}
      // prints as "0xab c0 ".
      System.out.println(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_sent") + ": " + "0x" + bytesToHex(sentBytes));
    }
  }

  public void addNotify() {
    super.addNotify();
    // Covers a panel shown again after removeNotify cleared the thread while the checkbox stayed
    // selected; the thread gets the displayed period before it starts.
    if (enableUpdateCheckBox.isSelected() && null == updateThread) {
      updateThread = new UpdateThread();
      updateThread.setUpdateRate(getDisplayedUpdatePeriod());
      updateThread.start();
    }
  }

  public void removeNotify() {
    super.removeNotify();
    // Ends the thread when the panel stops being displayable, so it does not keep polling the bus
    // for a hidden panel.
    if (null != updateThread) {
      updateThread.terminate();
      // Wakes a paused thread so its loop can reach the done check; without this it would wait
      // forever.
      updateThread.pause(false);
      updateThread = null;
    }
  }

  private void finishSetup() {
    // All user-visible text comes from the package's Bundle resource.
    featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TTL_feature");

    // Clears the placeholder samples that initComponents used.
    sendingByteArea.setText("");
    receivedByteArea.setText("");

    // 0 - 255 range, unit value = 1
    i2cAddressSpinner.setModel(new SpinnerNumberModel(0, 0, 255, 1));

    // Update interval is in seconds, minutes, or hours
    updateIntervalComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_seconds")));
    updateIntervalComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_minutes")));
    updateIntervalComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_hours")));
    // Seconds by default; this index drives getTimeMagnitude.
    updateIntervalComboBox.setSelectedIndex(0);

    setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_i2c")));
    receivePanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_receiving_data")));
    updateButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_update_now"));
    receivedLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_received_hex") + ":");
    enableUpdateCheckBox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_periodic_update") + ":");
    updateIntervalLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_update_interval") + ":");
    sendingPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_sending_data")));
    sendStatusLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_info"));
    i2cAddressLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_address_dec") + ":");

    // Initialize the update interval spinner
    updateSpinnerModel();
  }

  // Hex string of the bytes, skipping the first three
  private String bytesToHex(byte[] bytes) {
    // Turns each byte into two lowercase hex digits followed by a space, e.g. 0x0F becomes "0f ".
    // The first three bytes of the array are skipped, so an array of three or fewer bytes gives
    // "".
    String retval = new String();
    for (int i = 3; i < bytes.length; i++) {
      // Split the byte into its high and low nibble
      int high = (bytes[i] & 0xF0) >> 4;
      // Masking before the shift avoids sign extension: byte -1 gives (0xFF & 0xF0) >> 4 = 15, so
      // "f" and not "ffffffff".
      int low = (bytes[i] & 0xF);
      // Builds the string by repeated concatenation.
      retval += Integer.toHexString(high) + Integer.toHexString(low) + " ";
    }

    return retval;
  }

  private void doUpdate() {
    byte address;
    if (null != i2c) {
      // Parse value from I2C Address Spinner
      String value = i2cAddressSpinner.getValue().toString();
      address = (byte) Integer.parseInt(value);

      byte[] inBytes = null;

      try {
        // Asks for 60 bytes from the spinner's address. This runs on the Swing thread when the
        // button is used, and on UpdateThread when the timer is running.
        inBytes = i2c.getI2CBytes(address, (byte) 60);
      } catch (IOException e) {
        e.printStackTrace();
      }

      // On IOException the array stays null, so the text area keeps its previous contents.
      if (null != inBytes)
        receivedByteArea.setText("0x" + bytesToHex(inBytes));
    }
  }

  private long getTimeMagnitude() {
    // Index 0, 1 and 2 are seconds, minutes and hours, in the order finishSetup adds them.
    int timeScale = updateIntervalComboBox.getSelectedIndex();
    long divisor = 1;

    // Cases fall through to multiply step by step: hours give 60*60*1000 = 3,600,000, minutes
    // 60,000, seconds 1000.
    switch (timeScale) {
    // hours
    case 2:
      divisor *= 60; // Hours -> minutes
    case 1:
      divisor *= 60; // Minutes -> seconds
    case 0:
      divisor *= 1000; // Seconds -> milliseconds
      break;

    // Unknown unit: treat values as milliseconds
    default:
      // With no selection (index -1), spinner values are taken as milliseconds.
      divisor = 1;
    }

    return divisor;
  }

  private void updateSpinnerModel() {
    long divisor = getTimeMagnitude();

    // Re-expresses the stored period and the bounds in the current unit with integer division,
    // clamping the value and minimum to at least 1. Example, minutes: 90000/60000 = 1, minimum
    // max(0,1) = 1, maximum 604800000/60000 = 10080. For hours the maximum is 168.
    SpinnerModel model = new SpinnerNumberModel((int) Math.max(lastUpdateRate / divisor, 1), (int) Math.max(MIN_UPDATE_PERIOD_MILLIS / divisor, 1), (int) (MAX_UPDATE_PERIOD_MILLIS / divisor), 1);
    updateIntervalSpinner.setModel(model);
    // Stores what the spinner now shows, so integer rounding is kept; in the example above the
    // period becomes 60000 and the extra 30 s is dropped.
    lastUpdateRate = getDisplayedUpdatePeriod();
  }

  private long getDisplayedUpdatePeriod() {
    long multiplier = getTimeMagnitude();
    // The spinner value is read through its string form; 5 with minutes gives 5 * 60000 = 300000
    // ms.
    long timeValue = Long.parseLong(updateIntervalSpinner.getValue().toString());

    timeValue *= multiplier;

    return timeValue;
  }

  private class UpdateThread extends Thread {
    /**
     * The fields are volatile because the Swing thread writes them while run reads them.
     */
    volatile boolean paused = false;
    volatile boolean done = false;
    volatile long updatePeriod = DEFAULT_UPDATE_PERIOD_MILLIS;

    UpdateThread() {
    }

    public void terminate() {
      done = true;
    }

    public void pause(boolean state) {
      // Same monitor as the wait in run, so notify reaches a waiting loop.
      synchronized (this) {
        paused = state;
        // Only unpausing needs a wake-up; a pause is seen at the next loop pass.
        if (false == paused)
          notify();
      }
    }

    public void setUpdateRate(long sleepMillis) {
      this.updatePeriod = sleepMillis;
    }

    public void run() {
      while (false == done) {
        synchronized (this) {
          // Re-checks after each wake-up, so a notify without an unpause, or an interrupt, goes
          // back to waiting.
          while (true == paused)
            try {
              wait();
            } catch (InterruptedException e2) {
              e2.printStackTrace();
            }
        }

        // Read the bus and show the received bytes
        doUpdate();

        // Wait out the update period before the next read
        long timeSpentWaiting = 0;
        // Reads done and updatePeriod again on each step, so terminate or a shorter period ends
        // the wait within about a second. Example: the period changes from 1 h to 2000 ms after
        // 5000 ms of waiting; 5000 ≥ 2000 ends the wait.
        while (false == done && timeSpentWaiting < updatePeriod)
          try {
            long timeLeft = updatePeriod - timeSpentWaiting;

            // Error case, time spent waiting was longer than desired
            if (timeLeft < 0)
              break;

            // Allow waiting in up to 1 second increments so live update changes
            //   can take effect quickly.
            else if (timeLeft > 1000) {
              // Sleeps in 1000 ms chunks; a 2500 ms period sleeps 1000, 1000, then 500.
              Thread.sleep(1000);
              timeSpentWaiting += 1000;
            }

            // 1 second or less left so wait the full time
            else {
              Thread.sleep(timeLeft);
              timeSpentWaiting += timeLeft;
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
      }
    }
  }

  /**
   * Set only while the panel is displayable and periodic update has been enabled; null otherwise.
   */
  private UpdateThread updateThread = null;
  private static final long DEFAULT_UPDATE_PERIOD_MILLIS = 1000;
  private static final long MIN_UPDATE_PERIOD_MILLIS = 1000;
  private static final long MAX_UPDATE_PERIOD_MILLIS = 604800000; // 1 week (days * min/day * sec/min * millisec/sec) = (7 * 24 * 60 * 60 * 1000)
  /**
   * Interval in milliseconds, in step with the spinner; it carries the period across unit changes.
   */
  private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
  private JPanel addressPanel;
  private JCheckBox enableUpdateCheckBox;
  private JLabel i2cAddressLabel;
  private JSpinner i2cAddressSpinner;
  private JPanel receivePanel;
  private JLabel receiveStatusLabel;
  private JTextArea receivedByteArea;
  private JLabel receivedLabel;
  private JButton sendButton;
  private JLabel sendStatusLabel;
  private JTextArea sendingByteArea;
  private JPanel sendingPanel;
  private JButton updateButton;
  private JComboBox updateIntervalComboBox;
  private JLabel updateIntervalLabel;
  private JPanel updateIntervalPanel;
  private JSpinner updateIntervalSpinner;

  private String getResult(int result) {
    // Turns a bus result code into bundle text; codes 0 to 3 and 5 to 9 have their own messages.
    switch (result) {
    case 0:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_0");
    case 1:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_1");
    case 2:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_2");
    case 3:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_3");
    case 5:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_5");
    case 6:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_6");
    case 7:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_7");
    case 8:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_8");
    case 9:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_9");
    // Code 4, negative codes such as the -1 used for IOException, and any other value share the
    // generic error text.
    default:
      return ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/i2cbus/Bundle").getString("TXT_response_error");
    }
  }
}
