/*
 * Scans the IPv4 ranges named in two configuration files by starting one PingWorker thread per
 * host address, repeats the pass loopCount times, then turns the replies into plain-text inventory
 * lists under a Parc directory tree. A constructor must run first: initPaths builds every path and
 * loads the netmask and the loop settings into static fields. run then checks a date-limit file
 * and a semaphore file, starts workers in batches and waits on them through waitForWorkers, which
 * also loads the MacIpTable on its first call. collectResults merges duplicate replies into
 * results, and saveResultsAndReport writes the ON, OFF, KO, watt, daily, weekly and first-scan
 * lists before it deletes the semaphore. Static state such as batchMode, loopCount and
 * repertoireScanPing is shared by every instance in the JVM.
 */
package desktopapplication1;

import java.awt.List;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Extends Thread, but goViaBat calls run directly, so a batch scan runs on the caller's thread;
 * start would run the same body on a new thread.
 */
public class GHScanNetworkSuite extends Thread {

    /**
     * Version label shown in the start and end banners and in the NewOFF log line.
     */
    public final String VERSION = "24.20";
    private Boolean consoleOutput = true;
    ////////////////////VARIABLES STATIQUES\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    public static String PARTAGE_STATION = "!";
    /**
     * Name of the list file written inside every report folder; each line holds one device name.
     */
    public static String FIC_PARC = "parc.txt";
    /**
     * Source file for the MacIpTable and for the copy that saveListToDir writes.
     */
    public static String FIC_PARC_MAC_IP = "parcMacIp.txt";
    public static String FIC_PARC_MAC_IPLog = "parcMacIpLog.txt";
    public static String FIC_PARC_MAC_IPSuppress = "parcMacIpSuppress.txt";
    /**
     * Field separator of the CSV lines appended to SCAN.csv and to the per-site CSV files.
     */
    public static String SEPMEM = ",";
    public static String MEM_SCAN = "SCAN.csv";
    /**
     * Mutable: initPaths switches it to the older Windows folder when no system32 exists under the
     * current value, and every instance sees the change.
     */
    public static String DOS_WINDIR = "C:\\windows";
    /**
     * Holds the same text as NOWSCAN, so scanDir and scanDirFull name the same folder unless
     * ALLSCAN is reassigned before initPaths.
     */
    public static String ALLSCAN = "-01-Scan-";
    public static final String NOWSCAN = "-01-Scan-";
    public static String FILTRE_ALL = "All";
    public static String FILTRE_ON = "ON";
    public static String FILTRE_OFF = "OFF";
    public static final String REPOK = "\\OK";
    public static String REPKO = "\\KO";
    /**
     * Starts with a separator and is appended straight to memDir or parcDir; the file holds the
     * HH:mm at which the scan began.
     */
    public static String SEMAPHORE_SCAN = "\\SemaphoreScan";
    public static String NOM_REP_WATT = "-02-Watt ";
    public static String WATT_ORDI = "Computer";
    public static String WATT_ECRAN = "Monitor";
    public static String NOM_REP_HOUR = "-03-ON at ";
    public static String NOM_REP_WEEK = "-04-OFF all week";
    public static String NOM_REP_FIRST_SCAN = "-05-First scan today";
    public static String NOM_REP_GROUP = "-00-Group";
    public static String NOM_REP_BADGROUP = "_Bad Group_";
    public static String NOM_REP_IP = "IP";
    public static String NOM_REP_AD = "-00-AD";
    /**
     * Root of the ping marker folders; initPaths sets it, so the last constructed instance decides
     * it for all of them.
     */
    public static String repertoireScanPing;
    //INFOS DEPUIS FICHIER CONFIG
    static Integer loopDelayMs = 6000;
    /**
     * Number of scan passes. run treats 8 or more as a code: the batch size drops to 50 and seven
     * is subtracted, so 9 gives two passes; because the field is static, a second run in the same
     * JVM sees the reduced value.
     */
    static Integer loopCount = 2;
    ////////////////////AUTRES\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    static Boolean batchMode = false;
    /**
     * Cleared only around the name sort in collectResults, so anything that reads it during that
     * sort sees false.
     */
    static Boolean sortEnabled = true;
    /**
     * Cumulative count of ON addresses after each loop, one entry per loop in order.
     */
    private ArrayList loopTotals = new ArrayList();    //CONTIENDRA LE NOMBRE D'ORDI ON TROUVES PENDANT CHAQUE LOOP...
    /**
     * Per-loop gains: the first entry is the loop-1 total and later ones are the increase over the
     * previous loop; totals 40, 43, 43 give [40, 3, 0].
     */
    public ArrayList TAB_NBR_ON_ENPLUS = new ArrayList();
    private Integer totalFound = 0;
    private Integer lastHostOctet = 254;
    /**
     * Number of workers started before run stops to wait for them.
     */
    private Integer maxBatchSize = 1020;
    private Integer totalIpCount = 0;
    /**
     * Length of one progress cycle in waitForWorkers; run replaces the tier value with the one
     * derived from loopDelayMs.
     */
    private Integer threadLimit = 0;
    /**
     * results.size() minus the KO count, clamped at zero, and written to the SCAN.csv files.
     */
    private Integer offCount = 0;
    private Boolean debugFlag;
    ////////////////////VARIABLES CLASSE\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    String parcDir;
    private String scanName;
    String memDir;
    private String infoDir;
    String configFile;
    String servOnOffDir;
    private String scanDir;
    private String scanDirFull;      //\PARC\-01-Scan-
    private String wattDir;      //\PARC\-02-Watt
    private String hourDir;      //\PARC\-03-ON at
    private String weekDir;      //\PARC\-04-OFF all week
    private String firstScanDir;      //\PARC\-05-First scan today
    String groupDir;      //\PARC\-00-Group
    private String ipDir;      //\PARC\-01-Scan-IP
    private String siteName;
    /**
     * Only saveResultsAndReport reads the three constructor octets, to detect the 255.255.255
     * case; the scanned addresses come from ScanAdresses.txt.
     */
    private Integer ipOctet1 = 0;
    private Integer ipOctet2 = 0;
    private Integer ipOctet3 = 0;
    /**
     * Added to each host number k before the address string is built, so an offset of 10 turns
     * host 5 into .15.
     */
    private Integer ipOffset = 0;
    /**
     * run's two outer loops count up to these bounds, so with 1 and 1 each configured range is
     * scanned once per pass.
     */
    private Integer firstRangeStart = 1;
    private Integer firstRangeEnd = 1;
    private Integer secondRangeStart = 1;
    /**
     * run overwrites it for every configured range before using it.
     */
    private Integer rangeEnd = 1;
    private String netmask = "255.255.255.0";
    /**
     * Workers indexed by position in scan order; loops after the first replace the element at the
     * same index, so index i always belongs to the same address.
     */
    private Vector workers = new Vector();
    private Vector finishedWorkers = new Vector();
    /**
     * One merged PingWorker per device name; collectResults fills it and printResults and
     * saveResultsAndReport read it.
     */
    private Vector results = new Vector();
    private Vector unusedList = new Vector();
    /**
     * Parallel vectors filled by loadWattValues: an entry "75!a,b," in computerIps pairs with 75
     * at the same index of computerWatts, and the monitor pair works the same way.
     */
    private Vector computerIps = new Vector();
    private Vector computerWatts = new Vector();
    private Vector monitorIps = new Vector();
    private Vector monitorWatts = new Vector();
    private Boolean wasChanged = false;
    /**
     * Set when IP folders or the new ON/OFF lists changed; saveResultsAndReport then writes the
     * maj marker and the OFF lists.
     */
    private Boolean hasChanges = false;
    /**
     * Created on the first waitForWorkers call, so it exists once loop 1 has waited at least once.
     */
    private MacIpTable ipTable;      //CHARGER LES IPS et LES MACS ASSOCIES
    private GlobalParc globalParc = new GlobalParc(this);

    /**
     * Two constant 50-byte buffers that differ only in their first two bytes; as static arrays
     * they are shared, and nothing may write into them.
     */
    static final byte[] nbstatRequestA = {
        (byte) 0x80, (byte) 0x94, 0x0, 0x0,
        0x0, 0x1, 0x0, 0x0,
        0x0, 0x0, 0x0, 0x0,
         0x20,  0x43,  0x4b,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x0,  0x0,  0x21,
        0x0,  0x1
    };

    static final byte[] nbstatRequestB = {
        (byte) 0xa2, (byte) 0x48, 0x0, 0x0,
        0x0, 0x1, 0x0, 0x0,
        0x0, 0x0, 0x0, 0x0,
         0x20,  0x43,  0x4b,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x41,  0x41,  0x41,
         0x41,  0x0,  0x0,  0x21,
        0x0,  0x1
    };

    /**
     * Must run before anything touches the path fields; each call also reruns ipconfig and rereads
     * the loop settings, which updates the static loopCount and loopDelayMs for every instance.
     */
    private void initPaths(Boolean debug, String pathDir, String siteNameStr) {
        //INITIALISER QUELQUES DONNEES DEPUIS UN NOUVEAU REPERTOIRE

        parcDir = pathDir + "\\Parc";
        scanName = pathDir + "\\" + siteNameStr;
        memDir = pathDir + "\\Go\\MEM\\SCAN\\";
        infoDir = pathDir + "\\Go\\MEM\\SCAN\\INFO\\";
        configFile = pathDir + "\\Go\\MEM\\SCAN\\CONFIG";
        servOnOffDir = pathDir + "\\..\\..\\ServOnOff\\Config";
        //////////////////////////////////////////////////
        scanDir = parcDir + "\\" + ALLSCAN;
        scanDirFull = parcDir + "\\" + NOWSCAN;
        wattDir = parcDir + "\\" + NOM_REP_WATT;
        hourDir = parcDir + "\\" + NOM_REP_HOUR;
        weekDir = parcDir + "\\" + NOM_REP_WEEK;
        firstScanDir = parcDir + "\\" + NOM_REP_FIRST_SCAN;
        groupDir = parcDir + "\\" + NOM_REP_GROUP;
        ipDir = parcDir + "\\" + NOWSCAN + NOM_REP_IP;
        repertoireScanPing = pathDir + "\\Go\\MEM\\SCANPING";
        ///////////////////////////////////////////////////

        debugFlag = debug;
        // The siteName field comes from the path, not from siteNameStr, which only feeds scanName.
        siteName = "";

        String[] splitted;
        // Takes the third backslash segment of parcDir: "D:\Sites\SiteA\Parc" splits into D:,
        // Sites, SiteA and Parc and gives "SiteA"; fewer than three segments leave the name empty.
        if ((splitted = parcDir.split("\\\\")) != null) {
            if (splitted.length >= 3) {
                siteName = splitted[2];
            }
        }
        // An empty result (ipconfig failed or printed no mask line) later makes run use 255 as the
        // last host number.
        netmask = readNetmask();
        if (!isDirectory(DOS_WINDIR + "\\system32")) {
            DOS_WINDIR = "C:\\Winnt";
        }

        String nbrCarActive;
        // readFirstLine gives "" for a missing file and null only for an empty one, so the default
        // "2" applies to an empty file, while a missing file fails isNumeric and keeps the current
        // value.
        if ((nbrCarActive = GHScanNetworkSuite.readFirstLine(servOnOffDir + "\\CarNbrLoop.txt")) == null) {
            nbrCarActive = "2";
        }
        if (isNumeric(nbrCarActive)) {
            loopCount = parseInteger(nbrCarActive);
        }

        String nbrSecond;
        if ((nbrSecond = GHScanNetworkSuite.readFirstLine(servOnOffDir + "\\CarNbrSeconde.txt")) == null) {
            nbrSecond = "6";
        }
        if (isNumeric(nbrSecond)) {
            // The file holds seconds: "6" becomes 6000 ms.
            loopDelayMs = parseInteger(nbrSecond) * 1000;
        }

    }

