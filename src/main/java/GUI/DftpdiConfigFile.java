/*
 * The settings file named by GlobalInfo.GetConfigFileName, read from the working folder once when
 * this object is made. It holds lines of name=value: host, port, user and password.
 */
package GUI;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/***************************************************************
 * This class reads the program's settings file.
 ***************************************************************/
public class DftpdiConfigFile
{
    private Properties m_Settings;
    
    public DftpdiConfigFile(GlobalInfo GInfo) throws IOException
    {
        m_Settings = new Properties();
        
        FileReader InFile = new FileReader(GInfo.GetConfigFileName());
        m_Settings.load(InFile);
        InFile.close();
    }
    
    public String GetHost()
    {
        return m_Settings.getProperty("host");
    }
    
    public int GetPort()
    {
        return Integer.parseInt(m_Settings.getProperty("port"));
    }
    
    public String GetUser()
    {
        return m_Settings.getProperty("user");
    }
    
    public String GetPassword()
    {
        return m_Settings.getProperty("password");
    }
}
