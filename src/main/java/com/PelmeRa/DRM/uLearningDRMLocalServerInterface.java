package com.PelmeRa.DRM;

import DaldaVo.ul.pelmeRa.uLearningService;

/**
 * VodPlayer's handle on the local DRM HTTP server. uLearningService is used as a plain object:
 * the state-info path is set first, then the server is mounted on a loopback port that
 * VodPlayer streams "/<access key>/L<path>" from.
 */
public class uLearningDRMLocalServerInterface {
	private uLearningService server;

	public void loadDRMLocalServer(String appDir) {
		server = new uLearningService();
		server.setAppPath(appDir);
		server.mountServer();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public String getAccessKey() {
		return server.getAccessKey();
	}

	public void unloadDRMLocalServer() {
		server.unmountServer();
	}
}
