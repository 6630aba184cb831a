/*
 * Feeds raw datagram bytes to ReceiverThread.publish, with this test as the ResponseHandler, and
 * checks the seven fields it passes to addQueryReply. Text replies are tab-separated in the order
 * IP, port, MAC, device, version, CACL, name, and arrive reordered to name, IP, MAC, port, device,
 * version, CACL. Binary replies carry only IP, MAC, port and name. The test also checks that the
 * thread ends on a closed socket and that Sender rejects a malformed address.
 */
package spyglass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The decoding rules of ReceiverThread.publish, its end on a closed socket, and the sender's
 * address check.
 */
public class ReceiverThreadTest implements ResponseHandler {
    private final List<String[]> replies = new ArrayList<String[]>();

    @Override
    public void addQueryReply(String name, String ipAddress, String macAddress, String port, String device, String version, String cacl) {
        replies.add(new String[] {name, ipAddress, macAddress, port, device, version, cacl});
    }

    @Override
    public void queryDone() {
    }

    private String[] publish(byte[] data) {
        // A null socket is enough here because only publish runs. Each call must yield exactly one
        // reply, which is removed so the next call starts from an empty list.
        new ReceiverThread(null, this).publish(data, data.length);
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    @Test
    public void testTextReplyLeavesMissingFieldsNull() {
        String[] full = publish("127.0.0.21\t80\t00:1a:2b:3c:4d:5e\tWidget\t2.4.1\t7\tLobby Panel".getBytes());
        assertArrayEquals(new String[] {"Lobby Panel", "127.0.0.21", "00:1a:2b:3c:4d:5e", "80", "Widget", "2.4.1", "7"}, full);
        // A reply with only four fields leaves version, CACL and name null, while an empty field
        // between tabs stays an empty string.
        String[] cut = publish("127.0.0.21\t80\t00:1a:2b:3c:4d:5e\tWidget".getBytes());
        assertArrayEquals(new String[] {null, "127.0.0.21", "00:1a:2b:3c:4d:5e", "80", "Widget", null, null}, cut);
        String[] empty = publish("127.0.0.21\t80\t00:1a:2b:3c:4d:5e\t\t2.4.1\t7\tLobby Panel".getBytes());
        assertArrayEquals(new String[] {"Lobby Panel", "127.0.0.21", "00:1a:2b:3c:4d:5e", "80", "", "2.4.1", "7"}, empty);
    }

    @Test
    public void testBinaryReplyDecodesPortHighFirstAndMacBytes() {
        // The bytes are four for the IP, with 200 read unsigned, then six MAC bytes shown in
        // lowercase hex, then port 0x1f90, which is 8080 read high byte first, then a name length
        // of 3, then Abc.
        byte[] data = {127, 0, 0, (byte) 200, 0x0a, 0x00, 0x7f, (byte) 0x80, (byte) 0xff, 0x05, 0x1f, (byte) 0x90, 3, 'A', 'b', 'c'};
        assertArrayEquals(new String[] {"Abc", "127.0.0.200", "0a:00:7f:80:ff:05", "8080", null, null, null}, publish(data));
    }

    @Test
    public void testBinaryNameIsCutAtTheEndOfThePacket() {
        // The length byte says 50 but only four bytes follow, so the name stops at the end of the
        // packet.
        byte[] data = {127, 0, 0, 1, 1, 2, 3, 4, 5, 6, 0, 80, 50, 'U', 'n', 'i', 't'};
        assertEquals("Unit", publish(data)[0]);
    }

    @Test
    public void testThreadEndsWhenItsSocketIsClosed() throws Exception {
        DatagramSocket socket = new DatagramSocket();
        socket.close();
        ReceiverThread thread = new ReceiverThread(socket, this);
        thread.start();
        try {
            thread.join(2000);
            assertFalse(thread.isAlive());
        } finally {
            // stopListening runs in finally, so a thread still alive after a failed assertion is
            // stopped.
            thread.stopListening();
        }
    }

    @Test
    public void testSenderRejectsBadAddress() throws Exception {
        try {
            // An address with an unclosed bracket must raise IllegalArgumentException with the
            // message Bad address.
            new Sender().doBroadcast("[::1", "255.255.255.0");
            fail("no exception");
        } catch (IllegalArgumentException e) {
            assertEquals("Bad address", e.getMessage());
        }
    }
}
