/*
 * Loads the park table of known computers, one name!mac!ip entry per line, into parallel lists
 * that sit beside lists for one scan's results. It also reads a second file listing the computers
 * taken out of the park (KO). Known names and ping keys are rebuilt from knownEntries by
 * prepareKnownNames, so that call has to run again after knownEntries changes and before
 * saveKnownNames. Changes go to the park log with a date and time. The lists are written back to
 * the table, to the park name list and to the Mac park list.
 */
package desktopapplication1;

import java.util.ArrayList;

public class MacIpTable {

    private GHScanNetworkSuite suite;
    private String fichier;      //parcMacIp.txt : NOM!MAC!IP
    ArrayList knownEntries = new ArrayList();
    ArrayList knownNames = new ArrayList();
    ArrayList knownMacs = new ArrayList();
    ArrayList knownPingKeys = new ArrayList();
    ArrayList koNames = new ArrayList();
    ArrayList scanEntries = new ArrayList();
    ArrayList scanNames = new ArrayList();
    ArrayList scanMacs = new ArrayList();
    ArrayList scanPingKeys = new ArrayList();
    ArrayList firstScanNames = new ArrayList();
    ArrayList foundIps = new ArrayList();

    public MacIpTable(GHScanNetworkSuite suite, String fichier) {
        this.suite = suite;
        this.fichier = fichier;

        String[] lignes;
        if ((lignes = GHScanNetworkSuite.readLines(fichier, "")) != null) {
            for (int i = 0; i < lignes.length; i++) {
                String ligne = lignes[i].replaceAll(" ", "").replaceAll("\t", "");
                String[] tableau = ligne.split(GHScanNetworkSuite.PARTAGE_STATION);
                // Lines with fewer than three fields, such as "bad line", are dropped. knownMacs
                // takes the second field in the same order as knownEntries, so one index points to
                // the same computer in both lists.
                if (tableau.length >= 3) {
                    knownEntries.add(ligne);
                    knownMacs.add(tableau[1]);
                }
            }
        }
        // Must come after the load loop, because it reads the first and third fields of each kept
        // entry.
        prepareKnownNames();

        //LES POSTES SORTIS DU PARC (KO)
        if ((lignes = GHScanNetworkSuite.readLines(suite.parcDir + "\\" + GHScanNetworkSuite.FIC_PARC_MAC_IPSuppress, "")) != null) {
            for (int i = 0; i < lignes.length; i++) {
                // Only the first field of each KO line counts, and blank names are skipped.
                String nom = lignes[i].split(GHScanNetworkSuite.PARTAGE_STATION)[0].replaceAll(" ", "").replaceAll("\t", "");
                if (!nom.contentEquals("")) {
                    koNames.add(nom);
                }
            }
        }
    }

    public void prepareKnownNames() {
        //NOMS ET CLES DE PING RELUS DES ENTREES : updateTableFromChanges N'INSERE PAS LES CLES
        knownNames.clear();
        knownPingKeys.clear();
        // Both lists are cleared and then filled in one pass, so index i of knownNames and
        // knownPingKeys matches index i of knownEntries, and repeated calls add no duplicates.
        for (int i = 0; i < knownEntries.size(); i++) {
            String[] tableau = ((String) knownEntries.get(i)).split(GHScanNetworkSuite.PARTAGE_STATION);
            knownNames.add(tableau[0]);
            knownPingKeys.add(tableau[2]);
        }
    }

    public void prepareScanNames() {
        // Trims each scan name in place, so positions still match scanEntries and scanMacs.
        for (int i = 0; i < scanNames.size(); i++) {
            scanNames.set(i, ((String) scanNames.get(i)).trim());
        }
    }

    public void logEvent(String event, String entry) {
        GHScanNetworkSuite.appendLine(suite.parcDir + "\\" + GHScanNetworkSuite.FIC_PARC_MAC_IPLog, GHScanNetworkSuite.getTodayDate() + " " + GHScanNetworkSuite.getCurrentTime() + " : " + event + " : " + entry + "\r\n");
    }

    public void logChange(String change, Integer knownIndex, Integer scanIndex) {
        if (change.contentEquals("")) {
            return;
        }
        logEvent(change, knownEntries.get(knownIndex) + " -> " + scanEntries.get(scanIndex));
    }

    public void saveKnownEntries() {
        GHScanNetworkSuite.writeList(fichier, knownEntries);
    }

    public void saveKnownNames() {
        GHScanNetworkSuite.writeList(suite.parcDir + "\\" + GHScanNetworkSuite.FIC_PARC, knownNames);
    }

    public void saveKnownMacs() {
        // Same folder as the park name list, with "Mac" put before its file name.
        GHScanNetworkSuite.writeList(suite.parcDir + "\\Mac" + GHScanNetworkSuite.FIC_PARC, knownMacs);
    }
}
