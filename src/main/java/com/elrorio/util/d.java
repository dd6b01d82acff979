package com.elrorio.util;

/**
 * STAND-IN for the library's licence check, which IpClient's constructor runs (a() must be true, else it
 * throws with b()). The real check is not part of this source. This stand-in always refuses: there is no
 * key, setting or way to pass it, so IpClient, IpClientSsh and SshTunneler stop here.
 */
public class d {

    public boolean a() {
        return false;
    }

    public String b() {
        return "Licence check refused: this build holds a stand-in that always refuses.";
    }
}
