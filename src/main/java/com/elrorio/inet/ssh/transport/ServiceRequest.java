/*
 * Task that asks a transport session for a named service: it sends a service request and treats
 * the next received message as the answer, failing unless that message is a service accept.
 * onStart registers message numbers 5 and 6 with the request and accept classes, which are loaded
 * once by name and kept in static fields shared by all instances. onError stores the failure,
 * which isSuccessful and getError then report. Both setters must be called with non-null values
 * for isValid to return true.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.Checks;

import java.io.IOException;

public class ServiceRequest extends AbstractTask {
    private String serviceName;
    private TransportClient session;
    private Throwable error;
    /**
     * Shared across instances; filled on the first onStart and reused afterwards.
     */
    static Class serviceRequestClass;
    static Class serviceAcceptClass;
    /**
     * Index 0 is the failure message used by execute, and 1 and 2 are the class names loaded in
     * onStart.
     */
    private static String[] lookupStrings;
    
    /**
     * Reads exactly one message after sending. Any message other than SshMsgServiceAccept fails
     * the task with an IOException, including an unrelated one that arrives first.
     */
    protected void execute() throws Exception {
        this.session.sendMessage(new SshMsgServiceRequest(this.serviceName));
        if (!(this.session.receiveMessage() instanceof SshMsgServiceAccept)) {
            throw new IOException(ServiceRequest.lookupStrings[0]);
        }
    }
    
    public Throwable getError() {
        return this.error;
    }
    
    public String getServiceName() {
        return this.serviceName;
    }
    
    public TransportClient getSession() {
        return this.session;
    }
    
    /**
     * Also true before the task has run, since error starts out null.
     */
    public boolean isSuccessful() {
        return this.error == null;
    }
    
    /**
     * Valid only when both the service name and the session have been set.
     */
    public boolean isValid() {
        if (Message.counter == 0) {
            if (this.serviceName == null) {
                return false;
            }
        }
        if (this.session != null) {
            return true;
        }
        return false;
    }
    
    protected void onError(final Throwable error) {
        this.error = error;
    }
    
    /**
     * Calls the inherited onStart first, then registers both message classes on the session. The
     * classes are looked up by name only while the static cache is empty, so a missing class shows
     * up as a NoClassDefFoundError on the first start.
     */
    protected void onStart() {
        final int counter = Message.counter;
        super.onStart();
        final Transport session = this.session;
        final int n = 5;
        Class serviceRequestClass = ServiceRequest.serviceRequestClass;
        if (counter == 0) {
            if (serviceRequestClass == null) {
                serviceRequestClass = loadClass(ServiceRequest.lookupStrings[1]);
                ServiceRequest.serviceRequestClass = serviceRequestClass;
            }
        }
        else {
            ServiceRequest.serviceRequestClass = serviceRequestClass;
        }
        session.registerMessage(n, serviceRequestClass);
        final Transport session2 = this.session;
        final int n2 = 6;
        Class serviceAcceptClass = ServiceRequest.serviceAcceptClass;
        if (counter == 0) {
            if (serviceAcceptClass == null) {
                serviceAcceptClass = loadClass(ServiceRequest.lookupStrings[2]);
                ServiceRequest.serviceAcceptClass = serviceAcceptClass;
            }
        }
        else {
            ServiceRequest.serviceAcceptClass = serviceAcceptClass;
        }
        session2.registerMessage(n2, serviceAcceptClass);
    }
    
    public void setServiceName(final String serviceName) {
        Checks.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }
    
    public void setSession(final TransportClient session) {
        Checks.checkNotNull(session);
        this.session = session;
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that callers catching only
     * Exception will not handle.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    // Decodes the XOR-masked string constants.
    static {
        final String[] lookupStrings = new String[3];
        final char[] charArray = "".toCharArray();
        for (int length = charArray.length, i = 0; length > i; ++i) {
            charArray[i] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 7 : 118) : 33) : 40) : 3);
        }
        lookupStrings[0] = new String(charArray).intern();
        char[] charArray2 = "".toCharArray();
        for (int length2 = charArray2.length, j = 0; length2 > j; ++j) {
            charArray2[j] ^= ((j % 5 != 0) ? ((j % 5 != 1) ? ((j % 5 != 2) ? ((j % 5 != 3) ? 7 : 118) : 33) : 40) : 3);
        }
        lookupStrings[1] = new String(charArray2).intern();
        char[] charArray3 = "".toCharArray();
        for (int length3 = charArray3.length, k = 0; length3 > k; ++k) {
            charArray3[k] ^= ((k % 5 != 0) ? ((k % 5 != 1) ? ((k % 5 != 2) ? ((k % 5 != 3) ? 7 : 118) : 33) : 40) : 3);
        }
        lookupStrings[2] = new String(charArray3).intern();
        ServiceRequest.lookupStrings = lookupStrings;
    }
}
