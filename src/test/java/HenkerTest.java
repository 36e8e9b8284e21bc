/*
 * Starts the game through its main method with an optional ini file written first, captures what
 * it prints, and then drives the window through its button menu, synthetic key and mouse events on
 * the canvas, and the modal dialogs it opens. After each step it checks fields of the game object.
 * The helpers are layered: edt and later hand work to the event thread, waitFor polls a condition,
 * shown and dialog find the visible dialog, and text and answer read and reply to it. Each test
 * begins with start or a Util call, and cleanup removes every window a test left open.
 */
import static java.util.concurrent.CompletableFuture.supplyAsync;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the game as main joins it; the dialogs, modal, are answered as a player would;
// Util's are called off the event thread.

class HenkerTest {
  /**
   * The file name is appended directly to the JINI value, so that value must end with a separator
   * for the file to land inside its directory.
   */
  static final File INI= new File(System.getenv("JINI") + "Henker.ini");
  Henker mf;
  String out,err;     // what start printed
  /**
   * Set by the default uncaught-exception handler that start installs, so a test can check that
   * input which has no word to act on throws nothing.
   */
  Throwable fault;    // what the event thread threw

  // ------------------------------------------------
  @AfterEach
  void cleanup() throws Exception {
    // Asks again after each dispose, since one reply can be followed by another dialog; the method
    // reference binds the dialog found at that moment.
    while (shown() != null) {
      edt(shown()::dispose);
    }
    // mf stays null in tests that call only Util, so there is no game window to dispose.
    if (mf != null) {
      edt(mf::dispose);
    }
  }

  // ------------------------------------------------
  void start(String ini) throws Exception {
    // The originals are restored in the finally block even if main throws; otherwise later output
    // would keep going into these buffers.
    PrintStream po= System.out,pe= System.err;
    ByteArrayOutputStream bo= new ByteArrayOutputStream(),be= new ByteArrayOutputStream();

    // Deleting first makes a null ini mean no file at all, which the game reports on its status
    // button.
    INI.delete();
    if (ini != null) {
      INI.getParentFile().mkdirs();
      Files.writeString(INI.toPath(),ini);
    }
    // Autoflush puts each println into the buffer before toString reads it.
    System.setOut(new PrintStream(bo,true));
    System.setErr(new PrintStream(be,true));
    try {
      // invokeAndWait returns only after main has finished on the event thread, so Henker.mf is
      // set when it is read below.
      edt(() -> Henker.main(new String[0]));
    }
    finally {
      System.setOut(po);
      System.setErr(pe);
    }
    Thread.setDefaultUncaughtExceptionHandler((th,ex) -> fault= ex);
    out= bo.toString();
    err= be.toString();
    mf= Henker.mf;
    // Waits until the canvas width the game recorded matches the real width, so layout has settled
    // before click coordinates are computed from cnvx, btnw and btnh.
    waitFor(() -> mf.cnvx > 0 && mf.cnvx == mf.cnvs.getWidth());
  }

  // ------------------------------------------------
  static void edt(Runnable rr) throws Exception {
    // A Runnable that throws comes back wrapped in InvocationTargetException, which the quit test
    // relies on.
    EventQueue.invokeAndWait(rr);
  }

  // ------------------------------------------------
  // runs rr on the event thread and returns once it is done or a modal dialog shows
  static void later(Runnable rr) throws Exception {
    EventQueue.invokeLater(rr);
    // The empty task is queued behind rr, so this returns once rr has run, or sooner when rr opens
    // a modal dialog, because the dialog's own event loop dispatches the empty task.
    edt(() -> {});
  }

