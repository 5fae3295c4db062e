/*
 * Tests GHWakeOnLanSuite end to end by running its main in a child JVM whose working folder is a
 * temporary folder, which each test fills with the computer list and the configuration files. UDP
 * sockets on ports 9 and 7 are opened before each run, so the packets sent during the run wait in
 * their buffers and are read after the child exits. Each test then checks the exit code, the
 * console text, and the magic packets each port received, compared with the ones built by magique.
 */
package desktopapplication1;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Le main tourne dans une JVM lancee dans un dossier temporaire (System.exit, chemins joints par "\").
// Les ecoutes sont liees a toutes les adresses : les paquets vont aux broadcasts 127.0.0.255, 127.0.1.255
// et 127.255.255.255, qu'une socket liee a 127.0.0.1 ne recoit pas.
public class GHWakeOnLanSuiteTest {

    static final String GO = "\\ServOnOff\\Go\\Reveil\\Lundi\\";
    static final String CONFIG = "\\ServOnOff\\Go\\MEM\\SCAN\\CONFIG\\";
    static final String MAC1 = "00-11-22-33-44-01", MAC2 = "00-11-22-33-44-02";

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();
    DatagramSocket ecoute9, ecoute7;
    String console;

    @Before
    public void preparer() throws Exception {
        // Fields are NAME!MAC!IP. PC3 has a five-byte MAC and PC4 has no address field; these are
        // the error cases of mauvaiseMacEtChampManquantSontDesErreurs.
        ecrire("\\ServOnOff\\Parc\\parcMacIp.txt", "PC1!" + MAC1 + "!127.0.0.11", "PC2!" + MAC2 + "!127.0.0.12",
                "PC3!00-11-22-33-44!127.0.0.13", "PC4!00-11-22-33-44-04");
        ecrire(GO + "GHWakeOnLan.txt");
        // PC1 and PC2 are the computers woken by default. A test can overwrite this file before
        // calling lancer.
        ecrire(GO + "GH_MODIF.txt", "PC1", "PC2");
        ecoute9 = new DatagramSocket(9);
        ecoute7 = new DatagramSocket(7);
    }

    @After
    public void fermer() {
        // Closing frees ports 9 and 7, so the next test's preparer can bind them again.
        ecoute9.close();
        ecoute7.close();
    }

    void ecrire(String nom, String... lignes) throws Exception {
        // Files.write replaces any earlier content. Each line gets a line separator, and with no
        // lines it leaves an empty file.
        Files.write(new File(dossier.getRoot(), nom).toPath(), Arrays.asList(lignes));
    }

    int lancer(String... args) throws Exception {
        // The child uses the same java binary and the classpath entry that holds GHWakeOnLanSuite.
        // The property fixes one broadcast address, 127.255.255.255. The list file is always the
        // first argument, and each test's arguments follow it.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dwakeonlan.broadcast=127.255.255.255", "-cp",
                new File(GHWakeOnLanSuite.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                "desktopapplication1.GHWakeOnLanSuite", GO + "GHWakeOnLan.txt"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dossier.getRoot()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe.
        console = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    static List<String> recus(DatagramSocket ecoute) throws Exception {
        List<String> liste = new ArrayList<>();
        // Draining ends at the first 300 ms with no packet, so each call returns what is queued at
        // that moment.
        ecoute.setSoTimeout(300);
        try {
            while (true) {
                DatagramPacket paquet = new DatagramPacket(new byte[200], 200);
                ecoute.receive(paquet);
                // ISO-8859-1 maps each byte to the char of the same value, which lets a packet be
                // compared with magique's string.
                liste.add(new String(paquet.getData(), 0, paquet.getLength(), "ISO-8859-1"));
            }
        } catch (SocketTimeoutException fin) {
            return liste;
        }
    }

    static String magique(String mac) {
        // A magic packet is six 0xFF bytes followed by the MAC's six bytes repeated 16 times: 6 +
        // 16 × 6 = 102 chars, so the 200-byte receive buffer holds it.
        String paquet = "\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff";
        for (int i = 0; i < 16; i++) {
            for (String octet : mac.split("-")) {
                paquet += (char) Integer.parseInt(octet, 16);
            }
        }
        return paquet;
    }

    @Test
    public void reveilleLesOrdinateursListesAvecPauseEtLog() throws Exception {
        long debut = System.currentTimeMillis();
        assertEquals(0, lancer("1", "1"));
        // The first argument gives the pause between computers. With 1, two computers make the run
        // last at least 1000 ms.
        assertTrue("pause of 1 s between the two computers", System.currentTimeMillis() - debut >= 1000);
        for (DatagramSocket ecoute : new DatagramSocket[]{ecoute9, ecoute7}) {
            List<String> paquets = recus(ecoute);
            assertEquals(6, paquets.size());
            assertEquals(3, Collections.frequency(paquets, magique(MAC1)));
            assertEquals(3, Collections.frequency(paquets, magique(MAC2)));
        }
        assertTrue(console, console.contains("1 = Wake-on-LAN ok = PC1 127.0.0.255 " + MAC1 + " 127.0.0.255 127.0.1.255\n"));
        assertTrue(console, console.contains("2 = Wake-on-LAN ok = PC2 "));
        assertTrue(console, console.endsWith("2 Wake On Lan...\n\nNumber of errors : 0\n\nGHServOnOffEnd  0   =    :-D\n"));
        String surConsole = console.substring(console.indexOf("1 = "));
        // Given a third argument, the report goes to that file instead of the console. The file
        // must end with the same text as the first run's console.
        assertEquals(0, lancer("0", "100", "wol.log"));
        assertFalse(console, console.contains("Number of errors"));
        assertTrue(new String(Files.readAllBytes(new File(dossier.getRoot(), "wol.log").toPath())).endsWith(surConsole));
        // Only the second run's packets remain, because the loop above drained the first run's.
        assertEquals(6, recus(ecoute9).size());
    }

    @Test
    public void mauvaiseMacEtChampManquantSontDesErreurs() throws Exception {
        ecrire(GO + "GH_MODIF.txt", "PC1", "PC3", "PC4", "INCONNU");
        // The exit code is 1 when there are errors. Only PC1's three packets reach port 9.
        assertEquals(1, lancer("0", "100"));
        assertTrue(console, console.contains("2 = Problem with = PC3 127.255.255.255 00-11-22-33-44    "));
        assertTrue(console, console.contains("3 = Problem with = PC4!00-11-22-33-44-04 information is missing"));
        assertTrue(console, console.contains("4 = Problem with = INCONNU : unknown computer"));
        assertTrue(console, console.endsWith("Number of errors : 3\n\nGHServOnOffEnd  3   = 1\n"));
        assertEquals(3, recus(ecoute9).size());
    }

    @Test
    public void parcColoreDecideQuiEstReveille() throws Exception {
        ecrire(GO + "GH_PARC_COLOR.txt", "PC2");
        assertEquals(0, lancer("0", "100"));
        assertEquals(Arrays.asList(magique(MAC2), magique(MAC2), magique(MAC2)), recus(ecoute9));
        // The PARC_COLOR list decides who is woken, and it is copied into GH_MODIF.txt.
        assertEquals(Arrays.asList("PC2"), Files.readAllLines(new File(dossier.getRoot(), GO + "GH_MODIF.txt").toPath()));
        assertFalse(console, console.contains("PC1"));
    }

    @Test
    public void optimisationEnvoieAuSeulBroadcastLocal() throws Exception {
        ecrire(CONFIG + "WakeOnLanOptimisation.txt");
        assertEquals(0, lancer("0", "100"));
        // With the empty optimisation file present, each computer gets one packet per port instead
        // of three.
        assertEquals(Arrays.asList(magique(MAC1), magique(MAC2)), recus(ecoute9));
        assertEquals(Arrays.asList(magique(MAC1), magique(MAC2)), recus(ecoute7));
    }

    @Test
    public void jourFerieNEnvoieRien() throws Exception {
        // The holiday lines use the same date text that main computes for today.
        String aujourdhui = GHWakeOnLanSuite.aujourdhui();
        ecrire(CONFIG + "EnergPublicHoliday1.txt", "01/01/1999 Jour de l'an", aujourdhui + " Ferie 1");
        ecrire(CONFIG + "EnergPublicHoliday2.txt", "02/01/1999");
        assertEquals(0, lancer("0", "100"));
        assertTrue(console, console.contains("- Today is : " + aujourdhui + " Ferie 1\n\nGHServOnOffEnd  NoOnTodayBecauseOfHoliday   = 1"));
        // A matching line in either holiday file stops the run, and no packet is sent.
        ecrire(CONFIG + "EnergPublicHoliday1.txt", "01/01/1999");
        ecrire(CONFIG + "EnergPublicHoliday2.txt", aujourdhui + " Ferie 2");
        assertEquals(0, lancer("0", "100"));
        assertTrue(console, console.contains("- Today is : " + aujourdhui + " Ferie 2"));
        assertFalse(console, console.contains("Wake On Lan"));
        assertEquals(0, recus(ecoute9).size() + recus(ecoute7).size());
    }
}
