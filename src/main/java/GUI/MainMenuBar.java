/*
 * The main window's menu bar. File > Connect makes a new connection from the settings file and
 * sets it in GlobalInfo, so every pane's later commands go through it. Remote > Mirrors shows the
 * mirrors pane in the main split and loads its list, once, or again after a load that found no
 * connection.
 */
package GUI;

import GUI.Remote.RemoteMirrorsPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/***************************************************************
 * This is the menu bar of the main window.
 ***************************************************************/
public class MainMenuBar extends JMenuBar
{
    private GlobalInfo m_GlobalInfo;
    
    public MainMenuBar(GlobalInfo GInfo)
    {
        m_GlobalInfo = GInfo;
        
        JMenu FileMenu = new JMenu("File");
        FileMenu.add(new DoConnect());
        add(FileMenu);
        
        JMenu RemoteMenu = new JMenu("Remote");
        RemoteMenu.add(new DoMirrors());
        add(RemoteMenu);
    }
    
    private class DoConnect extends AbstractAction
    {
        public DoConnect()
        {
            super("Connect");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            m_GlobalInfo.SetDftpdConnection(new DftpdConnection(m_GlobalInfo));
        }
    }
    
    private class DoMirrors extends AbstractAction
    {
        public DoMirrors()
        {
            super(RemoteMirrorsPane.DISPLAY_NAME);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            RemoteMirrorsPane MirrorsPane = (RemoteMirrorsPane) m_GlobalInfo.GetOutputPane();
            m_GlobalInfo.GetMainSplit().setTopComponent(MirrorsPane);
            MirrorsPane.InitMirrors();
        }
    }
}
