/*
 * Empty type used only as the ignored extra parameter of the Options and Record constructors,
 * always passed as null.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

class OpenSshNewFormat$1 {
}
