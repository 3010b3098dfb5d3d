/*
 * Keeps the live list of cluster members that events are distributed over, using a JGroups
 * channel. configure builds the channel from an XML protocol stack. start joins the group,
 * attaches a PullPushAdapter that delivers messages and views back to this object, and names the
 * local node by IP and port. On each new view it drops the details of departed peers, rebuilds the
 * ordered list and sends the local node's details to every member. receive stores each peer's
 * RemoteNode by sender address and rebuilds the list again. A distribution algorithm then picks
 * nodes by index through get and size. The synchronized listener, start and stop methods share
 * remoteNodes and orderedNodes.
 */
package com.dorvodor.reactor.event.jgroups;

import com.dorvodor.reactor.event.distribution.DistributableEventI;
import com.dorvodor.reactor.event.distribution.DistributionAlgorithmI;
import com.dorvodor.reactor.event.distribution.DistributionException;
import com.dorvodor.reactor.event.distribution.DistributionFacade;
import com.dorvodor.reactor.event.distribution.LocalNode;
import com.dorvodor.reactor.event.distribution.NodeI;
import com.dorvodor.reactor.event.distribution.NodeSetI;
import com.dorvodor.reactor.event.distribution.NullNode;
import com.dorvodor.reactor.event.distribution.RemoteNode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.JChannel;
import org.jgroups.MembershipListener;
import org.jgroups.Message;
import org.jgroups.MessageListener;
import org.jgroups.View;
import org.jgroups.blocks.PullPushAdapter;
import org.jgroups.conf.XmlConfigurator;
import org.jgroups.stack.IpAddress;

public class JGroupsNodeSet implements NodeSetI, MessageListener, MembershipListener {

    /*
     * Static methods
     */
    /** The logger for this class */
    protected static Log logger = LogFactory.getLog(JGroupsNodeSet.class);

    /** @returns Returns the logger. */
    public static Log getLogger() {
        return logger;
    }

    /** @param logger The logger to set. */
    public static void setLogger(Log logger) {
        JGroupsNodeSet.logger = logger;
    }

    /*
     * Instance fields
     */
    protected JGroupsConfigurator configurator = null;
    protected String groupName = null;
    protected Channel channel = null;
    protected PullPushAdapter pullPushAdapter = null;
    /**
     * Keyed by JGroups Address and sorted by it. Holds only peers whose details have arrived and
     * that are still in the current view; the local node is never stored here.
     */
    protected Map remoteNodes = new TreeMap();
    /**
     * The local node plus the known peers, in address order. A node's index here is what the
     * distribution algorithm selects.
     */
    protected List orderedNodes = new ArrayList();
    
    /*
     * Instance methods
     */
    /**
     * Constructor.
     * 
     * @param configurator
     * @param groupName
     */
    public JGroupsNodeSet(JGroupsConfigurator configurator, String groupName) {
        setConfigurator(configurator);
        setGroupName(groupName);
    } 
       
    /** @returns Returns the channel. */
    public Channel getChannel() {
        return this.channel;
    }
    /** @returns Returns the configurator. */
    public JGroupsConfigurator getConfigurator() {
        return this.configurator;
    }
    /** @returns Returns the groupName. */
    public String getGroupName() {
        return this.groupName;
    }
    /** @returns Returns the orderedNodes. */
    public List getOrderedNodes() {
        return this.orderedNodes;
    }
    /** @returns Returns the pullPushAdapter. */
    public PullPushAdapter getPullPushAdapter() {
        return this.pullPushAdapter;
    }
    /** @returns Returns the remoteNodes. */
    public Map getRemoteNodes() {
        return this.remoteNodes;
    }    
    /** @param channel The channel to set. */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
    /** @param configurator The configurator to set. */
    public void setConfigurator(JGroupsConfigurator configurator) {
        this.configurator = configurator;
    }
    /** @param string The groupName to set. */
    public void setGroupName(String string) {
        this.groupName = string;
    }
    /** @param list The orderedNodes to set. */
    public void setOrderedNodes(List list) {
        this.orderedNodes = list;
    }
    /** @param adapter The pullPushAdapter to set. */
    public void setPullPushAdapter(PullPushAdapter adapter) {
        this.pullPushAdapter = adapter;
    }
    /** @param map The remoteNodes to set. */
    public void setRemoteNodes(Map map) {
        this.remoteNodes = map;
    }
    
