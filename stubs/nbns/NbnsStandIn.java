// Stand-in for the scanned computers' NetBIOS name service: answers node-status (NBSTAT) queries on UDP 137 of loopback addresses.
package nbns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Each argument is ADDRESS=NAME=MAC, e.g. 127.0.0.1=PC-A=00-11-22-33-44-55 (loopback addresses only).
 * The answer is the node status response of RFC 1002 (4.2.18), built from the query received:
 * its transaction id and question name, then the name table (a group name, NAME&lt;00&gt;, NAME&lt;20&gt;)
 * and the statistics, whose first six bytes are the MAC.
 */
public class NbnsStandIn implements AutoCloseable {

    private final List<DatagramSocket> sockets = new ArrayList<>();

    public NbnsStandIn(String... computers) throws IOException {
        for (String computer : computers) {
            String[] part = computer.split("=");
            InetAddress address = InetAddress.getByName(part[0]);
            if (!address.isLoopbackAddress()) {
                throw new IllegalArgumentException("loopback addresses only: " + part[0]);
            }
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 137));
            sockets.add(socket);
            Thread thread = new Thread(() -> serve(socket, part[1], mac(part[2])), "nbns " + part[0]);
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static byte[] mac(String text) {
        byte[] mac = new byte[6];
        String[] hex = text.split("[-:]");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return mac;
    }

    private static void serve(DatagramSocket socket, String name, byte[] mac) {
        byte[] buffer = new byte[576];
        while (!socket.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                byte[] answer = answer(buffer, query.getLength(), name, mac);
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            } catch (IOException closed) {
                // socket closed: stop
            }
        }
    }

    /** Node status response to a query of 50 bytes: header, 34-byte question name, type 0x21, class 1. */
    static byte[] answer(byte[] q, int length, String name, byte[] mac) {
        boolean isQuery = length >= 50 && (q[2] & 0x80) == 0 && q[5] == 1 && q[46] == 0 && q[47] == 0x21;
        if (!isQuery) {
            return null;
        }
        String[][] names = {{"WORKGROUP", "00", "8400"}, {name, "00", "0400"}, {name, "20", "0400"}};
        int rdLength = 1 + 18 * names.length + 46;
        ByteBuffer b = ByteBuffer.allocate(12 + 34 + 10 + rdLength);
        b.put(q, 0, 2).putShort((short) 0x8400);              // transaction id, response + authoritative
        b.putShort((short) 0).putShort((short) 1).putInt(0);  // QDCOUNT 0, ANCOUNT 1, NSCOUNT 0, ARCOUNT 0
        b.put(q, 12, 34);                                     // RR_NAME: the question name
        b.putShort((short) 0x21).putShort((short) 1).putInt(0).putShort((short) rdLength);
        b.put((byte) names.length);
        for (String[] n : names) {
            b.put(String.format("%-15.15s", n[0].toUpperCase()).getBytes(StandardCharsets.US_ASCII));
            b.put((byte) Integer.parseInt(n[1], 16)).putShort((short) Integer.parseInt(n[2], 16));
        }
        b.put(mac);                                           // UNIT_ID, then the other statistics left at 0
        return b.array();
    }

    @Override
    public void close() {
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("NetBIOS node-status stand-in (for the scanned computers' name service), UDP 137:");
        NbnsStandIn standIn = new NbnsStandIn(args);
        for (String computer : args) {
            System.out.println("  " + computer.replace("=", "  "));
        }
        System.out.println("Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
