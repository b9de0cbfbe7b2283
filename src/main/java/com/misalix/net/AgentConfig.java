package com.misalix.net;

import com.misalix.platform.PlatformDC;

/**
 * Server address, client name and version used by the agent.
 */
public class AgentConfig {
	
	private static final AgentConfig defaultConfig = new AgentConfig();
	
	/** -Dp2p.host=localhost points the client at a server on this machine */
	public String server_host = System.getProperty("p2p.host", "game-server.example");
	
	public int server_port = 8899;
	
	public String name;
	
	public String version = "1.0";

	/** 获取默认配置 */
	public static AgentConfig getConfig() {
		// Every caller gets the same shared instance; name is read again from the platform
		// settings on each call.
		AgentConfig agentConfig = defaultConfig;
		agentConfig.name = PlatformDC.get().getSettings().getUsername();
		return agentConfig;
	}
}
