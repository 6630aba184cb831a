/*
 * Reads command-line options and starts Main with them. Options are taken left to right until the
 * first argument that does not start with "-". -t, -n and -m accept a value either attached, as in
 * -t30, or as the next argument when that does not start with "-". -t turns off the UI and turns
 * on the query, while -q only turns on the query. Bad input prints usage and exits with -1, and -?
 * prints usage and exits with 0.
 */
package spyglass;

public class Spyglass
{
    private static void usage(String msg)
    {
        if(null != msg) System.err.println("ERR>> " + msg);
        System.err.println("Usage: java -jar Spyglass.jar [-t [timeout][-q][-n netAddr [-m netMask]]");
        System.err.println("  -t [sec]     tool mode (no UI, implies -q); optional query timeout");
        System.err.println("  -q           query immediately");
        System.err.println("  -n netAddr   use this network address for query");
        System.err.println("  -m netMask   use this mask for query (requires -n)");
        System.err.println("If a -n option is not given, the address is automatically");
        System.err.println("determined based on the local host.");
    }

    public static void main(String args[])
    {
        // Default query timeout in seconds, kept when -t is given without a value.
        int timeout = 15;
        boolean useUI = true;
        boolean autoqry = false;
        String netAddress = null;
        String netMask = null;

        for(int i=0; i < args.length; ++i)
        {
            String arg = args[i];
            // Any argument from here on, option-like or not, is ignored.
            if(!arg.startsWith("-")) break;
            if(arg.startsWith("-t"))
            {
                useUI = false;
                autoqry = true;
                // For example "-t5" gives 5; a non-numeric value such as "-tx" makes parseInt
                // throw. With "-t -q" the next argument is left for its own option and 15 is kept.
                if(arg.length() > 2) timeout = Integer.parseInt(arg.substring(2));
                else if((i+1 < args.length) && !args[i+1].startsWith("-"))
                {
                    timeout = Integer.parseInt(args[++i]);
                }
            }
            else if(arg.equals("-q")) autoqry = true;
            else if(arg.startsWith("-n"))
            {
                if(arg.length() > 2) netAddress = arg.substring(2);
                else if((i+1 < args.length) && !args[i+1].startsWith("-"))
                {
                    netAddress = args[++i];
                }
                else
                {
                    usage("Missing netAddr value");
                    System.exit(-1);
                }
            }
            else if(arg.startsWith("-m"))
            {
                if(arg.length() > 2) netMask = arg.substring(2);
                else if((i+1 < args.length) && !args[i+1].startsWith("-"))
                {
                    netMask = args[++i];
                }
                else
                {
                    usage("Missing netMask value");
                    System.exit(-1);
                }
            }
            else if(arg.startsWith("-?"))
            {
                usage(null);
                System.exit(0);
            }
            else
            {
                usage("Unknown arg: " + arg);
                System.exit(-1);
            }
        }
        if((null != netMask) && (null == netAddress))
        {
            usage("Must give -n when -m used value");
            System.exit(-1);
        }

        // The timeout only takes effect when a query runs, so it is unused in UI mode without -q.
        Main app = new Main(useUI, autoqry, timeout, netAddress, netMask);
        app.run();
    }
}
