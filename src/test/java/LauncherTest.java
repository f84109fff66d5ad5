import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import libs.epixx.util.FileManager;

// Runs the launcher through Launcher as main() builds it. Maven runs the tests in a scratch folder, since the launcher works in its current folder.
public class LauncherTest
{
  // The launcher's states, as Launcher numbers them.
  private static final int DOWNLOAD = 1;
  private static final int READY = 3;
  private static final int ERROR = 4;
  
  // The client that the test updates carry, as name and content pairs with a folder, and the sum of the contents' sizes.
  private static final String[] CLIENT = { "Rogue.exe", "new client", "changes.html", "New changes", "rt/lib.dat", "runtime" };
  private static final int CLIENT_SIZE = 28;
  
  // Launchers opened by the running test.
  private final List<Launcher> launchers = new ArrayList<>();
  
  // The patch server of the running test, if any.
  private HttpServer server;
  
  // Starts each test with no client, update, settings or patch data.
  @Before
  public void clearFolder()
  {
    FileManager.deleteDirectory("client", true);
    FileManager.deleteDirectory("update", true);
    FileManager.deleteFile("settings.xml");
    FileManager.deleteFile("patch.xml");
    FileManager.deleteDirectory("with space", true);
  }
  
  // Stops the launchers and the patch server without reaching windowClosing(), which ends the JVM.
  @After
  public void close() throws Exception
  {
    for(Launcher launcher : launchers)
    {
      Field running = Launcher.class.getDeclaredField("running");
      running.setAccessible(true);
      waitFor(() -> running.getBoolean(launcher));
      running.set(launcher, false);
      get(launcher, "refreshTimer", Timer.class).stop();
      get(launcher, "thread", Thread.class).join(5000);
      launcher.dispose();
    }
    if (server != null)
      server.stop(0);
  }
  
  // The window opens with its tabs; -url is taken, and -windows on Linux leaves the settings in the current folder.
  @Test
  public void startOpensWindowAndTakesArguments() throws Exception
  {
    Launcher launcher = open("-url", "file:missing.xml", "-windows");
    assertTrue(launcher.isVisible());
    assertEquals("Rogue's Tale Launcher 1.00 (140112)", launcher.getTitle());
    JTabbedPane tabs = get(launcher, "tabbedPane", JTabbedPane.class);
    assertEquals("Launch,Settings", tabs.getTitleAt(0) + "," + tabs.getTitleAt(1));
    assertEquals("file:missing.xml", get(launcher, "versionUrl", String.class));
    assertTrue(get(launcher, "windows", Boolean.class));
    assertEquals("", get(launcher, "defaultPath", String.class));
  }
  