    /**
     * With LOCAL set to false, the channel does not deliver this member's own messages back to it.
     * As a result, the details that viewAccepted sends to itself are not received here. A
     * malformed URL or unreadable XML throws before any channel is stored.
     */
    public synchronized void configure(String xmlUrl) throws Exception {
        getLogger().info("Configure the channel with: " + xmlUrl);
        XmlConfigurator configurator = XmlConfigurator.getInstance(new URL(xmlUrl));
        setChannel(new JChannel(configurator.getProtocolStackString()));
        getChannel().setOpt(Channel.LOCAL, Boolean.FALSE);
    }    
    
    /**
     * Needs configure to have run first, so that the channel exists. Until the first view arrives,
     * the list is just [local node] at index 0.
     */
    public synchronized void start() throws Exception {
        getLogger().info("Starting node...");
        initializeRemoteNodes();
        initializeOrderedNodes();
        getChannel().connect(getGroupName());
        // the adapter receives from the start, so it takes its listeners before
        setPullPushAdapter(new PullPushAdapter(getChannel(), this, this));
        getLocalNode().setIdentifier(getLocalMemberId());
    }
    
    public synchronized void stop() {
        getLogger().info("Stopping node...");
        // Disconnects, stops the adapter, then resets to the local-only state so that a later
        // start begins fresh.
        getChannel().disconnect();
        getPullPushAdapter().stop();
        initializeRemoteNodes();
        initializeOrderedNodes();
    }   
    
    /**
     * The algorithm chooses a node from this set through get and size. The chosen node, local or
     * remote, handles the event, and its result is returned as is.
     */
    public Object handleEvent(DistributableEventI event, DistributionAlgorithmI algorithm) 
    throws DistributionException {
        NodeI node = algorithm.distributeEvent(event, this);
        return node.handleEvent(event);
    }    
    
    public NodeI get(int index) {
        // An out-of-range index yields NullNode instead of throwing; with three nodes, both -1 and
        // 3 give NullNode.
        if (index < 0 || index >= getOrderedNodes().size()) { return NullNode.getSoleInstance(); }
        return (NodeI)getOrderedNodes().get(index);
    }

    public int size() {
        return getOrderedNodes().size();
    }    
    
    /* (non-Javadoc)
     * @see org.jgroups.MessageListener#getState()
     */
    public synchronized byte[] getState() {
        getLogger().info("getState() - return empty byte[]");
        // No group state is transferred, so an empty array is returned.
        return new byte[0];
    }

    /* (non-Javadoc)
     * @see org.jgroups.MessageListener#receive(org.jgroups.Message)
     */
    public synchronized void receive(Message msg) {
        getLogger().info("Received remote node info from: " + msg.getSrc());
        // Only RemoteNode payloads are stored. A second message from the same sender replaces that
        // sender's entry.
        if (msg.getObject() instanceof RemoteNode) {
            getRemoteNodes().put(msg.getSrc(), msg.getObject());
            // the peer's details arrive after its view change, so the order is rebuilt with them
            resetOrderedNodes();
        } else {
            getLogger().warn("Unknown message from: " + msg.getSrc());
            getLogger().warn("Unknown message type: " + msg.getObject().getClass());
        }
    }

    /* (non-Javadoc)
     * @see org.jgroups.MessageListener#setState(byte[])
     */
    public synchronized void setState(byte[] state) {
         getLogger().info("setState() - " + state);
    }

