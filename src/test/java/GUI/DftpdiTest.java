/*
 * Tries each job of the program as a user would: the window is built by Dftpdi.Start against the
 * dftpd stand-in in stubs/, started as the README starts it on a free port, and the menus and
 * dialogs are clicked with a Robot. It needs a display, so it runs under Xvfb.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GUI.Remote.RemoteMirrorsPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test builds the real window with Dftpdi.Start and works it with a Robot, the way a user
 * would. The static fields are shared by all tests: the server processes, their port and the
 * Robot. Mirrors that one test adds stay on the shared server for the tests after it, so checks
 * look for a test's own IDs rather than whole tables. The only exception is a server on a fresh
 * port.
 */
public class DftpdiTest
{
    /**
     * Every server process this class starts, including one started on an extra port during a
     * test, so StopServers can end them all.
     */
    private static List<Process> m_Servers = new ArrayList<Process>();
    private static int m_Port;
    /**
     * Its 20 ms auto delay spaces out the mouse and key events so Swing can react to each one.
     */
    private static Robot m_Robot;
    /**
     * Set by StartProgram and disposed by CloseWindow, so each test must call StartProgram before
     * it reads anything through this field.
     */
    private GlobalInfo m_GlobalInfo;
    
    @BeforeClass
    public static void StartServer() throws Exception
    {
        // FreePort asks the system for an unused port, and StartStandIn returns only once that
        // port accepts a connection.
        m_Port = StartStandIn(FreePort());
        m_Robot = new Robot();
        m_Robot.setAutoDelay(20);
    }
    
    @AfterClass
    public static void StopServers()
    {
        // This also ends the second server that ConnectAfterServerWasDown starts, since
        // StartStandIn adds each process to the list.
        for (Process Server : m_Servers)
            Server.destroy();
    }
    
    @After
    public void CloseWindow() throws Exception
    {
        // The frame is disposed on the event thread, and the call waits for it, so the next test's
        // window never overlaps this one.
        SwingUtilities.invokeAndWait(() -> m_GlobalInfo.GetMainFrame().dispose());
    }
    
    @Test
    public void StartShowsMainWindowLoggedIn() throws Exception
    {
        StartProgram(m_Port);
        // Start builds the title from GetProgName, GetProgDesc and GetProgVer, so this pins all
        // three values.
        assertEquals("DftpdI - Dftpd Interface 1.0.1 beta", m_GlobalInfo.GetMainFrame().getTitle());
        assertTrue(m_GlobalInfo.GetMainFrame().getJMenuBar() instanceof MainMenuBar);
        assertTrue(m_GlobalInfo.GetMainSplit().getTopComponent() instanceof RemoteMirrorsPane);
        assertTrue(m_GlobalInfo.GetMainSplit().getBottomComponent() instanceof CommandPane);
        assertTrue(m_GlobalInfo.GetDftpdConnection().IsConnected());
        // The connection is new during login and has no callback, so HandOn writes the 230 login
        // reply to the log.
        assertTrue(Log().contains("230"));
    }
    
    @Test
    public void ListsMirrorsOncePerPane() throws Exception
    {
        // The mirror is added by a separate client before the program starts, so the first load
        // inside Start must list it.
        Send(m_Port, "SITE REMOTE ADDMIRROR 101 10 listed");
        StartProgram(m_Port);
        assertTrue(Rows().contains("|101|listed|10|"));
        assertTrue(Log().contains("SITE REMOTE MIRRORS"));
        
        Send(m_Port, "SITE REMOTE ADDMIRROR 102 10 later");
        ClickMenu("Remote", RemoteMirrorsPane.DISPLAY_NAME);
        // Mirror 102 was added after the first load, so it must not appear: choosing the menu item
        // again does not reload a list that loaded while connected.
        assertFalse(Rows().contains("|102|"));
    }
    
