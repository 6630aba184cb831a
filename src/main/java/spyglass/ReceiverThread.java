package spyglass;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.swing.SwingUtilities;

/**
 *  This class creates the thread responsible for listening for
 *  replies to the Sender's queries and passing them to its response handler.
 *  The run method of the thread sits in a loop waiting for a
 *  response packet to come in and then does the work.
 */
public class ReceiverThread extends Thread
{
    // Attributes
    private DatagramSocket	socket = null;
    private ResponseHandler response = null;
    private volatile boolean	listening;

    // ======================================================================
    //                      PUBLIC INTERFACE
    // ======================================================================
    /**
     * Constructor passes name of this thread, the socket to listen on and
     * the handler for replies
     */
    public ReceiverThread(DatagramSocket socket, ResponseHandler handler)
    {
        super("ReceiverThread");
        this.socket = socket;
        this.response = handler;
    }

    /**
     * The thread representing the Receiver will simply sit in a loop waiting
     * on the socket for an incoming packet. Each packet of sufficient size is
     * handed to publish() on the event dispatch thread. Once a signal is
     * received to stop (via a call to the Receiver's stop() which calls to the
     * stopListening() method here but this occurs in a different thread's
     * execution), the thread reaches the end of the while loop and its self-
     * destruction.
     */
    public void run()
    {

        // Datagrams longer than 128 bytes are cut to fit.
        byte[] buf = new byte[128];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        listening = true;

        while (listening)
        {
            try
            {
                // receive request
                socket.receive(packet);

                final int datalen = packet.getLength();

                // 13 bytes is the binary header: 4 IP, 6 MAC, 2 port and 1 name length. Because of
                // this check, publish can index data[0..12] without checking the length.
                if(13 <= datalen)	// Reject anything less than 13 bytes
                {
                    final ReceiverThread self = this;
                    // The next receive reuses buf, so each packet is copied before the UI thread
                    // reads it. The clone copies all 128 bytes, and datalen marks the part that is
                    // valid.
                    final byte rcvd[] = packet.getData().clone();  // UI calls retain 'packet' until it runs (so backing buffer modified)
                    // publish, and so the handler, always runs on the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            self.publish(rcvd, datalen);
                        }
                    });
                }
            }
            catch (IOException e)
            {
                // A receive error is logged and the loop keeps listening while the socket is open.
                e.printStackTrace();
                if (socket.isClosed()) listening = false;
            }
        }
    }

    public void publish(byte[] data, int len)
    {
        String name = null;
        String ipAddr = null;
        String macAddr = null;
        String port = null;
        String device = null;
        String version = null;
        String cacl_ver = null;

        // Convert the incoming data to a string, it should all ASCII (if not,
        // we might have to use a specific encoding, and not UTF8, so no extra
        // characters get inserted.
        String dstr = new String(data, 0, len);

        // See if it starts with an IP address followed by a TAB and then a
        // number and another TAB -- this will identify the text format
        if(len > 28 && dstr.matches("(?s)^\\d{1,3}(\\.\\d{1,3}){3}\\t\\d+\\t.*"))
        {
            // Fields come in this order: IP, port, MAC, device, version, CACL, name. Each ends at
            // a TAB or at the end of the string, and fields missing from the end stay null.
            int p1 = 0;
            int p2 = dstr.indexOf("\t");
            if(p2 < p1) p2 = len;
            ipAddr = dstr.substring(p1, p2);

            if(p2 < len)
            {
                p1 = p2 + 1;
                p2 = dstr.indexOf("\t", p1);
                // indexOf returns -1 when no TAB is left, so the field runs to the end. Two TABs
                // in a row give an empty field.
                if(p2 < p1) p2 = len;
                port = dstr.substring(p1, p2);

                if(p2 < len)
                {
                    p1 = p2 + 1;
                    p2 = dstr.indexOf("\t", p1);
                    if(p2 < p1) p2 = len;
                    macAddr = dstr.substring(p1, p2);

                    if(p2 < len)
                    {
                        p1 = p2 + 1;
                        p2 = dstr.indexOf("\t", p1);
                        if(p2 < p1) p2 = len;
                        device = dstr.substring(p1, p2);

                        if(p2 < len)
                        {
                            p1 = p2 + 1;
                            p2 = dstr.indexOf("\t", p1);
                            if(p2 < p1) p2 = len;
                            version = dstr.substring(p1, p2);

                            if(p2 < len)
                            {
                                p1 = p2 + 1;
                                p2 = dstr.indexOf("\t", p1);
                                if(p2 < p1) p2 = len;
                                cacl_ver = dstr.substring(p1, p2);

                                if(p2 < len)
                                {
                                    p1 = p2 + 1;
                                    p2 = dstr.indexOf("\t", p1);
                                    if(p2 < p1) p2 = len;
                                    name = dstr.substring(p1, p2);
                                }
                            }
                        }
                    }
                }
            }

        }
        else    // Older, binary format
        {
            // Binary layout: bytes 0-3 are the IPv4 address, 4-9 the MAC, 10-11 the port (high
            // byte first, so 0x1F 0x90 gives 8080), 12 the name length, then the name. device,
            // version and CACL stay null. Text packets of 28 bytes or less also land here.
            String temp = Integer.toString(data[0] & 0xFF);
            int i;
            for(i=1; i<4; i++) temp = temp.concat("." + Integer.toString(data[i] & 0xFF));
            ipAddr = temp;

            temp = hexPair(data[4]);
            for(i=5; i<10; i++) temp = temp.concat(":" + hexPair(data[i]));
            macAddr = temp;

            // Next bytes are <hi><lo> order.
            port = Integer.toString(256*(data[10] & 0xFF) + (data[11] & 0xFF));

            // Next is length and then string
            int nlen = data[12] & 0xFF;
            // Clamps to the bytes actually received: len 20 with a length byte of 50 gives 7.
            if(nlen > (len - 13)) nlen = len - 13;	// Make sure we don't overrun the packet
            name = new String(data, 13, nlen);	// Will use default encoding, so should be safe
        }

        // Post this data to the response handler, if its good
        if(ipAddr != null & port != null)
        {
            // Both branches always set ipAddr and port, so every packet that reaches publish is
            // posted.
            response.addQueryReply(name, ipAddr, macAddr, port, device, version, cacl_ver);
        }
    }

    // ======================================================================
    //                       ALTERING STUFF
    // ======================================================================
    /**
     * Sets listening false so while loop will exit.
     */
    public void stopListening()
    {
        // Checked only at the top of the loop, after a receive returns.
        listening = false;
    }

    // ======================================================================
    //                         UTILITIES
    // ======================================================================

/**
 * Utility for converting bytes to Hex two-byte values for MAC address
 * @param value byte that needs conversion to a two-hex byte string
 * @return a two byte hex string
 */
        private String hexPair(byte value)
        {
            String pair = Integer.toHexString(value & 0xFF);
            // Pads 0x0-0xF to two digits. Negative bytes already give two digits after masking; -1
            // gives "ff".
            if (0x10 > value && 0 <= value) pair = "0" + pair;
            return pair;
        }
}
