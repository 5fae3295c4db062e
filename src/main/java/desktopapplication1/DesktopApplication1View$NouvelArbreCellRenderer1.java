package desktopapplication1;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Ordinateurs et compagnie...
  */
public class DesktopApplication1View$NouvelArbreCellRenderer1 extends DefaultTreeCellRenderer implements Serializable {

     private DesktopApplication1View view;

    public DesktopApplication1View$NouvelArbreCellRenderer1(DesktopApplication1View view) {
        super();
        this.view = view;
    }

     /**
      * Paints every leaf with the computer icon on the Glo.BOFOND background. The path is resolved
      * relative to this class's package. A missing file makes getResource return null, and the
      * ImageIcon constructor then fails.
      */
     @Override
    public final Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {

        super.getTreeCellRendererComponent(
            tree, value, sel,
            expanded, leaf, row,
            hasFocus);

        setBackgroundNonSelectionColor(Glo.BOFOND);
        setBackground(Glo.BOFOND);
        setOpaque(false);

        setLeafIcon(new ImageIcon(this.getClass().
                getResource("resources/IconesOceane/" + "computer.png")));




        return this;
    }
 }