    ////////////////////////CONSTRUCTEUR\\\\\\\\\\\\\\\\\\\\\\
    public GHScanNetworkSuite(Integer ipRange1, Integer ipRange2, Integer ipRange3, Integer ipRange4, Boolean debugFlag, String pathDir, String siteName) {

        initPaths(debugFlag, pathDir, siteName);

        this.ipOctet1 = ipRange1;
        this.ipOctet2 = ipRange2;
        this.ipOctet3 = ipRange3;
        // The fourth value becomes the offset added to every scanned host number; rangeEnd keeps 1
        // until run overwrites it.
        this.ipOffset = ipRange4;

    }

    /**
     * Form used by main; rangeEnd takes lastHostOctet, which is 254 at construction time.
     */
    public GHScanNetworkSuite(Integer ipRange1, Integer ipRange2, Integer ipRange3, Boolean debugFlag, String pathDir, String siteName) {

        initPaths(debugFlag, pathDir, siteName);

        this.ipOctet1 = ipRange1;
        this.ipOctet2 = ipRange2;
        this.ipOctet3 = ipRange3;
        this.rangeEnd = lastHostOctet;

    }

    /**
     * The two- and one-octet forms leave the missing octets at 0 and set secondRangeStart and
     * rangeEnd to 254.
     */
    public GHScanNetworkSuite(Integer ipRange1, Integer ipRange2, Boolean debugFlag, String pathDir, String siteName) {

        initPaths(debugFlag, pathDir, siteName);

        this.ipOctet1 = ipRange1;
        this.ipOctet2 = ipRange2;
        secondRangeStart = lastHostOctet;
        rangeEnd = lastHostOctet;
    }

    public GHScanNetworkSuite(Integer ipRange1, Boolean debugFlag, String pathDir, String siteName) {

        initPaths(debugFlag, pathDir, siteName);

        this.ipOctet1 = ipRange1;
        secondRangeStart = lastHostOctet;
        rangeEnd = lastHostOctet;
    }

    /**
     * Skips initPaths: every path field stays null and the statics keep whatever earlier instances
     * set.
     */
    public GHScanNetworkSuite() {
    }

    /**
     * Needs five arguments: three octets, the working directory and the site name. The directory
     * goes both to the constructor and to goViaBat, and a non-numeric octet throws
     * NumberFormatException from parseInteger.
     */
    public static void main(String[] args) {
        //LANCEMENT PAR UN .BAT : OCTET1 OCTET2 OCTET3 REPERTOIRE SITE
        new GHScanNetworkSuite(parseInteger(args[0]), parseInteger(args[1]), parseInteger(args[2]), false, args[3], args[4]).goViaBat(args[3]);
    }

    /**
     * Runs one scan synchronously in batch mode and frames it with timestamp banners.
     */
    public void goViaBat(String pathDir) {

        batchMode = true;
        // Redirects the configuration folder to memDir\Config for run and cleanupStaleFolders; the
        // constructor has already read loopCount and loopDelayMs from the location set by
        // initPaths.
        servOnOffDir = memDir + "Config";

        afficher("");
        afficher("------ GHScanNetwork" + VERSION + " ------ " + getTodayDate().replaceAll("\\.", "/") + " " + getCurrentTime() + " ------");
        afficher("");

        afficher("- Number of Loop=" + loopCount + " of " + loopDelayMs + " millisecondes :");

        // A missing directory ends the call after one message, without scanning or touching the
        // semaphore.
        if (!isDirectory(pathDir)) {
            afficher("this directory " + pathDir + " doesn't exist !!");
        } else {
            run();
            afficher("------ GHScanNetwork" + VERSION + " ------ " + getTodayDate().replaceAll("\\.", "/") + " " + getCurrentTime() + " ------");
            afficher("");

            // 0 means no semaphore file remains; 1 means one is still present, for example after
            // run returned early while another scan held it.
            if (!isFile(memDir + SEMAPHORE_SCAN)) logLine("GHServOnOffEnd  0   =    :-D");
            else logLine("GHServOnOffEnd  1   = 1");
        }
    }

    private void saveResultsAndReport() {
        //AJOUTE LES POSTES TROUVES A LA TABLE PUIS ECRIT LES RAPPORTS

        for (int i = 0; i < results.size(); ++i) {
            PingWorker t1 = (PingWorker) results.get(i);
            if (!t1.mac.contentEquals("")) {
                ipTable.scanEntries.add(t1.getEntry());
                ipTable.scanNames.add(t1.getName());
                ipTable.scanMacs.add(t1.getMac());
                ipTable.scanPingKeys.add(t1.getPingKey());
            }
        }
        // The site name goes into scanNames only, after all device entries, so the indexes shared
        // with scanEntries and scanMacs stay aligned; updateNewDevices later skips it.
        if (!siteName.contentEquals("")) {      //LE REPERTOIRE DU SITE
            ipTable.scanNames.add(siteName);
            String path;
            if (!isFile(path = scanDirFull + "\\ServOnOff")) {
                makeDirs(path);
            }
            writeFile(path + "\\" + FILTRE_ALL + FIC_PARC, siteName);
        }

        // Names of every device that answered in this scan, plus the site name.
        writeList(parcDir + "\\ALLON" + FIC_PARC, ipTable.scanNames);

        // All-255 mode: only the ALLON list is written, the semaphores are removed and no other
        // report runs.
        if (ipOctet1 == 255 && ipOctet2 == 255 && ipOctet3 == 255) {
            deleteFile(memDir + SEMAPHORE_SCAN);
            deleteFile(parcDir + "\\" + SEMAPHORE_SCAN + "ViaBat");
            return;
        }
        // Must come before prepareKnownNames, because it adds new devices to the known lists that
        // reportDevices walks.
        updateTableFromChanges(ipTable);

        // One-element arrays used as out-parameters; reportDevices stores ",count,average" or
        // ",0,0" in each.
        String[] ww = {""};
        String[] wm = {""};
        ipTable.prepareKnownNames();
        ipTable.prepareScanNames();

        Integer koCount = reportDevices(ipTable, ipTable.knownNames, 0, ipTable.scanNames, ww, wm);

        // ",5,60" becomes " 5,60" after the first replace and " 5 with Pmoy=60" after the second.
        logLine("\n-Number of known computer power =" + ww[0].replaceFirst(",", " ").replace(",", " with Pmoy=") + " Watts.");
        logLine("-Number of known monitor  power =" + wm[0].replaceFirst(",", " ").replace(",", " with Pmoy=") + " Watts.");

        //TRAITEMENT XLS
        if (batchMode || isFile(memDir + MEM_SCAN)) {
            // Example: 120 results and 4 KO devices ON give 116; a negative difference is stored
            // as 0.
            offCount = results.size() - koCount;
            if (offCount < 0) {
                offCount = 0;
            }
            // The line reads date, time, offCount, computer count and average, then monitor count
            // and average, because ww and wm already start with commas.
            String okMemScan = getTodayDate() + SEPMEM + getCurrentTime() + SEPMEM + offCount + ww[0] + wm[0];
            new LogWriter(this, memDir + MEM_SCAN, SEPMEM).writeLine(okMemScan);
            writeFile(memDir + MEM_SCAN + ".txt", offCount + ww[0] + "");
            writeFile(memDir + MEM_SCAN + "2.txt", TAB_NBR_ON_ENPLUS.toString() + "");    //NOMBRE D'ORDI TROUVES A CHAQUE LOOP...
        }
        // hasChanges may already be true from reportDevices; changes that cleanupStaleFolders
        // makes below are not reflected in this check during the current call.
        if (hasChanges) {
            writeFile(parcDir + "\\maj", "");
            this.writeOffList(scanDirFull + REPOK);
            this.writeOffList(scanDirFull + "\\KO");
        }

        // The all-255 case returned above, so every call that reaches this line runs the cleanup.
        if (ipOctet1 != 255 || ipOctet2 != 255 || ipOctet3 != 255) {
            cleanupStaleFolders();
        }

        // Released last, so a concurrent run still sees a scan in progress until every report is
        // written.
        deleteFile(memDir + SEMAPHORE_SCAN);
        deleteFile(parcDir + "\\" + SEMAPHORE_SCAN + "ViaBat");
    }

    /**
     * Works on one folder: off = lines of the All list that are not in the ON list, sorted and
     * written to the OFF list. A missing ON file is read as one empty line, so every All entry
     * counts as off.
     */
    private static void writeOffList(String repertoire) {
        //ECRIT LA LISTE DES POSTES OFF = TOUS MOINS LES ON

        String offFile = repertoire + "\\" + FILTRE_OFF + FIC_PARC;
        String allFile = repertoire + "\\" + FILTRE_ALL + FIC_PARC;
        String onFile = repertoire + "\\" + FILTRE_ON + FIC_PARC;

        //LECTURE LISTE DES IP ON
        ArrayList on = new ArrayList();
        String[] ons;
        if ((ons = readLines(onFile, "")) == null) {
            ons = new String[]{""};
        }
        for (int i = 0; i < ons.length; ++i) {
            on.add(ons[i]);
        }

        //MAINTENANT ON EFFACE LES IPS ON de toutes les IPs
        Vector all = new Vector();
        String[] alls;
        if ((alls = readLines(allFile, "")) == null) {
            // Without an All list there is nothing to subtract from, and any old OFF file stays as
            // it is.
            return;
        }
        for (int i = 0; i < alls.length; ++i) {
            if (!on.contains(alls[i])) {
                all.add(alls[i]);
            }
        }
        //ON TRI LES IP
        Collections.sort(all);
        //ON SAUVE LA LISTE DES IP OFF
        writeLines(offFile, all.toArray());
    }

    /**
     * Turns each configured range into a folder name under ipDir, creates the missing folders,
     * appends a per-site count line in batch mode, then deletes the folders of ranges that are no
     * longer configured.
     */
    private void cleanupStaleFolders() {
        String[] allsAdrs = readLines(servOnOffDir + "\\ScanAdresses.txt", "");
        String[] allsAdrsS = readLines(servOnOffDir + "\\ScanAdressesS.txt", "");
        // Each line of ScanAdressesS.txt is a zero-based index into the lines of ScanAdresses.txt,
        // as in run.
        if (allsAdrs == null) {
            return;
        }
        String result = "";
        ArrayList sites = new ArrayList();
        for (int i = 0; i < allsAdrsS.length; i++) {
            String rangeStr = allsAdrs[parseInteger(allsAdrsS[i])];

            String[] ots;
            // Folder names by part count: "a.b.c" and "a.b.c+1+50" give "a.b.c", "a.b.c+Lab" gives
            // "Lab=a.b.c", and "a.b.c+1+50+Lab" gives "Lab=a.b.c"; any other count reuses the
            // previous name.
            if ((ots = rangeStr.split("\\+")).length == 1) {
                result = ots[0];
            } else if (ots.length == 3) {
                result = ots[0];
            } else if (ots.length == 2) {
                result = ots[1] + "=" + ots[0];
            } else if (ots.length == 4) {
                result = ots[3] + "=" + ots[0];
            }
            // Ranges with the same name share one folder and one entry.
            if (!sites.contains(result)) {
                sites.add(result);
            }
        }

        String cheminComplet;
        ArrayList duAjouter = new ArrayList();
        // Must load before OrdiPourListe is called for each folder below.
        globalParc.chargerGlobalArrs(ipDir + "\\");
        for (int i = 0; i < sites.size(); i++) {
            cheminComplet = ipDir + "\\" + sites.get(i);
            if (!isDirectory(cheminComplet)) {
                hasChanges = true;
                makeDirs(cheminComplet);
            }

            if (batchMode) {
                // Appends date, time, the count that OrdiPourListe returns for the folder, and
                // four zeros to "<site>+SCAN.csv".
                LogWriter xlsWriter = new LogWriter(this, memDir + sites.get(i) + "+" + MEM_SCAN, SEPMEM);
                Integer nbrPosteOn = globalParc.OrdiPourListe(cheminComplet).size();
                //MISE à JOUR FICHIER EXCEL
                xlsWriter.writeLine(getTodayDate() + SEPMEM + getCurrentTime() + SEPMEM + nbrPosteOn + ",0,0,0,0");
            }
            duAjouter.add(sites.get(i));
        }
        //SUPPRIMER LES REPERTOIRES IP QUI NE SONT PLUS SCANNES
        String[] adrDirs;
        if ((adrDirs = listSubfolders(ipDir, "")) == null) {
            return;
        }
        // A folder is removed only after its All list is deleted; File.delete fails on a directory
        // that still holds other files, so such a folder survives.
        for (int i = 0; i < adrDirs.length; i++) {
            if (!duAjouter.contains(adrDirs[i])) {
                deleteFile(ipDir + "\\" + adrDirs[i] + "\\" + FILTRE_ALL + FIC_PARC);
                deleteFile(ipDir + "\\" + adrDirs[i]);
                hasChanges = true;
            }
        }
    }