    @Test
    public void AddsMirrorOnEnterAndNotOnCancel() throws Exception
    {
        StartProgram(m_Port);
        AddMirror("201", "30", "added", true);
        // The row shows only after the pane reloads, so WaitFor polls for it instead of checking
        // once.
        WaitFor(() -> Rows().contains("|201|added|30|"));
        
        AddMirror("202", "30", "cancelled", false);
        // Cancel must send nothing. Any command sent with LogFlag would put "202" in the log.
        assertFalse(Log().contains("202"));
    }
    
    @Test
    public void DeletesApprovedRowsOnly() throws Exception
    {
        // Six mirrors, 301 to 306, whose aliases are gone301 to gone306. DELMIRROR takes both the
        // ID and the alias.
        for (int ID = 301; ID <= 306; ID++)
            Send(m_Port, "SITE REMOTE ADDMIRROR " + ID + " 1 gone" + ID);
        StartProgram(m_Port);
        
        // The first row is approved, the second cancelled
        DeleteRows("301", "302");
        // One confirmation dialog appears per selected row, one after the other, so OK answers 301
        // and Cancel answers 302.
        Click(Button("OK"), InputEvent.BUTTON1_DOWN_MASK);
        Click(Button("Cancel"), InputEvent.BUTTON1_DOWN_MASK);
        WaitFor(() -> Log().contains("SITE REMOTE DELMIRROR 301 gone301"));
        assertFalse(Rows().contains("|301|"));
        assertTrue(Rows().contains("|302|"));
        
        // Ticking "Apply to all" approves the remaining rows without asking again
        DeleteRows("303", "304");
        // The first showing check box is taken to be "Apply to all".
        Click(Showing(JCheckBox.class).get(0), InputEvent.BUTTON1_DOWN_MASK);
        Click(Button("OK"), InputEvent.BUTTON1_DOWN_MASK);
        // The wait continues while either row is still listed.
        WaitFor(() -> (Rows().contains("|303|") || Rows().contains("|304|")) == false);
        
        // Ticking "Apply to all" and cancelling deletes none of the rows
        DeleteRows("305", "306");
        Click(Showing(JCheckBox.class).get(0), InputEvent.BUTTON1_DOWN_MASK);
        Click(Button("Cancel"), InputEvent.BUTTON1_DOWN_MASK);
        assertFalse(Log().contains("DELMIRROR 306"));
        assertTrue(Rows().contains("|305|") && Rows().contains("|306|"));
    }
    
    @Test
    public void RefreshShowsChangesMadeElsewhere() throws Exception
    {
        StartProgram(m_Port);
        // This mirror is added by another client after the first load, so only Refresh can bring
        // it into the table.
        Send(m_Port, "SITE REMOTE ADDMIRROR 401 5 elsewhere");
        RightClickTable();
        Click(Button("Refresh"), InputEvent.BUTTON1_DOWN_MASK);
        WaitFor(() -> Rows().contains("|401|elsewhere|5|"));
    }
    
    @Test
    public void RefusedCommandShowsInLog() throws Exception
    {
        StartProgram(m_Port);
        AddMirror("abc", "1", "bad", true);
        // The server refuses the non-numeric ID with 501, and that reply must land in the log
        // right after the command line.
        WaitFor(() -> Log().contains("SITE REMOTE ADDMIRROR abc 1 bad\n501"));
    }
    
    @Test
    public void ConnectAfterServerWasDown() throws Exception
    {
        // Nothing listens on this port, so the connection constructor fails, Close logs the reason
        // and IsConnected is false.
        int DownPort = FreePort();
        StartProgram(DownPort);
        assertFalse(m_GlobalInfo.GetDftpdConnection().IsConnected());
        // A load that found no connection may run again, so this reaches InitMirrors once more,
        // still without a server.
        ClickMenu("Remote", RemoteMirrorsPane.DISPLAY_NAME);
        AddMirror("801", "1", "nowhere", true);
        // SendCommand logs "Not connected" and returns without writing anything, so mirror 801
        // never reaches any server.
        WaitFor(() -> Log().contains("Not connected"));
        
        // A server now starts on the very port that was down, and the settings file already names
        // it.
        StartStandIn(DownPort);
        Send(DownPort, "SITE REMOTE ADDMIRROR 802 2 now");
        DftpdConnection OldConn = m_GlobalInfo.GetDftpdConnection();
        ClickMenu("File", "Connect");
        // DoConnect swaps a new connection into GlobalInfo, so a changed reference shows the menu
        // action has run.
        WaitFor(() -> m_GlobalInfo.GetDftpdConnection() != OldConn);
        assertTrue(m_GlobalInfo.GetDftpdConnection().IsConnected());
        ClickMenu("Remote", RemoteMirrorsPane.DISPLAY_NAME);
        // An exact match: this server holds only 802, because 801 was never sent.
        WaitFor(() -> Rows().equals("|802|now|2|"));
    }
    
