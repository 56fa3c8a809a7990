package th.co.solvero.security.utils;

/**
 * The <code>SysEnv</code> constructed for creating system environment.
 * 
 * 
 */
public class SysEnv
{
    // Plateform mapping members
    public static String PLATEFORM_WINDOWS = "Windows";
    public static String PLATEFORM_UNIX = "Unix";
    public static String PLATEFORM_MAC = "Apple";

    // mapping Operating Systems
    public static String OS_WINDOWS = "WINDOWS";
    public static String OS_SOLARIS = "SOLARIS";
    public static String OS_LINUX = "LINUX";
    public static String OS_HPUX = "HP-UX";
    public static String OS_AIX = "AIX";
    public static String OS_MAC = "MACINTOSH";

    public static String PLATEFORM_WINDOWS_MEMBERS = OS_WINDOWS;
    public static String PLATEFORM_UNIX_MEMBERS = OS_LINUX + "," + OS_SOLARIS + "," + OS_HPUX + "," + OS_AIX;
    public static String PLATEFORM_MAC_MEMBERS = OS_MAC;

    /**
     * This is null when the variable is unset, and CRYPTOGA_HOME is null when the property is
     * unset.
     */
    public static String CRYPTOGA_HOME_ENV = System.getenv("CRYPTOGA_HOME");
    public static String CRYPTOGA_HOME = System.getProperty("oga.crypto.home");

    private String osName = "";
    public static String userName = System.getProperty("user.name"); // username
    public static String userHome = System.getProperty("user.home"); // home path
    public static String userDir = System.getProperty("user.dir"); // working path
    public static String FS = System.getProperty("file.separator"); // '\' 'UNIX' '/'
    public static String PS = System.getProperty("path.separator"); // ';' 'UNIX' ':'
    public static String LS = System.getProperty("line.separator"); // '\r\n' 'UNIX' '\n'

    public SysEnv()
    {
    }

    public String getUser()
    {
        return userName;
    }

    public String getHome()
    {
        return userHome;
    }

    public String getWorkingRoom()
    {
        return userDir;
    }

    /**
     * is OS? : compare string with OS name.
     * 
     * @param os :
     *            string for comparing
     * @return boolean: true if OS name is equal else false *
     */
    public static boolean isOS(String os)
    {
        // os is compared with the normalized names above, such as "LINUX", not with the raw
        // os.name property.
        if (getOSName().equalsIgnoreCase(os))
        {
            return true;
        }
        return false;
    }

    /**
     * get OS name of current O/S
     * 
     * @return local operating system name.
     */
    public static String getOSName()
    {
        // The checks run in order, and the first match wins. Any name containing "HP" counts as
        // HP-UX. Only Linux is matched case-insensitively.
        String os = new String(System.getProperty("os.name"));
        String name = OS_MAC;

        if (os.indexOf("Windows") > -1)
        {
            name = OS_WINDOWS;
        }
        else if ((os.indexOf("Sun") > -1) || (os.indexOf("Solaris") > -1))
        {
            name = OS_SOLARIS;
        }
        else if ((os.indexOf("HP-UX") > -1) || (os.indexOf("HP") > -1))
        {
            name = OS_HPUX;
        }
        else if (os.indexOf("AIX") > -1)
        {
            name = OS_AIX;
        }
        else if (os.toUpperCase().indexOf("LINUX") > -1)
        {
            name = OS_LINUX;
        }
        else
        {
            // Any operating system not matched above is reported as MACINTOSH.
            name = OS_MAC;
        }
        return name;
    }

    /**
     * get plateform name @ ex. Windows, Unix, Apple
     * 
     * @return plateform name.
     */
    public static String getPlateform()
    {
        String osName = getOSName();
        String pName = PLATEFORM_MAC;

        // Membership is a substring test on the comma list, so "AIX" matches inside
        // "LINUX,SOLARIS,HP-UX,AIX".
        if (PLATEFORM_UNIX_MEMBERS.indexOf(osName) > -1)
        {
            pName = PLATEFORM_UNIX;
        }
        else if (PLATEFORM_WINDOWS_MEMBERS.indexOf(osName) > -1)
        {
            pName = PLATEFORM_WINDOWS;
        }
        else
        {
            // MACINTOSH is in neither list, so it ends up here as Apple.
            pName = PLATEFORM_MAC;
        }

        return pName;
    }
}