  // ------------------------------------------------
  static void waitFor(BooleanSupplier bs) throws Exception {
    // Polls every 20 ms for up to 5 seconds, then fails the test with "timed out".
    long end= System.currentTimeMillis() + 5000;
    while (!bs.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end,"timed out");
      Thread.sleep(20);
    }
  }

  // ------------------------------------------------
  static ArrayList<Component> all(Container cc,ArrayList<Component> ar) {
    // Depth-first, each parent before its children; text depends on this order to pick the first
    // text component.
    for (Component ch : cc.getComponents()) {
      ar.add(ch);
      if (ch instanceof Container) {
        all((Container)ch,ar);
      }
    }
    return ar;
  }

  // ------------------------------------------------
  static JDialog shown() {
    for (Window ww : Window.getWindows()) {
      // Window.getWindows also lists disposed windows, so isShowing keeps only a dialog actually
      // on screen; the first match in that list is returned.
      if (ww instanceof JDialog && ww.isShowing()) {
        return (JDialog)ww;
      }
    }
    return null;
  }

  // ------------------------------------------------
  static JDialog dialog() throws Exception {
    waitFor(() -> shown() != null);
    return shown();
  }

  // ------------------------------------------------
  // the text a dialog shows: its text area, else its text field
  static String text(JDialog dd) {
    String rv= null;
    for (Component cc : all(dd.getContentPane(),new ArrayList<>())) {
      // Only the first text component in traversal order counts, and the result stays null when
      // the dialog has none.
      if (cc instanceof JTextComponent && rv == null) {
        rv= ((JTextComponent)cc).getText();
      }
    }
    return rv;
  }

  // ------------------------------------------------
  // types ss and presses OK, or presses Cancel when ss is null
  static void answer(JDialog dd,String ss) throws Exception {
    edt(() -> {
      for (Component cc : all(dd.getContentPane(),new ArrayList<>())) {
        // With a null answer the fields are left untouched and only Cancel is pressed.
        if (cc instanceof JTextComponent && ss != null) {
          ((JTextComponent)cc).setText(ss);
        }
        if (cc instanceof JComboBox && ss != null) {
          ((JComboBox<?>)cc).setSelectedItem(ss);
        }
      }
    });
    for (Component cc : all(dd.getContentPane(),new ArrayList<>())) {
      if (cc instanceof AbstractButton
          && ((AbstractButton)cc).getText().equals(ss == null ? "Cancel" : "OK")) {
        // Clicked through later rather than edt because OK can open the next modal dialog, such as
        // the lookup result, which would hold invokeAndWait until it closed.
        later(((AbstractButton)cc)::doClick);
      }
    }
    // Waiting for this dialog to close keeps a following dialog call from returning the same one.
    waitFor(() -> !dd.isShowing());
  }

  // ------------------------------------------------
  // the popup menu on show, after a click on the button or a key
  static JPopupMenu popup() {
    // Element 0 of the selected path is the open popup; with nothing selected the path is empty
    // and this index throws.
    return (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
  }

  // ------------------------------------------------
  JMenuItem item(String name) throws Exception {
    JMenuItem rv= null;

    // The popup is opened only to read its items and is closed again, so a later click on the item
    // runs with the menu shut; rv is null when no item carries the name.
    edt(mf.sbar::doClick);
    for (Component cc : popup().getComponents()) {
      if (((JMenuItem)cc).getText().equals(name)) {
        rv= (JMenuItem)cc;
      }
    }
    edt(() -> popup().setVisible(false));
    return rv;
  }

  // ------------------------------------------------
  void menu(String name) throws Exception {
    // Uses later because the chosen action may open a modal dialog.
    later(item(name)::doClick);
  }

  // ------------------------------------------------
  void key(int vk) throws Exception {
    // Only the key code is set, with no key char; a letter passed as a char works because VK_A to
    // VK_Z equal 'A' to 'Z'.
    later(() -> mf.cnvs.dispatchEvent(
            new KeyEvent(mf.cnvs,KeyEvent.KEY_PRESSED,0,0,vk,KeyEvent.CHAR_UNDEFINED)));
  }

  // ------------------------------------------------
  void click(int xx,int yy) throws Exception {
    // A single left-button click at canvas coordinates.
    later(() -> mf.cnvs.dispatchEvent(
            new MouseEvent(mf.cnvs,MouseEvent.MOUSE_CLICKED,0,0,xx,yy,1,false,MouseEvent.BUTTON1)));
  }

  // ------------------------------------------------
  String word() {
    StringBuilder sb= new StringBuilder();
    for (Character ch : mf.guess) {
      sb.append(ch);
    }
    return sb.toString();
  }

  // ------------------------------------------------
  // a consonant of the word, or (hit false) one not in it
  char letter(boolean hit) {
    // Only consonants are tried, since the vowels and Y are revealed from the start; 0 comes back
    // when no consonant fits.
    for (char ch : "BCDFGHJKLMNPQRSTVWXZ".toCharArray()) {
      if ((mf.target.indexOf(ch) >= 0) == hit) {
        return ch;
      }
    }
    return 0;
  }

  // ------------------------------------------------
  @Test
  void startOpensTheWindow() throws Exception {
    start(null);
    assertTrue(out.startsWith("starting Henker"));
    assertEquals("Henker",mf.getTitle());
    // With maxx 1920 the width is 960 and the x position (1920 - 960) / 2 = 480, which centres the
    // window.
    assertEquals(new Dimension(mf.maxx * 50 / 100,mf.maxy * 80 / 100),mf.getSize());
    assertEquals((mf.maxx - mf.getWidth()) / 2,mf.getX());
    assertNotNull(mf.getIconImage());
    assertEquals(new Color(16,16,128),mf.sbar.getBackground());
    assertEquals(Color.WHITE,mf.cnvs.getBackground());
    assertEquals("no ini file",mf.sbar.getText());
  }

  // ------------------------------------------------
  @Test
  void settingsComeFromTheIniFile() throws Exception {
    start("UIFN=Serif\nUIFS=30\nWXP=60\nWYP=40\n");
    assertEquals("Click Here",mf.sbar.getText());
    assertEquals("Serif",mf.sbar.getFont().getName());
    assertEquals(30,mf.sbar.getFont().getSize());
    // The dialog message font is expected at 15 while the button font is 30.
    assertEquals(15,UIManager.getFont("OptionPane.messageFont").getSize());
    assertEquals(new Dimension(mf.maxx * 60 / 100,mf.maxy * 40 / 100),mf.getSize());
  }

  // ------------------------------------------------
  @Test
  void aBadNumberEndsTheIniFile() throws Exception {
    // Reading stops at the bad WXP value: UIFS, read before it, still applies, while WYP=40 after
    // it is ignored and the size stays at the 50 by 80 default.
    start("UIFS=30\nWXP=wide\nWYP=40\n");
    assertTrue(err.contains("Exception: java.lang.NumberFormatException"));
    assertEquals(30,mf.sbar.getFont().getSize());
    assertEquals(new Dimension(mf.maxx * 50 / 100,mf.maxy * 80 / 100),mf.getSize());
  }

  // ------------------------------------------------
  @Test
  void buttonAndF1PopUpTheMenu() throws Exception {
    String names;

    start(null);
    edt(mf.sbar::doClick);
    names= "";
    for (Component cc : popup().getComponents()) {
      // Each item's text is followed by its mnemonic as a char, so "NextWord" with mnemonic N
      // gives "NextWordN ".
      names += ((JMenuItem)cc).getText() + (char)((JMenuItem)cc).getMnemonic() + " ";
    }
    assertEquals("NextWordN LookupL LookupFromDefinitionD MinimizeM QuitQ ",names);
    edt(() -> popup().setVisible(false));
    menu("NextWord");
    // F1 on the canvas pops up the same menu as the button, with the button as its invoker.
    key(KeyEvent.VK_F1);
    assertTrue(popup().isShowing());
    assertSame(mf.sbar,popup().getInvoker());
  }

  // ------------------------------------------------
  @Test
  void nextWordGivesTheVowelsAndTwentyLetters() throws Exception {
    start(null);
    menu("NextWord");
    assertTrue(mf.wrds.contains(mf.target));
    // For a target "HOUSE" the expected pattern is "?OU?E".
    assertEquals(mf.target.replaceAll("[^AEIOUY]","?"),word());
    assertEquals(20,mf.available.size());
    assertFalse(mf.available.stream().anyMatch(ch -> "AEIOUY ".indexOf(ch) >= 0));
    assertEquals("#Errors 0",mf.sbar.getText());
  }

  // ------------------------------------------------
  @Test
  void keysGuessLettersAndCountMisses() throws Exception {
    char hit,miss;

    start(null);
    // A key press before any word is chosen must not throw on the event thread.
    key(KeyEvent.VK_B);
    assertNull(fault);
    menu("NextWord");
    hit= letter(true);
    miss= letter(false);
    key(hit);
    assertEquals(mf.target.replaceAll("[^AEIOUY" + hit + "]","?"),word());
    assertFalse(mf.available.contains(hit));
    // A used letter keeps its slot in the 20-letter list, which the grid layout depends on; the
    // click test shows it becoming a blank.
    assertEquals(20,mf.available.size());
    assertEquals("#Errors 0",mf.sbar.getText());
    key(miss);
    assertFalse(mf.available.contains(miss));
    assertEquals("#Errors 1",mf.sbar.getText());
    // Keying the same miss again still adds an error.
    key(miss);
    assertEquals("#Errors 2",mf.sbar.getText());
  }

  // ------------------------------------------------
  @Test
  void clicksGuessOnlyLettersOfTheGrid() throws Exception {
    int idx,xx,yy;

    start(null);
    click(10,10);
    assertNull(fault);
    menu("NextWord");
    idx= mf.available.indexOf(letter(false));
    // The grid has 5 columns: index 7 is column 2, row 1, and the click lands at the cell centre 2
    // * btnw + btnw / 2.
    xx= (idx % 5) * mf.btnw + mf.btnw / 2;
    yy= (idx / 5) * mf.btnh + mf.btnh / 2;
    click(xx,yy);
    assertEquals(' ',mf.available.get(idx));
    assertEquals("#Errors 1",mf.sbar.getText());
    // A second click on the now blank cell and a click below the grid at three quarters of the
    // height must leave the error count unchanged.
    click(xx,yy);
    click(mf.cnvx / 2,mf.cnvy * 3 / 4);
    assertEquals("#Errors 1",mf.sbar.getText());
    assertEquals(19,mf.available.stream().filter(ch -> ch != ' ').count());
  }

  // ------------------------------------------------
  @Test
  void aSolvedWordShowsItsDefinitionOnce() throws Exception {
    JDialog dd;

    start(null);
    menu("NextWord");
    // Repeated letters and vowels are keyed too, so guessing an already shown letter must not
    // prevent solving.
    for (char ch : mf.target.toCharArray()) {
      key(ch);
    }
    dd= dialog();
    assertEquals(mf.defs.get(mf.wrds.indexOf(mf.target)),text(dd));
    answer(dd,"");
    assertEquals(mf.target,word());
    // Once the word is solved, another key must not bring the definition dialog back.
    key(KeyEvent.VK_B);
    assertNull(shown());
  }

  // ------------------------------------------------
  @Test
  void lookupShowsAListedWord() throws Exception {
    JDialog dd;
    String ww;

    start(null);
    ww= mf.wrds.get(3);
    menu("Lookup");
    // Lower-case input still finds the word.
    answer(dialog(),ww.toLowerCase());
    dd= dialog();
    assertEquals(ww + "\n" + mf.defs.get(3),text(dd));
    answer(dd,"");
    // An unknown word, empty text and Cancel each end without any result dialog.
    for (String ss : new String[] {"NOSUCHWORD","",null}) {
      menu("Lookup");
      answer(dialog(),ss);
      assertNull(shown());
    }
  }

  // ------------------------------------------------
  @Test
  void lookupFromDefinitionStartsWithTheDefinition() throws Exception {
    JDialog dd;

    start(null);
    // With no current word the menu item opens nothing.
    menu("LookupFromDefinition");
    assertNull(shown());
    menu("NextWord");
    menu("LookupFromDefinition");
    dd= dialog();
    assertEquals(mf.defs.get(mf.wrdidx),text(dd));
    answer(dd,mf.target.toLowerCase());
    assertEquals(mf.target + "\n" + mf.defs.get(mf.wrdidx),text(dialog()));
    answer(dialog(),"");
  }

  // ------------------------------------------------
  @Test
  void minimizeIconifiesTheWindow() throws Exception {
    start(null);
    menu("Minimize");
    assertEquals(Frame.ICONIFIED,mf.getState());
  }

  // ------------------------------------------------
  static class NoExit extends SecurityManager {
    ArrayList<Integer> codes= new ArrayList<>();

    /**
     * Allowing every other permission lets the test run on with this manager installed.
     */
    public void checkPermission(Permission pp) {
    }

    public void checkExit(int st) {
      codes.add(st);
      // Records the status and throws, so System.exit returns to the caller instead of ending the
      // JVM.
      throw new SecurityException("exit");
    }
  }

  // ------------------------------------------------
  @Test
  void quitAndCloseExitWithZero() throws Exception {
    NoExit sm= new NoExit();

    start(null);
    System.setSecurityManager(sm);
    try {
      // The SecurityException raised by the exit call reaches invokeAndWait and comes back
      // wrapped.
      assertThrows(InvocationTargetException.class,() -> edt(item("Quit")::doClick));
      assertThrows(InvocationTargetException.class,
                   () -> edt(() -> mf.dispatchEvent(new WindowEvent(mf,WindowEvent.WINDOW_CLOSING))));
    }
    finally {
      System.setSecurityManager(null);
    }
    assertEquals(java.util.List.of(0,0),sm.codes);
  }

  // ------------------------------------------------
  @Test
  void aResizedCanvasIsDrawnAtItsNewSize() throws Exception {
    int ww,hh;

    start(null);
    menu("NextWord");
    // The canvas is expected to shrink by the same amounts as the frame.
    ww= mf.cnvx - 100;
    hh= mf.cnvy - 150;
    edt(() -> mf.setSize(mf.getWidth() - 100,mf.getHeight() - 150));
    waitFor(() -> mf.cnvx == ww && mf.cnvy == hh);
    // F2 redraws, so the off-screen image is rebuilt at the new canvas size; a width of 600 gives
    // 600 / 5 = 120 for btnw.
    key(KeyEvent.VK_F2);
    assertEquals(ww,mf.cnvs.img.getWidth());
    assertEquals(hh,mf.cnvs.img.getHeight());
    assertEquals(ww / 5,mf.btnw);
  }

  // ------------------------------------------------
  @Test
  void textFilesRoundTrip(@TempDir File dir) throws Exception {
    File fid= new File(dir,"t.txt");
    String ss= "line of text\n".repeat(500);

    // Saving longer content first means the second save must replace it completely, or its tail
    // would remain after the shorter text.
    Util.SaveTextFile(fid,"old content that is longer",null);
    Util.SaveTextFile(fid,ss,null);
    assertEquals(ss,Util.ReadTextFile(fid,null));
  }

  // ------------------------------------------------
  @Test
  void textFileErrorsShowTheException(@TempDir File dir) throws Exception {
    // The read runs on a pool thread; its error dialog shows the exception text, and the call
    // returns "" once the dialog is dismissed.
    CompletableFuture<String> rv= supplyAsync(() -> Util.ReadTextFile(new File(dir,"none"),null));
    JDialog dd= dialog();

    assertTrue(text(dd).startsWith("java.io.FileNotFoundException"));
    answer(dd,"");
    assertEquals("",rv.get(5,TimeUnit.SECONDS));
    // A directory given as the target file makes the save fail the same way.
    supplyAsync(() -> { Util.SaveTextFile(dir,"x",null); return null; });
    assertTrue(text(dialog()).startsWith("java.io.FileNotFoundException"));
    answer(dialog(),"");
  }

  // ------------------------------------------------
  @Test
  void getIntValueReadsANumber() throws Exception {
    CompletableFuture<Integer> rv= supplyAsync(() -> Util.GetIntValue("count",7,null));

    // The default value is shown as the initial text.
    assertEquals("7",text(dialog()));
    answer(dialog(),"42");
    assertEquals(42,rv.get(5,TimeUnit.SECONDS));
    // Cancel is reported like text that is not a number: an error dialog, then -1.
    for (String ss : new String[] {"many",null}) {
      rv= supplyAsync(() -> Util.GetIntValue("count",7,null));
      answer(dialog(),ss);
      assertTrue(text(dialog()).startsWith("java.lang.NumberFormatException"));
      answer(dialog(),"");
      assertEquals(-1,rv.get(5,TimeUnit.SECONDS));
    }
  }

  // ------------------------------------------------
  @Test
  void listPicksReturnIndexAndValue() throws Exception {
    String[] ar= {"Red","Green","Blue"};
    CompletableFuture<Integer> ix= supplyAsync(() -> Util.GetListIndex("colour",ar,null));
    CompletableFuture<String> vv;

    // The combo box is set by value, so "Blue" is index 2; Cancel gives -1 from the index call and
    // null from the value call.
    answer(dialog(),"Blue");
    assertEquals(2,ix.get(5,TimeUnit.SECONDS));
    ix= supplyAsync(() -> Util.GetListIndex("colour",ar,null));
    answer(dialog(),null);
    assertEquals(-1,ix.get(5,TimeUnit.SECONDS));
    vv= supplyAsync(() -> Util.GetListValue("colour",ar,null));
    answer(dialog(),"Green");
    assertEquals("Green",vv.get(5,TimeUnit.SECONDS));
    vv= supplyAsync(() -> Util.GetListValue("colour",ar,null));
    answer(dialog(),null);
    assertNull(vv.get(5,TimeUnit.SECONDS));
  }
}
