package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Checks;

/**
 * Authentication failure that carries the server's prompt text; construction rejects a null
 * prompt.
 */
public class PasswordExpiredException extends AuthenticationException {

	private final String prompt;

	public PasswordExpiredException(String prompt) {
		Checks.checkNotNull(prompt);
		this.prompt = prompt;
	}

	public String getPromt() {
		return prompt;
	}
}
