/*
 * Supplies fixed release metadata by overriding the getters of the ReleaseInfo base class, each
 * returning a private static field set in its own static initializer block. Those blocks run in
 * textual order when the class is initialized, so every field holds its value before any getter
 * can be called on an instance. main builds a JReleaseInfoViewer from this class and picks one of
 * two calls from the first argument.
 */
package cylator;

import java.util.Date;

/**
 * Applications release Info
 */
public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

    private static Date buildDate;
    static {
        // Date(long) takes milliseconds since the epoch; this is a fixed constant, not the current
        // time, so every run reports the same build date.
        buildDate = new Date(1523564378734L);
    }

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project;
    static {
        project = "CylaTor";
    }

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp;
    static {
        // Set independently of buildDate; nothing here derives one value from the other, so
        // changing one leaves the other as it is.
        buildTimeStamp = "20180412-2219";
    }

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright;
    static {
        copyright = "Example Vendor GmbH.";
    }

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail;
    static {
        mail = "office@vendor.example";
    }

    @Override
    public String getMail() {
        return mail;
    }

    private static String version;
    static {
        version = "TS-3.3.0-SNAPSHOT";
    }

    @Override
    public String getVersion() {
        return version;
    }

    private static String buildRevision;
    static {
        buildRevision = "0";
    }

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company;
    static {
        company = "Example Vendor GmbH.";
    }

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost;
    static {
        buildHost = "jenkins 10.10.8.68";
    }

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber;
    static {
        // Held as a String, so callers get text back, not an integer they could do arithmetic on.
        buildNumber = "501";
    }

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home;
    static {
        home = "http://www.vendor.example";
    }

    @Override
    public String getHome() {
        return home;
    }

    /**
     * Application entry point
     * @param args parameters
     * @throws Exception errors
     */
    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive first argument of -t selects the text path; no arguments,
        // or any other first argument, takes the showInfo branch. The length check runs first, so
        // args[0] is never read from an empty array.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view =
                new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            // Both branches pass the class object rather than an instance, so the viewer gets the
            // type itself, not an object whose getters it could call directly.
            JReleaseInfoViewer view =
                new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
