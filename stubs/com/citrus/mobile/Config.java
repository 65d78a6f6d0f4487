// Stand-in for the Citrus card payments SDK (a billing service no registry serves): the environment payments go to.
package com.citrus.mobile;

public class Config {

	private static String sEnv = "sandbox";

	private Config() {
	}

	/** "sandbox" or "production". */
	public static void setEnv(String env) {
		sEnv = env;
	}

	public static String getEnv() {
		return sEnv;
	}
}
