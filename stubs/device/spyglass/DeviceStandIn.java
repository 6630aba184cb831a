/*
 * Stand-in for the units on the network that Spyglass finds; not part of Spyglass itself. It
 * listens on UDP 7262 and 2001 on all addresses and answers each "#WHO[];" with a text reply and
 * each "CCSQ" with a binary reply, one reply per unit, to the address the query came from.
 *
 * Run beside the program, one argument a unit, its fields separated by commas:
 *   java stubs/device/spyglass/DeviceStandIn.java "name,IP,MAC,port,device,version,CACL" ...
 */
package spyglass;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class DeviceStandIn implements Closeable {
    private final String[][] units;
    private final DatagramSocket whoSocket;
    private final DatagramSocket querySocket;

    /**
     * Starts answering at once.
     * @param units one string a unit: name, IP, MAC, port, device, version and CACL, comma-separated
     */
    public DeviceStandIn(String... units) throws IOException {
        this.units = new String[units.length][];
        for (int i = 0; i < units.length; ++i) {
            this.units[i] = units[i].split(",", -1);
        }
        whoSocket = new DatagramSocket(7262);
        querySocket = new DatagramSocket(2001);
        answer(whoSocket, "#WHO[];", false);
        answer(querySocket, "CCSQ", true);
    }

    private void answer(final DatagramSocket socket, final String command, final boolean binary) {
        new Thread("DeviceStandIn-" + socket.getLocalPort()) {
            @Override
            public void run() {
                byte[] buf = new byte[64];
                try {
                    while (true) {
                        DatagramPacket query = new DatagramPacket(buf, buf.length);
                        socket.receive(query);
                        String text = new String(buf, 0, query.getLength(), StandardCharsets.US_ASCII);
                        if (!text.equals(command)) {
                            continue;
                        }
                        for (String[] unit : units) {
                            byte[] reply = binary ? binaryReply(unit) : textReply(unit);
                            socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                        }
                    }
                } catch (IOException e) {
                    // The socket was closed: stop answering.
                }
            }
        }.start();
    }

    /**
     * IP, port, MAC, device, version, CACL and name, TAB-separated.
     */
    static byte[] textReply(String[] unit) {
        String[] fields = {unit[1], unit[3], unit[2], unit[4], unit[5], unit[6], unit[0]};
        return String.join("\t", fields).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * 4 IP bytes, 6 MAC bytes, 2 port bytes high first, a name length byte, the name.
     */
    static byte[] binaryReply(String[] unit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(InetAddress.getByName(unit[1]).getAddress());
        for (String pair : unit[2].split(":")) {
            out.write(Integer.parseInt(pair, 16));
        }
        int port = Integer.parseInt(unit[3]);
        out.write(port >> 8);
        out.write(port & 0xFF);
        byte[] name = unit[0].getBytes(StandardCharsets.US_ASCII);
        out.write(name.length);
        out.write(name);
        return out.toByteArray();
    }

    @Override
    public void close() {
        whoSocket.close();
        querySocket.close();
    }

    public static void main(String[] args) throws IOException {
        new DeviceStandIn(args);
        System.out.println("Answering for " + args.length + " unit(s) on UDP 7262 and 2001");
    }
}
