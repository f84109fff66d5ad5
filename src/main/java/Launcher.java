import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import libs.epixx.util.ArrayUtils;
import libs.epixx.util.FileManager;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

// The main launcher class.
public class Launcher extends JFrame implements ActionListener, WindowListener, ChangeListener, Runnable
{
  // Main header.
  private static final String TITLE = "Rogue's Tale Launcher";
  private static final String VERSION = "1.00 (140112)";
  private static final Color TITLE_COLOR = new Color(47, 95, 127);
  
  // Predefined display modes.
  private static final int FULLSCREEN = 0;
  private static final int FRAMELESS = 1;
  private static final int WINDOWED = 2;
  
  // Margins for windowed mode.
  private static final int MARGIN_W = 20;
  private static final int MARGIN_H = 40;
  
  // Minimum window parameters.
  private static final int MIN_WIDTH = 960;
  private static final int MIN_HEIGHT = 600;
  
  // Available launch states.
  private static final int CHECK = 0;
  private static final int DOWNLOAD = 1;
  private static final int UPDATE = 2;
  private static final int READY = 3;
  private static final int ERROR = 4;
  
  // The path to the installed client.
  private static final String CLIENT_PATH = "client";
  
  // The path to the downloaded updates.
  private static final String UPDATE_PATH = "update";
  
  // Controls for the launch tab.
  private JTabbedPane tabbedPane;
  private JPanel launchPanel;
  private JEditorPane changeLog;
  private JProgressBar patchBar;
  private JButton startButton;
  
  // Controls for the setting tab.
  private JPanel settingPanel;
  private JRadioButton fullscreen;
  private JRadioButton frameless;
  private JRadioButton windowed;
  private JTextField parameterX;
  private JTextField parameterY;
  private JTextField parameterW;
  private JTextField parameterH;
  private JCheckBox autologin;
  private JTextField username;
  private JTextField password;
  private JTextField commandLine;
  
  // Various state information.
  private volatile int launchState;
  private String version;
  private XMLTree patchData;
  private long downloadSize;
  private long extractSize;
  private int displayMode;
  private int framelessX;
  private int framelessY;
  private int framelessW;
  private int framelessH;
  private int windowedW;
  private int windowedH;
  
  // True if the -windows argument was given.
  private boolean windows;
  
  // Directory where the launcher settings are stored.
  private String defaultPath = "";
  
  // The thread used to run the launcher asynchronously.
  private Thread thread;
  
  // If set to true, the launcher is running, otherwise it will shut down.
  private boolean running;
  
  // The timer used to update the download and extraction progress bars.
  private Timer refreshTimer;
  
  // The URL where the launcher checks the patch data.
  private String versionUrl = "file:1.06.140112.xml";
  
