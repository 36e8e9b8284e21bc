/*
 * Static Swing helpers: a read-only, word-wrapped, scrolling message dialog in two font variants,
 * input prompts for strings, integers and list choices, UIManager font defaults for many component
 * kinds, and whole-file text reading and writing. Input helpers return null or -1 on cancel. The
 * integer prompt and the file helpers report exceptions in the message dialog instead of throwing
 * them.
 */
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Holds only static methods; the JFrame argument serves as the dialog parent.
 */
public class Util {

// ------------------------------------------------
public static void DspMsg(String  ss,JFrame mf) {
  final int ROWS= 10;
  final int COLS= 30;
  JTextArea  txa;
  JScrollPane  spn;

  // A 10 by 30 text area, sized in rows and columns of its font; word wrapping replaces horizontal
  // scrolling, so long text only scrolls vertically.
  txa= new JTextArea(ROWS,COLS);
  txa.setEditable(false);
  txa.setLineWrap(true);
  txa.setWrapStyleWord(true);
  txa.setText(ss);
  txa.setCaretPosition(0);      // topline
  spn= new JScrollPane(txa);
  spn.setHorizontalScrollBarPolicy(
                              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  JOptionPane.showMessageDialog(mf,spn);
}

// ------------------------------------------------
public static void DspMsg(String  ss,Font fxt,JFrame mf) {
  final int ROWS= 10;
  final int COLS= 30;
  JTextArea  txa;
  JScrollPane  spn;

  txa= new JTextArea(ROWS,COLS);
  // Same as the other DspMsg except that the given font overrides the TextArea default for this
  // dialog only.
  txa.setFont(fxt);
  txa.setEditable(false);
  txa.setLineWrap(true);
  txa.setWrapStyleWord(true);
  txa.setText(ss);
  txa.setCaretPosition(0);      // topline
  spn= new JScrollPane(txa);
  spn.setHorizontalScrollBarPolicy(
                              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  JOptionPane.showMessageDialog(mf,spn);
}

// ------------------------------------------------
public static int GetIntValue(String  ss,int ii,JFrame mf) {
  int nn;
  String tmps;
  
  // -1 is returned on cancel or unparsable text, after the error is shown; cancel gives null,
  // which parseInt rejects, and a typed -1 looks the same to the caller.
  nn= -1;
  tmps= JOptionPane.showInputDialog(ss,Integer.toString(ii));
  try {
    nn= Integer.parseInt(tmps);
  }
  catch (Exception exx) {
    DspMsg(exx.toString(),mf);
  }
  return nn;
}

// ------------------------------------------------
public static int GetListIndex(String ttl,String [] ar,
                                                  JFrame mf) {
  int ii,rv,len;
  String  tmp;
  boolean  tf;

  // ar must be non-empty, since ar[0] is the default.
  tmp= (String)JOptionPane.showInputDialog(mf,
                                             "Select",ttl,JOptionPane.PLAIN_MESSAGE,null, ar,ar[0]);
  if (tmp == null) {      // x-out
    rv= -1;
  } else {
    // Finds the first entry equal to the choice ignoring case; since the choice comes from ar, a
    // match is expected, and cancel yields -1.
    ii= 0; rv= 0; len= ar.length;
    tf= false;
    do {
      if (tmp.compareToIgnoreCase(ar[ii]) == 0) {
        tf= true;
        rv= ii;
      }
      ii++;
    } while (!tf && ii < len);
  }
  return rv;
}

// ------------------------------------------------
public static String GetListValue(String ttl,String [] ar,
                                                   JFrame mf) {

  // Returns the chosen entry or null on cancel; ar must be non-empty for the default ar[0].
  return (String)JOptionPane.showInputDialog(mf,
                                           "Select",ttl,JOptionPane.PLAIN_MESSAGE,null, ar,ar[0]);
}

// ------------------------------------------------
public static String GetStringValue(String ttl,String es,
  JFrame mf) {
/*
GetStringValue
--------------

INPUT

  ttl	title or prompt
  es	edit string
  mf	main frame

OUTPUT

  rv	null on cancel
  or
  rv	string given

*/

  return JOptionPane.showInputDialog(mf,ttl,es);
}

// ------------------------------------------------
public static void PutUIManFonts(Font uif) {

  // These defaults are read when components are created, so components that already exist keep
  // their fonts.
  UIManager.put("OptionPane.buttonFont",uif);
  UIManager.put("OptionPane.font",uif);
  UIManager.put("OptionPane.messageFont",uif);
  UIManager.put("TextArea.font",uif);
  UIManager.put("TextField.font",uif);
  UIManager.put("List.font",uif);
  UIManager.put("Button.font",uif);
  UIManager.put("ComboBox.font",uif);
  UIManager.put("Tree.font",uif);
  UIManager.put("ScrollPane.font",uif);
  UIManager.put("EditorPane.font",uif);
  UIManager.put("Label.font",uif);
  UIManager.put("ToolBar.font",uif);
  UIManager.put("Spinner.font",uif);
  UIManager.put("Viewport.font",uif);
  UIManager.put("MenuBar.font",uif);
  UIManager.put("ColorChooser.font",uif);
  UIManager.put("FormattedTextField.font",uif);
  UIManager.put("RadioButton.font",uif);
  UIManager.put("PopupMenu.font",uif);
  UIManager.put("MenuItem.font",uif);
  UIManager.put("Table.font",uif);
  UIManager.put("CheckBox.font",uif);
  UIManager.put("ToggleButton.font",uif);
  UIManager.put("Slider.font",uif);
  UIManager.put("TabbedPane.font",uif);
  UIManager.put("TableHeader.font",uif);
  UIManager.put("TextPane.font",uif);
  UIManager.put("ProgressBar.font",uif);
  UIManager.put("Menu.font",uif);
  UIManager.put("ToolTip.font",uif);
  UIManager.put("Panel.font",uif);
}

// ------------------------------------------------
public static String ReadTextFile(File fid,JFrame mf) {
// read a text file in 4k chunks
  /*
ReadTextFile
------------

INPUT

  fid	file id
  mf	mainframe

OUTPUT

  rv	content
  or
  ""

  */
  final int RB_LEN= 4096;
  int  num;
  String  rv;
  char rb[] = new char[RB_LEN];
  FileReader fir;
  BufferedReader  brr;

  // Appends each chunk in order, using the platform default charset; on failure the dialog shows
  // and whatever was read so far is returned, "" if nothing.
  rv= "";
  try {
    fir= new FileReader(fid);
    brr= new BufferedReader(fir);
    do {
      num= brr.read(rb,0,RB_LEN);
      if (num != -1) {
        rv += new String(rb,0,num);
      }
    } while (num != -1);
    brr.close();
    fir.close();
  }
  catch (Exception exx) {
    DspMsg(exx.toString(),mf);
  }
  return rv;
}

// ------------------------------------------------
public static void SaveTextFile(File fid,String ss,JFrame mf)  {
  /*
SaveTextFile
------------

INPUT

  fid
  ss
  mf

OUTPUT

-

  */

  FileWriter  fiw;
  BufferedWriter  btw;

  try {
    // FileWriter replaces any existing content; the whole string goes out in one call, and
    // failures are shown in a dialog, not thrown.
    fiw= new FileWriter(fid);
    btw= new BufferedWriter(fiw);
    btw.write(ss,0,ss.length());
    btw.close();
    fiw.close();
  }
  catch (Exception exx) {
    DspMsg(exx.toString(),mf);
  }
}

// ------------------------------------------------

}