    /* (non-Javadoc)
     * @see org.jgroups.MembershipListener#block()
     */
    public synchronized void block() {
        getLogger().info("Block received...");
    }

    /* (non-Javadoc)
     * @see org.jgroups.MembershipListener#suspect(org.jgroups.Address)
     */
    public synchronized void suspect(Address address) {
        getLogger().info("Suspect..." + address);
    }

    /* (non-Javadoc)
     * @see org.jgroups.MembershipListener#viewAccepted(org.jgroups.View)
     */
    public synchronized void viewAccepted(View newView) {
        getLogger().info("View accepted..." + newView);
        // Keeps only peers still in the view. Members new to this view are not added here; they
        // enter when their details arrive through receive.
        trimRemoteNodes(newView.getMembers()); 
        resetOrderedNodes();
        // Every member of the view gets the local details, newcomers and existing peers alike, so
        // each peer's map fills in whatever the view change trimmed.
        RemoteNode localNodeDetails = getLocalNode().asRemoteNode(); 
        Iterator memberIterator = newView.getMembers().iterator();
        while (memberIterator.hasNext()) {
            Address member = (Address)memberIterator.next();
            try {
                getLogger().info("Send message to " + member);
                getChannel().send(new Message(member, null, localNodeDetails));
            } catch (Exception e) {
                getLogger().error("Problem sending to " + member, e);
            }
        }
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getClass().getName() + " {\n");
        // Reads the local node through the configurator, so it needs configuration to have set
        // one.
        buffer.append("\t" + getLocalNode().getJndiName() + "\n");
        buffer.append("}\n");
        return buffer.toString();
    }    
    
    protected DistributionFacade getDistributionFacade() {
        return DistributionFacade.getSoleInstance();
    }    
    
    protected LocalNode getLocalNode() {
        return getConfigurator().getLocalNode();
    }
    
    protected String getLocalMemberId() {
        // The cast assumes the transport gives IpAddress addresses.
        return getMemberId((IpAddress)getChannel().getLocalAddress());
    }
    
    protected String getMemberId(IpAddress memberAddress){
        StringBuffer buffer = new StringBuffer();
        buffer.append(memberAddress.getIpAddress().getHostAddress());
        buffer.append(":" + memberAddress.getPort());
        return buffer.toString();
    }
    
    /**
     * Resets the list to the local node alone at index 0.
     */
    protected void initializeOrderedNodes() {
        List orderedNodes = new ArrayList();
        orderedNodes.add(getLocalNode());
        setOrderedNodes(orderedNodes);
    }
    
    protected void initializeRemoteNodes() {
        setRemoteNodes(new TreeMap());
    }
    
    protected void resetOrderedNodes() {
        // Every node orders the members by address, itself included, so that all pick the same
        // node for an event.
        Map nodes = new TreeMap(getRemoteNodes());
        // Example: known peers at addresses B and D with the local address C give the list [B, C,
        // D], so the local node sits at index 1. A peer whose details have not yet arrived is
        // missing from the list.
        nodes.put(getChannel().getLocalAddress(), getLocalNode());
        setOrderedNodes(new ArrayList(nodes.values()));
    }
 
    /**
     * Example: remoteNodes {A, B, C} with view members [A, C, D] becomes {A, C}. B has left, and D
     * appears only after it sends its details.
     */
    protected void trimRemoteNodes(Collection newRemoteAddresses) {
        Map trimmedRemoteNodes = new TreeMap();
        Iterator memberAddressIterator = newRemoteAddresses.iterator();
        while(memberAddressIterator.hasNext()) {
            Address memberAddress = (Address)memberAddressIterator.next();
            if (getRemoteNodes().containsKey(memberAddress)) { 
                Object remoteNode = getRemoteNodes().get(memberAddress);
                trimmedRemoteNodes.put(memberAddress, remoteNode);
            }
        }
        setRemoteNodes(trimmedRemoteNodes);
    }
    
}
