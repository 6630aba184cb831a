package spyglass;

/**
 * Gets decoded replies. In text replies any field after port may be null; in binary replies
 * device, version and cacl are always null.
 */
public interface ResponseHandler
{
    /**
     * Reports one reply to a query.
     * @param name name of service
     * @param ipAddress IP address for device
     * @param macAddress MAC address for the device
     * @param port port being broadcast for device
     * @param device Device that is an argument for #WHO response; may be null or empty string
     * @param version Version string from service
     * @param cacl CACL version string for the device
     */
    public void addQueryReply(String name, String ipAddress, String macAddress, String port, String device, String version, String cacl);
    /**
     * Called when query is complete
     */
    public void queryDone();
}
