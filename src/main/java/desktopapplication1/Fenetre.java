/*
 * Keeps a window's position, size and visibility and moves them between a JFrame and a one-line
 * text file. One constructor copies them from a live frame, and two others parse them from the
 * file's space-separated tokens. Of those two, only the one that also sets the icon falls back to
 * computeLayout when the file yields no text. The remaining two constructors always use
 * computeLayout, which tiles the usable screen area by the file name's ending. sauvegarder writes
 * the fields in the same token order the parsers read.
 */
package desktopapplication1;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JFrame;

public class Fenetre {

    Integer posX;
    Integer posY;
    Integer width;
    Integer height;
    Boolean visible;
    private String filePath;


    /**
     * Snapshots the frame's current bounds and visibility so that sauvegarder can save them to
     * filePath.
     */
    Fenetre (JFrame jFrame, String filePath) {

        this.posX = jFrame.getX();
        this.posY = jFrame.getY();
        this.width = jFrame.getWidth();
        this.height = jFrame.getHeight();
        this.visible = jFrame.isVisible();
        this.filePath = filePath;

    }

    /**
     * Restores the frame from the saved line, or uses a two-column layout when nothing is saved,
     * then picks the window icon from the path suffix.
     */
    Fenetre (String filePath, JFrame jFrame) {

        this.filePath = filePath;
        this.visible = false;

        String ligne;
        if ((ligne = Phi.fichier2string(this.filePath)) != null && !ligne.contentEquals("")) {
        
        String[] tableau;

            tableau = ligne.split(" ");
            // With fewer than four tokens the constructor returns here, so the frame is not moved,
            // resized or given an icon, and the geometry fields stay null.
            if (tableau.length < 4) { return; }

            this.posX = Phi.String2Integer(tableau[0]);
            this.posY = Phi.String2Integer(tableau[1]);
            this.width = Phi.String2Integer(tableau[2]);
            this.height = Phi.String2Integer(tableau[3]);
            if (tableau.length > 4) {
                // An optional fifth token sets visibility; anything but exactly "true" leaves it
                // false.
                this.visible = tableau[4].contentEquals("true");
            }
 
        } else {
            computeLayout(filePath, 2);
        }

            jFrame.setLocation(this.posX, this.posY);
            jFrame.setSize(this.width, this.height);
            
            // choix automatique de l'icône selon le fichier
            String sPath = "resources/IconesOceane/";
            String nomIcone = "ServOnOff.png";

            // Suffixes are tested in order and the first match wins; for 8.txt the icon follows
            // the first of jchtb(0) to jchtb(3) that returns true, and ServOnOff.png stays when
            // nothing matches.
            if (this.filePath.endsWith("5.txt")) {
                nomIcone = "winSoftware.png";
            } else if (this.filePath.endsWith("6.txt")) {
                nomIcone = "Modifya.png";
            } else if (this.filePath.endsWith("7.txt")) {
                nomIcone = "computer.png";
            } else if (this.filePath.endsWith("8.txt") && JJ.jpre().jchtb(0)) {
                nomIcone = "kWh.png";
            } else if (this.filePath.endsWith("8.txt") && JJ.jpre().jchtb(1)) {
                nomIcone = "Money.png";
            } else if (this.filePath.endsWith("8.txt") && JJ.jpre().jchtb(2)) {
                nomIcone = "CO2.png";
            } else if (this.filePath.endsWith("8.txt") && JJ.jpre().jchtb(3)) {
                nomIcone = "Tree.png";
            }
            
            // With no leading slash, the resource path resolves relative to this class's package.
            URL url = getClass().getResource(sPath + nomIcone);
            jFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(url));
    }

    /**
     * Parses the file like the constructor above but has no layout fallback and sets no icon; the
     * frame is moved only when boolSetSize is true and at least four tokens were read.
     */
    Fenetre (String filePath, JFrame jFrame, Boolean boolSetSize) {

        this.filePath = filePath;
        this.visible = false;

        String ligne; 
        if ((ligne = Phi.fichier2string(this.filePath)) != null && !ligne.contentEquals("")) {
        
        String[] tableau;

            tableau = ligne.split(" ");
            if (tableau.length < 4) { return; }

            this.posX = Phi.String2Integer(tableau[0]);
            this.posY = Phi.String2Integer(tableau[1]);
            this.width = Phi.String2Integer(tableau[2]);
            this.height = Phi.String2Integer(tableau[3]);
            if (tableau.length > 4) {
                this.visible = tableau[4].contentEquals("true");
            }

        if (boolSetSize) {
            jFrame.setLocation(this.posX, this.posY);
            jFrame.setSize(this.width, this.height);
        }

        }
    }

    /**
     * Ignores any saved file and places the frame by the two-column layout.
     */
    Fenetre (JFrame jFrame, String filePath, Boolean setSize) {

        computeLayout(filePath, 2);

        jFrame.setLocation(this.posX, this.posY);
        jFrame.setSize(this.width, this.height);
        
    }

    /**
     * nbCol divides the usable width; only a value of 3 also adds the spacing and border
     * adjustment.
     */
    Fenetre (JFrame jFrame, String filePath, Boolean setSize, Integer nbCol) {

        computeLayout(filePath, nbCol);

        jFrame.setLocation(this.posX, this.posY);
        jFrame.setSize(this.width, this.height);
        
    }

    /**
     * Starts from the screen size minus its insets, such as a taskbar, and picks a slot by the
     * path ending: 1.txt is the first column, 4.txt the next, 5.txt and 6.txt share the next, and
     * 7.txt and 8.txt take right-hand quarters. Integer division truncates.
     */
    private void computeLayout(String filePath, Integer nbCol) {
        
        this.filePath = filePath;

            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension screenSize = tk.getScreenSize();
            Insets screenInsets = tk.getScreenInsets(new Frame().getGraphicsConfiguration());
            Integer screenWidth = (int) (screenSize.getWidth() - screenInsets.left - screenInsets.right);
            Integer screenHeight = (int) (screenSize.getHeight() - screenInsets.top - screenInsets.bottom);
            Integer spaceWidth = 0;
            Integer screenLeft = screenInsets.left;
            Integer screenTop = screenInsets.top;

            final Integer space = 0;
            final Integer screenWidthMax = 150000000;    // max width allowed for a windows layout (full width)
            final Integer screenHeightMax = 103000000; // max height allowed for a windows layout
            Integer borderSurdim = 0;
            // With three columns on a usable width of 1920, spaceWidth is 640 and borderSurdim is
            // 40. That gives 1.txt x=0 w=600, 4.txt x=600 w=600, and 5.txt or 6.txt x=1200 w=720,
            // all offset by screenLeft, so the slots fill the width exactly. With two columns both
            // stay 0, so 5.txt and 6.txt land on the same right half as 4.txt.
            if (nbCol == 3 ) {
                spaceWidth = screenWidth / 3;
                borderSurdim = 40;
            }
            
            Integer screenWidth2 = screenWidth - space;
            if (screenWidth2 > screenWidthMax) {
                screenWidth2 = screenWidthMax;
            }
            if (screenHeight > screenHeightMax) {
                Integer screenHeightMarge = (screenHeight - screenHeightMax) / 2;
                screenTop = screenTop + (screenTop + screenHeightMarge) ; 
                screenHeight = screenHeightMax;
            } 
             
              if (this.filePath.endsWith("1.txt")) {
                this.posX = screenLeft ;
                this.posY = screenTop ;
                this.width = (screenWidth2 /nbCol) - borderSurdim ;
                this.height = screenHeight;
            } else if (this.filePath.endsWith("4.txt")) {
                this.posX = screenLeft + (screenWidth2 /nbCol) + space - borderSurdim;
                this.posY = screenTop;
                this.width = (screenWidth2 /nbCol) - borderSurdim ;
                this.height = screenHeight;
            } else if (this.filePath.endsWith("5.txt")) {
                this.posX = screenLeft + (screenWidth2 /nbCol) + spaceWidth - (borderSurdim << 1);
                this.posY = screenTop;
                this.width = (screenWidth2 /nbCol) + (borderSurdim << 1);
                this.height = screenHeight;
            } else if (this.filePath.endsWith("6.txt")) {
                this.posX = screenLeft + (screenWidth2 /nbCol) + spaceWidth - (borderSurdim << 1);
                this.posY = screenTop;
                this.width = (screenWidth2 /nbCol) + (borderSurdim << 1);
                this.height = screenHeight;
            } else if (this.filePath.endsWith("7.txt")) {
                // With space at 0, 7.txt and 8.txt span the right half at half height, 8.txt at
                // the top and 7.txt from the vertical midpoint.
                this.posX = screenLeft + (screenWidth2 /2);
                this.posY = screenTop + (screenHeight / 2) + (space >> 1);
                this.width = (screenWidth2 / 2) + space;
                this.height = (screenHeight / 2) - (space >> 1);
            } else if (this.filePath.endsWith("8.txt")) {
                this.posX = screenLeft + (screenWidth2 / 2);
                this.posY = screenTop;
                this.width = (screenWidth2 / 2) + space;
                this.height = (screenHeight / 2) - (space >> 1);
            }

    }
    
    /**
     * Writes "posX posY width height visible" separated by single spaces, the layout the parsing
     * constructors split; a null field is written as the text null.
     */
    public void sauvegarder() {

        String str = this.posX + " "
                    + this.posY + " "
                    + this.width + " "
                    + this.height + " "
                    + this.visible;

        Phi.creer_fichier(this.filePath, str);

    }
}