    @Test
    public void ParseMirrorsKeepsOnlyWholeRowsOfACompletedReply() throws Exception
    {
        // With no connection a load keeps what the table holds
        StartProgram(FreePort());
        RemoteMirrorsPane Pane = (RemoteMirrorsPane) m_GlobalInfo.GetOutputPane();
        // MirrorsCallback is an inner class, so it is built through the pane and fills that pane's
        // table.
        DftpdConnection.CallbackDisplayData Callback = Pane.new MirrorsCallback();
        // The callback and InitMirrors touch the table, so they run on the event thread.
        SwingUtilities.invokeAndWait(() ->
        {
            // A 550 reply yields 0 even though one of its lines is shaped like a row.
            assertEquals(0, Callback.DisplayData("550 refused\n| 1 | a | 1 |"));
            // A 200 reply in which one row has an empty first cell also yields 0.
            assertEquals(0, Callback.DisplayData("200-list\n| 2 | b | 2 |\n|  | c | 3 |\n200 end"));
            // Of the header row, the two-cell row and the full row, only | 5 | e | 5 | reaches the
            // table, as the check after this block shows.
            Callback.DisplayData("200-list\n| ID | Alias | Weight |\n| 4 | d |\n| 5 | e | 5 |\n200 end");
            // There is no connection, so this load must leave the table as the callback left it.
            Pane.InitMirrors();
        });
        assertEquals("|5|e|5|", Rows());
    }
    
