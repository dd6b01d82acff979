package com.elrorio.sscl;

/**
 * The names of the node kinds that ParseContext builds, indexed by kind; ParseNode.toString reads them.
 */
class NameTable {

    static String[] names = {
        "script", "connect", "disconnect", "send", "sendraw", "sendnowait", "sendwait", "pause",
        "prompt", "password", "assign", "set", "set", "option", "exec", "print"
    };
}
