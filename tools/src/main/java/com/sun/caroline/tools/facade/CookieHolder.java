package com.sun.caroline.tools.facade;

/**
 * The cookie of a request policy: its name, domain and path, any of which may be unset (null).
 */
public class CookieHolder {

	/**
	 * Plain holder. The setters accept any value, including null, without validation.
	 */
	private String name;
	private String domain;
	private String path;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