    /**
     * Splits the known device names into the All list (every name not in the KO list), the ON list
     * (those also in this scan), the KO devices that are ON and the names with no watt group,
     * totals the watts of the ON ones, and returns the count of KO devices ON.
     */
    private Integer reportDevices(MacIpTable ipTable, ArrayList ips, Integer unusedCount, ArrayList ipList1, String[] wwt, String[] wmt) {
        //SAUVE SEULEMENT LES IP ACTIVES SANS DETAILS

        String parcOnFic = scanDir + REPKO + "\\" + FILTRE_ALL + FIC_PARC;
        // Creates an empty KO All list on first use, so the read below always finds a file.
        if (!isFile(parcOnFic)) {
            makeDirs(scanDir + REPKO);
            writeFile(parcOnFic, "");
        }

        ArrayList parcOld = new ArrayList();
        String[] parcOlds;
        if ((parcOlds = readLines(parcOnFic, "")) != null) {
            for (int i = 0; i < parcOlds.length; ++i) {
                parcOld.add(parcOlds[i]);
            }
        }
        // KO names from the table are added after the file entries; duplicates do no harm because
        // the list is only searched with contains.
        for (int i = 0; i < ipTable.koNames.size(); i++) {
            parcOld.add(ipTable.koNames.get(i));
        }

        ArrayList newParc = new ArrayList();
        Vector nonONIP = new Vector();
        Vector nonONNom = new Vector();
        ArrayList nbtParc = new ArrayList();
        Vector kos = new Vector();

        Integer wonCount = 0;
        Integer wonW = 0;
        Integer wmonCount = 0;
        Integer wmonW = 0;
        // ips is knownNames, newest first; newParc doubles as a seen-set, so only the first
        // occurrence of a name counts.
        for (int i = 0; i < ips.size(); i++) {
            String ip = (String) ips.get(i);
            if (!newParc.contains(ip)) {
                if (!parcOld.contains(ip)) {

                    //////////TRAITEMENT POWER
                    newParc.add(ip);
                    Integer w = findWatts(computerIps, computerWatts, ip);
                    Integer wm = findWatts(monitorIps, monitorWatts, ip);
                    // A name with no computer group is listed as unknown whether it is ON or not;
                    // the same holds for monitors.
                    if (w == -1) {
                        nonONIP.add(ip);
                    }
                    if (wm == -1) {
                        nonONNom.add(ip);
                    }

                    // Watts are summed only for names seen in this scan: ON computers at 50, 60
                    // and 75 give wonCount 3 and wonW 185.
                    if (ipList1.contains(ip)) {
                        nbtParc.add(ip);         //QUI SONT ENCORE DANS LE DERNIER SCAN
                        if (w != -1) {
                            wonCount++;
                            wonW += w;
                        }
                        if (wm != -1) {
                            wmonCount++;
                            wmonW += wm;
                        }
                    }
                } else {
                    if (ipList1.contains(ip)) {
                        kos.add(ip);
                    }
                }
            }
        }
        Collections.sort(newParc);

        // newParc was sorted just before, and writeIfChanged compares line by line, so an
        // unchanged set leaves the file untouched.
        writeIfChanged(scanDir, REPOK, FILTRE_ALL, newParc);
        // writeArrayInDir creates no folders; if the Unknown folder is missing, only a warning is
        // printed.
        writeArrayInDir(wattDir + WATT_ORDI + "\\Unknown " + WATT_ORDI, FIC_PARC, nonONIP.toArray());
        writeArrayInDir(wattDir + WATT_ECRAN + "\\Unknown " + WATT_ECRAN, FIC_PARC, nonONNom.toArray());

        //REPERTOIRE DES POSTES A PINGUER, RECREE ENTRE 00:00 ET 00:02
        String timePing = getCurrentTime();
        String dirPing = repertoireScanPing + "\\SCANNBT+OnIP";
        // Rebuilt when missing, or at 00:00, 00:01 or 00:02; && binds tighter than ||, so the
        // whole time test is one operand.
        if (!isDirectory(dirPing) || timePing.substring(0, 2).contentEquals("00") && (timePing.substring(3, 5).contentEquals("00") || timePing.substring(3, 5).contentEquals("01") || timePing.substring(3, 5).contentEquals("02"))) {

            if (isDirectory(dirPing)) {
                // renameDir does nothing if the +old folder already exists; the rmdir is started
                // through cmd without waiting, and its failure is ignored.
                renameDir(dirPing, dirPing + "+old");
                String cmdDel = "rmdir /s /q " + dirPing + "+old >nul 2>&1 ";
                try {
                    Runtime.getRuntime().exec("cmd /c \"" + cmdDel + "\"");
                } catch (IOException ex) {
                }
            }
            makeDirs(dirPing);
            // Uses index i in both scanPingKeys and scanMacs, which relies on saveResultsAndReport
            // appending them together; each device whose MAC differs from MAC_VIDE gets one empty
            // marker file.
            for (int i = 0; i < ipTable.scanPingKeys.size(); i++) {
                if (!((String) ipTable.scanMacs.get(i)).contentEquals(PingWorker.MAC_VIDE)) {
                    writeFile(dirPing + "\\" + ipTable.scanPingKeys.get(i), "");
                }
            }
        }

        // || short-circuits: when hasChanges is already true, updateNewDevices is not called at
        // all. It must run before the ON list below is written, because it reads the previous ON
        // list from that same file.
        hasChanges = hasChanges || updateNewDevices(ipList1);
        Collections.sort(nbtParc);
        writeIfChanged(scanDirFull, REPOK, FILTRE_ON, nbtParc);

        // Each call returns unless the clock shows that exact minute; 03h01 and 03h02 are mapped
        // to the 03h00 folder, so a scan in any of these minutes refreshes the same daily file.
        saveDailyRecord(nbtParc, hourDir, "03h00");
        saveDailyRecord(nbtParc, hourDir, "03h01");
        saveDailyRecord(nbtParc, hourDir, "03h02");
        archiveHistory(newParc, nbtParc, weekDir);

        saveListToDir(ipTable.firstScanNames, firstScanDir);

        String parcOnFicKO = scanDirFull + REPKO + "\\" + FILTRE_ON + FIC_PARC;
        // An empty KO set removes the old file, so no stale KO-ON list remains.
        if (kos.size() != 0) {
            writeLines(parcOnFicKO, kos.toArray());
        } else {
            deleteFile(parcOnFicKO);      //ON LE SUPPRIME
        }
        logLine("-Number of \"KO\" Network Devices ON: " + kos.size() + "");

        // Integer division: a sum of 185 over 3 devices stores ",3,61"; no ON device gives ",0,0".
        if (wonCount != 0) {
            wwt[0] = "," + wonCount + "," + wonW / wonCount;
        } else {
            wwt[0] = ",0,0";
        }

        if (wmonCount != 0) {
            wmt[0] = "," + wmonCount + "," + wmonW / wmonCount;
        } else {
            wmt[0] = ",0,0";
        }
        return kos.size();
    }

    /**
     * Merges this scan's first-seen names into today's folder under firstScanDir, after purging
     * day folders older than 31 days. The parameter hides the field of the same name.
     */
    private void saveListToDir(ArrayList ipList, String firstScanDir) {

        // An empty list means no purge and no folder for today.
        if (ipList.size() == 0) {
            return;
        }

        purgeOldFolders(firstScanDir);

        String dayFolder = firstScanDir + "\\" + getTodayDate();
        String dataPath = dayFolder + "\\" + FIC_PARC;
        if (!isDirectory(dayFolder)) {
            makeDirs(dayFolder);
        } else {
            String[] old;
            if ((old = readLines(dataPath, "")) != null) {
                for (int i = 0; i < old.length; ++i) {
                    // Appends to the caller's list, which is ipTable.firstScanNames; nothing
                    // removes duplicates, so a name already in the file is written twice.
                    ipList.add(old[i]);   //FUSIONNER LES 2
                }
            }
        }
        if (isDirectory(dayFolder)) {
            writeList(dataPath, ipList);
            String macIpCopy;
            // everyFourthChar builds the file name from a fixed string; the old copy is deleted
            // and then rewritten from the MAC/IP file with tabs and spaces removed.
            deleteFile(macIpCopy = parcDir + "\\" + ALLSCAN + "\\" + everyFourthChar(" 94 t9jtx95xt91t.9v.n9ena9uaL9yLn0tnO1dOe28ek3bka4raW1gWH0tHG1rG.08."));
            writeFile(macIpCopy, readFileText(parcDir + "\\" + FIC_PARC_MAC_IP, "").replace("\t", "").replace(" ", ""));
        }
    }

