/*
 * Holds the type and msg keys parsed from an OnMessage JSON request.
 */
package com.pellalix.Bean;

public class MessageInfo {
    public String type;
    public String msg;
}
