/*
 * The program's start: it reads the settings, builds the main window with the menu bar and the
 * main split, the mirrors pane over the command log, connects to the server the settings name,
 * shows the window and loads the mirror list.
 */
package GUI;

import GUI.Remote.RemoteMirrorsPane;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

/***************************************************************
 * This is the main class of the program.
 ***************************************************************/
public class Dftpdi
{
    public static void main(String[] Args) throws IOException
    {
        // Closing the main window ends the program
        Start().GetMainFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    
    /***************************************************************
     * This function fills a GlobalInfo in the order its comments
     * ask: the main menu before the pane is built, and the
     * connection before the first load.
     ***************************************************************/
    public static GlobalInfo Start() throws IOException
    {
        GlobalInfo GInfo = new GlobalInfo();
        GInfo.SetConfigFile(new DftpdiConfigFile(GInfo));
        GInfo.SetMainFrame(new JFrame(GInfo.GetProgName() + " - " + GInfo.GetProgDesc() + " " + GInfo.GetProgVer()));
        GInfo.SetCommandPane(new CommandPane());
        GInfo.SetMainMenu(new MainMenuBar(GInfo));
        
        RemoteMirrorsPane MirrorsPane = new RemoteMirrorsPane(GInfo);
        GInfo.SetOutputPane(MirrorsPane);
        GInfo.SetMainSplit(new JSplitPane(JSplitPane.VERTICAL_SPLIT, MirrorsPane, GInfo.GetCommandPane()));
        GInfo.SetDftpdConnection(new DftpdConnection(GInfo));
        
        JFrame MainFrame = GInfo.GetMainFrame();
        MainFrame.setJMenuBar(GInfo.GetMainMenu());
        MainFrame.add(GInfo.GetMainSplit());
        MainFrame.pack();
        MainFrame.setVisible(true);
        MirrorsPane.InitMirrors();
        
        return GInfo;
    }
}
