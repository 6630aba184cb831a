package spyglass;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 *  This class creates a datagram socket to send and receive packets
 *  over the network through a broadcast.  This class is also used
 *  by the main GUI to send the broadcast.
 */
public class Sender
{
    // public constants
    public static final String WhoCmd = "#WHO[];";
    public static final int WhoPort = 7262;
    public static final String QueryCmd = "CCSQ";
    public static final int QueryPort = 2001;

    /**
     * Bound to an ephemeral port; the Receiver reads replies to both commands from this same
     * socket.
     */
    private DatagramSocket broadcastSocket = new DatagramSocket();

    /**
     * Creates the datagram socket used for broadcasting and receiving replies
     * @throws Exception error creating socket
     */
    public Sender() throws Exception
    {
    }

    public DatagramSocket getSocket()
    {
        return broadcastSocket;
    }

    /**
     * Broadcasts the query and #WHO commands to the broadcast address derived
     * from the given address and mask.
     */
    public void doBroadcast(String ipaddress, String ipmask)
    {
        try
        {
            byte[] broadcastip = InetAddress.getByName(ipaddress).getAddress();
            byte[] mask = InetAddress.getByName(ipmask).getAddress();
            for(int i = 0; i < 4; ++i) broadcastip[i] |= (0xFF ^ mask[i]);

            InetAddress address = InetAddress.getByAddress(broadcastip);

            byte[] qcmd = QueryCmd.getBytes();
            DatagramPacket qpacket = new DatagramPacket(qcmd, qcmd.length, address, QueryPort);
            broadcastSocket.send(qpacket);

            byte[] wcmd = WhoCmd.getBytes();
            DatagramPacket wpacket = new DatagramPacket(wcmd, wcmd.length, address, WhoPort);
            broadcastSocket.send(wpacket);
        }
        catch (Exception e)
        {
            // Any failure, lookup or send, comes out as this exception without the cause.
            throw new IllegalArgumentException("Bad address");
        }
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
        broadcastSocket.close();
    }
}
