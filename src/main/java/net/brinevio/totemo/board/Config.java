/*
 * Holds where the sign-in code finds the service's app id and endpoints. The fields are static but
 * not final, so start-up code or tests can reassign them before they are read.
 */
package net.brinevio.totemo.board;

/**
 * Settings for the sign-in service (Facebook): the app id and where its login dialog, Graph API
 * and login site are. The start and the tests point them at the stand-in on loopback.
 */
public final class Config {
	/** The app id is not in the code; set the real one to sign in to the real service. */
	public static String facebookAppId = "0";

	public static String oauthUrl = "https://www.facebook.com/dialog/oauth";

	public static String graphUrl = "https://graph.facebook.com";

	public static String loginUrl = "http://login.facebook.com";
}
