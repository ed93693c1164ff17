package com.sybase.ua.discovery;

import com.sybase.ua.AgentInfo;
import com.sybase.ua.AgentInfoV3;
import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.services.Agent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client to implement the server discovery algorithm for a LAN.
 */
public class UDPMulticastClient {
  /**
   * Logger.
   */
  private static Log log = LogFactory.getLog(UDPMulticastClient.class);

  /**
   * Time out in milliseconds.
   */
  public static final int TIME_OUT = 5000;

  /**
   * Local host name.
   */
  private String localhost;

  /**
   * List of agent information objects discovered.
   */
  private List<AgentInfo> agentInfos;

  /**
   * The UDP socket for this client to listen on.
   */
  private DatagramSocket inboundSocket;
  /**
   * Replaced by the port of the socket opened in the constructor; this value goes into the request
   * so responders know where to reply, and it is reused if the socket is reopened.
   */
  private int inboundPort = 5432;

  /**
   * Flag used to determine if running and listening for UDP responses.
   */
  private boolean running;

  /**
   * The request string.
   */
  private final String requestString;

  /**
   * The multicast group address user to broadcast request string.
   */
  private InetAddress groupAddress;

  /**
   * The UDP packet for sending request string.
   */
  private DatagramPacket requestPacket;
  /**
   * If the constructor cannot open a socket, broadcastRequest later binds explicitly to the 3221
   * default below.
   */
  private DatagramSocket outboundSocket;
  private int outboundPort = 3221;

  /**
   * Default port for UDP server to listen.
   */
  public static final int UDP_SERVER_DEFAULT_BROADCAST_PORT = 4446;

  /**
   * Broadcast group used by UDP server; the system property
   * <code>com.sybase.ua.discovery.udp.group</code> points it elsewhere, such as this machine.
   */
  public static final String UDP_SERVER_BROADCAST_GROUP = System.getProperty("com.sybase.ua.discovery.udp.group", "232.0.0.1");

  /**
   * Request header.
   */
  public static final String UDP_SERVER_REQUEST_HEADER = "header=UNIFIED_AGENT:UDP:REQUEST:DISCOVERY";

  /**
   * Response header.
   */
  public static final String UDP_SERVER_RESPONSE_HEADER = "header=UNIFIED_AGENT:UDP:RESPONSE:DISCOVERY";

  /**
   * UDP client constructor.
   */
  public UDPMulticastClient() {
    agentInfos = new ArrayList<AgentInfo>();

    // discover the host name
    discoverHostName();

    // open the out-bound socket on a free port
    try {
      outboundSocket = new DatagramSocket();
      outboundPort = outboundSocket.getLocalPort();
    } catch (Exception e) {
      // keep the default port
    }

    // open the in-bound socket on a free port
    try {
      // Both sockets must exist before the request string is built, because the request advertises
      // inboundPort.
      inboundSocket = new DatagramSocket();
      inboundPort = inboundSocket.getLocalPort();
    } catch (Exception e) {
      // keep the default port
    }

    // request
    requestString = buildRequestString();

    // get the UDP group address
    try {
      // On failure requestPacket stays null, so start sends nothing and only listens until the
      // timeout.
      groupAddress = InetAddress.getByName(UDP_SERVER_BROADCAST_GROUP);
    } catch (Exception e) {
      groupAddress = null;
      log.error(e.getMessage(), e);
      return;
    }

    // get the UDP packet by the request string and broadcast group address
    requestPacket = new DatagramPacket(requestString.getBytes(),
        requestString.getBytes().length, groupAddress,
        UDP_SERVER_DEFAULT_BROADCAST_PORT);
  }

  /**
   * Safe to call more than once. A later start reopens both sockets on the ports remembered from
   * the first open.
   */
  public void dispose() {
    if (inboundSocket != null && !inboundSocket.isClosed()) {
      inboundSocket.close();
      inboundSocket = null;
    }

    if (outboundSocket != null && !outboundSocket.isClosed()) {
      outboundSocket.close();
      outboundSocket = null;
    }

    if (requestPacket != null) {
      requestPacket = null;
    }

    if (groupAddress != null) {
      groupAddress = null;
    }
  }

