/*
 * Runs a hangman-style word game in a Swing frame. main creates the single frame. Initlz loads the
 * word and definition lists and optional INI settings, then builds a top button and a drawing
 * canvas. Letter keys or clicks on the letter grid go through CheckGuess, which updates the
 * revealed word, the remaining letters and the error count. RenderGame then redraws everything
 * into an image handed to the canvas. wrds and defs are parallel lists sharing one index, and
 * wrdidx stays -1 until NextWord picks the first word, which gates key and mouse input.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;

// Henker - hangman/hanged
  
class Henker extends JFrame {
  /**
   * The one instance, set in main before Initlz, because InitlzData, LayoutUI and the listeners
   * reach the frame through it.
   */
  static Henker mf;
  /**
   * The drawing canvas; RenderGame assigns each finished image to its img field before repainting
   * it.
   */
  CDA cnvs;
  JButton sbar;
  /**
   * Canvas width and height, written only by CBResize and used to size the offscreen image and the
   * letter grid.
   */
  int cnvx,cnvy;
  int maxx,maxy;  
  /**
   * Window size in pixels, computed in InitlzUI from the screen size and wxp, wyp: with the
   * defaults 50 and 80, a 1920x1080 screen gives 960x864.
   */
  int winx,winy;
  int wxp,wyp;      // percent of screen
  int uifs;         // User Interface Font Size
  String uifn;      // User Interface Font Name
  Font uif;
  /**
   * Letters still offered in the grid; a used letter is replaced by a space instead of removed, so
   * grid positions stay fixed while a word is played.
   */
  ArrayList<Character> available;
  /**
   * One entry per target character, '?' until revealed, then the uppercase letter.
   */
  ArrayList<Character> guess;
  ArrayList<String> defs;
  /**
   * btnw and btnh are the grid cell size set in RenderAvailable; err counts guesses that matched
   * no target letter.
   */
  int btnh,btnw,err;
  /**
   * wrdidx is the index of the current word in wrds and defs, -1 before the first word; xn and yn
   * are the grid's columns and rows, shared with the mouse handler.
   */
  int wrdidx,xn,yn;
  /**
   * Set once the solved word's definition has been shown, so further repaints of that word don't
   * show it again.
   */
  boolean gamo;
  Random rndm;
  String stxt,alphabet,target;
  ArrayList<String> wrds;
  static final int    UIFS   =    64;
  static final int    WXP    =    50;                  // percent
  static final int    WYP    =    80;                  // percent
  static final String UIFN   =  "Sans";
  /**
   * Keys recognized in the INI file, matched exactly and case-sensitively against the text before
   * '='.
   */
  static final String UIFNLIT= "UIFN";
  static final String UIFSLIT= "UIFS";
  static final String WXPLIT = "WXP";
  static final String WYPLIT = "WYP";
  
  // ------------------------------------------------
  public void AppQuit() {
    System.exit(0);
  }
  
  // ------------------------------------------------
  void CheckGuess(Character ch) {
    int ii;
    boolean tf;
    int len;
    Character cu;
    
    tf= false;
    cu= Character.toUpperCase(ch);
    len= target.length();    
    for (ii= 0; ii < len; ii++) {
      if (cu == Character.toUpperCase(target.charAt(ii))) {
        guess.set(ii,cu);        
        tf= true;
      }
    }
    // remove [guess] from available
    len= available.size();
    for (ii= 0; ii < len; ii++) {
      if (cu == Character.toUpperCase(available.get(ii))) {
        available.set(ii,' ');
      }
    }
    // count a bad guess
    if (!tf) {
      err++;
    }
  }
  
  // ------------------------------------------------
  public boolean GameOver() {
    int ii,len;
    boolean  tf;
    
    len= target.length();
    tf= true;
    for (ii= 0; ii < len; ii++) {
      if (guess.get(ii) == '?') {
        tf= false;
      }
    }
    return tf;
  }
  
  // ------------------------------------------------
  public Henker (String[] args) {
    Dimension scidm;

    // screen size
    scidm=Toolkit.getDefaultToolkit().getScreenSize();
    maxx=scidm.width; maxy=scidm.height;
  }
  
  // ------------------------------------------------
  public void Initlz() {
    
    // Order matters: defaults first, then INI values override them, then the UI is built from the
    // resulting font and percentages, and only then placed and shown.
    InitlzData();
    ReadIniFile();
    InitlzUI();
    // UI is complete, now update layout
    LayoutUI();
  }
  
  // ------------------------------------------------
  public void InitlzData() {
    // Defaults if there is no INI file
    uifs= UIFS; uifn= UIFN; wxp= WXP; wyp= WYP;
    // -1 means no word yet; the key and mouse handlers and ALookupDef return early while it holds.
    wrdidx= -1;

    // Button text when the INI file is found; ReadIniFile replaces it when the file is absent.
    stxt= "Click Here";
    rndm= new Random();
    defs= new ArrayList<String>();
    wrds= new ArrayList<String>();
    // Line n of ed.txt is taken as the definition of line n of ew.txt, so both resources must list
    // entries in the same order and count.
    ReadLinesIntoAL(mf.getClass().getResourceAsStream("/ed.txt"),defs);
    ReadLinesIntoAL(mf.getClass().getResourceAsStream("/ew.txt"),wrds);
    available= new ArrayList<Character>();
    guess= new ArrayList<Character>();
    alphabet= "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  }
  
  // ------------------------------------------------
  public void InitlzUI() {
   
    // size/loc main frame
    winx= maxx * wxp / 100; winy= maxy * wyp / 100;
    // Dialogs get half the main size, e.g. 64 becomes 32; the UIManager defaults are set before
    // the canvas and button are created so that they apply to them.
    uif= new Font(uifn,Font.BOLD,uifs);
    // slightly smaller font for dialogs
    Util.PutUIManFonts(new Font(uifn,Font.BOLD,uifs/2));
    cnvs= new CDA();
    cnvs.setBackground(Color.WHITE);
    // Keys are handled on the canvas, which RenderGame focuses, and also on the frame through
    // LayoutUI.
    cnvs.addKeyListener(new CBKey());
    cnvs.addComponentListener(new CBResize());
    cnvs.addMouseListener(new CBMouse());
    // The same adapter class serves clicks and motion; only mouseClicked changes anything.
    cnvs.addMouseMotionListener(new CBMouse());
    
    sbar= new JButton(stxt);
    sbar.setFont(uif);
    // The button's only action is opening the popup menu; RenderStatus later reuses its text for
    // the error count.
    sbar.addActionListener(new CBButton());
    sbar.setBackground(new Color(16,16,128));
    sbar.setForeground(new Color(255,255,0));
  }
  
  // ------------------------------------------------
  public void LayoutUI() {

    mf.addKeyListener(new CBKey());   
    mf.setSize(winx,winy);
    // Centers the window: a 960x864 window on a 1920x1080 screen gets its corner at (480,108).
    mf.setLocation((maxx-winx)/2,(maxy-winy)/2);
    mf.getContentPane().add(sbar,BorderLayout.NORTH);
    mf.getContentPane().add(cnvs,BorderLayout.CENTER);
    mf.setTitle("Henker");
    mf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    mf.setVisible(true);
    // app icon
    String ifn= "/Henker.png";
    // The icon is read from the classpath root, like the word and definition lists.
    URL imgURL= this.getClass().getResource(ifn);
    Image img= Toolkit.getDefaultToolkit().createImage(imgURL);
    mf.setIconImage(img);
  }
  
  // ------------------------------------------------
  public void LookupWord(String target) {
    // show the definition of a word
    int  idx;
    
    // After uppercasing, only wrds lines stored in uppercase can match; nothing is shown when the
    // word is not found.
    target= target.toUpperCase();
    // linear but only when you actually look
    idx= wrds.indexOf(target);
    if (idx != -1) {
      Util.DspMsg(target+"\n"+defs.get(idx),mf);
    }
  }
  
  // ------------------------------------------------
  public static void main(String[] args) {
    System.out.println("starting Henker\n");
    // mf must be set before Initlz, because InitlzData loads resources through it.
    mf= new Henker(args);
    mf.Initlz();
  }
  
  // ------------------------------------------------
  // ------------------------------------------------
  void NextWord() {
    // pick a random word as the new target
    int ss,nn,ii,ll;
    Character cc;
    ArrayList<Character> temp;
    
    ss= wrds.size();
    // wrds must be non-empty, as Random.nextInt throws for a bound of zero.
    nn= rndm.nextInt(ss);
    target= wrds.get(nn);
    wrdidx= nn;
    guess.clear();
    ll= target.length();
    // One '?' per character of the target, so guess and target stay the same length.
    for (ii= 0; ii < ll; ii++) {
      guess.add('?');
    }
    available.clear();
    for (ii= 0; ii < alphabet.length(); ii++) {
      available.add(alphabet.charAt(ii));
    }
    // vowels are given for free
    CheckGuess('A');
    CheckGuess('E');
    CheckGuess('I');
    CheckGuess('O');
    CheckGuess('U');
    CheckGuess('Y');
    // drop the used letters from available
    ss= available.size();
    temp= new ArrayList<Character>();
    for (ii= 0; ii < ss; ii++) {
      cc= available.get(ii);
      if (cc != ' ') {
        temp.add(cc);
      }
    }
    ll= temp.size();
    available.clear();
    for (ii= 0; ii < ll; ii++) {
      available.add(temp.get(ii));
    }
    // Cleared after the free vowels so they never count as errors.
    err= 0;
    gamo= false;
    // >> the screen
    RenderGame();
  }
  
  // ------------------------------------------------
  public void PopupMain()
  {
    JPopupMenu ppm;
    JMenuItem  tmi;
    
    // Built anew on each call, with the main font, and shown at the top-left corner of the button.
    ppm= new JPopupMenu();
    
    tmi= new JMenuItem("NextWord");
    tmi.setMnemonic('N');    
    tmi.addActionListener(new ANextWord());
    tmi.setFont(uif);
    ppm.add(tmi);
    tmi= new JMenuItem("Lookup");
    tmi.setMnemonic('L');    
    tmi.addActionListener(new ALookup());
    tmi.setFont(uif);
    ppm.add(tmi);
    tmi= new JMenuItem("LookupFromDefinition");
    tmi.setMnemonic('D');    
    tmi.addActionListener(new ALookupDef());
    tmi.setFont(uif);
    ppm.add(tmi);    
    tmi= new JMenuItem("Minimize");
    tmi.setMnemonic('M');    
    tmi.addActionListener(new AMinimize());
    tmi.setFont(uif);
    ppm.add(tmi);    
    tmi= new JMenuItem("Quit");
    tmi.setMnemonic('Q');    
    tmi.addActionListener(new AQuit());
    tmi.setFont(uif);
    ppm.add(tmi);
    
    ppm.show(sbar,0,0);
  }

  // ------------------------------------------------
  public void ReadIniFile() {
    // named after the program
    final String INIFILENAMEEXT = "Henker.ini";
    String lin;
    File fid;
    Path pth;
    Charset cs;
    String envi;
    String[] spz;
    String param,value;
    BufferedReader brr;
    
    // JINI is used as a plain prefix, so it must end with a path separator to name a directory.
    envi= System.getenv("JINI") + INIFILENAMEEXT;
    fid= new File(envi);
    if (!fid.exists()) {
      stxt= "no ini file";
      return;
    }
    pth= fid.toPath();
    cs= Charset.forName("US-ASCII");
    try {
      brr= Files.newBufferedReader(pth,cs);
      while ((lin= brr.readLine()) != null) {
        // Only lines splitting into exactly two parts are used: "UIFS=48" sets uifs to 48, while
        // "UIFS=" or a value containing '=' is skipped.
        spz= lin.split("=");
        if (spz.length == 2) {
          param=spz[0];
          value=spz[1];
          if (param.compareTo(UIFNLIT) == 0) {
            uifn= value;
          }
          if (param.compareTo(UIFSLIT) == 0) {
            // A number that fails to parse throws and ends the read; settings from earlier lines
            // stay applied.
            uifs= Integer.parseInt(value);
          }
          if (param.compareTo(WXPLIT)  == 0) {
            wxp= Integer.parseInt(value);
          }
          if (param.compareTo(WYPLIT)  == 0) {
            wyp= Integer.parseInt(value);
          }
        }
      }
      brr.close();
    }
    catch (Exception exx) {
      System.err.format("Exception: %s%n",exx);
    }
  }
  
  // ------------------------------------------------
  public void ReadLinesIntoAL(InputStream fid,ArrayList<String> ar) {
    String lin;
    InputStreamReader irr;
    BufferedReader brr;
    
    try {
      // Uses the platform default charset; any exception, including one from a missing resource,
      // is only printed to stderr, leaving ar with the lines read so far.
      irr= new InputStreamReader(fid);
      brr= new BufferedReader(irr);
      do {
        lin= brr.readLine();
        if (lin != null) {
          ar.add(lin);
        }
      } while (lin != null);
      brr.close();
    }
    catch (Exception exx) {
      System.err.format("Exception: %s%n",exx);
    }
  }
  
  // ------------------------------------------------
  // ------------------------------------------------
  public void RenderAvailable(Graphics g2) {
    // grid of available letters
    int  ii,jj,nn;
    Character  ch;
    Rectangle rt;

    g2.setFont(uif);
    g2.setColor(new Color(32,128,32));
    // Five columns by four rows over the top half of the canvas; e.g. a 500 by 400 canvas gives
    // 100 by 50 cells. available must hold at least 20 entries, which NextWord ensures.
    xn= 5;
    yn= 4;
    btnw= (cnvx / xn);
    btnh= cnvy / (2 * yn);
    for (ii= 0; ii < yn; ii++) {
      for (jj= 0; jj < xn; jj++) {
        // Row-major order: row 1, column 2 is 2 + 1*5 = 7, the formula the mouse handler inverts.
        nn=  (jj + (ii * xn));      // index
        ch= available.get(nn);
        rt= new Rectangle(btnw*jj,btnh*ii,btnw,btnh);
        RenderCharCentered(g2,ch,rt);
      }
    }
  }
  
  // ------------------------------------------------
  void RenderCharCentered(Graphics g2,char ch,Rectangle rt) {
    // Centers one glyph in rt with y as the baseline: a 50-pixel cell and a font 40 high with
    // ascent 30 puts it at rt.y + 5 + 30.
    int  xxx,yyy;
    FontMetrics fm;
    
    fm= g2.getFontMetrics();
    // left edge
    xxx= rt.x + (rt.width - fm.charWidth(ch)) / 2;    
    // top edge of box + half vacant space + ascent
    yyy= rt.y + (rt.height - fm.getHeight()) / 2 + fm.getAscent();
    g2.drawString(""+ch,xxx,yyy);
  }
  
  // ------------------------------------------------
  public void RenderGame() {
    Font fxt;
    BufferedImage img;
    Graphics g2;
    
    // Everything is drawn offscreen at the canvas's last reported size, then the finished image
    // replaces the canvas's image in one step.
    img= new BufferedImage(cnvx,cnvy,BufferedImage.TYPE_INT_RGB);
    g2= img.getGraphics();
    ((Graphics2D)g2).setStroke(new BasicStroke(4));
    g2.setColor(Color.WHITE);
    g2.fillRect(0,0,cnvx,cnvy);
    RenderAvailable(g2);
    RenderGuess(g2);
    RenderStatus();
    g2.dispose();
    cnvs.img= img;
    cnvs.repaint();
    // Returns keyboard focus to the canvas, e.g. after the button was clicked, so its key listener
    // gets the next letter.
    cnvs.requestFocusInWindow();
    // gamo is set before the modal dialog opens, so the definition appears once per word; NextWord
    // resets it.
    if (GameOver() && !gamo) {
      gamo= true;
      fxt= new Font(uifn,Font.BOLD,uifs/2);
      Util.DspMsg(defs.get(wrdidx),fxt,mf);
    }
  }
  
  // ------------------------------------------------
  public void RenderGuess(Graphics g2) {
    // render the word as guessed so far
    int  ii;
    Rectangle rt;
    int  nn;

    g2.setFont(uif);
    g2.setColor(new Color(32,32,128));
    // The lower half of the canvas, below the letter grid.
    rt= new Rectangle(0,cnvy/2,cnvx,cnvy/2);
    nn= guess.size();
    StringBuilder sb= new StringBuilder(nn);
    for (ii= 0; ii < nn; ii++) {
      sb.append(guess.get(ii));
    }
    RenderTextCentered(g2,sb.toString(),rt);
  }
  
  // ------------------------------------------------
  void RenderStatus() {
    // Replaces the button's text; clicking it still opens the popup.
    sbar.setText(String.format("#Errors %d",err));
  }
  
  // ------------------------------------------------
  void RenderTextCentered(Graphics g2,String ss,Rectangle rt) {
    int  xxx,yyy;
    FontMetrics fm;
    
    // Same centering as RenderCharCentered, but using the width of the whole string.
    fm= g2.getFontMetrics();
    // top edge + half vacant space + ascent
    xxx= rt.x + (rt.width - fm.stringWidth(ss))/ 2;
    yyy= rt.y + (rt.height - fm.getHeight()) / 2 + fm.getAscent();
    g2.drawString(ss,xxx,yyy);
  }

  // ------------------------------------------------
  // ------------------------------------------------
  class ALookup implements ActionListener {
  
    public void actionPerformed(ActionEvent evt) {
      String target;
      
      // The prompt starts empty; cancel gives null, and an empty entry is ignored too.
      target= Util.GetStringValue("word","",mf);
      if (target == null || target.isEmpty()) {
        return;
      }
      LookupWord(target);
    }
  }
  
  // ------------------------------------------------
  class ALookupDef implements ActionListener {
  
    // uses definition to verify game's answer, if you are still
    // curious
    public void actionPerformed(ActionEvent evt) {
      String target;
      
      if (wrdidx == -1) {         // not ready?
        return;
      }
      // Prefills the prompt with the current word's definition for the user to edit into a word;
      // text left unchanged is shown only if it equals an entry in wrds.
      target= Util.GetStringValue("word",defs.get(wrdidx),mf);
      if (target == null || target.isEmpty()) {     // cancel
        return;
      }
      LookupWord(target);
    }
  }
  
  // ------------------------------------------------
  class AMinimize implements ActionListener {
  
    public void actionPerformed(ActionEvent evt) {
      
      // Iconifies the frame directly through mf.
      mf.setState(JFrame.ICONIFIED);
    }
  }

  // ------------------------------------------------
  class ANextWord implements ActionListener {
  
    public void actionPerformed(ActionEvent evt) {
      
      // Can start the first word, which enables key and mouse input by setting wrdidx.
      NextWord();
    }
  }

  // ------------------------------------------------
  class AQuit implements ActionListener {
  
    public void actionPerformed(ActionEvent evt) {
      
      AppQuit();
    }
  }

  // ------------------------------------------------
  class CBButton implements ActionListener {
  
    public void actionPerformed(ActionEvent evt) {
      
      PopupMain();
    }
  }

  // ------------------------------------------------
  class CBKey extends KeyAdapter {

    public void keyPressed(KeyEvent evt) {

      // F1 opens the menu even before a word exists, the only key that works then.
      if (evt.getKeyCode() == KeyEvent.VK_F1) {
        PopupMain();
      }
      if (wrdidx == -1) {         // not ready?
        return;
      }
      // Each letter key code is tested in turn; at most one matches a given event.
      if (evt.getKeyCode() == KeyEvent.VK_A) {
        CheckGuess('A');
      }
      if (evt.getKeyCode() == KeyEvent.VK_B) {
        CheckGuess('B');
      }
      if (evt.getKeyCode() == KeyEvent.VK_C) {
        CheckGuess('C');
      }
      if (evt.getKeyCode() == KeyEvent.VK_D) {
        CheckGuess('D');
      }
      if (evt.getKeyCode() == KeyEvent.VK_E) {
        CheckGuess('E');
      }
      if (evt.getKeyCode() == KeyEvent.VK_F) {
        CheckGuess('F');
      }
      if (evt.getKeyCode() == KeyEvent.VK_G) {
        CheckGuess('G');
      }
      if (evt.getKeyCode() == KeyEvent.VK_H) {
        CheckGuess('H');
      }
      if (evt.getKeyCode() == KeyEvent.VK_I) {
        CheckGuess('I');
      }
      if (evt.getKeyCode() == KeyEvent.VK_J) {
        CheckGuess('J');
      }
      if (evt.getKeyCode() == KeyEvent.VK_K) {
        CheckGuess('K');
      }
      if (evt.getKeyCode() == KeyEvent.VK_L) {
        CheckGuess('L');
      }
      if (evt.getKeyCode() == KeyEvent.VK_M) {
        CheckGuess('M');
      }
      if (evt.getKeyCode() == KeyEvent.VK_N) {
        CheckGuess('N');
      }
      if (evt.getKeyCode() == KeyEvent.VK_O) {
        CheckGuess('O');
      }
      if (evt.getKeyCode() == KeyEvent.VK_P) {
        CheckGuess('P');
      }
      if (evt.getKeyCode() == KeyEvent.VK_Q) {
        CheckGuess('Q');
      }
      if (evt.getKeyCode() == KeyEvent.VK_R) {
        CheckGuess('R');
      }
      if (evt.getKeyCode() == KeyEvent.VK_S) {
        CheckGuess('S');
      }
      if (evt.getKeyCode() == KeyEvent.VK_T) {
        CheckGuess('T');
      }
      if (evt.getKeyCode() == KeyEvent.VK_U) {
        CheckGuess('U');
      }
      if (evt.getKeyCode() == KeyEvent.VK_V) {
        CheckGuess('V');
      }
      if (evt.getKeyCode() == KeyEvent.VK_W) {
        CheckGuess('W');
      }
      if (evt.getKeyCode() == KeyEvent.VK_X) {
        CheckGuess('X');
      }
      if (evt.getKeyCode() == KeyEvent.VK_Y) {
        CheckGuess('Y');
      }
      if (evt.getKeyCode() == KeyEvent.VK_Z) {
        CheckGuess('Z');
      }
      // Repaints after every key, letter or not, once there is a word.
      RenderGame();    
    }
  }

  // ------------------------------------------------
  class CBMouse extends MouseAdapter {

    public void mouseClicked(MouseEvent evt) {
      int xx,yy,idx;
      Character ch;
      
      // btnw and btnh stay 0 until the first NextWord draws the grid.
      if (wrdidx == -1) {         // not ready?
        return;
      }
      xx = evt.getX(); yy= evt.getY();
      // Inverts the grid layout: with 100 by 50 cells, a click at (250,75) gives 2 + 1*5 = 7.
      // Clicks in the lower half give 20 or more and fall outside available.
      idx= xx / btnw + (yy / btnh) * xn;
      if (idx < available.size()) {
        ch= available.get(idx);
        // Blanks mark used letters, so clicking one only repaints.
        if (!ch.equals(' ')) {
          CheckGuess(ch);
        }
      }
      RenderGame();
    }

    /**
     * Drag, press and release only read the coordinates and change no state.
     */
    public void mouseDragged(MouseEvent evt) {
      int xx,yy;
      
      xx = evt.getX(); yy= evt.getY();
    }
    
    public void mousePressed(MouseEvent evt) {
      int xx,yy;
      
      xx = evt.getX(); yy= evt.getY();
    }
    
    public void mouseReleased(MouseEvent evt) {
      int xx,yy;
      
      xx = evt.getX(); yy= evt.getY();
    }
  }

  // ------------------------------------------------
  class CBResize extends ComponentAdapter {

    public void componentResized(ComponentEvent evt) {
    
      // Records the size only; it takes effect on the next RenderGame.
      cnvy= cnvs.getHeight();
      cnvx= cnvs.getWidth();
    }
  }

}
