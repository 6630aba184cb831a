package spyglass;

import com.evvemex.platformappadapter.PlatformAdapterFrame;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.Timer;
import java.util.TimerTask;

import dorrilor.SpyglassUI;

public class Main implements ResponseHandler
{
    // ========================================================================
    //              Attributes
    // ========================================================================
    // Public constants
    public static final String AppName = "Spyglass";
    public static final String Copyright_str = "Copyright \u00A9 2006-2020 Example Widgets, Inc.";
    public static final String Version = "1.2.0";

    // Private attributes
    private SpyglassUI	appUI = null;
    private Sender		sender;
    private Receiver	receiver;
    private boolean     runquery = false;
    private int         dfltTimeout = 0;
    private String      dfltAddr = null;
    private String      dfltMask = null;

    private final String outfmt = "%-24s %-16s %-18s %6s %10s %16s %6s";

    // ========================================================================
    //              Interface
    // ========================================================================
    public Main(boolean useUI, boolean autoquery, int timeout, String netAddress, String netMask)
    {
        if(null == netAddress)
        {
            try
            {
                netAddress = Inet4Address.getLocalHost().getHostAddress();
            }
            catch (Exception e)
            {
                System.err.println("Unable to obtain system's network address");
                autoquery = false;	// Can't query without address
            }
        }
        if(null == netMask) netMask = "255.255.255.0";

        try
        {
            // The Sender's socket is the one later handed to the UI and to the Receiver.
            sender = new Sender();
            if(useUI)
			{
				PlatformAdapterFrame.prepPlatform(Main.AppName);
				appUI = new SpyglassUI(sender, netAddress, netMask);
			}
            receiver = new Receiver();

        }
        catch (Exception e)
        {
            System.err.println("Error creating Sender");
        }

        dfltTimeout = timeout;
        dfltAddr = netAddress;
        dfltMask = netMask;
        runquery = autoquery;
    }

    public void run()
	{
        // Set up GUI or direct output
        ResponseHandler handler = null;
        if(null != appUI)
        {
            appUI.start();
            handler = appUI;
        }
        else
        {
            // Create headings for directly output
            System.out.println(String.format(outfmt, "Name", "IP-Addr", "MAC-Addr", "Port", "Device", "Version", "CACL"));
            System.out.println(String.format(outfmt, "--------------------", "----------------", "------------------", "------", "----------", "----------------", "------"));
            handler = this;
        }

        // Start receiver and initate query, if enabled
        try
        {
            // Listens on the same socket the broadcast leaves from, so datagrams addressed to that
            // socket's local port reach the handler.
            receiver.run(sender.getSocket(), handler);
            if(runquery)
            {
                // handler is assigned in two branches and so is not effectively final; the
                // anonymous TimerTask needs this final copy.
                ResponseHandler rhndlr = handler;
                sender.doBroadcast(dfltAddr, dfltMask);
                Timer timer = new Timer();
                // The timeout is in seconds, so 15 becomes 15000 ms; queryDone() then runs on the
                // Timer's own thread, not the caller's.
                timer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        rhndlr.queryDone();
                    }
                }, (dfltTimeout*1000));
            }
        }
        catch (IOException e)
        {
            System.err.println("Error starting Receiver");
        }
    }

// ========================================================================
//          Overrides ResponseHandler
// ========================================================================

    public void addQueryReply(String name, String ipAddress, String macAddress, String port, String device, String version, String cacl_ver)
    {
        // Null fields print as the text "null", as for device, version and CACL from the binary
        // reply format.
        System.out.println(String.format(outfmt, name, ipAddress, macAddress, port, device, version, cacl_ver));
    }

    public void queryDone()
    {
        // Only reached in console mode, since the UI handles its own completion; exiting also ends
        // the receiver and timer threads.
        if(runquery) System.exit(0);
    }

}