  // Constructor. Creates the launcher window. Expects the command line arguments.
  public Launcher(String args[])
  {
    // Call the super constructor with the launcher name.
    super(TITLE + " " + VERSION);
    
    // Setup colors.
    setBackground(Color.white);
    setForeground(Color.black);
    
    // Handle input arguments.
    for(int i = 0; i < args.length; i++)
    {
      if (args[i].compareTo("-url") == 0)
      {
        try
        {
          versionUrl = args[i + 1];
        }
        catch (Exception e)
        {
          System.err.println("Argument following -url is missing.");
        }
      }
      else if (args[i].compareTo("-windows") == 0)
      {
        windows = true;
        
        // Find the user's document directory (only works on Windows).
        if (System.getProperty("os.name").indexOf("Windows") != -1)
        {
          // Retrieve the directory from Java.
          defaultPath = new JFileChooser().getFileSystemView().getDefaultDirectory().getAbsolutePath();
         
          // Make sure that it exists.
          if (FileManager.fileExists(defaultPath))
          {
            // Put the client directory in the user documents folder.
            defaultPath += "\\Rogue's Tale";
            
            // If needed, create the client directory.
            if (!FileManager.fileExists(defaultPath) && !FileManager.createDirectory(defaultPath))
            {
              JOptionPane.showMessageDialog(this, "Unable to create directory " + defaultPath, "Warning", JOptionPane.WARNING_MESSAGE);
              System.exit(1);
            }
            defaultPath += "\\";
            defaultPath = defaultPath.replaceAll("\\\\", "/");
          }
          // Otherwise, display error message and fail.
          else
          {
            JOptionPane.showMessageDialog(this, "Unable to access " + defaultPath, "Warning", JOptionPane.WARNING_MESSAGE);
            System.exit(1);
          }
        }
        else
        {
          System.err.println("-windows argument does not work on other systems.");
        }
      }
    }
    
    // Set default frameless and windowed parameters.
    windowedW = MIN_WIDTH;
    framelessW = MIN_WIDTH;
    windowedH = MIN_HEIGHT;
    framelessH = MIN_HEIGHT;
    
    // Do not close automatically since we handle this in windowClosing().
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    
    // Set desired tabbed pane insets.
    UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
    
    // Create a tabbed pane to hold the launch and setting panels.
    tabbedPane = new JTabbedPane();
    tabbedPane.setForeground(TITLE_COLOR);
    tabbedPane.addChangeListener(this);
    
    // Create a panel for the launch tab.
    launchPanel = new JPanel();
    launchPanel.setLayout(null);
    launchPanel.setPreferredSize(new Dimension(480, 320));
    tabbedPane.addTab("Launch", null, launchPanel);
    
    // Create the change log and ensure that the text is not editable.
    changeLog = new JEditorPane("text/html", "");
    changeLog.setEditable(false);
    JScrollPane pane = new JScrollPane(changeLog);
    pane.setBounds(3, 3, 475, 279);
    launchPanel.add(pane);
    
    // Create the download progress bar.
    patchBar = new JProgressBar(0, 100);
    patchBar.setBackground(Color.white);
    patchBar.setBounds(3, 285, 320, 32);
    launchPanel.add(patchBar);
    
    // Create the start game button.
    startButton = new JButton("START GAME");
    startButton.addActionListener(this);
    startButton.setBounds(327, 285, 150, 32);
    launchPanel.add(startButton);
    
    // Create a panel for the settings tab.
    settingPanel = new JPanel();
    settingPanel.setLayout(null);
    settingPanel.setPreferredSize(new Dimension(480, 320));
    tabbedPane.addTab("Settings", null, settingPanel);
    
    // Add window parameters panel.
    JPanel windowPanel = new JPanel();
    windowPanel.setLayout(null);
    windowPanel.setBounds(3, 3, 474, 105);
    TitledBorder windowBorder = BorderFactory.createTitledBorder(" Window settings: ");
    windowBorder.setTitleColor(TITLE_COLOR);
    windowPanel.setBorder(windowBorder);
    settingPanel.add(windowPanel);
    
    // Add fullscreen option.
    fullscreen = new JRadioButton("Fullscreen");
    fullscreen.addActionListener(this);
    fullscreen.setToolTipText("Starts the game in fullscreen mode.");
    fullscreen.setForeground(TITLE_COLOR);
    fullscreen.setBounds(10, 24, 100, 20);
    windowPanel.add(fullscreen);
    
    // Add frameless option.
    frameless = new JRadioButton("Frameless");
    frameless.addActionListener(this);
    frameless.setToolTipText("Starts the game in a frameless window that must be placed at a specific location.");
    frameless.setForeground(TITLE_COLOR);
    frameless.setBounds(10, 48, 100, 20);
    windowPanel.add(frameless);
    
    // Add windowed option.
    windowed = new JRadioButton("Windowed");
    windowed.addActionListener(this);
    windowed.setToolTipText("Starts the game in windowed mode and centers it on the screen.");
    windowed.setForeground(TITLE_COLOR);
    windowed.setBounds(10, 72, 100, 20);
    windowPanel.add(windowed);
    
    // Add width parameter.
    JLabel widthLabel = new JLabel("W:");
    widthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    widthLabel.setForeground(TITLE_COLOR);
    widthLabel.setBounds(300, 22, 25, 24);
    windowPanel.add(widthLabel);
    parameterW = new JTextField();
    parameterW.setHorizontalAlignment(SwingConstants.CENTER);
    parameterW.setBounds(330, 22, 50, 24);
    windowPanel.add(parameterW);
    
    // Add height parameter.
    JLabel heightLabel = new JLabel("H:");
    heightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heightLabel.setForeground(TITLE_COLOR);
    heightLabel.setBounds(380, 22, 25, 24);
    windowPanel.add(heightLabel);
    parameterH = new JTextField();
    parameterH.setHorizontalAlignment(SwingConstants.CENTER);
    parameterH.setBounds(410, 22, 50, 24);
    windowPanel.add(parameterH);
    
    // Add x position parameter.
    JLabel xLabel = new JLabel("X:");
    xLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    xLabel.setForeground(TITLE_COLOR);
    xLabel.setBounds(300, 50, 25, 24);
    windowPanel.add(xLabel);
    parameterX = new JTextField();
    parameterX.setHorizontalAlignment(SwingConstants.CENTER);
    parameterX.setBounds(330, 50, 50, 24);
    windowPanel.add(parameterX);
    
    // Add y position parameter.
    JLabel yLabel = new JLabel("Y:");
    yLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    yLabel.setForeground(TITLE_COLOR);
    yLabel.setBounds(380, 50, 25, 24);
    windowPanel.add(yLabel);
    parameterY = new JTextField();
    parameterY.setHorizontalAlignment(SwingConstants.CENTER);
    parameterY.setBounds(410, 50, 50, 24);
    windowPanel.add(parameterY);
    
    // Add account panel.
    JPanel accountPanel = new JPanel();
    accountPanel.setLayout(null);
    accountPanel.setBounds(3, 108, 474, 90);
    TitledBorder accountBorder = BorderFactory.createTitledBorder(" Account settings: ");
    accountBorder.setTitleColor(TITLE_COLOR);
    accountPanel.setBorder(accountBorder);
    settingPanel.add(accountPanel);
    
    // Add the automatic login option.
    autologin = new JCheckBox("Automatic login");
    autologin.setToolTipText("Attempts to login one time at program startup using the given settings.");
    autologin.setForeground(TITLE_COLOR);
    autologin.setBounds(10, 24, 150, 20);
    accountPanel.add(autologin);
    
    // Add the account username.
    JLabel usernameLabel = new JLabel("Username:");
    usernameLabel.setToolTipText("Sets the account name at program startup.");
    usernameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    usernameLabel.setForeground(TITLE_COLOR);
    usernameLabel.setBounds(218, 22, 75, 24);
    accountPanel.add(usernameLabel);
    username = new JTextField();
    username.setBounds(300, 22, 160, 24);
    accountPanel.add(username);
    
    // Add the account password.
    JLabel passwordLabel = new JLabel("Password:");
    passwordLabel.setToolTipText("Note that the password typed here is stored in plain text.");
    passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    passwordLabel.setForeground(TITLE_COLOR);
    passwordLabel.setBounds(218, 50, 75, 24);
    accountPanel.add(passwordLabel);
    password = new JTextField();
    password.setBounds(300, 50, 160, 24);
    accountPanel.add(password);
    
    // Add expert panel.
    JPanel expertPanel = new JPanel();
    expertPanel.setLayout(null);
    expertPanel.setBounds(3, 198, 474, 119);
    TitledBorder expertBorder = BorderFactory.createTitledBorder(" Expert settings: ");
    expertBorder.setTitleColor(TITLE_COLOR);
    expertPanel.setBorder(expertBorder);
    settingPanel.add(expertPanel);
    
    // Add expert settings message.
    JLabel readmeLabel = new JLabel("See readme.txt before using expert settings.");
    readmeLabel.setForeground(TITLE_COLOR);
    readmeLabel.setBounds(15, 22, 445, 48);
    expertPanel.add(readmeLabel);
    
    // Add the custom command.
    commandLine = new JTextField();
    commandLine.setBounds(15, 81, 445, 24);
    expertPanel.add(commandLine);
    
    // Make sure that the update path exists.
    if (!FileManager.fileExists(UPDATE_PATH))
      FileManager.createDirectory(UPDATE_PATH);
    
    // Add the tabbed pane to the center.
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    
    // Add the window event callback.
    addWindowListener(this);
    
    // Do not allow resizing the window.
    setResizable(false);
    
    // Pack the components and display the window.
    pack();
    
    // Move the window to the center of the screen.
    Dimension screenSize = getToolkit().getScreenSize();
    setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
    
    // Disable the start button while checking for updates.
    setLaunchState(CHECK);
    
    // Show the window.
    setVisible(true);
    
    // Increase the dismiss delay for the tool tips.
    ToolTipManager.sharedInstance().setDismissDelay(60000);
    
    // Create the refresh timer that handles the progress bars and register ourselves as the listener.
    refreshTimer = new Timer(100, this);
    
    // Start the refresh timer.
    refreshTimer.start();
    
    // Create the patcher thread and start it.
    thread = new Thread(this);
    thread.start();
    
    // Load the launcher settings.
    loadData();
  }
  