  // An installed version equal to the latest is ready with its change log; malformed patch data is an unknown latest version.
  @Test
  public void checkComparesInstalledAndLatestVersion() throws Exception
  {
    // The installed version is the latest.
    FileManager.createDirectory("client");
    FileManager.writeFile("client/version.xml", "<version file=\"1.07.zip\"/>");
    FileManager.writeFile("client/changes.html", "Current changes");
    FileManager.writeFile("patch.xml", patchData("1.07.zip", 10, "file:missing.zip"));
    Launcher latest = open("-url", "file:patch.xml");
    waitForState(latest, READY);
    assertEquals("Current changes", log(latest));
    assertTrue(get(latest, "startButton", AbstractButton.class).isEnabled());
    assertFalse(FileManager.fileExists("update/1.07.zip"));
    
    // Malformed patch data, answered once the change log is watched.
    CountDownLatch watched = new CountDownLatch(1);
    serve(exchange ->
    {
      byte[] data = "<patch file=\"1.08.zip\"".getBytes(StandardCharsets.UTF_8);
      await(watched);
      reply(exchange, data, data.length);
    });
    Launcher unknown = open("-url", url("/patch.xml"));
    List<String> logs = new CopyOnWriteArrayList<>();
    get(unknown, "changeLog", JEditorPane.class).getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent event) { logs.add(log(unknown)); }
      public void removeUpdate(DocumentEvent event) { }
      public void changedUpdate(DocumentEvent event) { }
    });
    watched.countDown();
    waitForState(unknown, READY);
    assertTrue(logs.toString(), logs.stream().anyMatch(text -> text.contains("Installed version: 1.07.zip") && text.contains("Latest version: Unknown")));
    assertEquals("Current changes", log(unknown));
  }
  
  // Each display mode sets the boxes, and switching tabs clamps what was typed or falls back to the defaults.
  @Test
  public void windowSettingsClampTypedValues() throws Exception
  {
    Launcher launcher = open("-url", "file:missing.xml");
    Dimension screen = launcher.getToolkit().getScreenSize();
    JTabbedPane tabs = get(launcher, "tabbedPane", JTabbedPane.class);
    tabs.setSelectedIndex(1);
    
    // Fullscreen shows the whole screen in locked boxes.
    click(launcher, "fullscreen");
    assertEquals("0,0," + screen.width + "," + screen.height, boxes(launcher, null));
    assertFalse(get(launcher, "parameterW", JTextField.class).isEnabled());
    
    // Frameless stays inside the screen and at least 960x600.
    click(launcher, "frameless");
    boxes(launcher, "-5,99999,100,50");
    tabs.setSelectedIndex(0);
    assertEquals("0," + (screen.height - 600) + ",960,600", boxes(launcher, null));
    
    // Windowed keeps a margin, and a box without a number gives the defaults.
    tabs.setSelectedIndex(1);
    click(launcher, "windowed");
    boxes(launcher, "5,5,99999,100");
    tabs.setSelectedIndex(0);
    assertEquals("-1,-1," + (screen.width - 20) + ",600", boxes(launcher, null));
    boxes(launcher, "-1,-1,1000,abc");
    tabs.setSelectedIndex(1);
    assertEquals("-1,-1,960,600", boxes(launcher, null));
  }
  
  // The settings saved on closing are read back at the next start, text with entities included.
  @Test
  public void settingsAreSavedAndReadBack() throws Exception
  {
    String text = "a&b<c>\"d'e";
    Launcher first = open("-url", "file:missing.xml");
    get(first, "tabbedPane", JTabbedPane.class).setSelectedIndex(1);
    click(first, "windowed");
    boxes(first, "-1,-1,1000,700");
    click(first, "frameless");
    boxes(first, "10,20,970,610");
    account(first, true, text, text + "1", text + "2");
    
    // Save as windowClosing() does before it ends the JVM.
    invoke(first, "checkCoordinates", true);
    invoke(first, "saveData");
    
    Launcher second = open("-url", "file:missing.xml");
    assertEquals("10,20,970,610", boxes(second, null));
    assertTrue(get(second, "autologin", AbstractButton.class).isSelected());
    assertEquals(text, get(second, "username", JTextField.class).getText());
    assertEquals(text + "1", get(second, "password", JTextField.class).getText());
    assertEquals(text + "2", get(second, "commandLine", JTextField.class).getText());
    click(second, "windowed");
    assertEquals("-1,-1,1000,700", boxes(second, null));
  }
  
  // Settings that can't be read leave the defaults: a size list with a part that is not a number, or a malformed file.
  @Test
  public void unreadableSettingsKeepDefaults() throws Exception
  {
    FileManager.writeFile("settings.xml", "<launcher display=\"1\" frameless=\"10,x,970,610\" username=\"u\"/>");
    Launcher launcher = open("-url", "file:missing.xml");
    assertEquals("0,0,960,600", boxes(launcher, null));
    assertEquals("u", get(launcher, "username", JTextField.class).getText());
    
    FileManager.writeFile("settings.xml", "<launcher display=\"1\" username=\"u\"");
    launcher = open("-url", "file:missing.xml");
    assertEquals(0, (int)get(launcher, "displayMode", Integer.class));
    assertEquals("", get(launcher, "username", JTextField.class).getText());
  }
  
  // START GAME builds the client's command line from the settings, and says so when it can't run it.
  @Test
  public void startGameBuildsCommandLine() throws Exception
  {
    Launcher launcher = open("-url", "file:missing.xml", "-windows");
    waitForState(launcher, READY);
    JTabbedPane tabs = get(launcher, "tabbedPane", JTabbedPane.class);
    String client = "Unable to execute command: " + new File("client").getAbsolutePath() + "/Rogue.exe";
    
    // Frameless, with the account and the custom command.
    tabs.setSelectedIndex(1);
    click(launcher, "frameless");
    boxes(launcher, "1,2,970,610");
    account(launcher, true, "user", "pass", "-debug");
    tabs.setSelectedIndex(0);
    click(launcher, "startButton");
    assertEquals(client + " -fs -x 1 -y 2 -w 970 -h 610 -login -user user -pass pass -debug -windows", log(launcher));
    
    // Windowed, with no account.
    tabs.setSelectedIndex(1);
    click(launcher, "windowed");
    account(launcher, false, "", "", "");
    tabs.setSelectedIndex(0);
    click(launcher, "startButton");
    assertEquals(client + " -w 960 -h 600 -windows", log(launcher));
    
    // A client whose path holds a space runs, and gets an account with spaces and the custom command's parts as whole arguments; START GAME ends the launcher, so it runs in its own JVM.
    FileManager.createDirectory("with space/client");
    FileManager.writeFile("with space/client/Rogue.exe", "#!/bin/sh\nprintf '%s\\n' \"$@\" > \"$(dirname \"$0\")/args.txt\"\n");
    new File("with space/client/Rogue.exe").setExecutable(true);
    FileManager.writeFile("with space/settings.xml", "<launcher display=\"2\" username=\"a b\" password=\"p q\" command=\" -debug  -x \"/>");
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "LauncherTest").directory(new File("with space")).inheritIO().start();
    assertTrue(process.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());
    assertEquals("-w\n960\n-h\n600\n-user\na b\n-pass\np q\n-debug\n-x\n", FileManager.readFile("with space/client/args.txt"));
  }
  
  // Opens a launcher in the current folder as main() does, and presses START GAME once it is ready; exits with 1 if the launcher is still open then.
  public static void main(String[] args) throws Exception
  {
    Launcher launcher = new Launcher(new String[] { "-url", "file:missing.xml" });
    waitForState(launcher, READY);
    click(launcher, "startButton");
    System.exit(1);
  }
  
  // The update comes from the first mirror that gives the whole file, and the progress bar follows it.
  @Test
  public void downloadTakesFirstWholeMirror() throws Exception
  {
    byte[] zip = zip();
    int half = zip.length / 2;
    CountDownLatch rest = new CountDownLatch(1);
    serve(exchange ->
    {
      String path = exchange.getRequestURI().getPath();
      if (path.equals("/patch.xml"))
      {
        byte[] data = patchData("1.07.zip", zip.length, url("/missing.zip"), url("/short.zip"), url("/whole.zip")).getBytes(StandardCharsets.UTF_8);
        reply(exchange, data, data.length);
      }
      else if (path.equals("/short.zip"))
        reply(exchange, zip, zip.length - 1);
      else if (path.equals("/whole.zip"))
      {
        exchange.sendResponseHeaders(200, zip.length);
        OutputStream out = exchange.getResponseBody();
        out.write(zip, 0, half);
        out.flush();
        await(rest);
        out.write(zip, half, zip.length - half);
        out.close();
      }
      else
        reply(exchange, null, 0);
    });
    Launcher launcher = open("-url", url("/patch.xml"));
    
    // Halfway through the third mirror, after the first two failed.
    JProgressBar bar = get(launcher, "patchBar", JProgressBar.class);
    waitFor(() -> bar.getValue() == half * 100 / zip.length);
    assertEquals(DOWNLOAD, (int)get(launcher, "launchState", Integer.class));
    String log = log(launcher);
    assertTrue(log, log.contains("Installed version: None") && log.contains("Latest version: 1.07.zip"));
    assertEquals(log, 3, log.split("Downloading update, please wait...", -1).length - 1);
    
    rest.countDown();
    waitForState(launcher, READY);
    assertEquals(zip.length, FileManager.getFileSize("update/1.07.zip"));
  }
  
  // A whole zip already in the update folder replaces the old client with no download.
  @Test
  public void installReplacesClientFromZip() throws Exception
  {
    FileManager.createDirectory("client/rt");
    FileManager.writeFile("client/rt/old.dat", "old");
    FileManager.writeFile("client/changes.html", "Old changes");
    FileManager.writeFile("client/version.xml", "<version file=\"1.06.zip\"/>");
    byte[] zip = zip();
    FileManager.createDirectory("update");
    try (OutputStream out = new FileOutputStream("update/1.07.zip"))
    {
      out.write(zip);
    }
    FileManager.writeFile("patch.xml", patchData("1.07.zip", zip.length, "file:missing.zip"));
    Launcher launcher = open("-url", "file:patch.xml");
    waitForState(launcher, READY);
    assertFalse(FileManager.fileExists("client/rt/old.dat"));
    assertEquals("runtime", FileManager.readFile("client/rt/lib.dat"));
    assertEquals("new client", FileManager.readFile("client/Rogue.exe"));
    assertEquals("<version file=\"1.07.zip\"/>\n", FileManager.readFile("client/version.xml"));
    assertEquals(CLIENT_SIZE, FileManager.bytesExtracted);
    assertEquals("New changes", log(launcher));
    assertTrue(get(launcher, "startButton", AbstractButton.class).isEnabled());
  }
  
  // When no mirror gives the update, or its zip can't be extracted, the log offers the manual install and START GAME stays disabled.
  @Test
  public void failedUpdateOffersManualInstall() throws Exception
  {
    String manual = "placing it in the update folder: " + new File("update").getAbsolutePath();
    FileManager.writeFile("patch.xml", patchData("1.07.zip", 8, "file:missing1.zip", "file:missing2.zip"));
    for(String zip : new String[] { null, "not zip!" })
    {
      if (zip != null)
        FileManager.writeFile("update/1.07.zip", zip);
      Launcher launcher = open("-url", "file:patch.xml");
      waitForState(launcher, ERROR);
      assertTrue(log(launcher), log(launcher).contains(manual));
      assertFalse(get(launcher, "startButton", AbstractButton.class).isEnabled());
    }
    assertNull(FileManager.readFile("client/version.xml"));
  }
  
  // Opens a launcher with the arguments, as main() does.
  private Launcher open(String... args)
  {
    Launcher launcher = new Launcher(args);
    launchers.add(launcher);
    return launcher;
  }
  
  // Returns a private field of the launcher.
  private static <T> T get(Launcher launcher, String name, Class<T> type) throws Exception
  {
    Field field = Launcher.class.getDeclaredField(name);
    field.setAccessible(true);
    return type.cast(field.get(launcher));
  }
  
  // Calls a private method of the launcher, whose arguments are booleans.
  private static void invoke(Launcher launcher, String name, Object... args) throws Exception
  {
    Class<?>[] types = new Class<?>[args.length];
    java.util.Arrays.fill(types, boolean.class);
    Method method = Launcher.class.getDeclaredMethod(name, types);
    method.setAccessible(true);
    method.invoke(launcher, args);
  }
  
  // Clicks a button of the launcher.
  private static void click(Launcher launcher, String button) throws Exception
  {
    get(launcher, button, AbstractButton.class).doClick();
  }
  
  // Types "X,Y,W,H" into the window boxes, if given, and returns what they hold in the same form.
  private static String boxes(Launcher launcher, String values) throws Exception
  {
    String[] names = { "parameterX", "parameterY", "parameterW", "parameterH" };
    String text = "";
    for(int i = 0; i < names.length; i++)
    {
      JTextField box = get(launcher, names[i], JTextField.class);
      if (values != null)
        box.setText(values.split(",")[i]);
      text += (i > 0 ? "," : "") + box.getText();
    }
    return text;
  }
  
  // Sets the account and expert settings.
  private static void account(Launcher launcher, boolean autologin, String username, String password, String command) throws Exception
  {
    get(launcher, "autologin", AbstractButton.class).setSelected(autologin);
    get(launcher, "username", JTextField.class).setText(username);
    get(launcher, "password", JTextField.class).setText(password);
    get(launcher, "commandLine", JTextField.class).setText(command);
  }
  
  // Returns the change log as plain text.
  private static String log(Launcher launcher)
  {
    try
    {
      Document document = get(launcher, "changeLog", JEditorPane.class).getDocument();
      return document.getText(0, document.getLength()).trim();
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }
  
  // Waits up to 20 seconds for the condition.
  private static void waitFor(Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while(!condition.call())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }
  
  // Waits for the launcher to reach the state and rest after it, once the state has set the log and the button.
  private static void waitForState(Launcher launcher, int state) throws Exception
  {
    Thread thread = get(launcher, "thread", Thread.class);
    waitFor(() -> get(launcher, "launchState", Integer.class) == state && thread.getState() == Thread.State.TIMED_WAITING);
  }
  
  // Returns patch data that names the zip, its download size, the test client's extract size and the mirrors.
  private static String patchData(String file, long download, String... mirrors)
  {
    String text = "<patch file=\"" + file + "\" download=\"" + download + "\" extract=\"" + CLIENT_SIZE + "\">";
    for(String mirror : mirrors)
      text += "<mirror url=\"" + mirror + "\"/>";
    return text + "</patch>";
  }
  
  // Returns the test client as a zip.
  private static byte[] zip() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes))
    {
      for(int i = 0; i < CLIENT.length; i += 2)
      {
        out.putNextEntry(new ZipEntry(CLIENT[i]));
        out.write(CLIENT[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return bytes.toByteArray();
  }
  
  // Starts a patch server on this machine that answers each request with the handler.
  private void serve(HttpHandler handler) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", handler);
    server.start();
  }
  
  // Returns the URL of a path on the patch server.
  private String url(String path)
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }
  
  // Answers with the first bytes of the body, or "not found" when there is none.
  private static void reply(HttpExchange exchange, byte[] body, int length) throws IOException
  {
    exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : length);
    if (body != null)
      exchange.getResponseBody().write(body, 0, length);
    exchange.close();
  }
  
  // Waits up to 20 seconds for the latch.
  private static void await(CountDownLatch latch)
  {
    try
    {
      latch.await(20, TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }
}
