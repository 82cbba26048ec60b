package com.syvovio.ippservice;

/**
 * Lifecycle contract: start, stop, and destory are separate steps.
 */
public interface IServiceManager {
	/**
	 * start service
	 */
	void startService();
    /**
     * stop service
     */
	void stopService();
	/**
	 * destory service
	 */
	void destoryService();
}
