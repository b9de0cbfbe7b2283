/*
 * Callbacks for a match flow: the connection result, error codes, and each response's agent,
 * packet type and command.
 */
package com.misalix.spinner.p2p;

import com.misalix.net.Agent2;
import com.misalix.net.Command;
import com.misalix.net.PacketType;

public interface MatchProcessor {
    void onConnected(boolean success);
    void onError(int errorCode);
    void processMatchResponse(Agent2 agent2, PacketType packetType, Command command);
}