    @Test
    public void RepliesAreReadWholeInEitherMode() throws Exception
    {
        Send(m_Port, "SITE REMOTE ADDMIRROR 901 9 multi");
        StartProgram(m_Port);
        DftpdConnection Conn = m_GlobalInfo.GetDftpdConnection();
        List<String> Parts = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() ->
        {
            // The lambda collects each piece handed on. A false LogFlag keeps these replies out of
            // the log.
            Conn.SetCallbackDisplayData(DataStr -> { Parts.add(DataStr); return DataStr.length(); }, false);
            // In mode 0 ReadReply hands on the joined reply once. In mode 1 ReadLine hands on each
            // line as it is read.
            Conn.SetResponseMode(0);
            Conn.SendCommand("SITE REMOTE MIRRORS", null, 1, true);
            Conn.SetResponseMode(1);
            Conn.SendCommand("SITE REMOTE MIRRORS", null, 1, true);
            // With no callback, HandOn sends the DELMIRROR reply to the log, so the last check can
            // read it there.
            Conn.SetCallbackDisplayData(null, false);
            Conn.SendCommand("SITE REMOTE DELMIRROR 901 multi", null, 1, true);
        });
        // Mode 0 hands on the whole reply at once, mode 1 the same reply line by line
        assertTrue(Parts.get(0).startsWith("200-") && Parts.get(0).contains("| 901 | multi | 9 |"));
        // Parts[0] is the whole reply from mode 0, and the rest are the mode-1 lines. Joined with
        // "\n" they must equal it, just as ReadReply joins them.
        assertEquals(Parts.get(0), String.join("\n", Parts.subList(1, Parts.size())));
        // The next command gets its own reply, not the rest of the list
        assertTrue(Log().endsWith("SITE REMOTE DELMIRROR 901 multi\n200 Mirror 901 deleted\n"));
    }
    
    private static int FreePort() throws Exception
    {
        // Port 0 lets the system choose the port. The probe socket closes when the try block ends,
        // which frees the port for the server.
        try (ServerSocket Probe = new ServerSocket(0))
        {
            return Probe.getLocalPort();
        }
    }
    
    // Starts the stand-in as the README does and waits until it answers
    private static int StartStandIn(int ServerPort) throws Exception
    {
        String StandIn = System.getProperty("basedir", "..") + "/stubs/DftpdServer.java";
        m_Servers.add(new ProcessBuilder(System.getProperty("java.home") + "/bin/java", StandIn, "" + ServerPort).inheritIO().start());
        // Up to 300 tries, 100 ms apart, which is about 30 seconds. A probe connection that
        // succeeds is closed at once.
        for (int i = 0; i < 300; i++)
        {
            try (Socket Probe = new Socket("localhost", ServerPort))
            {
                return ServerPort;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("The stand-in did not start");
    }
    
    // Sends one command as another client would and returns the reply's first line
    private static String Send(int Port, String CmdStr) throws Exception
    {
        // Each call opens its own connection, reads the greeting and sends the command without a
        // USER or PASS step.
        try (Socket Client = new Socket("localhost", Port))
        {
            BufferedReader InBuf = new BufferedReader(new InputStreamReader(Client.getInputStream()));
            PrintWriter OutBuf = new PrintWriter(Client.getOutputStream(), true);
            InBuf.readLine();
            OutBuf.print(CmdStr + "\r\n");
            OutBuf.flush();
            return InBuf.readLine();
        }
    }
    
    private void StartProgram(int Port) throws Exception
    {
        // The file is rewritten on every call so that the port given here reaches the settings
        // Start reads.
        try (FileWriter CfgFile = new FileWriter("dftpdi.cfg"))
        {
            CfgFile.write("host=localhost\nport=" + Port + "\nuser=test\npassword=test\n");
        }
        // Start runs on the event thread, and its checked exceptions are wrapped because the
        // lambda is a Runnable.
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                m_GlobalInfo = Dftpdi.Start();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        m_Robot.waitForIdle();
    }
    
    private DftpdTable Table()
    {
        // The pane's first child is taken to be the scroll pane whose view is the table.
        return (DftpdTable) ((JScrollPane) m_GlobalInfo.GetOutputPane().getComponent(0)).getViewport().getView();
    }
    
    // Each row as |ID|alias|weight|, read on the event thread, as the renderer is shared with painting
    private String Rows()
    {
        StringBuffer RowBuf = new StringBuffer();
        try
        {
            SwingUtilities.invokeAndWait(() ->
            {
                for (int Row = 0; Row < Table().getRowCount(); Row++)
                {
                    RowBuf.append("|");
                    // prepareRenderer runs LabelRenderer.setValue, which copies the JLabel cell's
                    // text. A row of 5, e, 5 gives "|5|e|5|", and two rows give "|1|a|1||2|b|2|".
                    for (int Col = 0; Col < 3; Col++)
                        RowBuf.append(((JLabel) Table().prepareRenderer(Table().getCellRenderer(Row, Col), Row, Col)).getText() + "|");
                }
            });
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return RowBuf.toString();
    }
    
    private String Log()
    {
        return ((JTextArea) m_GlobalInfo.GetCommandPane().getViewport().getView()).getText();
    }
    
    private void AddMirror(String ID, String Weight, String Alias, boolean Approve) throws Exception
    {
        RightClickTable();
        Click(Button("Add Mirror"), InputEvent.BUTTON1_DOWN_MASK);
        // This waits until the dialog's OK button is showing, so the dialog's fields exist before
        // they are gathered.
        Button("OK");
        // Showing walks the components depth first, so the fields are taken to come in the order
        // ID, weight, alias.
        List<JTextField> Fields = Showing(JTextField.class);
        SwingUtilities.invokeAndWait(() ->
        {
            Fields.get(0).setText(ID);
            Fields.get(1).setText(Weight);
            Fields.get(2).setText(Alias);
        });
        if (Approve == false)
        {
            Click(Button("Cancel"), InputEvent.BUTTON1_DOWN_MASK);
            return;
        }
        // The alias field is in a dialog, so Click focuses it through Swing, and the Enter key
        // that follows goes to that field.
        Click(Fields.get(2), InputEvent.BUTTON1_DOWN_MASK);
        m_Robot.keyPress(KeyEvent.VK_ENTER);
        m_Robot.keyRelease(KeyEvent.VK_ENTER);
        m_Robot.waitForIdle();
    }
    
    // Selects the rows that hold the two IDs and chooses Delete Mirror
    private void DeleteRows(String FirstID, String SecondID) throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            Table().clearSelection();
            for (int Row = 0; Row < Table().getRowCount(); Row++)
            {
                // Cells hold JLabels, so the ID comes from the label's text.
                String ID = ((JLabel) Table().getValueAt(Row, 0)).getText();
                if (ID.equals(FirstID) || ID.equals(SecondID))
                    Table().addRowSelectionInterval(Row, Row);
            }
        });
        RightClickTable();
        Click(Button("Delete Mirror"), InputEvent.BUTTON1_DOWN_MASK);
    }
    
    private void RightClickTable() throws Exception
    {
        // The table's parent is the viewport and its parent is the scroll pane. The click lands in
        // the middle of that scroll pane.
        Click(Table().getParent().getParent(), InputEvent.BUTTON3_DOWN_MASK);
    }
    
    private void ClickMenu(String MenuName, String ItemName) throws Exception
    {
        // A JMenu is an AbstractButton, so Button finds menus and menu items by their text.
        Click(Button(MenuName), InputEvent.BUTTON1_DOWN_MASK);
        Click(Button(ItemName), InputEvent.BUTTON1_DOWN_MASK);
    }
    
    private void Click(Component Target, int Buttons)
    {
        // Under Xvfb with no window manager a dialog's location in Java can stay at where pack()
        // put it, so a dialog's parts are pressed or focused through Swing in place of the mouse
        if (SwingUtilities.getWindowAncestor(Target) instanceof JDialog)
        {
            // invokeLater keeps the test thread from waiting on a handler that may open another
            // modal dialog, since showing one blocks until it closes.
            SwingUtilities.invokeLater(() ->
            {
                Target.requestFocusInWindow();
                if (Target instanceof AbstractButton)
                    ((AbstractButton) Target).doClick();
            });
            m_Robot.waitForIdle();
            return;
        }
        Point Pos = Target.getLocationOnScreen();
        m_Robot.mouseMove(Pos.x + Target.getWidth() / 2, Pos.y + Target.getHeight() / 2);
        m_Robot.mousePress(Buttons);
        m_Robot.mouseRelease(Buttons);
        m_Robot.waitForIdle();
    }
    
    // Waits for a showing button or menu item with this text
    private static AbstractButton Button(String Text) throws Exception
    {
        // Up to 100 tries, 100 ms apart, which is about 10 seconds.
        for (int i = 0; i < 100; i++)
        {
            for (AbstractButton Found : Showing(AbstractButton.class))
                if (Text.equals(Found.getText()))
                    return Found;
            Thread.sleep(100);
        }
        throw new AssertionError("No button " + Text);
    }
    
    private static <T> List<T> Showing(Class<T> Type)
    {
        List<T> Found = new ArrayList<T>();
        // getWindows also returns hidden windows, so Collect keeps only the components that are
        // showing.
        for (Window Win : Window.getWindows())
            Collect(Win, Type, Found);
        return Found;
    }
    
    private static <T> void Collect(Container Parent, Class<T> Type, List<T> Found)
    {
        for (Component Child : Parent.getComponents())
        {
            if (Type.isInstance(Child) && Child.isShowing())
                Found.add(Type.cast(Child));
            if (Child instanceof Container)
                Collect((Container) Child, Type, Found);
        }
    }
    
    private static void WaitFor(BooleanSupplier Condition) throws Exception
    {
        // This polls up to 100 times every 100 ms, then asserts once more, so a condition that
        // turned true on the last poll still passes.
        for (int i = 0; (i < 100) && (Condition.getAsBoolean() == false); i++)
            Thread.sleep(100);
        assertTrue(Condition.getAsBoolean());
    }
}
