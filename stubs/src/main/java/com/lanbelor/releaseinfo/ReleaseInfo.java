package com.lanbelor.releaseinfo;

import java.util.Date;

/**
 * Stand-in for the maker's release info base class, which no registry serves: the values of one
 * release that each AppReleaseInfo overrides.
 */
public abstract class ReleaseInfo {

	public abstract Date getBuildDate();

	public abstract String getProject();

	public abstract String getBuildTimeStamp();

	public abstract String getCopyright();

	public abstract String getMail();

	public abstract String getVersion();

	public abstract String getBuildRevision();

	public abstract String getCompany();

	public abstract String getBuildHost();

	public abstract String getBuildNumber();

	public abstract String getHome();
}
