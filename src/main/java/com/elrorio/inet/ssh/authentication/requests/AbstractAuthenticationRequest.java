/*
 * Base for authentication requests run as tasks, holding the user, service name and transport
 * session that subclasses use to talk to the server. The setters must be called before the task
 * starts, since isValid needs all three. onStart resets per-run state and registers the failure,
 * success and banner message classes with the session under types 51, 52 and 53. Subclasses then
 * read replies through receiveResponse and check the final one with assertSuccess. onError records
 * a throwable, and onDone turns its absence into the successful flag.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.Checks;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractAuthenticationRequest extends AbstractTask implements AuthenticationRequest {

	/**
	 * These class caches are static, so the first request to start loads each class by name and
	 * later requests reuse it.
	 */
	static Class failureMessageClass;
	static Class successMessageClass;
	static Class bannerMessageClass;

	private static String messageTexts[];

	protected User user;
	protected String serviceName;
	protected TransportClient session;
	protected boolean successful;
	protected String banner;
	protected Throwable error;

	public static boolean skipChecks;

	protected AbstractAuthenticationRequest() {
	}

	/**
	 * Only the configuration is copied; banner, error and the successful flag start empty on the
	 * copy.
	 */
	protected AbstractAuthenticationRequest(AbstractAuthenticationRequest request) {
		user = request.user;
		serviceName = request.serviceName;
		session = request.session;
	}

	public abstract Object clone();

	protected void assertIsValid() {
		// Fails with an illegal-state error carrying the first stored text whenever isValid is
		// false.
		Checks.checkState(isValid(), messageTexts[0]);
	}

	/**
	 * Returns only for a success message; a failure message becomes a RequestFailureException
	 * wrapping it, and any other message becomes an AuthenticationException whose text ends with
	 * the message's string form.
	 */
	protected void assertSuccess(Message message) throws AuthenticationException {

		boolean messageType = message instanceof SshMsgUserauthSuccess;
		if (!skipChecks) {
			if (messageType) {
				return;
			}
			messageType = message instanceof SshMsgUserauthFailure;
		}
		if (messageType) {
			throw new RequestFailureException((SshMsgUserauthFailure) message);
		} else {
			throw new AuthenticationException((new StringBuffer(messageTexts[1])).append(message).toString());
		}
	}

	/**
	 * ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, keeping only its
	 * message.
	 */
	static Class loadClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	public String getBanner() {
		return banner;
	}

	public Throwable getError() {
		return error;
	}

	public String getServiceName() {
		return serviceName;
	}

	public TransportClient getTransportSession() {
		return session;
	}

	public User getUser() {
		return user;
	}

	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * With checks enabled, a request is valid only when user, serviceName and session are all
	 * non-null.
	 */
	public boolean isValid() {
		AbstractAuthenticationRequest request = this;
		if (!skipChecks) {
			if (request.user == null) {
				return false;
			}
			request = this;
		}
		if (!skipChecks) {
			if (request.serviceName == null) {
				return false;
			}
			request = this;
		}
		return request.session != null;
	}

	protected void onDone() {
		super.onDone();
		// onError stores any failure, so a run counts as successful only when no throwable was
		// recorded.
		successful = error == null;
	}

	protected void onError(Throwable throwable) {
		error = throwable;
	}

	protected void onStart() {
		boolean flag = skipChecks;
		super.onStart();
		successful = false;
		// Clearing the banner here keeps receiveResponse from appending banners left over from an
		// earlier run.
		banner = "";
		Transport transport = session;
		Class messageClass = failureMessageClass;
		if (!skipChecks) {
			if (failureMessageClass != null) {
				messageClass = failureMessageClass;
			} else {
				// The class is resolved from its stored name only while the cache is still null.
				messageClass = loadClassByName(messageTexts[2]);
				failureMessageClass = messageClass;
			}
		} else {
			failureMessageClass = messageClass;
		}
		transport.registerMessage(51, messageClass);
		transport = session;
		messageClass = successMessageClass;
		if (!flag) {
			if (successMessageClass != null) {
				messageClass = successMessageClass;
			} else {
				messageClass = loadClassByName(messageTexts[3]);
				successMessageClass = messageClass;
			}
		} else {
			successMessageClass = messageClass;
		}
		transport.registerMessage(SshMsgUserauthSuccess.TYPE, messageClass);
		transport = session;
		messageClass = bannerMessageClass;
		if (!flag) {
			if (bannerMessageClass != null) {
				messageClass = bannerMessageClass;
			} else {
				messageClass = loadClassByName(messageTexts[4]);
				bannerMessageClass = messageClass;
			}
		} else {
			bannerMessageClass = messageClass;
		}
		transport.registerMessage(53, messageClass);
		// The error is cleared on each start, so onDone judges only the current run.
		error = null;
		if (flag) {
			Checks.toggled = !Checks.toggled;
		}
	}

	// Collects banner messages and returns the first other non-null message.
	protected Message receiveResponse() throws IOException {
		boolean flag = skipChecks;
		while (true) {
			// Banner text is added to the accumulated banner before the message is classified, so
			// several banners join in arrival order.
			Message message = session.receiveMessage();
			if (message instanceof SshMsgUserauthBanner) {
				banner = (new StringBuffer(String.valueOf(banner))).append(((SshMsgUserauthBanner) message).getMessage()).toString();
			}

			Message response = message;
			// A null message skips this inner loop, and the outer loop receives again, so null
			// results never reach the caller.
			while (response != null) {
				response = message;
				if (!flag) {
					if (response instanceof SshMsgUserauthBanner) {
						break;
					}
					return response;
				}
			}
		}
	}

	public void setServiceName(String serviceName) {
		// Empty service names are rejected here, while setUser accepts null, which makes isValid
		// false.
		Checks.checkNotEmpty(serviceName);
		this.serviceName = serviceName;
	}

	public void setTransportSession(TransportClient session) {
		Checks.checkNotNull(session);
		this.session = session;
	}

	public void setUser(User user) {
		this.user = user;
	}

	// XOR-decodes the stored message texts.
	static {
		String encoded[] = { "", "", "", "", "" };
		messageTexts = new String[encoded.length];
		// Each string is decoded on its own, with the key cycle restarting at position 0 for every
		// entry.
		for (int n = 0; n < encoded.length; n++) {
			char ac[] = encoded[n].toCharArray();
			for (int j = 0; j < ac.length; j++) {
				char c = ac[j];
				int key;
				switch (j % 5) {
					case 0:
						key = 41;
						break;
					case 1:
						key = 69;
						break;
					case 2:
						key = 96;
						break;
					case 3:
						key = 124;
						break;
					default:
						key = 127;
				}
				ac[j] = (char) (c ^ key);
			}
			messageTexts[n] = (new String(ac)).intern();
		}
	}
}
