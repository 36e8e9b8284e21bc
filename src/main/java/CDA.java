import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

// CDA - canvas drawing area: paints the frame that RenderGame draws off-screen

class CDA extends JPanel {
  BufferedImage img;

  // ------------------------------------------------
  public void paintComponent(Graphics g2) {
    super.paintComponent(g2);
    if (img != null) {
      g2.drawImage(img,0,0,null);
    }
  }
}
