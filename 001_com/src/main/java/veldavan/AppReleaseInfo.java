/*
 * Supplies fixed release metadata by overriding accessors of the ReleaseInfo base class, each
 * returning a private static field set at class load and never reassigned, so every instance
 * reports the same values. The main method passes the class itself to a JReleaseInfoViewer,
 * calling showText when the first argument is exactly -t and showInfo otherwise.
 */
package veldavan;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{

	private static Date buildDate = new Date(1603192401983L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "VeldaVan";
	@Override
	public String getProject() {
		return project;
	}
	
	private static String buildTimeStamp = "20201020-1313";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	
	private static String copyright	= "Acme Health GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@acme-health.example";
	@Override
	public String getMail() {
		return mail;
	}
	
	private static String version = "TS-3.2.0";

	@Override
	public String getVersion() {
		return version;
	}
	private static String buildRevision = "0";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}
	private static String company = "Acme Health GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String  buildHost  = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1141"; 
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	
	private static String home = "http://www.acme-health.example";
	@Override
	public String getHome() {
		return home;
	}
	
	
	public static void main(String [] args) throws Exception {
	 	// The length check runs first so an empty argument list takes the else branch instead of
	 	// reading args[0]; any first argument other than -t also goes there, and extra arguments
	 	// are ignored.
	 	if (args.length !=0 && args[0].equals("-t")){
				JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
				view.showText();		
		}
		
		else{
				
				JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
				view.showInfo();
			
			}
		}
	
	
	}
