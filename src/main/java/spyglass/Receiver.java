package spyglass;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * Receiver is responsible for listening on the socket through a thread
 * that processes each interesting packet it finds.
 */
public class Receiver
{
    /**
     * Replaced by each run call; stop reaches only the latest thread.
     */
    ReceiverThread listener;

    /**
     * Initialize the listener thread and start it. Since this function is
     * expected to be the only one to use the passed in port, no synchroniza-
     * tion on access to the port is necessary (or attempted here).
     * @param serverSocket  Socket the listener thread will receive on
     * @param handler       Receives each reply found
     */
    public void run(DatagramSocket serverSocket, ResponseHandler handler) throws IOException
    {
        listener = new ReceiverThread(serverSocket, handler);
        listener.start();
    }

    /**
     * Called to end the thread.
     */
    public void stop()
    {
        // Simply set a flag (on the ReceiverThread instance) that the thread
        // checks on each iteration of its processing loop
        if (null != listener) listener.stopListening();
    }

    /**
     * stop only sets a flag, so a thread blocked in receive exits only after the next packet
     * arrives.
     */
    public void finalize()
    {
        stop();
    }

}
