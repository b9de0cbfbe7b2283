/*
 * Integer command codes for this client: hello, match request, cancel match.
 */
package com.misalix.net;

/**
 * 本客户端的命令
 */
public class AgentCommand
{
    public static final int HELLO = 1;

    public static final int MAKE_MATCH_REQ = 2;

    public static final int CANCEL_MATCH = 3;

}
