package cylator;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Class containing the product info.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * build date
     */
    private static Date buildDate = new Date(1603192403229L);

    /**
     * simple accessor for build date
     * @return build date
     */
    @Override
    public Date getBuildDate() {
        // Like every getter here, this returns a static field, so all instances report the same
        // release data.
        return buildDate;
    }

    /**
     *  project name
     */
    private static String project = "CylaTor";

    /**
     * @return Returns the project name.
     */
    @Override
    public String getProject() {
        return project;
    }

    /**
     *  build timestamp
     */
    private static String buildTimeStamp = "20201020-1313";

    /**
     * @return Returns the build timestamp.
     */
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }


    /**
     *  copyright
     */
    private static String copyright = "Example Vendor GmbH.";

    /**
     * @return Returns the copyright.
     */
    @Override
    public String getCopyright() {
        return copyright;
    }


    /**
     *  mail
     */
    private static String mail = "office@vendor.example";

    /**
     * @return Returns the mail.
     */
    @Override
    public String getMail() {
        return mail;
    }


    /**
     *  version
     */
    private static String version = "TS-3.2.0";

    /**
     * @return Returns the version.
     */
    @Override
    public String getVersion() {
        return version;
    }


    /**
     *  build revision
     */
    private static String buildRevision = "0";

    /**
     * @return Returns the build revision.
     */
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }


    /**
     *  company
     */
    private static String company = "Example Vendor GmbH.";

    /**
     * @return Returns the company.
     */
    @Override
    public String getCompany() {
        return company;
    }

    /**
     *  build host
     */
    private static String buildHost = "jenkins 203.0.113.68";

    /**
     * @return Returns the build host.
     */
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /**
     *  build number
     */
    private static String buildNumber = "1141";

    /**
     * @return Returns the build number.
     */
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     *  home
     */
    private static String home = "http://www.vendor.example";

    /**
     * @return Returns the home page of this application.
     */
    @Override
    public String getHome() {
        return home;
    }

    /**
     * Simple method to launch the release info viewer application.
     * If "-t" is given as parameter the text version is displayed.
     * @param args command line arguments
     * @throws Exception if fatal error
     */
    public static void main( String[] args ) throws Exception
    {
        // The length check must come first, so that a call with no arguments falls through to the
        // GUI version instead of failing on args[0]. Only an exact, case-sensitive "-t" in the
        // first position selects the text version; any other or extra arguments are ignored.
        if ( args.length != 0 && args[0].equals("-t") ) {
            // Text Version
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
            // Without this return the GUI version would also be opened after the text output.
            return;
        }

        // GUI Version
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        // Reached for no arguments and for any first argument other than "-t".
        view.showInfo();
    }
}