    //APPELé DANS REPORTDEVICES
    private void archiveHistory(ArrayList ipList, ArrayList nbtParc, String weekDir) {

        //ON TRANSFORME TOUS LES FORMAT XX EN 2011-XX
        String[] wb = listSubfolders(weekDir, "");
        // Two-character folder names are renamed with a fixed year prefix, which makes them seven
        // characters long like the current "yyyy-ww" names.
        Boolean hasTwoCharFolders = false;

        if (wb != null) {
            for (int i = 0; i < wb.length; i++) {
                if (wb[i].length() == 2) {
                    hasTwoCharFolders = true;
                    break;
                }
            }

            if (hasTwoCharFolders) {
                for (int i = 0; i < wb.length; i++) {
                    if (wb[i].length() == 2) {
                        renameDir(weekDir + "\\" + wb[i], weekDir + "\\2011-" + wb[i]);
                    }
                }
                ////////////////////////// 7 caracteres ////////////////////////////
                ArrayList rert7carac = new ArrayList();
                String[] li = listSubfolders(weekDir, "");
                for (int i = 0; i < li.length; i++) {
                    if (li[i].length() == 7) {
                        rert7carac.add(li[i]);
                    }
                }
                // Pairs in ascending order, (0,1), (2,3) and so on, with the later name as recent:
                // "YYYY-05" and "YYYY-06" give "YYYY-06-05", which holds the names found in both.
                for (int i = 1; i < rert7carac.size(); i += 2) {
                    archiveByWeek(weekDir, (String) rert7carac.get(i), (String) rert7carac.get(i - 1));
                }

                //------------------------ 10 caracteres -----------------------
                wb = listSubfolders(weekDir, "");
                ArrayList rertCararc = new ArrayList();
                for (int i = 0; i < wb.length; i++) {
                    if (wb[i].length() == 10) {
                        rertCararc.add(wb[i]);
                    }
                }
                // Ten-character pairs merge the same way into sixteen-character names such as
                // "YYYY-08-07-06-05".
                for (int i = 1; i < rertCararc.size(); i += 2) {
                    archiveByWeek(weekDir, (String) rertCararc.get(i), (String) rertCararc.get(i - 1));
                }
            }
            // wb is the latest listing taken above, or the original one when no migration ran.
            pruneOldEntries(weekDir, wb);
        }

        ArrayList psOld = new ArrayList();
        // getTodayDate already uses dots, so the replace leaves the text unchanged; weekOfYear
        // returns 0 if parsing fails.
        Integer semNbr = weekOfYear(getTodayDate().replaceAll("/", "."));
        String zero = "";
        if (semNbr < 10) {
            zero = "0";
        }
        // Week numbers below 10 are padded: week 7 gives "YYYY-07".
        String weekFolder = weekDir + "\\" + getTodayDate().substring(0, 4) + "-" + zero + semNbr;
        String weekFile = weekFolder + "\\" + FIC_PARC;
        // A file named Lundi in the week folder triggers a rotation on every call while it exists.
        if (isFile(weekDir + "\\Lundi")) {
            rotateWeeklyFolders(weekDir);
        }
        // Fixed-year cases: a last-week folder with no folder for the week before it is renamed to
        // week 00, or deleted when week 00 already exists, and the history is rotated.
        if (isDirectory(weekDir + "\\2021-53") && !isDirectory(weekDir + "\\2021-52")) {
            renameDir(weekDir + "\\2021-53", weekDir + "\\2021-00");
            rotateWeeklyFolders(weekDir);
        }
        if (isDirectory(weekDir + "\\2022-52") && !isDirectory(weekDir + "\\2022-51")) {
            if (!isDirectory(weekDir + "\\2022-00")) {
                renameDir(weekDir + "\\2022-52", weekDir + "\\2022-00");
            } else {
                deleteFolder(weekDir + "\\2022-52");
            }
            rotateWeeklyFolders(weekDir);
        }

        //DERNIERE SEMAINE DE L'ANNEE : 53 SI L'ANNEE COMMENCE UN JEUDI, OU UN MERCREDI SI BISSEXTILE
        Integer annee = parseInteger(getTodayDate().substring(0, 4));
        Integer derniereSemaine = 52;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, annee);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Week 53 is assumed when January 1 falls on a Thursday, or on a Wednesday in a year
        // divisible by 4; otherwise the last week is 52.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY || annee % 4 == 0 && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            derniereSemaine = 53;
        }
        Integer avantDerniere = derniereSemaine - 1;
        String prefix = "\\" + annee + "-";
        // The same handling for the current year: "YYYY-53" with no "YYYY-52" becomes "YYYY-00",
        // or is deleted when "YYYY-00" already exists.
        if (isDirectory(weekDir + prefix + derniereSemaine) && !isDirectory(weekDir + prefix + avantDerniere)) {
            System.out.println("- Gestion OK : " + weekDir + prefix + derniereSemaine);
            if (!isDirectory(weekDir + prefix + "00")) {
                renameDir(weekDir + prefix + derniereSemaine, weekDir + prefix + "00");
            } else {
                deleteFolder(weekDir + prefix + derniereSemaine);
            }
            rotateWeeklyFolders(weekDir);
        }

        if (!isDirectory(weekFolder)) {

            // A new week starts: on odd week numbers the history is rotated first, then the new
            // folder is seeded with every non-KO known name.
            if (semNbr % 2 == 1) {
                rotateWeeklyFolders(weekDir);
            }
            makeDirs(weekFolder);

            for (int i = 0; i < ipList.size(); i++) {
                psOld.add(ipList.get(i));
            }
        } else {      //CHARGE L'EXISTANT
            String[] lus;
            // For an existing week, work continues from the names still listed.
            if ((lus = readLines(weekFile, "")) != null) {
                for (int i = 0; i < lus.length; ++i) {
                    psOld.add(lus[i]);
                }
            }
        }

        // Removing every name that is ON in this scan leaves the names not yet seen ON this week;
        // remove drops only the first matching entry.
        for (int i = 0; i < nbtParc.size(); i++) {
            if (psOld.contains(nbtParc.get(i))) {
                psOld.remove(nbtParc.get(i));
            }
        }
        writeList(weekFile, psOld);
    }

    /**
     * Rebuilds all merged history from the seven-character week folders: every name of ten or more
     * characters is deleted first, then weeks are paired into ten-character folders, those into
     * sixteen-character ones, then into "=02 Months", "=04 Months" and "=08 Months" folders. Each
     * stage ends the method when fewer than two inputs exist, and every merged folder holds the
     * intersection of its two sources.
     */
    private static void rotateWeeklyFolders(String weekDir) {
        String[] lss;
        if ((lss = listSubfolders(weekDir, "")) == null) {
            return;
        }

        for (int i = 0; i < lss.length; i++) {
            // The "=nn Months" names are 17 characters long, so they are removed here too.
            if (lss[i].length() >= 10) {
                deleteFolder(weekDir + "\\" + lss[i]);
            }
        }

        //FUSION DES REPERTOIRES DE 7 CARACTERES
        String[] ll = listSubfolders(weekDir, "");
        ArrayList rert7carac = new ArrayList();
        for (int i = 0; i < ll.length; i++) {
            if (ll[i].length() == 7) {
                rert7carac.add(ll[i]);
            }
        }
        if (rert7carac.size() < 2) {
            return;
        }
        // An odd count leaves the last and newest week unpaired.
        for (int i = 0; i < rert7carac.size() - 1; i = i + 2) {
            archiveByWeek(weekDir, (String) rert7carac.get(i + 1), (String) rert7carac.get(i));
        }

        //FUSION DES REPERTOIRES DE 10 CARACTERES, DU PLUS RECENT AU PLUS ANCIEN
        ll = listSubfolders(weekDir, "");
        ArrayList rertCararc = new ArrayList();
        // Collected newest first, so pairing starts at the latest folders and the older folder of
        // each pair is passed as ancien.
        for (int i = ll.length - 1; i >= 0; i--) {
            if (ll[i].length() == 10) {
                rertCararc.add(ll[i]);
            }
        }
        if (rertCararc.size() < 2) {
            return;
        }
        for (int i = 0; i < rertCararc.size() - 1; i = i + 2) {
            archiveByWeek(weekDir, (String) rertCararc.get(i), (String) rertCararc.get(i + 1));
        }

        //FUSION DES REPERTOIRES DE 16 CARACTERES SUR 2 MOIS
        String[] pllx = listSubfolders(weekDir, "");
        ArrayList rertAjuster = new ArrayList();
        for (int i = pllx.length - 1; i >= 0; i--) {
            if (pllx[i].length() == 16) {
                rertAjuster.add(pllx[i]);
            }
        }
        if (rertAjuster.size() < 2) {
            return;
        }
        for (int i = 0; i < rertAjuster.size() - 1; i = i + 2) {
            // The month comes from characters 5 and 6 of the newer folder: "YYYY-08-07-06-05"
            // gives "YYYY-08=02 Months".
            archiveByMonth(weekDir, (String) rertAjuster.get(i), (String) rertAjuster.get(i + 1), "", "=02 Months");
        }

        //FUSION DES RESULTATS SUR 2 MOIS
        pllx = listSubfolders(weekDir, "");
        ArrayList rertSaisonniers = new ArrayList();
        for (int i = pllx.length - 1; i >= 0; i--) {
            if (pllx[i].endsWith("02 Months")) {
                rertSaisonniers.add(pllx[i]);
            }
        }
        if (rertSaisonniers.size() < 2) {
            return;
        }
        for (int i = 0; i < rertSaisonniers.size() - 1; i = i + 2) {
            // "YYYY-08=02 Months" still has the month at characters 5 and 6, so the next level
            // becomes "YYYY-08=04 Months"; when two pairs produce the same name, the later one
            // overwrites the list.
            archiveByMonth(weekDir, (String) rertSaisonniers.get(i), (String) rertSaisonniers.get(i + 1), "", "=04 Months");
        }

        //FUSION DES RESULTATS SUR 4 MOIS
        pllx = listSubfolders(weekDir, "");
        ArrayList rertIntemporels = new ArrayList();
        for (int i = pllx.length - 1; i >= 0; i--) {
            if (pllx[i].endsWith("04 Months")) {
                rertIntemporels.add(pllx[i]);
            }
        }
        if (rertIntemporels.size() < 2) {
            return;
        }
        for (int i = 0; i < rertIntemporels.size() - 1; i = i + 2) {
            archiveByMonth(weekDir, (String) rertIntemporels.get(i), (String) rertIntemporels.get(i + 1), "", "=08 Months");
        }
    }

    /**
     * One-time rebuild used by pruneOldEntries: pairs seven-character folders into ten-character
     * ones, then those into sixteen-character ones, both in ascending order with the later folder
     * as recent, and builds no month levels.
     */
    private static void renameOldWeekFolders(String weekDir) {
        String[] llx;
        if ((llx = listSubfolders(weekDir, "")) == null) {
            return;
        }
        ArrayList rert7car = new ArrayList();
        for (int i = 0; i < llx.length; i++) {
            if (llx[i].length() == 7) {
                rert7car.add(llx[i]);
            }
        }
        if (rert7car.size() < 2) {
            return;
        }

        for (int i = 0; i < rert7car.size() - 1; i = i + 2) {
            archiveByWeek(weekDir, (String) rert7car.get(i + 1), (String) rert7car.get(i));
        }
        llx = listSubfolders(weekDir, "");
        ArrayList rert10carac = new ArrayList();
        for (int i = 0; i < llx.length; i++) {
            if (llx[i].length() == 10) {
                rert10carac.add(llx[i]);
            }
        }
        if (rert10carac.size() < 2) {
            return;
        }

        for (int i = 0; i < rert10carac.size() - 1; i = i + 2) {
            archiveByWeek(weekDir, (String) rert10carac.get(i + 1), (String) rert10carac.get(i));
        }
    }

    /**
     * Keeps at most 104 folders by deleting the first names of the given sorted listing, then runs
     * a one-time migration guarded by a marker file.
     */
    private static void pruneOldEntries(String weekDir, String[] folders) {
        if (folders == null) {
            return;
        }

        //ON GARDE AU PLUS 104 REPERTOIRES
        Integer NBR_SEMAINES = 104;
        // With 110 folders the six alphabetically first are deleted; the listing passed in is not
        // refreshed, so it may still name folders removed earlier in the caller.
        if (folders.length > NBR_SEMAINES) {
            for (int i = 0; i < (folders.length) - NBR_SEMAINES; i++) {
                deleteFolder(weekDir + "\\" + folders[i]);
            }
        }

        // Once this marker exists, the migration below is skipped for good.
        String nomFicCaduc = "MenageOk-08-17";
        if (isFile(weekDir + "\\" + nomFicCaduc)) {
            return;
        }

        // Drops every merged folder and rebuilds the ten- and sixteen-character merges; the marker
        // is written only when weekDir still lists as a directory.
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].length() >= 10) {
                deleteFolder(weekDir + "\\" + folders[i]);
            }
        }

        if (listSubfolders(weekDir, "") == null) {
            return;
        }

        renameOldWeekFolders(weekDir);

        writeFile(weekDir + "\\" + nomFicCaduc, "");
    }

    /**
     * The folder name joins the year of recent with the parts after the year of both names: recent
     * "YYYY-06" and ancien "YYYY-05" give "YYYY-06-05". makeDirs must come first, because
     * FileWriter does not create folders.
     */
    private static void archiveByWeek(String weekDir, String recent, String ancien) {
        makeDirs(weekDir + "\\" + recent.substring(0, 4) + "-" + recent.substring(5, recent.length()) + "-" + ancien.substring(5, ancien.length()));
        writeList(weekDir + "\\" + recent.substring(0, 4) + "-" + recent.substring(5, recent.length()) + "-" + ancien.substring(5, ancien.length()) + "\\" + FIC_PARC, commonEntries(weekDir, recent, ancien));
    }

    /**
     * Names the result from the year and month of recent plus moins and after; only the first
     * seven characters of recent matter.
     */
    private static void archiveByMonth(String weekDir, String recent, String ancien, String moins, String after) {
        makeDirs(weekDir + "\\" + recent.substring(0, 4) + "-" + recent.substring(5, 7) + moins + after);

        writeList(weekDir + "\\" + recent.substring(0, 4) + "-" + recent.substring(5, 7) + moins + after + "\\" + FIC_PARC, commonEntries(weekDir, recent, ancien));
    }

    /**
     * Keeps the lines of ancien that also occur in recent, in ancien's order, and duplicates in
     * ancien stay; if either file is missing, the empty result is written as an empty file.
     */
    private static ArrayList commonEntries(String weekDir, String recent, String ancien) {
        //POSTES PRESENTS DANS LES DEUX REPERTOIRES
        ArrayList common = new ArrayList();

        String[] lus;
        ArrayList listeMasse = new ArrayList();

        if ((lus = readLines(weekDir + "\\" + recent + "\\" + FIC_PARC, "")) != null) {
            for (int i = 0; i < lus.length; ++i) {
                listeMasse.add(lus[i]);
            }
        } else {
            return common;
        }

        if ((lus = readLines(weekDir + "\\" + ancien + "\\" + FIC_PARC, "")) == null) {
            return common;
        }

        for (int i = 0; i < lus.length; ++i) {
            if (listeMasse.contains(lus[i])) {
                common.add(lus[i]);
            }
        }
        return common;
    }

    /**
     * Writes the current ON list into a dated daily folder, but only when the current HH:mm equals
     * the label: 03:01:27 becomes "03h01".
     */
    private static void saveDailyRecord(ArrayList nbtParc, String hourDir, String hourDayDir) {

        if (!getCurrentTime().substring(0, 5).replace(":", "h").contentEquals(hourDayDir)) {
            return;
        }

        // Purges the folder named by the unmapped label, so the 03h01 and 03h02 calls purge
        // folders that may not exist.
        purgeOldFolders(hourDir + hourDayDir);      //SUPPRIME LES REPERTOIRES DE PLUS DE 31 JOURS

        if (hourDayDir.substring(3, 5).contentEquals("01")) {
            hourDayDir = hourDayDir.substring(0, 3) + "00";
        }
        if (hourDayDir.substring(3, 5).contentEquals("02")) {
            hourDayDir = hourDayDir.substring(0, 3) + "00";
        }

        // Deletes any subfolder named by today's two-digit day of the month, e.g. "07".
        String moins365J = hourDir + hourDayDir + "\\" + getTodayDmy().substring(0, 2);
        if (isDirectory(moins365J)) {
            deleteFolder(moins365J);
        }

        String pathMonths;
        // hourDir ends with "at ", so the path reads "-03-ON at 03h00\yyyy.MM.dd"; a second
        // matching scan on the same day overwrites the file.
        if (!isDirectory(pathMonths = hourDir + hourDayDir + "\\" + getTodayDate())) {
            makeDirs(pathMonths);
        }
        writeList(pathMonths + "\\" + FIC_PARC, nbtParc);
    }

    /**
     * Rewrites fic + FIC_PARC only when the file is missing, has a different line count or differs
     * at any position; order counts, so callers sort first. A missing folder is created.
     */
    private static void writeIfChanged(String parcScan, String rep, String fic, ArrayList changed) {
        //ECRIT DANS LE RéPERTOIRE SI LE CONTENU A CHANGE
        String path;
        if (!isDirectory(path = parcScan + rep)) {
            makeDirs(path);
        }

        Boolean pourEcrire = false;
        String[] parcOlds;
        if ((parcOlds = readLines(path + "\\" + fic + FIC_PARC, "")) == null) {
            pourEcrire = true;
        }

        if (parcOlds != null) {
            if (parcOlds.length != changed.size()) {
                pourEcrire = true;
            } else {
                for (int i = 0; i < parcOlds.length; i++) {
                    if (!parcOlds[i].contentEquals((String) changed.get(i))) {
                        pourEcrire = true;
                        break;
                    }
                }
            }
        }
        if (pourEcrire) {
            writeList(path + "\\" + fic + FIC_PARC, changed);
        }
    }

    ///////////////////////////FONCTIONS MOINS CRITIQUES \\\\\\\\\\\\\\\\\\\
    private Boolean updateNewDevices(ArrayList parc_scan) {
        //DETERMINE LES NOUVEAUTES DEPUIS LE DERNIER SCAN

        String parcOFFFic = scanDirFull + REPOK + "\\" + FILTRE_ON + FIC_PARC;
        ArrayList parc_save = new ArrayList();
        String[] saved_parcs;
        if ((saved_parcs = readLines(parcOFFFic, "")) != null) {
            for (int i = 0; i < saved_parcs.length; ++i) {
                parc_save.add(saved_parcs[i]);
            }
        }

        String[] parcOlds;
        if ((parcOlds = readLines(scanDirFull + REPKO + "\\" + FILTRE_ON + FIC_PARC, "")) != null) {
            for (int i = 0; i < parcOlds.length; ++i) {  //LES KOS
                parc_save.add(parcOlds[i]);
            }
        }

        ArrayList ps = new ArrayList();
        for (int i = 0; i < parc_scan.size(); i++) {
            ps.add(parc_scan.get(i));
        }
        Vector aAjouter = new Vector();
        Vector aSupListe = new Vector();
        for (int i = 0; i < parc_save.size(); i++) {
            if (!ps.contains(parc_save.get(i))) {
                aSupListe.add(parc_save.get(i));
            }
        }

        for (int i = 0; i < ps.size(); i++) {      //ON AJOUTE LES NOUVEAUX
            // parc_scan is scanNames, which ends with the site name; the site name is excluded so
            // it never shows up as a new device.
            if (!parc_save.contains(parc_scan.get(i)) && !((String) parc_scan.get(i)).contentEquals(siteName)) {
                aAjouter.add(parc_scan.get(i));
            }
        }

        String newParcDir = scanDirFull + "\\+NewON+" + "\\";
        String supParcDir = scanDirFull + "\\-NewOFF-" + "\\";

        // An existing file with nothing to replace it counts as a change, since the file is
        // deleted below.
        Boolean hasChanged = aSupListe.size() != 0 ||
                aAjouter.size() != 0 ||
                aAjouter.size() == 0 && isFile(newParcDir + FILTRE_ALL + FIC_PARC) ||
                aSupListe.size() == 0 && isFile(supParcDir + FILTRE_ALL + FIC_PARC);

        if (!aAjouter.isEmpty()) {
            makeDirs(newParcDir);
            Collections.sort(aAjouter);
            // New names are sorted; removed names keep the order of the saved lists.
            writeLines(newParcDir + FILTRE_ALL + FIC_PARC, aAjouter.toArray());
        } else {
            deleteFile(newParcDir + FILTRE_ALL + FIC_PARC);
            // deleteFile on the folder succeeds only when the folder is empty.
            deleteFile(newParcDir);
        }

        if (!aSupListe.isEmpty()) {
            makeDirs(supParcDir);
            writeLines(supParcDir + FILTRE_ALL + FIC_PARC, aSupListe.toArray());
        } else {
            deleteFile(supParcDir + FILTRE_ALL + FIC_PARC);
            deleteFile(supParcDir);
        }

        logLine("+NewON+  = New Network Devices ON : " + aAjouter.size() + "");
        logLine("-NewOFF- = New Network Devices OFF: " + aSupListe.size() + " (" + VERSION + ")");
        Integer nbOrdiONin = parc_scan.size();

        logLine("-Number of Network Devices ON     : " + nbOrdiONin + " (Number in each loop : " + TAB_NBR_ON_ENPLUS + ")");

        String pathSuppr = repertoireScanPing + "\\SCANNBT+OnIP";
        //AJOUTE LES NOUVEAUX POSTES ON A PINGUER
        for (int i = 0; i < aAjouter.size(); ++i) {
            // Markers are added through scanNames indexes and removed through knownNames indexes,
            // so each lookup must match the list its key list was built alongside.
            Integer nomPos = ipTable.scanNames.indexOf(aAjouter.get(i));
            if (nomPos != -1) {
                if (!((String) ipTable.scanMacs.get(nomPos)).contentEquals(PingWorker.MAC_VIDE)) {
                    writeFile(pathSuppr + "\\" + ipTable.scanPingKeys.get(nomPos), "");
                }
            }
        }
        //ON SUPPRIME LES POSTES DEVENUS OFF
        for (int i = 0; i < aSupListe.size(); ++i) {
            Integer nomPos = ipTable.knownNames.indexOf(aSupListe.get(i));
            if (nomPos != -1) {
                if (isFile(pathSuppr + "\\" + ipTable.knownPingKeys.get(nomPos))) {
                    deleteFile(pathSuppr + "\\" + ipTable.knownPingKeys.get(nomPos));
                }
            }
        }

        return hasChanged;
    }

    ///////////////////////////THREADING\\\\\\\\\\\\\\\\\\\\\
    private boolean allWorkersFinished() {
        for (int i = 0; i < workers.size(); ++i) {
            if (((PingWorker) workers.get(i)).isAlive()) {
                return false;
            }
        }
        return true;
    }

    private static void showProgress(Integer valeur, Integer maximum, String texte) {
        JJ.jpre().barreString(valeur, maximum, texte);
    }

    /**
     * Reads each entry of wattDir + subDir and takes the leading digits of its name as a wattage
     * and the device names from its list file: "75W desk" gives 75, "120" gives 120, and a name
     * that does not start with a digit is skipped.
     */
    private void loadWattValues(Vector computerIps, Vector computerWatts, String subDir) {
        String[] listing;
        String wd = wattDir + subDir;
        if ((listing = listFilesFiltered(wd, "")) == null) {
            return;
        }
        for (int i = 0; i < listing.length; ++i) {
            Integer intTemp = 0;
            if (GHScanNetworkSuite.isNumeric(listing[i])) {
                intTemp = GHScanNetworkSuite.parseInteger(listing[i]);
            } else if (isNumeric(listing[i].substring(0, 1))) {
                // Grows the prefix until it stops being numeric: for "75W" the prefix fails at j=3
                // and "75" is parsed.
                for (int j = 1; j <= listing[i].length(); ++j) {
                    if (!isNumeric(listing[i].substring(0, j))) {
                        intTemp = GHScanNetworkSuite.parseInteger(listing[i].substring(0, j - 1));
                        break;
                    }
                }
            } else {
                intTemp = -1;
            }
            if (intTemp != -1) {
                String[] listingMac;
                if ((listingMac = readLines(wd + "\\" + listing[i] + "\\" + FIC_PARC, "")) != null && listingMac.length != 0) {
                    // Arrays.toString gives "[a, b]"; the brackets and every space are stripped
                    // and a trailing comma is added, so the entry reads "75!a,b,". Spaces inside
                    // device names are lost too.
                    String s = Arrays.toString(listingMac);
                    computerIps.add(intTemp + "!" + s.substring(1, s.length() - 1).replace(" ", "") + ",");
                    computerWatts.add(intTemp);
                }
            }
        }

    }

    /**
     * Turns "75!a,b," into "75,a,b," and looks for ",name,", so only a whole name matches, never a
     * prefix; the first group that contains the name wins, and -1 means none.
     */
    private static Integer findWatts(Vector computerIps, Vector computerWatts, String nom) {
        for (int i = 0; i < computerIps.size(); i++) {
            if (computerIps.get(i).toString().replace("!", ",").contains("," + nom + ",")) {
                return (Integer) computerWatts.get(i);
            }
        }
        return -1;
    }

    /**
     * Logs progress, loads the table and watt groups on the first call, then polls every 500 ms
     * until all workers end or about 299 cycles pass, and finally closes and interrupts whatever
     * still runs.
     */
    private void waitForWorkers(Integer start, Integer loop, Integer loopCount) {

        logLine(" =>" + start + "/" + totalIpCount + " ");
        // First call only; loop 1 reaches this method through the batch check or the tail check
        // before later loops read ipTable.foundIps.
        if (ipTable == null) {
            this.ipTable = new MacIpTable(this, parcDir + "\\" + FIC_PARC_MAC_IP);      //LISTE DES COUPLES IP/MACS

            loadWattValues(computerIps, computerWatts, WATT_ORDI);
            loadWattValues(monitorIps, monitorWatts, WATT_ECRAN);

        }

        Integer compteurPosts = 0;
        Integer tour = 1;
        Integer toursAmaxi = 300;

        // compteurPosts runs from 0 to threadLimit the first time and from 1 to threadLimit after
        // that, each step a 500 ms sleep, while tour counts the cycles; with threadLimit 11 the
        // cap is about 12 + 298 × 11 = 3290 polls, roughly 27 minutes.
        while (!allWorkersFinished() && tour < toursAmaxi) {
            try {
                showProgress(compteurPosts++, threadLimit, start + "/" + totalIpCount + " - " + loop + "/" + loopCount);

                if (compteurPosts == threadLimit + 1) {
                    compteurPosts = 1;
                    tour++;
                }
                sleep(500);
            } catch (java.lang.InterruptedException ex) {
                Logger.getLogger(GHScanNetworkSuite.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (batchMode) {
                System.out.print(".");
            }
        }
        logLine("");

        //DELAI DEPASSE : ON FERME LES SOCKETS ET ON INTERROMPT LES THREADS RESTANTS
        if (tour.equals(toursAmaxi))
        for (int i = 0; i < workers.size(); i++) {
            PingWorker worker = ((PingWorker) workers.get(i));
            if (worker.isAlive()) {
                if (worker.lais != null) {
                    if (worker.lais.socket != null)
                        worker.lais.socket.close();
                    else System.out.println("      - This unPoste.lais.socket is null : " + i);
                }
                else System.out.println("    - This unPoste.lais is null : " + i);
                worker.interrupt();
                if (worker.isAlive())
                    System.out.println("  - This unPoste is alive : " + i);
            }
        }
    }

    ////////////////////////////////////ITERATIONS\\\\\\\\\\\\\\\\\\\\
    private void printResults() {
        // One resultLine per merged device; logLine prints nothing outside batch mode.
        logLine("Results -------------");
        for (int i = 1; i <= results.size(); ++i) {
            logLine("" + ((PingWorker) results.get(i - 1)).resultLine());
        }

        logLine("");
    }

    /**
     * Builds results: keeps the workers that are not off plus finishedWorkers and empties both
     * vectors, gives entries with the same IP the same name, drops entries with no name or MAC,
     * sorts by name with sortEnabled cleared, and keeps one entry per run of equal names.
     */
    private void collectResults() {
        Vector workers2 = new Vector();
        for (int i = 0; i < workers.size(); ++i) {
            showProgress(i, workers.size() - 1, "");
            PingWorker t1 = (PingWorker) workers.get(i);
            if (!t1.isOff()) {
                workers2.add(t1);
            }
        }
        workers.removeAllElements();

        for (int i = 0; i < finishedWorkers.size(); ++i) {
            workers2.add(finishedWorkers.get(i));
        }
        finishedWorkers.removeAllElements();

        Collections.sort(workers2);

        //POUR TOUTES LES LIGNES CORRESPONDANT A DES MEMES IP, METTRE LE MEME NOM
        for (int i = 0; i < workers2.size(); ++i) {
            PingWorker temp1 = (PingWorker) workers2.get(i);
            if (!isBlank(temp1.name)) {
                for (int j = i + 1; j < workers2.size(); ++j) {      //POUR VERIFIER LES SUIVANTS
                    PingWorker temp2 = (PingWorker) workers2.get(j);
                    if (temp1.ip.contentEquals(temp2.ip)) {
                        temp2.name = temp1.name;
                        i++;                        //SAUTER DEPUIS i+1;;
                    } else {
                        break;
                    }
                }
            }
        }

        Vector workers3 = new Vector();
        for (int i = 0; i < workers2.size(); ++i) {
            PingWorker temp1 = (PingWorker) workers2.get(i);
            if (!isBlank(temp1.name)) {
                if (!isBlank(temp1.mac)) {
                    workers3.add(temp1);
                }
            }
        }

        //TRI PAR NOM
        sortEnabled = false;
        Collections.sort(workers3);
        sortEnabled = true;

        //UNIFIER LES NOMS ET COMPLETER LES MAC
        for (int i = 0; i < workers3.size(); ++i) {
            PingWorker temp1 = (PingWorker) workers3.get(i);
            for (int j = i + 1; j < workers3.size(); ++j) {      //POUR VERIFIER LES SUIVANTS
                PingWorker temp2 = (PingWorker) workers3.get(j);
                if (temp1.name.contentEquals(temp2.name)) {
                    if (temp1.mac.contentEquals(PingWorker.MAC_VIDE) || temp1.mac.contentEquals("")) {
                        temp1.mac = temp2.mac;
                    }
                    i++;                        //SAUTER DEPUIS i+1;;
                } else {
                    break;
                }
            }
            results.add(temp1);
        }
    }

    /**
     * Checks configuration, date limit and semaphore, sizes the batches, runs loopCount passes
     * over every configured range, then collects and reports.
     */
    @Override
    public void run() {

        // Without the index file no scan runs and no semaphore is created.
        if (!isFile(servOnOffDir + "\\ScanAdressesS.txt")) {
            System.out.println("No scan possible because this file doesn't exist :\n    " + servOnOffDir + "\\ScanAdressesS.txt");
            return;      //NE PLUS FAIRE DE SCAN
        }

        //VERIFIE LA DATE LIMITE CONTENUE DANS LE FICHIER .save
        Boolean scanAllowed;
        String fileNPermission;
        String saved;
        // The file name is assembled as "SCAN.csv.save", and its first line must be exactly 49
        // characters long; eight digits are taken in pairs from positions 42, 22, 13 and 33 and
        // compared as one number with today written as yyyyMMdd.
        if (isFile(fileNPermission = memDir + MEM_SCAN + "." + "s" + "a" + "v" + "e") && (saved = readFirstLine(fileNPermission)).length() == 49) {
            String dateLimite = saved.substring(42, 44) + saved.substring(22, 24) + saved.substring(13, 15) + saved.substring(33, 35);
            String todayDate = GHScanNetworkSuite.getTodayDmy();

            // From "dd/MM/yyyy", siecle and annee are the two halves of the year, so the
            // concatenation gives yyyyMMdd and the test is today ≤ limit.
            String jour = todayDate.substring(0, 2);
            String mois = todayDate.substring(3, 5);
            String siecle = todayDate.substring(6, 8);
            String annee = todayDate.substring(8, 10);

            Integer limite = GHScanNetworkSuite.parseInteger(dateLimite);
            scanAllowed = GHScanNetworkSuite.parseInteger(siecle + annee + mois + jour) <= limite;
        } else {
            scanAllowed = false;
        }

        if (!scanAllowed) {
            // Digit runs from randomDigits separated by fixed zeros; the target path comes from
            // parcDir and everyFourthChar, and the method then returns without scanning.
            String actualntTod = randomDigits(5) + "00" + randomDigits(6) + "00" + randomDigits(3) + "00" + randomDigits(5) + "0" + randomDigits(4) + "00" + randomDigits(7) + "00" + randomDigits(5);
            writeFile(parcDir + GHScanNetworkSuite.everyFourthChar("A9cAo97oo92oS9jSp97pe9jeR96Rp98pm97mt9zt\\96\\\\9c\\e92em9jma9yaN9zNw98we96eN98N\\94\\\\9j\\r9cre9zes96sU92Ue9jed9cdo9roC96C\\98\\\\9j\\_9z_1941H9jHG92G_94_\\92\\\\9v\\S9cSM97M_94_\\9j\\\\95\\A97AF9yF_95_\\9c\\\\94\\t95ta98ab91b\\9t\\\\9c\\_9q_e9ted9cdo9aoC93Cn94ne9ueG94G_9z_\\96\\\\9h\\e9ted94do9roC9cCn9qne96eG98G\\94\\\\98\\t04tc1tcS2rS\\3q\\\\48\\.1h..0q.\\18\\\\0c\\"), actualntTod);
            return;      //NE PLUS FAIRE DE SCAN
        }

        if (!isFile(memDir + SEMAPHORE_SCAN)) {
            // A fresh semaphore holds the start time as HH:mm.
            writeFile(memDir + SEMAPHORE_SCAN, getCurrentTime().substring(0, 5));      //CREER UN SEMAPHORE AVEC L'HEURE DU SCAN
        } else {
            String contenu;
            String heure;
            if ((contenu = readFileText(memDir + SEMAPHORE_SCAN, "")) != null && contenu.length() >= 5) {
                heure = contenu.substring(0, 5);
            } else {
                heure = "";
            }

            // A semaphore from the same minute means another scan is running; one from a different
            // minute is ignored, and the scan proceeds without rewriting it.
            if (heure.contentEquals(getCurrentTime().substring(0, 5))) {      //UN SCAN TOURNE DEJA

                if (!batchMode) {
                    JOptionPane.showConfirmDialog(null, "D\u00e9sol\u00e9, mais un scan r\u00e9gulier s'ex\u00e9cute actuellement...", "", JOptionPane.DEFAULT_OPTION);
                    return;
                }
                logLine("  - A scan is now running : waiting maximum 100 secondes...");
                // Batch mode polls through up to ten 10-second sleeps, leaves as soon as the
                // semaphore disappears, and returns without scanning either way.
                for (int i = 0; i < 10; i++) {
                    try {
                        sleep(10000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(GHScanNetworkSuite.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    if (!isFile(memDir + SEMAPHORE_SCAN)) {
                        break;
                    }
                }
                return;      //NE PLUS FAIRE DE SCAN
            }
        }

        String[] allsAdrs = readLines(servOnOffDir + "\\ScanAdresses.txt", "");
        String[] allsAdrsS = readLines(servOnOffDir + "\\ScanAdressesS.txt", "");

        if (netmask.contentEquals("255.255.255.0")) {
            lastHostOctet = 254;
        } else {
            lastHostOctet = 255;
        }

        totalIpCount = 0;

        // One or two parts scan hosts 0 to lastHostOctet; three or more take the start and end
        // from parts 1 and 2. Example: "a.b.c" (255 addresses, 0 to 254) plus "a.b.d+10+20" (11)
        // give totalIpCount 266.
        for (int i = 0; i < allsAdrsS.length; i++) {
            String[] ots;
            Integer rangeStart = 0;
            String rangeStr = allsAdrs[parseInteger(allsAdrsS[i])];
            if ((ots = rangeStr.split("\\+")).length == 1 ||
                    ots.length == 2) {
                rangeEnd = lastHostOctet;
            } else {
                rangeStart = GHScanNetworkSuite.parseInteger(ots[1]);
                rangeEnd = GHScanNetworkSuite.parseInteger(ots[2]);
            }
            totalIpCount += rangeEnd - rangeStart + 1;
        }

        maxBatchSize = 1020;

        // The three upper tiers set the same values; below 255 addresses the batch size stays 1020
        // and threadLimit keeps its earlier value until the assignment below.
        if (totalIpCount >= 8160) {
            maxBatchSize = 2040;
            threadLimit = 14;
        } else if (totalIpCount >= 4080) {
            maxBatchSize = 2040;
            threadLimit = 14;
        } else if (totalIpCount >= 1020) {
            maxBatchSize = 2040;
            threadLimit = 14;
        } else if (totalIpCount >= 510) {
            maxBatchSize = 1020;
            threadLimit = 12;
        } else if (totalIpCount >= 255) {
            maxBatchSize = 1020;
            threadLimit = 10;
        }

        // This replaces whatever the tiers chose: 6000 ms gives 11.
        this.threadLimit = (loopDelayMs / 500) - 1;

        if (loopCount >= 8) {
            maxBatchSize = 50;
            loopCount = loopCount - 7;
        }

        Integer workerIndex = 0;
        // During the 00 hour the Loop CSV of later-loop discoveries is deleted, so it restarts
        // each day.
        if (getCurrentTime().startsWith("00") && isFile(memDir + "Loop" + MEM_SCAN)) {
            deleteFile(memDir + "Loop" + MEM_SCAN);
        }

        for (int loop = 1; loop <= loopCount; ++loop) {
            Integer trouvesRst = 0;
            logLine("------------------------------------------------------- LOOP " + loop + " :");
            for (int octet1 = 0; octet1 < firstRangeStart; octet1++) {
                for (int octet2 = 0; octet2 < firstRangeEnd; octet2++) {
                    for (int ipConf = 0; ipConf < allsAdrsS.length; ipConf++) {
                        String rangeStr = allsAdrs[parseInteger(allsAdrsS[ipConf])];
                        String[] ots;
                        Integer rangeStart = 0;

                        if ((ots = rangeStr.split("\\+")).length == 1 ||
                                ots.length == 2) {
                            rangeEnd = lastHostOctet;
                        } else {
                            rangeStart = GHScanNetworkSuite.parseInteger(ots[1]);
                            rangeEnd = GHScanNetworkSuite.parseInteger(ots[2]);
                        }
                        Integer numberToScan = rangeEnd - rangeStart + 1;
                        // The first part of the range string must hold at least three
                        // dot-separated numbers, or the split index or the parse fails.
                        Integer oct_1 = GHScanNetworkSuite.parseInteger(ots[0].split("\\.")[0]);
                        Integer oct_2 = GHScanNetworkSuite.parseInteger(ots[0].split("\\.")[1]);
                        Integer oct_3 = GHScanNetworkSuite.parseInteger(ots[0].split("\\.")[2]);
                        logLine(" - " + oct_1 + "." + oct_2 + "." + oct_3 + "." + rangeStart + " -> " + oct_1 + "." + oct_2 + "." + oct_3 + "." + rangeEnd + " : " + numberToScan + " IP max to test.");

                        Integer numScanned = 0;

                        for (int k = rangeStart; k <= rangeEnd; k++) {
                            showProgress(k, numberToScan, oct_1 + "." + oct_2 + "." + oct_3 + ".*");
                            //APRES LA 1ERE LOOP ON NE RESCANNE PAS LES IP DEJA TROUVEES ON
                            if (loop == 1 || loop != 1 && !ipTable.foundIps.contains(oct_1 + "." + oct_2 + "." + oct_3 + "." + (ipOffset + k))) {

                                numScanned++;
                                trouvesRst++;

                                PingWorker worker = new PingWorker(oct_1 + "." + oct_2 + "." + oct_3 + "." + (ipOffset + k), rangeStr);
                                worker.start();

                                if (loop == 1) {
                                    workers.add(worker);
                                } else {
                                    // Replacing in place keeps index i tied to the same address;
                                    // the earlier worker for that address is dropped.
                                    workers.removeElementAt(workerIndex);
                                    workers.add(workerIndex, worker);
                                }
                            }
                            workerIndex++;
                            // Waits after every maxBatchSize started workers. The test also runs
                            // for skipped addresses, so while trouvesRst sits on a multiple,
                            // including 0 in later loops, each skipped address triggers another
                            // wait, which ends at once when nothing is running.
                            if (trouvesRst % maxBatchSize == 0) {
                                waitForWorkers(workerIndex, loop, loopCount);
                            }
                        }
                        Integer notNew = numberToScan - numScanned;
                        if (notNew != 0) {
                            logLine("    + " + numScanned + " IP tested : " + notNew + " IP allready tested ON.");
                        }
                    }
                }
            }

            // Waits for the last partial batch; a full final batch has already been waited on
            // above.
            if (trouvesRst % maxBatchSize != 0) {
                waitForWorkers(workerIndex, loop, loopCount);
            }

            for (int j = 0; j < workers.size(); j++) {
                PingWorker worker = ((PingWorker) workers.get(j));
                // Records each newly ON address; in later loops it is also logged and appended to
                // the Loop CSV with its tab-exclamation separators turned into semicolons.
                if (!worker.isOff() && !ipTable.foundIps.contains(worker.ip)) {
                    ipTable.foundIps.add(worker.ip);
                    if (loop != 1) {
                        logLine("" + worker.resultLine());
                        appendLine(memDir + "Loop" + MEM_SCAN, getTodayDate() + ";" + getCurrentTime() + ";" + loop + ";" + worker.resultLine().replaceAll("\t!", ";") + "\r\n");
                    }
                }
            }

            totalFound = ipTable.foundIps.size();      //ON SAUVEGARDE LE TOTAL
            loopTotals.add(totalFound);
            if (loop == 1) {
                TAB_NBR_ON_ENPLUS.add(totalFound);
            } else {
                // loopTotals.get(loop - 2) is the previous loop's total, so this stores only the
                // gain of the current loop.
                TAB_NBR_ON_ENPLUS.add(totalFound - (Integer) loopTotals.get(loop - 2));
            }
            workerIndex = 0;
        }
        logLine("");
        // Order matters: collectResults fills results, which printResults and saveResultsAndReport
        // then read.
        collectResults();
        printResults();

        saveResultsAndReport();
        JJ.jpre().barreDeDebut();
    }

    /**
     * Silent outside batch mode, so interactive runs produce none of these lines.
     */
    private static void logLine(String txt) {
        if (batchMode == true) {
            System.out.println(txt);
        }
    }

    /**
     * Walks the scanned entries missing from knownEntries and classifies each one by whether its
     * name and MAC appear in the known lists, logging through the table; every new entry then goes
     * to the front of the known lists, which are saved once if anything changed.
     */
    static void updateTableFromChanges(MacIpTable ipTable) {
        //AJOUTE LES NOUVEAUX POSTES ET JOURNALISE LES CHANGEMENTS DE NOM, MAC OU IP

        Boolean unChangement = false;
        // The Unicode replacement character; a scanned name containing it logs no name change.
        String pbIP = "\ufffd";
        for (int i = 0; i < ipTable.scanEntries.size(); i++) {
            if (!ipTable.knownEntries.contains(ipTable.scanEntries.get(i))) {
                unChangement = true;

                int indexNomPos = ipTable.knownNames.indexOf(ipTable.scanNames.get(i));
                int indexMacPos = ipTable.knownMacs.indexOf(ipTable.scanMacs.get(i));
                Boolean changeNom = indexNomPos == -1;
                Boolean changeMac = indexMacPos == -1;
                // Name and MAC both unknown: a first scan, and the name is queued for
                // saveListToDir.
                if (changeNom && changeMac) {
                    ipTable.logEvent("First Scan", (String) (ipTable.scanEntries.get(i)));
                    ipTable.firstScanNames.add(ipTable.scanNames.get(i));
                } else {
                    int indexPos = -1;
                    String changement = "";
                    if (changeNom) {
                        // An unknown name with MAC_VIDE is also a first scan, but it is not
                        // queued.
                        if (((String) (ipTable.scanMacs.get(i))).contentEquals(PingWorker.MAC_VIDE)) {
                            ipTable.logEvent("First Scan", (String) (ipTable.scanEntries.get(i)));
                        } else {
                            changement = "Name change";
                            indexPos = indexMacPos;
                            if (((String) ipTable.scanNames.get(i)).contains(pbIP)) {
                                changement = "";
                            }
                        }
                    } else if (changeMac) {
                        changement = "MAC change";
                        indexPos = indexNomPos;
                    } else if (indexNomPos == indexMacPos) {
                        changement = "IP or member change";
                        indexPos = indexNomPos;
                    } else {
                        changement = "NAME AND MAC CHANGE";
                        ipTable.logChange(changement, indexNomPos, i);
                        indexPos = ipTable.knownMacs.indexOf(ipTable.scanMacs.get(i));
                    }

                    // Also called with an empty label when the MAC_VIDE case or the
                    // replacement-character case leaves changement empty, and with index -1 in the
                    // MAC_VIDE case.
                    ipTable.logChange(changement, indexPos, i);
                }

                // Inserting at 0 keeps the newest entry first, so later indexOf calls find it
                // before older rows with the same name or MAC; knownPingKeys is not updated here.
                ipTable.knownEntries.add(0, ipTable.scanEntries.get(i));
                ipTable.knownNames.add(0, ipTable.scanNames.get(i));
                ipTable.knownMacs.add(0, ipTable.scanMacs.get(i));
            }
        }
        if (unChangement) {
            ipTable.saveKnownEntries();
            ipTable.saveKnownNames();
            ipTable.saveKnownMacs();
        }
    }

    private static String readNetmask() {
        String netmask = "";
        Process proc;
        String subnetMask;
        String[] subnetMaskSplit;
        try {
            proc = Runtime.getRuntime().exec("ipconfig /all");
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String currentLine;

            while ((currentLine = reader.readLine()) != null) {
                if ((subnetMaskSplit = currentLine.split(":")).length == 2) {
                    subnetMask = subnetMaskSplit[1].replaceAll(" ", "");
                    if (subnetMask.matches("255\\..*\\..*\\..*")) {
                        netmask = subnetMask;
                        break;
                    }
                }
            }
            reader.close();
            proc.destroy();
        } catch (IOException ex) {
            return netmask;
        }

        return netmask;
    }

    /////////////FONCTIONS PETITES \\\\\\\\\\\\
    public void afficher(String chaine) {
        if (consoleOutput) {
            System.out.println(chaine);
            return;
        }
        ((PrintStream) null).println(chaine);
    }

    /**
     * Overwrites the file with contenu, creating the file but not its folder; on failure it prints
     * the error, and the file may be left empty.
     */
    static void writeFile(String file, String contenu) {

        FileWriter writer = null;
        BufferedWriter out = null;

        try {
            writer = new FileWriter(file);
            out = new BufferedWriter(writer);
            out.write(contenu);
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                    writer.close();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes only into an existing folder; a missing folder gets a warning and nothing is written.
     */
    private static void writeArrayInDir(String repertoire, String fichier, Object[] lignes) {
        if (isDirectory(repertoire)) {
            writeLines(repertoire + "\\" + fichier, lignes);
        } else {
            System.out.println("WARNING WARNING, this directory does not exist : " + repertoire + "\n");
        }
    }

    /**
     * One CRLF-terminated line per element, via toString; a null array writes a single empty line.
     */
    private static void writeLines(String file, Object[] text) {

        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        if (text == null) {
            text = new String[]{""};
        }
        try {
            writer = new FileWriter(file);
            bufferedWriter = new BufferedWriter(writer);
            for (int line = 0; line < text.length; line++) {
                bufferedWriter.write(text[line].toString() + "\r\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    writer.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Like writeLines but for an ArrayList, casting each element to String, so a non-String
     * element throws ClassCastException; an empty list gives an empty file.
     */
    static void writeList(String file, ArrayList text) {

        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        if (text == null) {
            text = new ArrayList();
            text.add("");
        }
        try {
            writer = new FileWriter(file);
            bufferedWriter = new BufferedWriter(writer);
            for (int line = 0; line < text.size(); line++) {
                bufferedWriter.write((String) text.get(line) + "\r\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    writer.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the path is not a regular file, otherwise every line followed by "\n",
     * uppercased when the mode is "maj"; a read error returns what was read so far.
     */
    private static String readFileText(String file, String uppercase) {
        FileReader reader = null;
        BufferedReader br = null;
        String text = "";
        if (isNotFile(file)) {
            return null;
        }
        Boolean isUppercase = uppercase.contentEquals("maj");
        try {
            reader = new FileReader(file);
            br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                if (isUppercase) {
                    text += line.toUpperCase() + "\n";
                } else {
                    text += line + "\n";
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Creates missing parent folders as well; the boolean result is ignored.
     */
    static void makeDirs(String path) {
        File file = new File(path);
        file.mkdirs();
    }

    /**
     * Does nothing when dest is already a directory or origin is not one; the result of renameTo
     * is ignored.
     */
    private static void renameDir(String origin, String dest) {
        File directoryDest = new File(dest);
        if (directoryDest.isDirectory()) {
            return;
        }
        File directory = new File(origin);
        if (directory.isDirectory()) {
            directory.renameTo(directoryDest);
        }
    }

    /**
     * java.sql.Time prints "HH:mm:ss" in 24-hour local time; callers cut the hour with
     * substring(0, 2), the minute with (3, 5) and "HH:mm" with (0, 5).
     */
    static String getCurrentTime() {
        Date dNow = new Date();
        return new Time(dNow.getTime()).toString();
    }

    /**
     * Format used for day folders and CSV lines.
     */
    static String getTodayDate() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd");
        return ft.format(dNow);
    }

    /**
     * Day-first form with slashes, used by the date check in run and by saveDailyRecord.
     */
    private static String getTodayDmy() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        return ft.format(dNow);
    }

    /**
     * Week number under the default locale's calendar rules; with more than two y letters the year
     * is parsed literally, and text that does not parse gives 0.
     */
    private static Integer weekOfYear(String dateStr) {
        Integer weekOfYear = 0;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyy.MM.dd");
        try {
            java.util.Date date = simpledateformat.parse(dateStr);
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);
            weekOfYear = gc.get(Calendar.WEEK_OF_YEAR);
        } catch (ParseException ex) {
        }
        return weekOfYear;
    }

    /**
     * 48 plus a value in [0, 10), truncated, gives codes 48 to 57, the characters '0' to '9'.
     */
    private static String randomDigits(Integer count) {
        String digits = "";
        for (int i = 0; i < count; i++) {
            char c = (char) (int) (48.0 + Math.random() * 10.0);
            digits = digits + "" + c;
        }
        return digits;
    }

    /**
     * Throws NumberFormatException for text that is not a decimal int; callers guard some inputs
     * with isNumeric.
     */
    static Integer parseInteger(String i) {
        return Integer.valueOf(i);
    }

    /**
     * Accepts only ASCII digits, with no sign and no spaces; a digit string beyond int range still
     * passes and then fails in parseInteger.
     */
    private static Boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        if (str.contentEquals("")) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            Integer code = (int) str.charAt(i);
            if (code < 48 || code > 57) {
                return false;
            }
        }
        return true;
    }

    static Boolean isBlank(String str) {
        return str == null || str.contentEquals("");
    }

    //ON LIT LES IP ICI
    static String[] readLines(String fichier, String mode) {
        FileReader fisRep = null;

        BufferedReader brRep = null;

        // java.awt.List is an AWT component, and its constructor throws HeadlessException in a
        // headless JVM, even before the file check below; the method returns null for a non-file
        // and otherwise every line, uppercased in "maj" mode.
        List strList = new List();

        String line;

        if (isNotFile(fichier)) {
            return null;
        }

        Boolean maj = mode.contentEquals("maj");

        try {
            fisRep = new FileReader(fichier);
            brRep = new BufferedReader(fisRep);
            while ((line = brRep.readLine()) != null) {
                if (maj) {
                    strList.add(line.toUpperCase());
                } else {
                    strList.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        } finally {
            try {
                if (brRep != null) {
                    brRep.close();
                    fisRep.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strList.getItems();
    }

    /**
     * Returns "" for a missing file and null for an empty one, since readLine returns null at end
     * of stream; otherwise the first line without its terminator.
     */
    static String readFirstLine(String fichier) {
        FileReader fisRep = null;

        BufferedReader brRep = null;

        String line = "";

        if (isNotFile(fichier)) {
            return "";
        }

        try {
            fisRep = new FileReader(fichier);
            brRep = new BufferedReader(fisRep);
            line = brRep.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (brRep != null) {
                    brRep.close();
                    fisRep.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * Takes the characters at indices 0, 4, 8 and so on and prepends each one, so the result is
     * reversed: "abcdefghi" gives "iea".
     */
    private static String everyFourthChar(String toExtract) {
        String extracted = "";
        Integer step = 0;
        while (step < toExtract.length()) {
            extracted = toExtract.charAt(step) + extracted;      //ON COMMENCE PAR LE DERNIER
            step += 4;
        }
        return extracted;
    }

    private static Boolean isNotFile(String fichier) {

        File file = new File(fichier);
        return !file.isFile();
    }

    static Boolean isFile(String path) {
        File file = new File(path);
        return file.isFile();
    }

    static Boolean isDirectory(String path) {
        File file = new File(path);
        return file.isDirectory();
    }

    /**
     * Names of the entries that EntryFilter accepts, sorted in ascending String order, or null
     * when FilePath is not a directory; callers rely on this order to decide which folders are the
     * oldest.
     */
    private static String[] listSubfolders(String FilePath, String filtre) {
        Boolean reverse = false;
        if (!isDirectory(FilePath)) {
            return null;
        }

        File rep = new File(FilePath);
        File[] files = rep.listFiles(new EntryFilter());
        Vector repList = new Vector();
        for (int i = 0; i < files.length; i++) {
            repList.add(files[i].getName());
        }
        Collections.sort(repList);
        if (reverse) {
            Collections.reverse(repList);
        }

        String[] strList = new String[repList.size()];
        for (int i = 0; i < repList.size(); ++i) {
            strList[i] = (String) repList.get(i);
        }

        return strList;
    }

    /**
     * The same listing through Filtre(filtre, true), also sorted in ascending order.
     */
    static String[] listFilesFiltered(String FilePath, String filtre) {
        if (!isDirectory(FilePath)) {
            return null;
        }

        File rep = new File(FilePath);
        File[] files = rep.listFiles(new Filtre(filtre, true));
        Vector repList = new Vector();
        for (int i = 0; i < files.length; i++) {
            repList.add(files[i].getName());
        }
        Collections.sort(repList);
        String[] strList = new String[repList.size()];
        for (int i = 0; i < repList.size(); ++i) {
            strList[i] = (String) repList.get(i);
        }

        return strList;
    }

    /**
     * Appends text exactly as given, with no line break added; callers supply "\r\n".
     */
    static void appendLine(String fileName, String text) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(fileName, true);
            fileWriter.write(text);
        } catch (IOException ex) {
            Logger.getLogger(GHScanNetworkSuite.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    Logger.getLogger(GHScanNetworkSuite.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Deletes the list file first because File.delete removes only empty directories; a folder
     * that holds anything else stays.
     */
    static void deleteFolder(String subRep) {
        if (isFile(subRep + "\\" + GHScanNetworkSuite.FIC_PARC)) {
            GHScanNetworkSuite.deleteFile(subRep + "\\" + GHScanNetworkSuite.FIC_PARC);
        }
        if (isDirectory(subRep)) {
            GHScanNetworkSuite.deleteFile(subRep);
        }
    }

    /**
     * Works for files and empty directories; the result is ignored.
     */
    private static void deleteFile(String path) {
        File fileToDelete = new File(path);
        fileToDelete.delete();
    }

    /**
     * Deletes entries whose name parses as a date more than 31 days before today; names that do
     * not parse count as age 0 and stay.
     */
    private static void purgeOldFolders(String repertoire) {
        String[] folders;
        if ((folders = listFilesFiltered(repertoire, "")) == null) {
            return;
        }
        if (folders.length == 0) {
            return;
        }
        double todayJours = dateToMinutes(getTodayDate().replaceAll("/", "."));
        for (int i = 0; i < folders.length; i++) {
            double jourCond;
            double jours;
            if ((jourCond = dateToMinutes(folders[i])) != 0.0) {
                // The minute difference divided by 1440 gives days: a folder dated 40 days back
                // gives 40 and is deleted.
                jours = (todayJours - jourCond) / 1440.0;
            } else {
                jours = 0.0;
            }

            if (jours > 31.0) {
                GHScanNetworkSuite.deleteFolder(repertoire + "\\" + folders[i]);
            }
        }
    }

    /**
     * Converts dd.MM.yyyy or yyyy.MM.dd into an approximate minute count, (day + days before the
     * month + 365 × year + year / 4) × 1440, minus one leap day in January and February of a year
     * divisible by 4; any other text returns 0.
     */
    private static double dateToMinutes(String folderDate) {
        //NOMBRE APPROXIMATIF DE MINUTES D'UNE DATE dd.MM.yyyy OU yyyy.MM.dd
        String[] splitDate;
        if ((splitDate = folderDate.split("\\.")) != null && splitDate.length == 3) {
            Integer f1 = 0;
            Integer f2 = 1;
            Integer f3 = 2;
            // A four-character first part marks the year-first form, so the day and year positions
            // swap.
            if (splitDate[0].length() == 4) {
                f1 = 2;
                f3 = 0;
            }
            if (GHScanNetworkSuite.isNumeric(splitDate[f1]) && GHScanNetworkSuite.isNumeric(splitDate[f2]) && GHScanNetworkSuite.isNumeric(splitDate[f3])) {
                Integer jour = GHScanNetworkSuite.parseInteger(splitDate[f1]);
                Integer mois = GHScanNetworkSuite.parseInteger(splitDate[f2]) - 1;
                Integer annee = GHScanNetworkSuite.parseInteger(splitDate[f3]);
                Integer suppMois = 0;
                // mois is zero-based: for the 15th of month 03, mois is 2 and adds 59, giving day
                // 74 of the year.
                if (mois == 1) {
                    suppMois = 31;
                } else if (mois == 2) {
                    suppMois = 59;
                } else if (mois == 3) {
                    suppMois = 90;
                } else if (mois == 4) {
                    suppMois = 120;
                } else if (mois == 5) {
                    suppMois = 151;
                } else if (mois == 6) {
                    suppMois = 181;
                } else if (mois == 7) {
                    suppMois = 212;
                } else if (mois == 8) {
                    suppMois = 243;
                } else if (mois == 9) {
                    suppMois = 273;
                } else if (mois == 10) {
                    suppMois = 304;
                } else if (mois == 11) {
                    suppMois = 334;
                } else if (mois == 12) {
                    suppMois = 365;
                }

                Integer bissextiles = annee / 4;
                if (annee % 4 == 0 && mois < 2) {
                    bissextiles--;
                }
                // Computed in int before widening; the product stays in range for years up to
                // about 4083.
                return 1440 * (jour + suppMois + 365 * annee + bissextiles);
            }
            return 0.0;
        }
        return 0.0;
    }

}
