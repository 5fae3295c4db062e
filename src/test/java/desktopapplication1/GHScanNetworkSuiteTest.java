/*
 * Runs the suite's steps that come after the date-limit check on ready-made or real workers, then
 * reads back the files they write. scanner builds a suite in batch mode and puts the workers into
 * its private workers vector by reflection. It then calls waitForWorkers, collectResults,
 * printResults and saveResultsAndReport in that order. The other tests cover MacIpTable change
 * logging, KO and weekly off lists, range matching in GlobalParc, group files fetched from a URL,
 * and writes into a missing folder.
 */
package desktopapplication1;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import nbns.NbnsStandIn;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Behind the date-limit check: the suite's own steps after it, on workers that ran. */
public class GHScanNetworkSuiteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String d;
    private static final String SCAN = "\\Parc\\-01-Scan-\\";
    /**
     * SCAN and PING are appended to the data folder d by the helpers below.
     */
    private static final String PING = "\\Go\\MEM\\SCANPING\\SCANNBT+OnIP\\";

    @Before
    public void donnees() throws Exception {
        d = tmp.getRoot() + "/D";
        // Each test starts with the single range 127.0.0+1+9 and its one companion line "0".
        ecrire("\\Go\\MEM\\SCAN\\Config\\ScanAdresses.txt", "127.0.0+1+9");
        ecrire("\\Go\\MEM\\SCAN\\Config\\ScanAdressesS.txt", "0");
    }

    private void ecrire(String f, String... lignes) throws Exception {
        Files.write(Paths.get(d + f), asList(lignes));
    }

    private List<String> lire(String f) throws Exception {
        return Files.readAllLines(Paths.get(d + f));
    }

    private Boolean existe(String f) {
        return new File(d + f).exists();
    }

    /**
     * Builds a finished worker without running it. Name, MAC and thread name are set directly, so
     * any non-empty mac makes isOff false.
     */
    private static PingWorker poste(String nom, String mac, String ip) {
        PingWorker w = new PingWorker(ip, "127.0.0+1+9");
        w.name = nom;
        w.mac = mac;
        w.setName(nom);
        return w;
    }

    /** A suite as main builds it and goViaBat sets it, then the steps of run() after the check. */
    private void scanner(PingWorker... postes) throws Exception {
        GHScanNetworkSuite.batchMode = true;
        GHScanNetworkSuite suite = new GHScanNetworkSuite(127, 0, 0, false, d, "SITE");
        // servOnOffDir is set the way goViaBat sets it, so the ranges are read from the Config
        // folder under memDir.
        suite.servOnOffDir = suite.memDir + "Config";
        Field f = GHScanNetworkSuite.class.getDeclaredField("workers");
        f.setAccessible(true);
        ((Vector) f.get(suite)).addAll(asList(postes));
        // Each step with no parameters is called with none; any other is given the worker count, 1
        // and 1.
        for (String etape : new String[]{"waitForWorkers", "collectResults", "printResults", "saveResultsAndReport"}) {
            for (Method m : GHScanNetworkSuite.class.getDeclaredMethods()) {
                if (m.getName().equals(etape)) {
                    m.setAccessible(true);
                    m.invoke(suite, m.getParameterCount() == 0 ? new Object[0] : new Object[]{postes.length, 1, 1});
                }
            }
        }
    }

    private String semaine() {
        // The week file's path has a part between its folder and parc.txt that the test does not
        // fix, so exactly one name must match prefix and suffix. substring(1) drops the leading
        // "D", since lire adds d, which ends in /D.
        String[] f = tmp.getRoot().list((dir, n) -> n.startsWith("D\\Parc\\-04-OFF all week\\") && n.endsWith("\\parc.txt"));
        assertEquals(1, f.length);
        return f[0].substring(1);
    }

    @Test
    public void workersOnLoopbackThenReports() throws Exception {
        // OLDPC is known at .9 but is not among the workers, so it must end up off.
        ecrire("\\Parc\\parcMacIp.txt", "OLDPC!0A-0B-0C-0D-0E-0F!127.0.0.9");
        PingWorker[] w = new PingWorker[3];
        // NbnsStandIn is given names and MACs for .1 and .2 only. The .3 worker gets no name, but
        // the loopback ping still marks it on with its IP and the all-zero MAC.
        try (NbnsStandIn nbns = new NbnsStandIn("127.0.0.1=PC-A=00-11-22-33-44-5F", "127.0.0.2=PC-B=66-77-88-99-AA-BB")) {
            for (int i = 0; i < 3; i++) {
                (w[i] = new PingWorker("127.0.0." + (i + 1), "127.0.0+1+9")).start();
            }
            scanner(w);
        }
        assertEquals("PC-A!00-11-22-33-44-5F!127.0.0.1", w[0].getEntry());
        assertEquals("PC-B", w[1].getName());
        assertFalse(w[2].isOff());
        assertEquals("127.0.0.3!00-00-00-00-00-00!127.0.0.3", w[2].getEntry());

        // Names are sorted as strings, so the IP-named host comes before PC-A.
        assertEquals(asList("127.0.0.3", "PC-A", "PC-B"), lire(SCAN + "OK\\ONparc.txt"));
        assertEquals(asList("OLDPC"), lire(SCAN + "OK\\OFFparc.txt"));
        assertEquals(asList("127.0.0.3", "PC-A", "PC-B"), lire(SCAN + "+NewON+\\Allparc.txt"));
        assertEquals(asList("OLDPC"), lire(semaine()));
        List<String> log = lire("\\Parc\\parcMacIpLog.txt");
        // Three log lines are expected, the second being the first scan of PC-A.
        assertEquals(3, log.size());
        assertTrue(log.get(1).endsWith(" : First Scan : " + w[0].getEntry()));
        assertEquals(asList(w[1].getEntry(), w[0].getEntry(), w[2].getEntry(), "OLDPC!0A-0B-0C-0D-0E-0F!127.0.0.9"), lire("\\Parc\\parcMacIp.txt"));
        List<String> csv = lire("\\Go\\MEM\\SCAN\\SCAN.csv");
        // The last CSV line ends with three on and zeros for the other counts.
        assertTrue(csv.get(csv.size() - 1).endsWith(",3,0,0,0,0"));
        assertTrue(lire("\\Go\\MEM\\SCAN\\127.0.0+SCAN.csv").get(0).endsWith(",3,0,0,0,0"));
        assertTrue(existe(PING + "127.0.0.1") && existe(PING + "127.0.0.2"));
        // No ping file is expected for the host with the all-zero MAC.
        assertFalse(existe(PING + "127.0.0.3"));
    }

    @Test
    public void nameMacAndIpChangesAreLogged() throws Exception {
        // "bad line" has too few fields and is dropped; the spaces and tab around OLD-B are
        // stripped on load.
        ecrire("\\Parc\\parcMacIp.txt", "bad line", "PC-A!AA-AA-AA-AA-AA-AA!127.0.0.1", "OLD-B !66-77-88-99-AA-BB\t!127.0.0.2",
                "PC-C!CC-CC-CC-CC-CC-CC!127.0.0.7", "PC-D!DD-DD-DD-DD-DD-DD!127.0.0.4", "127.0.0.6!00-00-00-00-00-00!127.0.0.6");
        MacIpTable t = new MacIpTable(new GHScanNetworkSuite(127, 0, 0, false, d, "SITE"), d + "\\Parc\\parcMacIp.txt");
        String[] scan = {"PC-A!00-11-22-33-44-5F!127.0.0.1", "PC-B!66-77-88-99-AA-BB!127.0.0.2", "PC-C!CC-CC-CC-CC-CC-CC!127.0.0.3",
            "PC-D!DD-DD-DD-DD-DD-DD!127.0.0.4", "127.0.0.5!00-00-00-00-00-00!127.0.0.5"};
        for (String e : scan) {
            t.scanEntries.add(e);
            t.scanNames.add(e.split("!")[0]);
            t.scanMacs.add(e.split("!")[1]);
        }
        GHScanNetworkSuite.updateTableFromChanges(t);

        List<String> log = new ArrayList<>();
        for (String l : lire("\\Parc\\parcMacIpLog.txt")) {
            log.add(l.substring(l.indexOf(" : ") + 3));
        }
        assertEquals(asList("MAC change : PC-A!AA-AA-AA-AA-AA-AA!127.0.0.1 -> " + scan[0],
                "Name change : OLD-B!66-77-88-99-AA-BB!127.0.0.2 -> " + scan[1],
                "IP or member change : PC-C!CC-CC-CC-CC-CC-CC!127.0.0.7 -> " + scan[2],
                "First Scan : " + scan[4]), log);
        assertTrue(t.firstScanNames.isEmpty());
        List<String> table = lire("\\Parc\\parcMacIp.txt");
        // The written table has 9 lines, with the first-scan entry at the top.
        assertEquals(9, table.size());
        assertEquals(scan[4], table.get(0));
    }

    @Test
    public void koComputersOffComputersAndTheWeekList() throws Exception {
        ecrire("\\Parc\\parcMacIp.txt", "OLDPC!0A-0B-0C-0D-0E-0F!127.0.0.9", "PC-B!66-77-88-99-AA-BB!127.0.0.2");
        ecrire("\\Parc\\parcMacIpSuppress.txt", "PC-B");
        new File(d + SCAN + "OK").mkdir();
        ecrire(SCAN + "OK\\ONparc.txt", "OLDPC");
        new File(d + PING.substring(0, PING.length() - 1)).mkdir();
        ecrire(PING + "127.0.0.9");

        // PC-B is listed as KO, so it lands in KO\ONparc rather than OK. OLDPC was on before and
        // is not scanned now, so it goes to OFFparc and the week list, and its ping file at .9 is
        // removed.
        scanner(poste("PC-A", "00-11-22-33-44-5F", "127.0.0.1"), poste("PC-B", "66-77-88-99-AA-BB", "127.0.0.2"));
        assertEquals(asList("PC-A"), lire(SCAN + "OK\\ONparc.txt"));
        assertEquals(asList("PC-B"), lire(SCAN + "KO\\ONparc.txt"));
        assertEquals(asList("OLDPC"), lire(SCAN + "OK\\OFFparc.txt"));
        assertEquals(asList("OLDPC"), lire(semaine()));
        List<String> csv = lire("\\Go\\MEM\\SCAN\\SCAN.csv");
        // Only PC-A is counted on; the KO computer is not.
        assertTrue(csv.get(0).endsWith(",1,0,0,0,0"));
        assertFalse(existe(PING + "127.0.0.9"));      // OFF now
        assertTrue(existe(PING + "127.0.0.1") && existe(PING + "127.0.0.2"));

        // same week: OLDPC back on another IP, PC-A and the KO PC-B off
        scanner(poste("OLDPC", "0A-0B-0C-0D-0E-0F", "127.0.0.8"));
        assertEquals(asList(), lire(semaine()));
        assertEquals(asList("PC-A", "PC-B"), lire(SCAN + "-NewOFF-\\Allparc.txt"));
        assertFalse(existe(SCAN + "KO\\ONparc.txt") || existe(PING + "127.0.0.1"));
        assertTrue(existe(PING + "127.0.0.8"));
    }

    @Test
    public void threePartRangeBesideAnotherRangeOfItsSubnet() throws Exception {
        // Two ranges share one subnet: .40 to .60 with no label, and .1 to .10 labelled Lab. PC-A
        // at .45 belongs to the first and PC-B at .5 to Lab. PC-X, whose IP has only three parts,
        // must appear in neither.
        ecrire("\\Go\\MEM\\SCAN\\Config\\ScanAdresses.txt", "127.0.0+40+60", "127.0.0+1+10+Lab");
        ecrire("\\Go\\MEM\\SCAN\\Config\\ScanAdressesS.txt", "0", "1");
        ecrire("\\Parc\\parcMacIp.txt", "PC-X!00-00-00-00-00-01!127.0.0", "PC-A!00-11-22-33-44-5F!127.0.0.45", "PC-B!66-77-88-99-AA-BB!127.0.0.5");
        ecrire("\\Parc\\ALLONparc.txt", "PC-A", "PC-B");
        GHScanNetworkSuite suite = new GHScanNetworkSuite(127, 0, 0, false, d, "SITE");
        suite.servOnOffDir = suite.memDir + "Config";
        GlobalParc parc = new GlobalParc(suite);
        String ipDir = d + "\\Parc\\-01-Scan-IP\\";
        parc.doitChanger = true;
        assertEquals(asList("PC-A"), parc.OrdiPourListe(ipDir + "127.0.0"));
        assertEquals(asList("PC-B"), parc.OrdiPourListe(ipDir + "Lab=127.0.0"));
    }

    @Test
    public void groupFileFetchedFromItsUrlThenKeptWhenTheFetchFails() throws Exception {
        ecrire("\\Parc\\ALLONparc.txt", "PC-A", "PC-B");
        // An empty .now file sits next to a .html file holding the page URL. The first load copies
        // the page into Group01.csv and writes a per-group CSV whose first line must end
        // ";2;Room1". Of the page's three computers, PC-A and PC-B are in ALLONparc and PC-C is
        // not.
        ecrire("\\Parc\\MyGroups\\Group01.csv.now");
        File page = tmp.newFile("page.csv");
        Files.write(page.toPath(), asList("PC-A;x;Room1", "PC-B;y;Room1", "PC-C;z;Room1"));
        ecrire("\\Parc\\MyGroups\\Group01.csv.html", page.toURI().toString());
        GlobalParc parc = new GlobalParc(new GHScanNetworkSuite(127, 0, 0, false, d, "SITE"));
        parc.chargerGlobalArrs(d + "\\Parc\\-01-Scan-IP\\127.0.0");
        assertEquals(Files.readAllLines(page.toPath()), lire("\\Parc\\MyGroups\\Group01.csv"));
        assertTrue(lire("\\Go\\MEM\\SCAN\\\\Group01.csv+2+SCAN.csv").get(0).endsWith(";2;Room1"));

        // Once the page is deleted the fetch fails, and the three lines copied earlier must stay.
        page.delete();
        parc.chargerGlobalArrs(d + "\\Parc\\-01-Scan-IP\\127.0.0");
        assertEquals(3, lire("\\Parc\\MyGroups\\Group01.csv").size());
    }

    @Test
    public void aFileThatCannotBeOpenedIsReportedNotThrown() {
        String f = tmp.getRoot() + "/absent/parc.txt";
        // The parent folder does not exist. Both writes must report the error instead of throwing,
        // and no file is created.
        GHScanNetworkSuite.writeFile(f, "PC-A");
        GHScanNetworkSuite.writeList(f, new ArrayList(asList("PC-A")));
        assertFalse(new File(f).exists());
    }
}
