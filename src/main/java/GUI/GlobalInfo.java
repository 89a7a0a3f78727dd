/*
 * Holds the program's fixed identification strings and references to the main window's shared
 * components, so that any class given one instance can reach the others. Each reference field is
 * filled by its setter and read back by its getter, and it stays null until that setter runs.
 * RemoteMirrorsPane, for example, reads the main menu's background while it is being built and
 * reads the connection on every load, so those setters must be called first.
 */
package GUI;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

/***************************************************************
 * This is a general purpose class used to store the global
 * info to be used by various classes.
 ***************************************************************/
public class GlobalInfo
{
    /**
     * The four descriptive strings have no setters, so they keep these values for the life of the
     * object.
     */
    private String m_ProgName = "DftpdI";
    private String m_ProgDesc = "Dftpd Interface";
    private String m_ProgVer = "1.0.1 beta";
    private String m_ConfigFileName = "dftpdi.cfg";
    
    /**
     * A setter only replaces the stored reference, so calling it again makes every later getter
     * call return the new object.
     */
    private JFrame m_MainFrame;
    private JSplitPane m_MainSplit;
    private MainMenuBar m_MainMenu;
    private DftpdiConfigFile m_ConfigFile;
    private CommandPane m_CommandPane;
    private OutputPane m_OutputPane;
    /**
     * Every pane that talks to the server reads this one connection, so replacing it redirects all
     * of their later commands.
     */
    private DftpdConnection m_DftpdConnection;
    
    public String GetProgName()
    {
        return m_ProgName;
    }
    
    public String GetProgDesc()
    {
        return m_ProgDesc;
    }
    
    public String GetProgVer()
    {
        return m_ProgVer;
    }
    
    public String GetConfigFileName()
    {
        return m_ConfigFileName;
    }
    
    public void SetMainFrame(JFrame MainFrame)
    {
        m_MainFrame = MainFrame;
    }
    
    public JFrame GetMainFrame()
    {
        return m_MainFrame;
    }
    
    public void SetMainSplit(JSplitPane MainSplit)
    {
        m_MainSplit = MainSplit;
    }
    
    public JSplitPane GetMainSplit()
    {
        return m_MainSplit;
    }
    
    public void SetMainMenu(MainMenuBar MainMenu)
    {
        m_MainMenu = MainMenu;
    }
    
    public MainMenuBar GetMainMenu()
    {
        return m_MainMenu;
    }
    
    public void SetConfigFile(DftpdiConfigFile ConfigFile)
    {
        m_ConfigFile = ConfigFile;
    }
    
    public DftpdiConfigFile GetConfigFile()
    {
        return m_ConfigFile;
    }
    
    public void SetCommandPane(CommandPane CmdPane)
    {
        m_CommandPane = CmdPane;
    }
    
    public CommandPane GetCommandPane()
    {
        return m_CommandPane;
    }
    
    public void SetOutputPane(OutputPane OutPane)
    {
        m_OutputPane = OutPane;
    }
    
    public OutputPane GetOutputPane()
    {
        return m_OutputPane;
    }
    
    public void SetDftpdConnection(DftpdConnection Conn)
    {
        m_DftpdConnection = Conn;
    }
    
    public DftpdConnection GetDftpdConnection()
    {
        return m_DftpdConnection;
    }
}