  /**
   * Gets the list of agent information objects discovered.
   * 
   * @return list of agent information objects discovered
   */
  public List<AgentInfo> getAgentInfos() {
    // Returns the live list, which every start clears and refills.
    return agentInfos;
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * Calling setRunning(false) from another thread ends the listen loop only after the pending
   * receive returns or times out.
   */
  public synchronized void setRunning(boolean running) {
    this.running = running;
  }

  /**
   * Starts to listen for UDP responses.
   */
  public void start() {
    // Blocks the caller. Each packet restarts the 5000 ms receive timeout, so listening ends only
    // after 5 s of silence or when running is cleared.
    setRunning(true);

    if (agentInfos == null) {
      agentInfos = new ArrayList<AgentInfo>();
    } else {
      agentInfos.clear();
    }

    try {
      log.debug("Using UDP broadcast mechanism.");

      // broadcast the request
      broadcastRequest();

      // wait for response
      waitForResponse();
    } catch (Exception e) {
      // A send or listen failure is logged, never thrown, and running is reset to false either
      // way.
      if (log.isDebugEnabled()) {
        log.error(e.getMessage(), e);
      } else {
        log.error(e.getMessage());
      }
    }

    setRunning(false);
  }

  /**
   * Finalizer.
   */
  @Override
  protected void finalize() throws Throwable {
    // dispose releases both sockets if the caller never did.
    dispose();
    super.finalize();
  }

  /**
   * Broadcasts the request.
   * 
   * @exception IOException if an I/O error occurs
   */
  private void broadcastRequest() throws Exception {
    if (requestPacket != null) {
    	// Reopens on the port remembered from the first open, after dispose or a failed
    	// constructor open.
    	if(outboundSocket == null || outboundSocket.isClosed()) {
    		outboundSocket = new DatagramSocket(outboundPort);
    	}

      // send packet via the UDP connection
      outboundSocket.send(requestPacket);
      log.debug("UDP outbound port: " + outboundPort);
    }
  }

  /**
   * Builds the request string.
   * 
   * @return request string
   */
  private String buildRequestString() {
    // build the request string
    String s = new String(UDP_SERVER_REQUEST_HEADER + "," + "host=" + localhost
        + "," + "udp-port=" + inboundPort + "," + "footer=EOM");

    // Example: "header=UNIFIED_AGENT:UDP:REQUEST:DISCOVERY,host=hostA,udp-port=50123,footer=EOM".
    return s;
  }

  /**
   * Discover the local host name to be used in the response to server.
   * 
   */
  private void discoverHostName() {
    // try getting the value from the agent
    try {
      // The agent's configured host name wins. NoClassDefFoundError is caught so the client still
      // works without the agent classes.
      localhost = (String) Agent.getInstance().getAgentServiceAttribute(
          "Agent", "host");
    } catch (AgentServiceException ase) {
      localhost = null;
    } catch (NoClassDefFoundError ncdfe) {
      localhost = null;
    }

    // An empty host name is treated like a missing one.
    if (localhost == null || localhost.equals("")) {
      try {
        // try getting the value from the operating system
        InetAddress localhostAddr = InetAddress.getLocalHost();
        localhost = localhostAddr.getCanonicalHostName();
      } catch (Exception e) {
        if (log.isDebugEnabled()) {
          log.error(e.getMessage(), e);
        } else {
          log.error(e.getMessage());
        }

        // Last resort, so the request always carries some host value.
        localhost = "localhost";
      }
    }
  }

  /**
   * Handles the response received.
   * 
   * @param resString
   *          response string
   * @exception Exception
   *              if an error occurs
   */
  private void handleResponse(String resString) throws Exception {
    // Comma-separated fields in fixed order: header, an ignored field, host, RMI port, agent home,
    // version, build, OS name, OS version, OS arch, start time, secured, then one more required
    // token. Too few tokens throws NoSuchElementException, which the caller logs and no entry is
    // added. A comma inside a value shifts every later field.
    if (resString == null || resString.trim().equals("")) {
      return;
    }

    // parse the response string
    StringTokenizer st = new StringTokenizer(resString, ",");

    // skip response header
    st.nextToken();

    // skip the second field
    st.nextToken();

    // get host
    String hostToken = st.nextToken();
    // The value is the text after the first '='. A token with no '=' yields the whole token, since
    // -1 + 1 = 0.
    String host = hostToken.substring(hostToken.indexOf("=") + 1);

    // get rmi port
    String rmiPortToken = st.nextToken();
    String rmiPort = rmiPortToken.substring(rmiPortToken.indexOf("=") + 1);

    // get agent home
    String agentHomeToken = st.nextToken();
    String agentHome = agentHomeToken.substring(agentHomeToken.indexOf("=") + 1);

    // get release version
    String versionToken = st.nextToken();
    String version = versionToken.substring(versionToken.indexOf("=") + 1);

    // get build number
    String buildNumberToken = st.nextToken();
    String buildNumber = buildNumberToken.substring(buildNumberToken.indexOf("=") + 1);

    // get OS name
    String osNameToken = st.nextToken();
    String osName = osNameToken.substring(osNameToken.indexOf("=") + 1);

    // get OS version
    String osVersionToken = st.nextToken();
    String osVersion = osVersionToken.substring(osVersionToken.indexOf("=") + 1);

    // get OS Architecture
    String osArchToken = st.nextToken();
    String osArch = osArchToken.substring(osArchToken.indexOf("=") + 1);

    // get time started
    String timeStartedToken = st.nextToken();
    String timeStartedString = timeStartedToken.substring(timeStartedToken.indexOf("=") + 1);
    // Milliseconds since the epoch. Non-numeric text throws NumberFormatException.
    long timeStartedLong = new Long(timeStartedString);

    // get if agent is im secured mode
    String securedToken = st.nextToken();
    String isSecuredString = securedToken.substring(securedToken.indexOf("=") + 1);
    // True only for "true" in any case; any other text gives false.
    Boolean isSecured = new Boolean(isSecuredString);
    
    String inetAddress = null;
    // This token must be present even when it is not an address.
    String inetAddressToken = st.nextToken();
    if(inetAddressToken.startsWith("inetaddr")) {
    	inetAddress = inetAddressToken.substring(inetAddressToken.indexOf("=") + 1);
    }

    AgentInfo agentInfo = new AgentInfo();
    agentInfo.setHost(host);
    agentInfo.setRMIPort(rmiPort);
    agentInfo.setAgentHome(agentHome);
    agentInfo.setVersion(version);
    agentInfo.setBuildNumber(buildNumber);
    agentInfo.setOSName(osName);
    agentInfo.setOSVersion(osVersion);
    agentInfo.setOSArchitecture(osArch);
    agentInfo.setTimeStarted(new Date(timeStartedLong));
    agentInfo.setSecurityAgent(isSecured);

    // Entries with an address are wrapped in AgentInfoV3. An agent that answers twice is listed
    // twice.
    if(inetAddress == null) {
    	agentInfos.add(agentInfo);    	
    } else {
    	AgentInfoV3 agentInfoV3 = new AgentInfoV3(agentInfo);
    	agentInfoV3.setInetAddress(inetAddress);
    	agentInfos.add(agentInfoV3);
    }
  }

  /**
   * Waits for service responses.
   * 
   * @exception IOException
   *              if an error occurs
   */
  private void waitForResponse() throws IOException {
	  // Reopens on the port that was sent in the request, so replies still arrive after dispose.
	  if(inboundSocket == null || inboundSocket.isClosed()) {
		  inboundSocket = new DatagramSocket(inboundPort);
	  }
	  log.debug("UDP inbound port: " + inboundPort);

    // set up the receive buffer
    byte[] buf = new byte[1024];
    // Datagrams longer than 1024 bytes are cut off, which can drop trailing fields.
    DatagramPacket packet = new DatagramPacket(buf, buf.length);
    inboundSocket.setSoTimeout(TIME_OUT);

    String resString = null;
    while (isRunning()) {

      try {
        // wait for responses
        inboundSocket.receive(packet);

        // store the response and verify it is a response to the request
        // sent above
        resString = new String(packet.getData(), 0, packet.getLength());

        // Trimming also strips any trailing whitespace before the header test.
        if (resString != null) {
          resString = resString.trim();

          // only process response which has the following string as the header
          if (resString.startsWith(UDP_SERVER_RESPONSE_HEADER)) {
            try {
              handleResponse(resString);
            } catch (Exception e) {
              log.error(e.getMessage(), e);
            }
          } else {
            log.debug("Not a valid response header: " + resString);
            log.debug("Ignore the response.");
          }
        }
      } catch (SocketTimeoutException e) {
        // The normal exit: 5 s pass with no packet.
        break;
      }
    }
  }
}
