/*
 * Base for agents that hold a typed config object and accept integer commands.
 */
package com.misalix.net;

public abstract class AbstractAgent<T> {
	
	private T config;
	
	public abstract void sendCommand(int cmd);

	public AbstractAgent(T config) {
		super();
		this.config = config;
	}
	
	//Getter
	
	public T getConfig() {
		return config;
	}
}
