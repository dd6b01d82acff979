package com.elrorio.util.i.connection;

public class ConnectionUtil {

    private ConnectionUtil() {
    }

    public static void closeQuietly(Connection connection) {
        if (connection == null || connection.closed()) {
            return;
        }

        connection.close();
    }

}
