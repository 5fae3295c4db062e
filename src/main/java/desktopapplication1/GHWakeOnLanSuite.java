package desktopapplication1;

import java.awt.List;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GHWakeOnLanSuite {

    private Boolean consoleOutput = true;
    private PrintStream logStream;
    private static String parcFileName = "parcMacIp.txt";
    static String ADRESSE_BROADCAST = System.getProperty("wakeonlan.broadcast", "255.255.255.255");

    private final String version = "24.20";

    GHWakeOnLanSuite() {
    }

    // Arguments : fichier GHWakeOnLan.txt, secondes de pause, pause toutes les N machines, [fichier log]
    public static void main(String[] args) {
        GHWakeOnLanSuite instWol = new GHWakeOnLanSuite();
        if (instWol.aujourdhuiEstUnJourFerie(args[0])) {
            System.exit(0);
        }
        Integer nbErreurs;
        if (args.length > 3) {
            nbErreurs = instWol.goViaJava(args[0], Integer.valueOf(args[1]), Integer.valueOf(args[2]), args[3]);
        } else {
            nbErreurs = instWol.goViaBat(args[0], Integer.valueOf(args[1]), Integer.valueOf(args[2]));
        }
        System.exit(nbErreurs == 0 ? 0 : 1);
    }

    public void afficher(String message) {
        if (consoleOutput == true) {
            System.out.println(message);
        } else {
            this.logStream.println(message);
        }
    }

    public Integer goViaJava(String GHWakeOnLanFile, Integer WaitInSecond, Integer NbComputer, String logfileSuite) {
        this.consoleOutput = false;
        try {
            this.logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(logfileSuite))), true);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(GHWakeOnLanSuite.class.getName()).log(Level.SEVERE, null, ex);
            this.consoleOutput = true;
        }

        Integer nbErreurs = this.goViaBat(GHWakeOnLanFile, WaitInSecond, NbComputer);
        if (this.logStream != null) {
            this.logStream.close();
        }
        return nbErreurs;
    }

    public Boolean modeWakeOnLanOptimisation(String GHWakeOnLanFile) {
        Boolean sortie = false;
        String[] infoLigne = GHWakeOnLanFile.split("ServOnOff\\\\Go");
        String SousRepertoireDuRepertoireGo = "";
        if (infoLigne != null && infoLigne.length > 0) {
            SousRepertoireDuRepertoireGo = infoLigne[0] + "ServOnOff\\Go\\MEM\\SCAN\\CONFIG";
        }

        sortie = this.fileExists(SousRepertoireDuRepertoireGo + "\\WakeOnLanOptimisation.txt");

        return sortie;
    }

    public Boolean aujourdhuiEstUnJourFerie(String GHWakeOnLanFile) {

        Boolean sortie = false;
        String[] infoLigne = GHWakeOnLanFile.split("ServOnOff\\\\Go");
        String SousRepertoireDuRepertoireGo = "";
        if (infoLigne != null && infoLigne.length > 0) {
            SousRepertoireDuRepertoireGo = infoLigne[0] + "ServOnOff\\Go\\MEM\\SCAN\\CONFIG";
        }

        String dateDuJour = GHWakeOnLanSuite.aujourdhui();
        for (int i = 1; i <= 2; i++) {
            String[] infoLignes = this.readLines(SousRepertoireDuRepertoireGo + "\\EnergPublicHoliday" + i + ".txt", "");
            if (infoLignes == null) {
                continue;
            }
            for (int k2 = 0; k2 < infoLignes.length; k2++) {
                if (infoLignes[k2].startsWith(dateDuJour)) {
                    this.afficher("\n\n\n\n- Today is : " + infoLignes[k2] + "\n\nGHServOnOffEnd  NoOnTodayBecauseOfHoliday" + "   = 1");
                    return true;
                }

            }
        }
        return sortie;
    }

    public Integer goViaBat(String GHWakeOnLanFile, Integer WaitInSecond, Integer NbComputer) {
        Integer nbErreurs = 0;

        String hote = GHWakeOnLanSuite.localHostName();
        String[] infoLigne = GHWakeOnLanSuite.resolveAddress(hote).split("\\.");

        Integer nbOrdi;
        String masque = GHWakeOnLanSuite.findNetmask();

        String messageExtinction = "GHServOnOffEnd  ";
        String ipBroadCast = infoLigne[0] + "." + infoLigne[1] + "." + GHWakeOnLanSuite.broadcastOctet(masque, GHWakeOnLanSuite.parseOctet(infoLigne[2])) + ".";
        Integer ipDebRange = GHWakeOnLanSuite.parseOctet(infoLigne[3]);

        // Nombre d'adresses dans le sous-reseau selon le masque
        if (masque.contentEquals("255.255.255.254")) {
            nbOrdi = 2;
        } else if (masque.contentEquals("255.255.255.252")) {
            nbOrdi = 4;
        } else if (masque.contentEquals("255.255.255.248")) {
            nbOrdi = 8;
        } else if (masque.contentEquals("255.255.255.240")) {
            nbOrdi = 16;
        } else if (masque.contentEquals("255.255.255.224")) {
            nbOrdi = 32;
        } else if (masque.contentEquals("255.255.255.192")) {
            nbOrdi = 64;
        } else if (masque.contentEquals("255.255.255.128")) {
            nbOrdi = 128;
        } else {
            nbOrdi = 256;
        }

        ipDebRange = ipDebRange - ipDebRange % nbOrdi;
        ipBroadCast += (ipDebRange + nbOrdi - 1);

        this.afficher("");
        this.afficher("------ GHWakeOnLan" + version + "------ ");
        this.afficher("   Waiting for " + WaitInSecond + " secondes every " + NbComputer + " computers.");
        this.afficher("");

        String fichierParcGB = "GH_PARC_COLOR.txt";

        if (!this.fileExists(GHWakeOnLanFile)) {
            this.afficher("This file " + GHWakeOnLanFile + " doesn't exist !!");
            return 99999;
        }

        Boolean sortie = false;

        String GHWakeOnLanFileGHModif = (GHWakeOnLanFile + "\n").replaceFirst("GHWakeOnLan\\.txt\n", "GH_MODIF" + ".txt");

        fichierParcGB = (GHWakeOnLanFile + "\n").replaceFirst("GHWakeOnLan\\.txt\n", fichierParcGB);

        sortie = GHWakeOnLanFile.contains("++ON++\\");

        if (sortie == true || this.fileExists(fichierParcGB) == false) {
            sortie = true;
        } else {
            GHWakeOnLanSuite.ecraserFichier(fichierParcGB, GHWakeOnLanFileGHModif); // On place le fichier du parc colore dans GH_MODIF
            sortie = false;
        }

        String[] infoLignes = this.readLines(fichierParcGB, "");
        Vector listeParc = new Vector();

        if (infoLignes != null) {
            for (int k2 = 0; k2 < infoLignes.length; k2++) {
                listeParc.add(infoLignes[k2]);
            }
        }

        String[] tabAdressesMac;

        tabAdressesMac = GHWakeOnLanSuite.loadComputers(GHWakeOnLanFile);

        Integer nbBoucle = 1;
        Boolean modeOptimisation = this.modeWakeOnLanOptimisation(GHWakeOnLanFile);

        Integer k = 0;
        String[] nomMachine;
        String okou = "ok = ";
        for (int boucle = 1; boucle <= nbBoucle; boucle++) {
            for (k = 0; k < tabAdressesMac.length; k++) {
                if (k != 0 && (k % NbComputer == 0)) {
                    Delai instDelai = new Delai(WaitInSecond);
                    instDelai.run();
                }
                nomMachine = tabAdressesMac[k].split("!");
                if (nomMachine.length >= 3) {
                    if (sortie == true || listeParc.contains(nomMachine[0].toUpperCase())) {
                        nbErreurs += this.reveillerMachine(nomMachine[0], nomMachine[1], nomMachine[2], k + 1, ipBroadCast, okou, modeOptimisation);
                    } else {
                        this.afficher((k + 1) + " = No WakeOnLan on= " + nomMachine[0] + " because allready done...");
                    }

                } else {
                    this.afficher((k + 1) + " = " + "Problem with = " + tabAdressesMac[k] + " information is missing on this line : name!macadress!IP...");
                    nbErreurs += 1;
                }

            }
            if (boucle == 1 && nbBoucle > 1) {
                okou = " ok=  ";
                this.afficher("\n ONE MORE TIME \n");

                Delai instDelai2 = new Delai(WaitInSecond);
                instDelai2.run();

            }
        }

        this.afficher(k + " Wake On Lan...");
        this.afficher("");
        this.afficher("Number of errors : " + nbErreurs + "\n");
        if (nbErreurs == 0) {
            this.afficher(messageExtinction + 0 + "   =    :-D");
        } else {
            this.afficher(messageExtinction + nbErreurs + "   = 1");
        }
        return nbErreurs;
    }

    // Envoie les paquets magiques a une machine, retourne le nombre d'erreurs (0 ou 1)
    private Integer reveillerMachine(String nomMachine, String adresseMac, String ipMachine, int indiceMachine, String ipBroadCast, String okou, Boolean modeOptimisation) {
        Integer resultat;
        String[] infoIp = ipMachine.split("\\.");
        if (infoIp != null && infoIp.length >= 3) {
            Delai instDelai = new Delai(36, 1);
            String ipBroadCastMachine = infoIp[0] + "." + infoIp[1] + "." + infoIp[2] + ".255";
            String ipBroadCast2 = "Optimisation";
            Boolean reveilOk;
            if (modeOptimisation) {
                this.sendMagicPacket(nomMachine, adresseMac, ipBroadCast, indiceMachine, 9);
                instDelai.run();
                resultat = this.sendMagicPacket(nomMachine, adresseMac, ipBroadCast, indiceMachine, 7);
                if (resultat == 1) {
                    return 1;
                }
                reveilOk = resultat == 0;
                instDelai.run();
            } else {
                if (this.sendMagicPacket(nomMachine, adresseMac, ADRESSE_BROADCAST, indiceMachine, 9) == 1) {
                    return 1;
                }
                instDelai.run();
                reveilOk = this.sendMagicPacket(nomMachine, adresseMac, ADRESSE_BROADCAST, indiceMachine, 7) == 0;
                instDelai.run();
                this.sendMagicPacket(nomMachine, adresseMac, ipBroadCastMachine, indiceMachine, 9);
                resultat = this.sendMagicPacket(nomMachine, adresseMac, ipBroadCastMachine, indiceMachine, 7);
                instDelai.run();
                if (!ipBroadCast.contentEquals(ipBroadCastMachine)) {
                    this.sendMagicPacket(nomMachine, adresseMac, ipBroadCast, indiceMachine, 9);
                    resultat = this.sendMagicPacket(nomMachine, adresseMac, ipBroadCast, indiceMachine, 7);
                    instDelai.run();
                }
                // Broadcast d'un sous-reseau en /23
                Integer octetBroadCast = GHWakeOnLanSuite.broadcastOctet("255.255.254.0", GHWakeOnLanSuite.parseOctet(infoIp[2]));
                ipBroadCast2 = infoIp[0] + "." + infoIp[1] + "." + octetBroadCast + ".255";
                if (!ipBroadCast2.contentEquals(ipBroadCastMachine) && !ipBroadCast2.contentEquals(ipBroadCast)) {
                    this.sendMagicPacket(nomMachine, adresseMac, ipBroadCast2, indiceMachine, 9);
                    resultat = this.sendMagicPacket(nomMachine, adresseMac, ipBroadCast2, indiceMachine, 7);
                    instDelai.run();
                }
            }
            if (reveilOk) {
                this.afficher(indiceMachine + " = Wake-on-LAN " + okou + nomMachine + " " + ipBroadCast + " " + adresseMac + " " + ipBroadCastMachine + " " + ipBroadCast2);
            }
        } else {
            this.afficher(indiceMachine + " = Problem with = " + nomMachine + " : unknown computer ");
            resultat = 1;
        }
        return resultat;
    }

    private static String[] loadComputers(String GHWakeOnLanFile) {

        String[] infoLigne2, infoLigne1;
        ArrayList listeMachines = new ArrayList();
        ArrayList lignesParc = new ArrayList();
        ArrayList listeParc = new ArrayList();
        infoLigne1 = GHWakeOnLanFile.split("\\" + '\\');
        String SousRepertoireDuRepertoireGo = "";
        for (int i = 1; i < infoLigne1.length - 4; i++) {
            SousRepertoireDuRepertoireGo += "\\" + infoLigne1[i];
        }

        infoLigne1 = GHWakeOnLanSuite.readLines(SousRepertoireDuRepertoireGo + "\\Parc\\" + parcFileName, "");
        if (infoLigne1 == null) {
            return (String[]) listeMachines.toArray(new String[0]);
        } else {
            for (int i = 0; i < infoLigne1.length; i++) {
                infoLigne2 = infoLigne1[i].split("!");
                if (infoLigne2 != null && infoLigne2.length > 0) {
                    lignesParc.add(infoLigne1[i]);
                    listeParc.add(infoLigne2[0].toUpperCase().replaceAll(" ", "").replaceAll("\t", ""));
                }
            }

            infoLigne1 = GHWakeOnLanSuite.readLines((GHWakeOnLanFile + "\n").replaceFirst("GHWakeOnLan\\.txt\n", "GH_MODIF" + ".txt"), "");
            if (infoLigne1 == null) {
                return (String[]) listeMachines.toArray(new String[0]);
            } else {
                for (int i = 0; i < infoLigne1.length; i++) {
                    Integer j = listeParc.indexOf(infoLigne1[i]);

                    if (j != -1) {
                        listeMachines.add(((String) lignesParc.get(j)).replaceAll(" ", "").replaceAll("\t", ""));
                    } else {
                        listeMachines.add(infoLigne1[i] + "!" + infoLigne1[i] + "!" + infoLigne1[i]);
                    }
                }
            }
            String[] tabMachines = new String[listeMachines.size()];
            for (int i = 0; i < listeMachines.size(); i++) {
                tabMachines[i] = (String) listeMachines.get(i);
            }
            return (tabMachines);
        }
    }

    private Integer sendMagicPacket(String hostName, String MAC_ADDRESS, String ipBroadCast, int indiceMachine, int port) {
        Integer fail = 0;
        try {
            byte[] macBytes = new byte[6];
            parseMac(MAC_ADDRESS, macBytes);

            // 6 octets 0xFF suivis de 16 fois l'adresse MAC
            byte[] bytes = new byte[6 + 16 * macBytes.length];
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) 0xff;
            }
            for (int i = 6; i < bytes.length; i += macBytes.length) {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }

            InetAddress address = InetAddress.getByName(ipBroadCast);
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.send(packet);
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            this.afficher(indiceMachine + " = " + "Problem with = " + hostName + " " + ipBroadCast + " " + MAC_ADDRESS + "    " + e);
            fail = fail + 1;
        }
        return fail;
    }

    private static boolean parseMac(String s, byte[] mac) {
        // Format : xx-xx-xx-xx-xx-xx ou xx:xx:xx:xx:xx:xx
        String[] tableauString = s.split("(\\:|\\-)");
        if (tableauString.length != 6) {
            throw new IllegalArgumentException("MAC address KO.");
        }
        try {
            for (int i = 0; i < 6; i++) {
                mac[i] = (byte) Integer.parseInt(tableauString[i], 16);
            }

        } catch (java.lang.NumberFormatException ex) {
            throw new IllegalArgumentException("Hex digit KO in MAC address.");
        }
        return true;
    }

    private static String[] readLines(String fileName, String maj) {

        FileReader fr = null;
        BufferedReader br = null;
        String ligne = null;
        List liste = new List();

        Boolean pasDeFichier = new File(fileName).isFile() == false;

        if (pasDeFichier == true) {
            return null;
        }

        Boolean majuscule = maj.contentEquals("maj");

        try {
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            while ((ligne = br.readLine()) != null) {
                if (majuscule == true) {
                    liste.add(ligne.toUpperCase());
                } else {
                    liste.add(ligne);
                }
            }
            return liste.getItems();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return liste.getItems();
    }

    public static void ecraserFichier(String fichierALire, String fichierAEcrire) {
        FileWriter fw = null;
        BufferedWriter bw = null;

        String[] infoLignes = GHWakeOnLanSuite.readLines(fichierALire, "");

        if (infoLignes == null) {
            infoLignes = new String[1];
            infoLignes[0] = "";
        }

        try {
            fw = new FileWriter(fichierAEcrire);
            bw = new BufferedWriter(fw);

            for (int i = 0; i < infoLignes.length; i++) {
                bw.write(infoLignes[i]);
                bw.newLine();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println(e1.getMessage());
        } finally {
            try {
                if (bw != null) {
                    bw.flush();
                    bw.close();
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Boolean fileExists(String fichier) {
        return new File(fichier).isFile();
    }

    private static String resolveAddress(String hoteToResolve) {
        String addrStr = "127.0.0.1";      // servira si pas reseau
        try {
            InetAddress ip = InetAddress.getByName(hoteToResolve);
            addrStr = ip.getHostAddress();
        } catch (UnknownHostException ex) {}
        return addrStr;
    }

    // Retourne le masque de sous-reseau lu dans la sortie de ipconfig
    private static String findNetmask() {

        String ligneTemp;
        String masqueReseau = "";
        String commande = "ipconfig /all";
        try {
            Process p = Runtime.getRuntime().exec(commande);

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((ligneTemp = in.readLine()) != null) {

                String[] tab = ligneTemp.split(":");
                if (tab.length == 2) {

                    String test = tab[1].replaceAll(" ", "");
                    if (test.matches("255\\..*\\..*\\..*")) {
                        masqueReseau = test;
                    }
                }
            }
            in.close();
            p.destroy();

        } catch (java.io.IOException e) {
        }
        return masqueReseau;
    }

    private static Integer broadcastOctet(String masque, Integer byteIpBroadCast) {

        Integer moulte = 1;
        if (masque.contentEquals("255.255.254.0")) {
            moulte = 2;
        } else if (masque.contentEquals("255.255.252.0")) {
            moulte = 4;
        } else if (masque.contentEquals("255.255.248.0")) {
            moulte = 8;
        } else if (masque.contentEquals("255.255.240.0")) {
            moulte = 16;
        } else if (masque.contentEquals("255.255.224.0")) {
            moulte = 32;
        } else if (masque.contentEquals("255.255.192.0")) {
            moulte = 64;
        } else if (masque.contentEquals("255.255.128.0")) {
            moulte = 128;
        } else if (masque.contentEquals("255.255.0.0")) {
            moulte = 256;
        }

        return byteIpBroadCast - byteIpBroadCast % moulte + moulte - 1;
    }

    private static Integer parseOctet(String ligneTemp) {
        return Integer.valueOf(ligneTemp);
    }

    private static String localHostName() {
        String hostname = "";

        try {
            java.net.InetAddress localhost = java.net.InetAddress.getLocalHost();

            hostname = localhost.getHostName();

        } catch (Exception e) {
        }

        return hostname.toUpperCase();
    }

    public static String aujourdhui() {
        Date date = new Date();
        SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
        return formater.format(date);
    }
}
