/*
 * Drives a challenge-response authentication exchange on top of the base request. execute sends an
 * initial request naming the user, service and method NAME, with a payload of two empty strings.
 * Each type-60 info request that comes back is handed to the subclass's processServerRequest, and
 * its reply is sent straight back. The loop ends when a reply other than an info request arrives,
 * which assertSuccess then checks, or when ExchangeControl.shouldContinue returns false. onStart
 * adds the type-60 registration after the base class registrations.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {

	private static String messageTexts2[];
	public static final String NAME;
	protected static final String CHARSET_NAME;
	static Class infoRequestMessageClass;

	protected AbstractKBIRequest() {
	}

	protected AbstractKBIRequest(AbstractKBIRequest request) {
		super(request);
	}

	/**
	 * The exception text is the second stored text followed by the unexpected message's string
	 * form.
	 */
	protected void assertIsInfoRequest(Message message) throws AuthenticationException {
		if (message instanceof SshMsgUserauthInfoRequest) {
			return;
		} else {
			throw new AuthenticationException(new StringBuffer(messageTexts2[0]).append(message).toString());
		}
	}

	static Class loadClassNamed(String className) {
		Class messageClass;
		try {
			messageClass = Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return messageClass;
	}

	protected void execute() throws Exception {
		boolean flag = skipChecks;
		Message message = getInitialRequestMessage();
		session.sendMessage(message);
		while (true) {
			// receiveResponse has already folded any banners into the banner field, so only
			// non-banner messages reach this check.
			message = receiveResponse();
			if (message instanceof SshMsgUserauthInfoRequest) {
				Message reply = processServerRequest((SshMsgUserauthInfoRequest) message);
				session.sendMessage(reply);
				if (!flag) {
					// After each reply, the exchange stops here without a success check whenever
					// ExchangeControl.shouldContinue reports false.
					if (!ExchangeControl.shouldContinue()) {
						break;
					}
					continue;
				}
			}
			assertSuccess(message);
			break;
		}
		while (flag) {
		}
	}

	protected abstract Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException;

	protected Message getInitialRequestMessage() throws IOException {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		// Two empty strings written in SSH string encoding form the method-specific part of the
		// initial request.
		SshString.writeStringTo("", bytearrayoutputstream);
		SshString.writeStringTo("", bytearrayoutputstream);
		return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, bytearrayoutputstream.toByteArray());
	}

	protected void onStart() {
		// Calling super first resets the state and registers the base message types before the
		// info request type is added.
		super.onStart();
		Transport transport = session;
		Class messageClass = infoRequestMessageClass;
		if (!skipChecks) {
			if (infoRequestMessageClass != null) {
				messageClass = infoRequestMessageClass;
			} else {
				messageClass = loadClassNamed(messageTexts2[1]);
				infoRequestMessageClass = messageClass;
			}
		} else {
			infoRequestMessageClass = messageClass;
		}
		transport.registerMessage(60, messageClass);
	}

	// XOR-decodes the charset name, the method name and the message texts.
	static {
		String encoded[] = { "", "", "", "" };
		String decoded[] = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char ac[] = encoded[n].toCharArray();
			for (int j = 0; j < ac.length; j++) {
				char c = ac[j];
				int key;
				switch (j % 5) {
					case 0:
						key = 61;
						break;
					case 1:
						key = 104;
						break;
					case 2:
						key = 45;
						break;
					case 3:
						key = 41;
						break;
					default:
						key = 44;
				}
				ac[j] = (char) (c ^ key);
			}
			decoded[n] = (new String(ac)).intern();
		}
		// Decoded entries are used by position: the first is the charset name, the second the
		// method name, and the last two the texts for error messages and class loading.
		CHARSET_NAME = decoded[0];
		NAME = decoded[1];
		messageTexts2 = (new String[] { decoded[2], decoded[3] });
	}
}
