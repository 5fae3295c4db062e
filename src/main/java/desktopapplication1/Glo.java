/*
 * Keeps the program's shared settings as static fields and builds network share paths from them.
 * Every server name starts as this computer's name. The solution path is a UNC path of the form
 * \\server\ServOnOff followed by a suffix.
 */
package desktopapplication1;

import java.awt.Color;
import java.awt.Toolkit;

/**
 * Les variables globales du programme.
 */
public class Glo {

    static String NOM_REP_SHARE = "\\ServOnOff";
    static String ACTIVE_SERVER = Phi.nomOrdi();
    static String ENERGY_SERVER = ACTIVE_SERVER;
    static String LOCAL_SERVER = ACTIVE_SERVER;
    static String MAIN_SERVER = ACTIVE_SERVER;
    /**
     * This initialiser runs after ACTIVE_SERVER, because static fields initialise in textual
     * order. For example, a computer named PC1 gives \\PC1\ServOnOff.
     */
    static String SOLUTION_TREE = initialiserSolutionTree("");
    static String DATA_TREE = "";
    static String SOFT_TREE = "";
    static String DOS_WINDIR = "C:\\windows";
    static String BROADCAST_OCTET3 = "";
    static Boolean FIRST_RUN = false;
    static Color BOFOND = new Color(235, 242, 250);

    // Le répertoire d'installation, partagé par le serveur actif
    static String initialiserSolutionTree(String suffixe) {
        return "\\\\" + ACTIVE_SERVER + NOM_REP_SHARE + suffixe;
    }

    static String repServOnOffConfig() {
        return SOLUTION_TREE + "\\Config";
    }

    // Le répertoire des données du partage de ce serveur : ses sous-répertoires Parc et Go\MEM\SCAN
    static String initialiserDataTree(String suffixe, String serveur) {
        // The same pattern as the solution path, but the caller chooses the server. For example,
        // ("\Data", "SRV") gives \\SRV\ServOnOff\Data.
        return "\\\\" + serveur + NOM_REP_SHARE + suffixe;
    }

    static void enregistrerSoftTree(String chemin) {
        SOFT_TREE = chemin;
    }

    static String repDico() {
        return "/desktopapplication1/resources/dico/";
    }

    // Le PC de développement lance le programme depuis ses sources
    static Boolean pcPourDe() {
        // True only when both pom.xml and the source package folder exist relative to the working
        // directory.
        return Phi.fichier_existe("pom.xml") && Phi.rep_existe("src/main/java/desktopapplication1");
    }

    static Boolean verificationEnvironnement() {
        // A missing data folder is created first, then write access is checked. Without write
        // access, a message box names the folder and the method returns false.
        if (!Phi.rep_existe(DATA_TREE)) {
            Phi.creerRepertoire(DATA_TREE);
        }
        if (!Phi.peutEcrire(DATA_TREE)) {
            Phi.msgbox(null, "Impossible d'écrire dans le répertoire des données : " + DATA_TREE);
            return false;
        }
        return true;
    }

    static void splashSound() {
        Toolkit.getDefaultToolkit().beep();
    }

    static void creerRepI() {
        Phi.creerRepertoire(JJ.user.repLocal());
    }
}
