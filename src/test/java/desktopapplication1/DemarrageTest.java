/*
 * Starts the application once for the whole class, in a working directory that is emptied and set
 * as user.home. The share, its configuration, a park table of three computers, two scan ranges and
 * a software tree are prepared beforehand. Console output is copied into a buffer for the summary
 * checks, and System.exit becomes an exception. The tests run in name order because they share one
 * running application: the About box, the written configuration, the window layout and trees, the
 * scan stopped at the date limit, and last quitting and restarting, which replaces the view.
 */
package desktopapplication1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Un premier démarrage sur le serveur, la fenêtre, la boîte À propos, le scan, puis quitter et
 * redémarrer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemarrageTest {

    private static final String P = Demarrage.PARTAGE;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @AfterClass
    public static void finir() {
        Demarrage.permettreSortie();
    }

    @BeforeClass
    public static void demarrer() throws Exception {
        File dossier = new File(".").getAbsoluteFile();
        Demarrage.viderDossier(dossier);
        // user.home points into the emptied folder, so JJ.user.repLocal and the saved 1.txt read
        // later stay inside it.
        System.setProperty("user.home", dossier.getPath());
        new File(P).mkdir();
        new File(P + "\\Config").mkdir();
        new File(P + "\\..\\..\\ServOnOff\\Config").mkdir();
        new File("Logiciels", "Bureautique").mkdirs();
        new File("Logiciels", "Navigateur").mkdirs();
        Phi.creer_fichier(P + "\\Config\\SoftTree.txt", "Logiciels");
        Phi.creer_fichier(P + "\\Parc\\parcMacIp.txt", new String[]{"PC1!00-11-22-33-44-01!127.0.0.10", "PC2!00-11-22-33-44-02!127.0.1.50", "PC3!00-11-22-33-44-03!127.0.1.20"});
        Phi.creer_fichier(P + "\\Parc\\ALLONparc.txt", new String[]{"PC1", "PC2", "PC3"});
        // The ranges go in the ServOnOff\Config folder two levels above the share, not in the
        // share's own Config. The first range is the whole 127.0.0; the second is 127.0.1 from 40
        // to 60, labelled Lab. ScanAdressesS holds one line per range.
        Phi.creer_fichier(P + "\\..\\..\\ServOnOff\\Config\\ScanAdresses.txt", new String[]{"127.0.0", "127.0.1+40+60+Lab"});
        Phi.creer_fichier(P + "\\..\\..\\ServOnOff\\Config\\ScanAdressesS.txt", new String[]{"0", "1"});
        Demarrage.interdireSortie();
        final PrintStream sortie = System.out;
        // Each byte goes both to the buffer and to the real console; autoflush keeps the buffer
        // current for the summary checks.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                sortie.write(b);
            }
        }, true));
        assertEquals(0, Demarrage.demarrer("C:\\SOO"));
        attendreFenetre(null);
    }

    private static DesktopApplication1View attendreFenetre(DesktopApplication1View ancienne) throws Exception {
        // Polls up to 100 times, 100 ms apart, reading the view on the event thread. Only a
        // showing view that differs from ancienne counts, which lets the restart wait for the new
        // window.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            final DesktopApplication1View[] vue = new DesktopApplication1View[1];
            SwingUtilities.invokeAndWait(() -> vue[0] = JJ.jpre());
            if (vue[0] != ancienne && vue[0].getFrame().isShowing()) {
                return vue[0];
            }
        }
        throw new AssertionError("no window");
    }

    @Test
    public void aProposTraduitSeFermeEtSeRouvre() throws Exception {
        for (int fois = 0; fois < 2; fois++) {
            // Done twice, to prove the box opens again after it has been closed. The action runs
            // on the event thread through the application's action map.
            SwingUtilities.invokeLater(() -> DesktopApplication1.getApplication().getContext().getActionMap(DesktopApplication1View.class, JJ.jpre()).get("showAboutBox").actionPerformed(null));
            JDialog boite = null;
            for (int i = 0; i < 50 && boite == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w instanceof DesktopApplication1AboutBox && w.isShowing()) {
                        boite = (JDialog) w;
                    }
                }
            }
            assertNotNull(boite);
            List<String> textes = new ArrayList<String>();
            for (java.awt.Component c : boite.getContentPane().getComponents()) {
                // Every component in the box is read as either a label or a button.
                textes.add(c instanceof JLabel ? ((JLabel) c).getText() : ((JButton) c).getText());
            }
            assertTrue(textes.containsAll(Arrays.asList("Software version", "Management of the network computers", "Close")));
            JButton fermer = boite.getRootPane().getDefaultButton();
            assertEquals("Close", fermer.getText());
            // Clicking the default button must hide the box before the second round.
            SwingUtilities.invokeAndWait(fermer::doClick);
            assertFalse(boite.isShowing());
        }
    }

    @Test
    public void demarrageEcritLaConfigurationEtLeResume() {
        assertEquals(Demarrage.SERVEUR, Phi.fichier2string(P + "\\Config\\MainServer.txt"));
        assertEquals("20", Phi.fichier2string(P + "\\Config\\MaxTimeSched.txt"));
        assertEquals(System.getProperty("os.version").toUpperCase(), Phi.fichier2string(P + "\\Config\\OsVersion.txt"));
        String resume = console.toString();
        assertTrue(resume.contains("- Main Server       : " + Demarrage.SERVEUR));
        assertTrue(resume.contains("- DATA Tree         : " + P));
        assertTrue(resume.contains("- SOFT Tree         : Logiciels"));
    }

    @Test
    public void fenetreAuPlacementCalculeAvecSesArbres() throws Exception {
        Frame cadre = JJ.jpre().getFrame();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension ecran = tk.getScreenSize();
        Insets bords = tk.getScreenInsets(cadre.getGraphicsConfiguration());
        // The window fills the left half of the usable screen. With a 1920x1080 screen and a
        // 40-pixel bottom inset, the expected bounds are (0, 0, 960, 1040).
        assertEquals(new Rectangle(bords.left, bords.top, (ecran.width - bords.left - bords.right) / 2, ecran.height - bords.top - bords.bottom), cadre.getBounds());
        assertNotNull(cadre.getIconImage());

        TreeModel ordis = JJ.jpre().arbreOrdis.getModel();
        Object racine = ordis.getRoot();
        assertEquals(2, ordis.getChildCount(racine));
        assertEquals("127.0.0 [PC1]", ordis.getChild(racine, 0) + " " + Arrays.toString(enfants(JJ.jpre().arbreOrdis, ordis.getChild(racine, 0))));
        assertEquals("Lab=127.0.1 [PC2]", ordis.getChild(racine, 1) + " " + Arrays.toString(enfants(JJ.jpre().arbreOrdis, ordis.getChild(racine, 1))));
        assertEquals("[Bureautique, Navigateur]", Arrays.toString(enfants(JJ.jpre().arbreLogiciels, JJ.jpre().arbreLogiciels.getModel().getRoot())));
        assertEquals(Glo.BOFOND, JJ.jpre().arbreOrdis.getBackground());
    }

    private static Object[] enfants(JTree arbre, Object noeud) {
        Object[] enfants = new Object[arbre.getModel().getChildCount(noeud)];
        for (int i = 0; i < enfants.length; i++) {
            enfants[i] = arbre.getModel().getChild(noeud, i);
        }
        return enfants;
    }

    @Test
    public void lancerLeScanSArreteALaDateLimite() throws Exception {
        final DesktopApplication1View vue = JJ.jpre();
        final List<Object> icones = new ArrayList<Object>();
        // Every icon change is recorded, so the first animation frame can still be checked after
        // the scan stops.
        vue.animationLabel.addPropertyChangeListener("icon", e -> icones.add(e.getNewValue()));
        Object repos = vue.animationLabel.getIcon();
        List<String> avant = Arrays.asList(new File(".").list());
        SwingUtilities.invokeLater(() -> DesktopApplication1.getApplication().getContext().getActionMap(DesktopApplication1View.class, vue).get("scannerReseau").actionPerformed(new ActionEvent(vue.getFrame(), ActionEvent.ACTION_PERFORMED, "scannerReseau")));
        // Waits up to about 10 s until at least one icon change has happened and the resting icon
        // is back.
        for (int i = 0; i < 100 && (icones.isEmpty() || vue.animationLabel.getIcon() != repos); i++) {
            Thread.sleep(100);
        }
        assertEquals(vue.animationIcons[0], icones.get(0));
        assertEquals(repos, vue.animationLabel.getIcon());
        assertEquals(0, vue.progressBar.getValue());
        // Sans fichier de licence, le scan écrit son code de demande et s'arrête avant le sémaphore
        assertFalse(Phi.fichier_existe(P + "\\Go\\MEM\\SCAN\\" + GHScanNetworkSuite.SEMAPHORE_SCAN));
        // Compares the working-directory listing before and after the scan. Exactly one new entry
        // must appear: a name that begins with the share's Parc path and holds only digits.
        List<String> apres = new ArrayList<String>(Arrays.asList(new File(".").list()));
        apres.removeAll(avant);
        assertEquals(1, apres.size());
        assertTrue(apres.get(0).startsWith(P + "\\Parc"));
        assertTrue(Phi.fichier2string(apres.get(0)).matches("[0-9]+"));
    }

    @Test
    public void quitterGardeLaPlacePourLeProchainDemarrage() throws Exception {
        DesktopApplication1View premiere = JJ.jpre();
        // The bounds are changed on the event thread before exit, so they are the ones written for
        // the next start.
        SwingUtilities.invokeAndWait(() -> premiere.getFrame().setBounds(33, 44, 500, 400));
        try {
            DesktopApplication1.getApplication().exit();
        } catch (Demarrage.Sortie sortie) {
            assertEquals(0, sortie.code);
        }
        // The place is saved as "x y width height visible" in 1.txt under the local folder.
        assertEquals("33 44 500 400 true", Phi.fichier2string(JJ.user.repLocal() + "\\1.txt"));

        assertEquals(0, Demarrage.demarrer("C:\\SOO"));
        DesktopApplication1View seconde = attendreFenetre(premiere);
        assertNotSame(premiere, seconde);
        // The second window takes its bounds from the saved file.
        assertEquals(new Rectangle(33, 44, 500, 400), seconde.getFrame().getBounds());
    }
}
