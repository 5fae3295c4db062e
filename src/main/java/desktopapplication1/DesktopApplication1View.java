/*
 * Builds the main window: a split pane with a tree of computers grouped by IP range and a tree of
 * software folder entries, a toolbar of four mutually exclusive unit toggles, File and Help menus,
 * and a status bar. The constructor registers the view with JJ, builds the components, then wires
 * a TaskMonitor. While a task runs, the busy icon spins and its messages show for a timeout. When
 * a task ends, the progress bar is reset. chargerArbres fills both trees before the frame is first
 * shown and again after each network scan task succeeds.
 */
package desktopapplication1;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;

/**
 * La fenêtre principale : l'arbre des ordinateurs, l'arbre des logiciels et la barre d'état.
 */
public class DesktopApplication1View extends FrameView {

    public DesktopApplication1View(SingleFrameApplication app) {
        super(app);
        JJ.enregistrer(this);

        initComponents();

        // Les minuteries de la barre d'état
        ResourceMap resourceMap = getResourceMap();
        // The message display time comes from the view's resource bundle, in milliseconds as a
        // Swing Timer expects.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // The timer fires once. The label clears messageTimeout ms after the last message, because
        // each new message calls restart.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads the keys StatusBar.busyIcons[0] to [3]; the array length fixes how many keys are
        // read.
        for (int i = 0; i < animationIcons.length; i++) {
            animationIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        // The view itself is handed to IconCycler, and animationIcons and animationIconIndex are
        // left package-visible.
        busyIconTimer = new Timer(busyAnimationRate, new IconCycler(this));
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        animationLabel.setIcon(idleIcon);

        // L'icône tourne tant qu'une tâche s'exécute
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // Only a start while the animation is stopped resets it to frame 0. A second
                    // task starting while one runs leaves the running animation alone.
                    if (!busyIconTimer.isRunning()) {
                        animationIconIndex = 0;
                        animationLabel.setIcon(animationIcons[0]);
                        busyIconTimer.start();
                    }
                } else if ("done".equals(propertyName)) {
                    // Any task that finishes stops the animation and empties the progress bar,
                    // even if another task is still running.
                    busyIconTimer.stop();
                    animationLabel.setIcon(idleIcon);
                    barreDeDebut();
                } else if ("message".equals(propertyName)) {
                    // The new value is cast to String, and restart gives each message its full
                    // timeout.
                    statusMessageLabel.setText((String) evt.getNewValue());
                    messageTimer.restart();
                }
            }
        });
    }

    // Appelé par startup quand Fenetre a placé la fenêtre
    public void enfinJpreSaffiche() {
        // The trees are filled before the frame becomes visible, so the first paint already shows
        // them.
        chargerArbres();
        getFrame().setVisible(true);
    }

    /**
     * The maximum is set before the value, so the value is clamped to the new range. For example,
     * barreString(5, 10, "5/10") fills half the bar and shows 5/10.
     */
    public void barreString(Integer valeur, Integer maximum, String texte) {
        progressBar.setMaximum(maximum);
        progressBar.setValue(valeur);
        progressBar.setString(texte);
    }

    public void barreDeDebut() {
        // Returns to the minimum with no text; this runs each time a task ends.
        progressBar.setValue(progressBar.getMinimum());
        progressBar.setString("");
    }

    // Les boutons kWh, Money, CO2 et Tree, dans cet ordre
    public Boolean jchtb(Integer i) {
        // Indexes 0 to 3 follow the unites array in initComponents, and any other index throws
        // ArrayIndexOutOfBoundsException. The buttons share a ButtonGroup, so at most one returns
        // true.
        return boutonsGraphe[i].isSelected();
    }

    @Action
    public void showAboutBox() {
        // The about box is built on first use and reused afterwards.
        if (aboutBox == null) {
            JFrame mainFrame = DesktopApplication1.getApplication().getMainFrame();
            aboutBox = new DesktopApplication1AboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        DesktopApplication1.getApplication().show(aboutBox);
    }

    @Action
    public Task scannerReseau() {
        // Returning a Task lets the framework run it in the background. The TaskMonitor in the
        // constructor then receives its started, message and done events.
        return new ScanTask(getApplication());
    }

    private class ScanTask extends Task<Object, Void> {

        ScanTask(Application app) {
            super(app);
        }

        @Override
        protected Object doInBackground() {
            // The action's own menu text is shown as the status message during the scan.
            setMessage(getResourceMap().getString("scannerReseau.Action.text"));
            // The scan runs here on the task's worker thread, not on the event thread, and the
            // task result is null.
            new GHScanNetworkSuite(0, 0, 0, false, Glo.DATA_TREE, "").run();
            return null;
        }

        @Override
        protected void succeeded(Object result) {
            // succeeded runs on the Swing event thread once doInBackground has returned, so the
            // tree models are replaced there.
            chargerArbres();
        }
    }

    // Les plages IP du dernier scan et leurs ordinateurs ON ; le répertoire des logiciels
    void chargerArbres() {
        // A suite with the same arguments as the scan task; it supplies parcDir and is the source
        // GlobalParc reads its folders from.
        GHScanNetworkSuite suite = new GHScanNetworkSuite(0, 0, 0, false, Glo.DATA_TREE, "");
        GlobalParc parc = new GlobalParc(suite);
        // The folder of the latest scan by IP: parcDir, a backslash, then NOWSCAN joined to
        // NOM_REP_IP.
        String repIP = suite.parcDir + "\\" + GHScanNetworkSuite.NOWSCAN + GHScanNetworkSuite.NOM_REP_IP;
        // Fills the parc lists from that folder; range names end up in arrPlagesRep, possibly more
        // than once.
        parc.chargerGlobalArrs(repIP + "\\");

        DefaultMutableTreeNode racine = new DefaultMutableTreeNode(GHScanNetworkSuite.NOWSCAN + GHScanNetworkSuite.NOM_REP_IP);
        // Range names already added. A name that appears several times in arrPlagesRep still gets
        // a single node.
        ArrayList plages = new ArrayList();
        for (int i = 0; i < parc.arrPlagesRep.size(); i++) {
            if (!plages.contains(parc.arrPlagesRep.get(i))) {
                plages.add(parc.arrPlagesRep.get(i));
                DefaultMutableTreeNode plage = new DefaultMutableTreeNode(parc.arrPlagesRep.get(i));
                // OrdiPourListe matches the last path segment against range names, so this node
                // lists the sorted computers that are ON and not KO across every range line with
                // that name.
                ArrayList ordis = parc.OrdiPourListe(repIP + "\\" + parc.arrPlagesRep.get(i));
                for (int j = 0; j < ordis.size(); j++) {
                    plage.add(new DefaultMutableTreeNode(ordis.get(j)));
                }
                racine.add(plage);
            }
        }
        arbreOrdis.setModel(new DefaultTreeModel(racine));

        DefaultMutableTreeNode racineSoft = new DefaultMutableTreeNode(Glo.SOFT_TREE);
        // File.list returns null when the folder is missing or unreadable; the software tree then
        // shows only its root.
        String[] logiciels = new File(Glo.SOFT_TREE).list();
        if (logiciels != null) {
            // Sorted in plain String order, so uppercase names come before lowercase ones.
            Arrays.sort(logiciels);
            for (int i = 0; i < logiciels.length; i++) {
                racineSoft.add(new DefaultMutableTreeNode(logiciels[i]));
            }
        }
        arbreLogiciels.setModel(new DefaultTreeModel(racineSoft));
        // getRowCount is reread on each pass and grows as rows open, so range rows revealed by
        // expanding the root are expanded too.
        for (int i = 0; i < arbreOrdis.getRowCount(); i++) {
            arbreOrdis.expandRow(i);
        }
    }

    private void initComponents() {

        ResourceMap resourceMap = getResourceMap();
        // Menu items take their text and behaviour from this class's @Action methods, looked up by
        // method name, plus the framework's quit action.
        ActionMap actionMap = getContext().getActionMap(DesktopApplication1View.class, this);

        arbreOrdis = new JTree(new DefaultMutableTreeNode());
        arbreOrdis.setName("arbreOrdis"); // NOI18N
        arbreOrdis.setCellRenderer(new NouvelArbreCellRenderer1(this));
        arbreOrdis.setBackground(Glo.BOFOND);
        arbreLogiciels = new JTree(new DefaultMutableTreeNode());
        arbreLogiciels.setName("arbreLogiciels"); // NOI18N
        arbreLogiciels.setCellRenderer(new NouvelArbreCellRenderer2(this));
        arbreLogiciels.setBackground(Glo.BOFOND);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(arbreOrdis), new JScrollPane(arbreLogiciels));
        // Extra width is shared equally between the two trees.
        splitPane.setResizeWeight(0.5);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.add(splitPane, BorderLayout.CENTER);

        JToolBar toolBar = new JToolBar();
        ButtonGroup groupeGraphe = new ButtonGroup();
        String[] unites = {"kWh", "Money", "CO2", "Tree"};
        for (int i = 0; i < boutonsGraphe.length; i++) {
            // Only kWh starts selected; the group then keeps exactly one button selected.
            boutonsGraphe[i] = new JToggleButton(unites[i], i == 0);
            groupeGraphe.add(boutonsGraphe[i]);
            toolBar.add(boutonsGraphe[i]);
        }

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.add(new JMenuItem(actionMap.get("scannerReseau"))); // NOI18N
        fileMenu.addSeparator();
        fileMenu.add(new JMenuItem(actionMap.get("quit"))); // NOI18N
        JMenu helpMenu = new JMenu(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.add(new JMenuItem(actionMap.get("showAboutBox"))); // NOI18N
        menuBar.add(fileMenu);
        menuBar.add(helpMenu);

        statusMessageLabel = new JLabel();
        animationLabel = new JLabel();
        progressBar = new JProgressBar();
        // With string painting on, the bar shows the text set by barreString; the empty string
        // hides the default percentage.
        progressBar.setStringPainted(true);
        progressBar.setString("");
        JPanel statusPanel = new JPanel(new BorderLayout(6, 0));
        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.add(statusMessageLabel, BorderLayout.WEST);
        statusPanel.add(progressBar, BorderLayout.CENTER);
        statusPanel.add(animationLabel, BorderLayout.EAST);

        // FrameView places these four parts in the main frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setToolBar(toolBar);
        setStatusBar(statusPanel);
    }

    JTree arbreOrdis;
    JTree arbreLogiciels;
    /**
     * Four toggles, indexed as jchtb reads them.
     */
    private JToggleButton[] boutonsGraphe = new JToggleButton[4];
    private JLabel statusMessageLabel;
    JProgressBar progressBar;
    JLabel animationLabel;

    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Four busy animation frames, filled in the constructor.
     */
    final Icon[] animationIcons = new Icon[4];
    int animationIconIndex = 0;

    /**
     * Null until showAboutBox first runs.
     */
    private JDialog aboutBox;

    /**
     * Ordinateurs et compagnie...
      */
    public static class NouvelArbreCellRenderer1 extends DefaultTreeCellRenderer implements Serializable {

         private DesktopApplication1View view;

        public NouvelArbreCellRenderer1(DesktopApplication1View view) {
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

            // Set on each call, after the base call has set up text and selection. Opaque false
            // lets the tree's own background show behind unselected cells.
            setBackgroundNonSelectionColor(Glo.BOFOND);
            setBackground(Glo.BOFOND);
            setOpaque(false);

            // A new ImageIcon is created each time a cell is rendered.
            setLeafIcon(new ImageIcon(this.getClass().
                    getResource("resources/IconesOceane/" + "computer.png")));




            return this;
        }
     }

    /**
     * Logiciels...
     */
    public static class NouvelArbreCellRenderer2 extends DefaultTreeCellRenderer implements Serializable {

         private DesktopApplication1View view;

        public NouvelArbreCellRenderer2(DesktopApplication1View view) {
            super();
            this.view = view;
        }

         /**
          * Paints every leaf with the software icon on the Glo.BOFOND background. The path is resolved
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

            // Same background handling as the computer tree, so both panes look alike.
            setBackgroundNonSelectionColor(Glo.BOFOND);
            setBackground(Glo.BOFOND);
            setOpaque(false);

            // A new ImageIcon is created each time a cell is rendered.
            setLeafIcon(new ImageIcon(this.getClass().
                    getResource("resources/IconesOceane/" + "software.png")));




            return this;
        }
     }
}
