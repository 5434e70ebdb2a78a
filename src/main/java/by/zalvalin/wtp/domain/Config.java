/*
 * Holds the eight settings MainFrame reads from conf/config.properties: the login and post URLs,
 * the login form values, and the two fixed values sent with every hand post. All fields are final
 * and set only by the constructor, and WeaktightPoster reads them through the getters.
 */
package by.zalvalin.wtp.domain;

public class Config {

	final String loginUrl;
	final String postUrl;
	final String username;
	final String password;
	final String redirect;
	final String login;
	final String handpot;
	final String df83;

	/**
	 * Arguments are stored as given, with no checks; a property missing from the file arrives here
	 * as null.
	 */
	public Config(String loginUrl, String postUrl, String username, String password, String redirect, String login, String handpot, String df83) {
		this.loginUrl = loginUrl;
		this.postUrl = postUrl;
		this.username = username;
		this.password = password;
		this.redirect = redirect;
		this.login = login;
		this.handpot = handpot;
		this.df83 = df83;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getRedirect() {
		return redirect;
	}

	public String getLogin() {
		return login;
	}

	public String getHandpot() {
		return handpot;
	}

	public String getDf83() {
		return df83;
	}

}
