/*
 * One thread per address probes a single host. It first checks whether the host is reachable, then
 * sends a NetBIOS node status query to UDP port 137. A second request is sent only if the first
 * gets no matching reply. A host that answers either way counts as on: it is first named by its IP
 * with an all-zero MAC, then given the unique NetBIOS name and the MAC parsed from a reply. The
 * socket in use is kept in lais so code outside the thread can reach it. Results are read through
 * getEntry, resultLine and compareTo once the thread has finished.
 */
package desktopapplication1;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PingWorker extends Thread implements Comparable {

    /**
     * Used both as the ping timeout and as the socket receive timeout. An address that never
     * answers can therefore take about three seconds: one for the ping and one for each of the two
     * queries.
     */
    static final Integer DELAI_MS = 1000;
    static final String MAC_VIDE = "00-00-00-00-00-00";

    String ip;
    String name = "";
    String mac = "";      //RESTE VIDE SI RIEN NE REPOND
    private String plage;
    Lais lais = new Lais();      //LA SOCKET DE LA REQUETE NETBIOS, FERMEE PAR waitForWorkers

    static class Lais {
        public DatagramSocket socket;
    }

    public PingWorker(String ip, String rangeStr) {
        this.ip = ip;
        this.plage = rangeStr;
    }

    @Override
    public void run() {
        Boolean pingOk = false;
        try {
            pingOk = InetAddress.getByName(ip).isReachable(DELAI_MS);
        } catch (IOException ex) {
        }

        //REQUETE NBSTAT A, PUIS B SI A RESTE SANS REPONSE
        byte[] reponse = interroger(GHScanNetworkSuite.nbstatRequestA);
        // The second request is tried only when the first gave nothing, and never after the thread
        // has been interrupted.
        if (reponse == null && !isInterrupted()) {
            reponse = interroger(GHScanNetworkSuite.nbstatRequestB);
        }

        if (reponse != null || pingOk) {      //ALLUME : SANS NOM NETBIOS, IL PORTE SON IP ET UNE MAC NULLE
            name = ip;
            mac = MAC_VIDE;
        }
        if (reponse != null) {
            lireReponse(reponse);
        }
        // The thread name is set only for a host that is on. An off host keeps its default thread
        // name.
        if (!isOff()) {
            setName(name);
        }
    }

    private byte[] interroger(byte[] requete) {
        // try-with-resources closes the socket after each request, so once interroger returns,
        // lais.socket refers to a closed socket.
        try (DatagramSocket socket = new DatagramSocket()) {
            lais.socket = socket;
            socket.setSoTimeout(DELAI_MS);
            socket.send(new DatagramPacket(requete, requete.length, InetAddress.getByName(ip), 137));
            DatagramPacket paquet = new DatagramPacket(new byte[1024], 1024);
            socket.receive(paquet);
            byte[] data = paquet.getData();
            // A reply counts only if it is longer than the 12-byte header and its first two bytes,
            // the transaction id, match the request. A mismatch or a timeout gives null.
            if (paquet.getLength() > 12 && data[0] == requete[0] && data[1] == requete[1]) {      //MEME TRANSACTION
                return Arrays.copyOf(data, paquet.getLength());
            }
        } catch (IOException ex) {
        }
        return null;
    }

    private void lireReponse(byte[] r) {
        //REPONSE NODE STATUS : EN-TETE, NOM, TYPE, CLASSE, TTL, LONGUEUR, NOMBRE DE NOMS, NOMS DE 18 OCTETS, PUIS LA MAC
        try {
            // The question name starts right after the 12-byte header as length-prefixed labels.
            // Each step jumps over one label and stops on a zero or negative byte.
            int pos = 12;
            while (r[pos] > 0) {
                pos += r[pos] + 1;
            }
            // A zero byte ends the name and is skipped as one byte; a negative byte is skipped as
            // a two-byte pointer. The 10 bytes that follow (type 2, class 2, TTL 4, data length 2)
            // bring pos onto the name count.
            pos += (r[pos] == 0 ? 1 : 2) + 10;
            int nombre = r[pos] & 0xFF;
            for (int i = 0; i < nombre; i++) {
                int debut = pos + 1 + 18 * i;
                // Each name entry is 18 bytes: 15 name bytes, one suffix byte and two flag bytes.
                // Bit 0x80 of the first flag byte marks a group name.
                if ((r[debut + 16] & 0x80) == 0) {      //PREMIER NOM UNIQUE (PAS DE GROUPE)
                    name = new String(r, debut, 15, StandardCharsets.US_ASCII).trim();
                    break;
                }
            }
            // The MAC follows straight after the last entry; with 3 names, m = pos + 1 + 54.
            int m = pos + 1 + 18 * nombre;
            mac = String.format("%02X-%02X-%02X-%02X-%02X-%02X", r[m], r[m + 1], r[m + 2], r[m + 3], r[m + 4], r[m + 5]);
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        // A truncated reply keeps whatever was set before the index error, and a reply without a
        // unique name falls back to the IP.
        if (GHScanNetworkSuite.isBlank(name)) {
            name = ip;
        }
    }

    public Boolean isOff() {
        // Off means mac is still empty, which only happens when neither the ping nor either query
        // succeeded.
        return GHScanNetworkSuite.isBlank(mac);
    }

    public String getEntry() {
        return name + GHScanNetworkSuite.PARTAGE_STATION + mac + GHScanNetworkSuite.PARTAGE_STATION + ip;
    }

    public String getMac() {
        return mac;
    }

    public String getPingKey() {
        //LE FICHIER DU POSTE SOUS SCANNBT+OnIP : SON IP
        return ip;
    }

    public String resultLine() {
        return ip + "\t!" + name + "\t!" + mac + "\t!" + plage;
    }

    private static long valeurIp(String ip) {
        long valeur = 0;
        String[] octets = ip.split("\\.");
        for (int i = 0; i < octets.length; i++) {
            valeur = valeur * 256 + GHScanNetworkSuite.parseInteger(octets[i]);
        }
        return valeur;
    }

    @Override
    public int compareTo(Object o) {
        PingWorker autre = (PingWorker) o;
        if (GHScanNetworkSuite.sortEnabled) {
            return Long.compare(valeurIp(ip), valeurIp(autre.ip));
        }
        return name.compareTo(autre.name);
    }
}