  // Main launcher loop.
  public void run()
  {
    // Initialize the log.
    String log = "Checking for updates, please wait...";
    
    // Set running state to true.
    running = true;
    
    // Run the update loop.
    while(running)
    {
      // Perform one step in the update programming logic.
      switch(launchState)
      {
        // Check for updates.
        case CHECK:
        {
          String text;
          String installedLog;
          
          // Update the change log.
          changeLog.setText(log);
          
          // Check for last installed version.
          text = FileManager.readFile(CLIENT_PATH + "/version.xml");
          String installedVersion = null;
          if (text != null)
          {
            XMLTree data = new XMLTree(text);
            if (data.getRoot() != null)
            {
              installedVersion = data.getRoot().getAttribute("file");
              installedLog = log + "<p>- Installed version: " + installedVersion;
              changeLog.setText(installedLog);
            }
            else
            {
              installedLog = log + "<p>- Installed version: None";
              changeLog.setText(installedLog);
            }
          }
          else
          {
            installedLog = log + "<p>- Installed version: None";
            changeLog.setText(installedLog);
          }
          
          // Check for the latest patch data.
          if (versionUrl.startsWith("file:"))
            text = FileManager.readFile(versionUrl.substring(5));
          else
            text = FileManager.readFileFromURL(versionUrl);
          String latestVersion = null;
          if (text != null)
          {
            patchData = new XMLTree(text);
            if (patchData.getRoot() != null)
            {
              // Retrieve file sizes used to check download state and calculate progress bar values.
              if (patchData.getRoot().getAttribute("download") != null)
                downloadSize = patchData.getRoot().getLongAttribute("download");
              if (patchData.getRoot().getAttribute("extract") != null)
                extractSize = patchData.getRoot().getLongAttribute("extract");
              
              latestVersion = patchData.getRoot().getAttribute("file");
              log = installedLog + "<p>- Latest version: " + latestVersion;
              changeLog.setText(log);
            }
            else
            {
              log = installedLog + "<p>- Latest version: Unknown";
              changeLog.setText(log);
            }
          }
          else
          {
            log = installedLog + "<p>- Latest version: Unknown";
            changeLog.setText(log);
          }
          
          // Check version state and return proper action (download, update or ready).
          if (latestVersion != null && (installedVersion == null || installedVersion.compareTo(latestVersion) != 0))
          {
            if (FileManager.fileExists(UPDATE_PATH + "/" + latestVersion))
            {
              if (FileManager.getFileSize(UPDATE_PATH + "/" + latestVersion) == downloadSize)
              {
                version = latestVersion;
                setLaunchState(UPDATE);
              }
              else
              {
                log += "<p>Downloading update, please wait...";
                changeLog.setText(log);
                version = latestVersion;
                setLaunchState(DOWNLOAD);
              }
            }
            else
            {
              log += "<p>Downloading update, please wait...";
              changeLog.setText(log);
              version = latestVersion;
              setLaunchState(DOWNLOAD);
            }
          }
          else
          {
            version = installedVersion;
            setLaunchState(READY);
          }
          break;
        }
          
        // Download updates.
        case DOWNLOAD:
        {
          // Initialize update state.
          boolean success = false;
          
          // Download link must end with .zip file extension.
          if (version != null && version.endsWith(".zip") && patchData != null && patchData.getRoot() != null)
          {
            // Retrieve first mirror link.
            XMLNode node = patchData.getRoot().getChild();
            
            // Retrieve link count.
            int nodeCount = patchData.getRoot().countChildren();
            
            // Try each node.
            for(int j = 0; j < nodeCount; j++, node = node.getNext())
            {
              // Download the version.
              if (FileManager.downloadFile(node.getAttribute("url"), UPDATE_PATH + "/" + version, true) && FileManager.getFileSize(UPDATE_PATH + "/" + version) == downloadSize)
              {
                success = true;
                break;
              }
              
              // Notify user that download failed and retry with the next mirror, or fail completely.
              log += "<p>Downloading update, please wait...";
              changeLog.setText(log);
            }
          }
          
          // On success, continue with the installation.
          if (success)
          {
            patchBar.setValue(100);
            setLaunchState(UPDATE);
          }
          else
            setLaunchState(ERROR);
          
          break;
        }
          
        // Update installed version.
        case UPDATE:
        {
          boolean success = false;
          
          // Extract version must end with .zip file extension.
          if (version != null && version.endsWith(".zip"))
          {
            // Delete all default installed paths and files.
            FileManager.deleteDirectory(CLIENT_PATH + "/rt", true);
            FileManager.deleteDirectory(CLIENT_PATH + "/data", true);
            FileManager.deleteDirectory(CLIENT_PATH + "/effects", true);
            FileManager.deleteDirectory(CLIENT_PATH + "/images", true);
            FileManager.deleteDirectory(CLIENT_PATH + "/sounds", true);
            FileManager.deleteFile(CLIENT_PATH + "/changes.html");
            FileManager.deleteFile(CLIENT_PATH + "/readme.txt");
            FileManager.deleteFile(CLIENT_PATH + "/Rogue.exe");
            
            // Update the change log.
            log += "<p>Installing update, please wait...";
            changeLog.setText(log);
            
            // Extract the installed client.
            success = FileManager.extractZip(UPDATE_PATH + "/" + version, CLIENT_PATH);
            
            // Write the installed version data.
            if (success)
              FileManager.writeFile(CLIENT_PATH + "/version.xml", "<version file=\"" + version + "\"/>\n");
          }
          
          // Update progress bar.
          if (success)
          {
            patchBar.setValue(100);
            setLaunchState(READY);
          }
          else
            setLaunchState(ERROR);
          
          break;
        }
      }
      
      // Wait some time before performing next action.
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e) { }
    }
  }
  
  // Loads account settings and window parameters from an XML file. Called automatically by the launcher constructor.
  private void loadData()
  {
    // Read XML data from file.
    String data = FileManager.readFile(defaultPath + "settings.xml");
    if (data != null)
    {
      // Parse the XML data.
      XMLTree tree = new XMLTree(data);
      if (tree.getRoot() != null)
      {
        XMLNode node = tree.getRoot();
        
        // Load current display mode.
        if (node.getAttribute("display") != null)
          displayMode = node.getIntAttribute("display");
        
        // Load frameless parameters.
        if (node.getAttribute("frameless") != null)
        {
          int values[] = ArrayUtils.stringToArray(node.getAttribute("frameless"), ',');
          if (values != null && values.length == 4)
          {
            framelessX = values[0];
            framelessY = values[1];
            framelessW = values[2];
            framelessH = values[3];
          }
          
          // Apply frameless settings.
          if (displayMode == FRAMELESS)
          {
            parameterX.setText("" + framelessX);
            parameterY.setText("" + framelessY);
            parameterW.setText("" + framelessW);
            parameterH.setText("" + framelessH);
          }
        }
        
        // Load windowed parameters.
        if (node.getAttribute("windowed") != null)
        {
          int values[] = ArrayUtils.stringToArray(node.getAttribute("windowed"), ',');
          if (values != null && values.length == 4)
          {
            windowedW = values[2];
            windowedH = values[3];
          }
          
          // Apply windowed settings.
          if (displayMode == WINDOWED)
          {
            parameterX.setText("-1");
            parameterY.setText("-1");
            parameterW.setText("" + windowedW);
            parameterH.setText("" + windowedH);
          }
        }
        
        // Load autologin configuration.
        autologin.setSelected(node.getBooleanAttribute("autologin"));
        
        // Load username and password.
        if (node.getAttribute("username") != null)
          username.setText(node.getAttribute("username"));
        if (node.getAttribute("password") != null)
          password.setText(node.getAttribute("password"));
        
        // Load custom command.
        if (node.getAttribute("command") != null)
          commandLine.setText(node.getAttribute("command"));
      }
    }
    
    // Check coordinates and set window parameters.
    checkCoordinates(true);
  }
  
  // Saves current account settings and window parameters to an XML file. Called automatically by windowClosing().
  private void saveData()
  {
    // Build the XML document.
    XMLTree tree = new XMLTree("<launcher" + 
      XMLAttribute.toString("display", displayMode) + 
      XMLAttribute.toString("frameless", framelessX + "," + framelessY + "," + framelessW + "," + framelessH) + 
      XMLAttribute.toString("windowed", "-1,-1," + windowedW + "," + windowedH) + 
      XMLAttribute.toString("autologin", autologin.isSelected()) + 
      XMLAttribute.toString("username", XMLTree.addEntities(username.getText())) + 
      XMLAttribute.toString("password", XMLTree.addEntities(password.getText())) + 
      XMLAttribute.toString("command", XMLTree.addEntities(commandLine.getText())) + "/>");
    
    // Write the document to file.
    FileManager.writeFile(defaultPath + "settings.xml", tree.toString());
  }
  
  // Updates the launch state and the log. Called by the constructor and automatically by the run() method. Expects a new launch state.
  private void setLaunchState(int state)
  {
    launchState = state;
    switch(state)
    {
      case CHECK:
      {
        startButton.setEnabled(false);
        break;
      }
      
      case DOWNLOAD:
      {
        startButton.setEnabled(false);
        break;
      }
      
      case UPDATE:
      {
        startButton.setEnabled(false);
        break;
      }
      
      case READY:
      {
        String log = FileManager.readFile(CLIENT_PATH + "/changes.html");
        if (log != null)
          changeLog.setText(log);
        else
          changeLog.setText("");
        startButton.setEnabled(true);
        break;
      }
      
      case ERROR:
      {
        startButton.setEnabled(false);
        changeLog.setText("Launcher was unable to download and install " + version + "." + "<p>" +
          "You can try manual install by downloading the zip file and placing it in the update folder: " + new File(UPDATE_PATH).getAbsolutePath() + "<p>" +
          "You can find the download links here: http://game.example/download.html");
        break;
      }
    }
  }
  
  // Updates the display fields and radio buttons. Expects a display mode. The window parameters are loaded from individual variables, if applicable. Also checks the parameter boundaries. Called when a display mode is chosen or the settings tab is selected.
  private void selectDisplayMode(int mode)
  {
    // Check coordinates.
    checkCoordinates(true);
    
    // Retrieve screen size to determine default values for windowed and fullscreen mode.
    Dimension screenSize = getToolkit().getScreenSize();
    
    // Enable or disable custom coordinate boxes depending upon selected mode.
    displayMode = mode;
    switch(mode)
    {
      case FULLSCREEN:
      {
        fullscreen.setSelected(true);
        frameless.setSelected(false);
        windowed.setSelected(false);
        parameterX.setText("0");
        parameterY.setText("0");
        parameterW.setText("" + screenSize.width);
        parameterH.setText("" + screenSize.height);
        parameterX.setEnabled(false);
        parameterY.setEnabled(false);
        parameterW.setEnabled(false);
        parameterH.setEnabled(false);
        break;
      }
      
      case FRAMELESS:
      {
        fullscreen.setSelected(false);
        frameless.setSelected(true);
        windowed.setSelected(false);
        if (framelessX < 0)
          framelessX = 0;
        if (framelessY < 0)
          framelessY = 0;
        if (framelessW < MIN_WIDTH)
          framelessW = MIN_WIDTH;
        if (framelessH < MIN_HEIGHT)
          framelessH = MIN_HEIGHT;
        if (framelessW > screenSize.width)
          framelessW = screenSize.width;
        if (framelessH > screenSize.height)
          framelessH = screenSize.height;
        if (framelessX > screenSize.width - framelessW)
          framelessX = screenSize.width - framelessW;
        if (framelessY > screenSize.height - framelessH)
          framelessY = screenSize.height - framelessH;
        parameterX.setText("" + framelessX);
        parameterY.setText("" + framelessY);
        parameterW.setText("" + framelessW);
        parameterH.setText("" + framelessH);
        parameterX.setEnabled(true);
        parameterY.setEnabled(true);
        parameterW.setEnabled(true);
        parameterH.setEnabled(true);
        break;
      }
      
      case WINDOWED:
      {
        fullscreen.setSelected(false);
        frameless.setSelected(false);
        windowed.setSelected(true);
        if (windowedW < MIN_WIDTH)
          windowedW = MIN_WIDTH;
        if (windowedH < MIN_HEIGHT)
          windowedH = MIN_HEIGHT;
        if (windowedW > screenSize.width - MARGIN_W)
          windowedW = screenSize.width - MARGIN_W;
        if (windowedH > screenSize.height - MARGIN_H)
          windowedH = screenSize.height - MARGIN_H;
        parameterX.setText("-1");
        parameterY.setText("-1");
        parameterW.setText("" + windowedW);
        parameterH.setText("" + windowedH);
        parameterX.setEnabled(false);
        parameterY.setEnabled(false);
        parameterW.setEnabled(true);
        parameterH.setEnabled(true);
        break;
      }
    }
  }
  
  // Sets the current window parameters from the entered values on the setting tab. If set to check the boxes, the entered values are updated. Does nothing if any of the boxes have not been created yet. If needed, individual parameters are set to their default value.
  private void checkCoordinates(boolean setText)
  {
    // Make sure that this method is not called too early.
    if (parameterX == null || parameterY == null || parameterW == null || parameterH == null)
      return;
    
    // Retrieve the screen dimension.
    Dimension screenSize = getToolkit().getScreenSize();
    
    // Check against any errors.
    switch(displayMode)
    {
      case FULLSCREEN:
      {
        if (setText)
        {
          parameterX.setText("0");
          parameterY.setText("0");
          parameterW.setText("" + screenSize.width);
          parameterH.setText("" + screenSize.height);
        }
        break;
      }
      
      case FRAMELESS:
      {
        try
        {
          int x = Integer.parseInt(parameterX.getText());
          int y = Integer.parseInt(parameterY.getText());
          int w = Integer.parseInt(parameterW.getText());
          int h = Integer.parseInt(parameterH.getText());
          if (x < 0)
            x = 0;
          if (y < 0)
            y = 0;
          if (w < MIN_WIDTH)
            w = MIN_WIDTH;
          if (h < MIN_HEIGHT)
            h = MIN_HEIGHT;
          if (w > screenSize.width)
            w = screenSize.width;
          if (h > screenSize.height)
            h = screenSize.height;
          if (x > screenSize.width - w)
            x = screenSize.width - w;
          if (y > screenSize.height - h)
            y = screenSize.height - h;
          framelessX = x;
          framelessY = y;
          framelessW = w;
          framelessH = h;
        }
        catch (Exception e)
        {
          framelessX = 0;
          framelessY = 0;
          framelessW = MIN_WIDTH;
          framelessH = MIN_HEIGHT;
        }
        if (setText)
        {
          parameterX.setText("" + framelessX);
          parameterY.setText("" + framelessY);
          parameterW.setText("" + framelessW);
          parameterH.setText("" + framelessH);
        }
        break;
      }
      
      case WINDOWED:
      {
        try
        {
          int w = Integer.parseInt(parameterW.getText());
          int h = Integer.parseInt(parameterH.getText());
          if (w < MIN_WIDTH)
            w = MIN_WIDTH;
          if (h < MIN_HEIGHT)
            h = MIN_HEIGHT;
          if (w > screenSize.width - MARGIN_W)
            w = screenSize.width - MARGIN_W;
          if (h > screenSize.height - MARGIN_H)
            h = screenSize.height - MARGIN_H;
          windowedW = w;
          windowedH = h;
        }
        catch (Exception e)
        {
          windowedW = MIN_WIDTH;
          windowedH = MIN_HEIGHT;
        }
        if (setText)
        {
          parameterX.setText("-1");
          parameterY.setText("-1");
          parameterW.setText("" + windowedW);
          parameterH.setText("" + windowedH);
        }
        break;
      }
    }
  }
  
  // Called when a button is pressed in the launcher.
  public void actionPerformed(ActionEvent event)
  {
    // Refresh timer is used to update status on the progress bars.
    if (event.getSource() == refreshTimer)
    {
      if (launchState == DOWNLOAD && downloadSize > 0)
      {
        int percent = (int)(FileManager.bytesDownloaded * 100 / downloadSize);
        patchBar.setValue(percent);
      }
      else if (launchState == UPDATE && extractSize > 0)
      {
        int percent = (int)(FileManager.bytesExtracted * 100 / extractSize);
        patchBar.setValue(percent);
      }
    }
    // Start button executes the client.
    else if (event.getSource() == startButton)
    {
      // Calculate the path to the game executable.
      File file = new File(CLIENT_PATH);
      String path;
      if (System.getProperty("os.name").indexOf("Windows") != -1)
        path = file.getAbsolutePath() + "\\Rogue.exe";
      else
        path = file.getAbsolutePath() + "/Rogue.exe";
      ArrayList<String> command = new ArrayList<String>(Arrays.asList(path));
      
      // Add window parameters.
      if (displayMode == FRAMELESS)
      {
        command.addAll(Arrays.asList("-fs", "-x", "" + framelessX, "-y", "" + framelessY, "-w", "" + framelessW, "-h", "" + framelessH));
      }
      else if (displayMode == WINDOWED)
      {
        command.addAll(Arrays.asList("-w", "" + windowedW, "-h", "" + windowedH));
      }
      
      // Add login settings.
      if (autologin.isSelected())
        command.add("-login");
      if (username.getText().length() > 0)
        command.addAll(Arrays.asList("-user", username.getText()));
      if (password.getText().length() > 0)
        command.addAll(Arrays.asList("-pass", password.getText()));
      
      // Add custom command, split into its arguments.
      if (commandLine.getText().trim().length() > 0)
        command.addAll(Arrays.asList(commandLine.getText().trim().split("\\s+")));
      
      // Set windows state.
      if (windows)
        command.add("-windows");
      
      // Execute the command, each argument whole.
      try
      {
        Runtime.getRuntime().exec(command.toArray(new String[0]));
        windowClosing(null);
      }
      catch (Exception e)
      {
        changeLog.setText("Unable to execute command: " + String.join(" ", command));
      }
    }
    // Set parameters.
    else if (event.getSource() == fullscreen)
    {
      selectDisplayMode(FULLSCREEN);
    }
    else if (event.getSource() == frameless)
    {
      selectDisplayMode(FRAMELESS);
    }
    else if (event.getSource() == windowed)
    {
      selectDisplayMode(WINDOWED);
    }
  }
  
  // Called when the launcher tab switches.
  public void stateChanged(ChangeEvent event)
  {
    if (event.getSource() == tabbedPane)
    {
      switch(tabbedPane.getSelectedIndex())
      {
        case 0:
        {
          checkCoordinates(true);
          break;
        }
        case 1:
        {
          selectDisplayMode(displayMode);
          break;
        }
      }
    }
  }
  
  // Implementation for the window actions.
  public void windowOpened(WindowEvent event) { }
  public void windowClosed(WindowEvent event) { }
  
  // Called when the user closes the launcher.
  // Saves the settings before exiting.
  public void windowClosing(WindowEvent event)
  {
    checkCoordinates(true);
    saveData();
    dispose();
    System.exit(0);
  }
  
  // Implementation for the window actions.
  public void windowActivated(WindowEvent event) { }
  public void windowDeactivated(WindowEvent event) { }
  public void windowIconified(WindowEvent event) { }
  public void windowDeiconified(WindowEvent event) { }
  
  // The main launcher method. Creates a launcher instance and does nothing else. Expects command line arguments.
  public static void main(String[] args)
  {
    try
    {
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception e) { }
    new Launcher(args);
  }
}
