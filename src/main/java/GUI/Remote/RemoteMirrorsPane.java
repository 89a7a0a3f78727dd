/*
 * Shows the server's mirror list in a three-column table and lets the user add, delete and reload
 * mirrors from a right-click menu. A load sends SITE REMOTE MIRRORS with a callback installed that
 * parses each reply into rows of JLabels, and the delete path later casts those cells back to read
 * their text. The mouse listener records the click's screen position, and the add and confirm
 * dialogs open at that spot. Each menu action sends its SITE REMOTE command through the connection
 * in the shared GlobalInfo and then reloads the table so it matches the server.
 */
package GUI.Remote;

import GUI.DftpdConnection;
import GUI.DftpdTable;
import GUI.GlobalInfo;
import GUI.InputDialog;
import GUI.OutputPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/***************************************************************
 * This is the subpanel that handles the mirrors function.
 ***************************************************************/
public class RemoteMirrorsPane extends OutputPane
{
    private GlobalInfo m_GlobalInfo;
    public static String DISPLAY_NAME = "Mirrors";
    
    /**
     * These are sizes in pixels for the spacing and text fields, used by the pane's border and by
     * the dialogs built in the nested actions.
     */
    private int m_BorderSize;
    private int m_FieldHeight;
    private int m_FieldWidth;
    
    private DftpdTable m_MirrorTable;
    private JScrollPane m_MirrorScroller;
    
    /**
     * This is set only after a successful load, so InitMirrors fetches data once per pane, while
     * an attempt made with no connection can be retried.
     */
    private boolean m_InitFlag;
    /**
     * Holds the screen position of the last middle or right click, written by the mouse listener
     * and used to place dialogs opened from its menu; it stays at 0,0 until the first such click.
     */
    private int m_MouseX;
    private int m_MouseY;
    
    /**
     * The layout reads the main menu from GInfo, so SetMainMenu must already have been called
     * before this constructor runs.
     */
    public RemoteMirrorsPane(GlobalInfo GInfo)
    {
        super(GInfo);
        
        m_BorderSize = 10;
        m_FieldHeight = 25;
        m_FieldWidth = 200;
        m_InitFlag = false;
        m_MouseX = 0;
        m_MouseY = 0;
        
        m_GlobalInfo = GInfo;
        InitPane();
    }
    
    private void InitPane()
    {
        // Column order matters: ParseMirrors builds rows as ID, alias, weight, and the other
        // methods read column 0 as the ID and column 1 as the alias.
        String[] ColList = 
        {
            "MirrorID", "Alias", "Weight"
        };
        int[] ColWidth = { 60, 380, 120, };
        
        setLayout(new BorderLayout());
        setBackground(m_GlobalInfo.GetMainMenu().getBackground());
        setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));
        
        m_MirrorTable = new DftpdTable(ColList);
        m_MirrorTable.SetColumnWidths(ColWidth);
        m_MirrorTable.setShowGrid(true);
        // The listener is added to both the table and its scroll pane, so a click in the empty
        // area below the last row still opens the menu.
        m_MirrorTable.addMouseListener(new DoMouseInput(this));
        
        m_MirrorScroller = new JScrollPane(m_MirrorTable);
        m_MirrorScroller.getViewport().setBackground(Color.white);
        m_MirrorScroller.addMouseListener(new DoMouseInput(this));
        
        add(m_MirrorScroller, BorderLayout.CENTER);
        
        return;
    }
    
    /***************************************************************
     * This is the function that gets the data from the server on 
     * all mirrors defined.  This only loads data if it has not
     * previously been loaded.
     ***************************************************************/
    public void InitMirrors()
    {   
        // Returns at once after an earlier successful load; Refresh and the add and delete actions
        // call LoadMirrorData directly, so they skip this check.
        if (m_InitFlag == true)
            return;
        
        if (LoadMirrorData())
            m_InitFlag = true;
        
        return;
    }
    
    /***************************************************************
     * This function does the actual loading of data into the table
     * based on the callbacks defined.
     ***************************************************************/
    private boolean LoadMirrorData()
    {
        // With no connection it returns false without touching the table, so the old rows stay
        // visible and InitMirrors leaves its flag unset.
        if (m_GlobalInfo.GetDftpdConnection().IsConnected() == false)
            return false;
        
        // Clears the table first because the callback only appends rows; without this, a reload
        // would list every mirror twice.
        m_MirrorTable.ClearTable();
        // The mirrors callback and response mode 0 are set just before this one command, then
        // reset to null and mode 1 after it, so replies to later commands on the shared connection
        // are not parsed as mirror rows.
        m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(new MirrorsCallback(), false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(0);
        m_GlobalInfo.GetDftpdConnection().SendCommand("SITE REMOTE MIRRORS", null, 1, true);
        m_MirrorScroller.getVerticalScrollBar().setValue(0);
        m_GlobalInfo.GetDftpdConnection().SetCallbackDisplayData(null, false);
        m_GlobalInfo.GetDftpdConnection().SetResponseMode(1);
        
        return true;
    }
    
    /***************************************************************
     * This function parses the output of SITE REMOTE MIRRORS into
     * an output array of the fields for the new row to be
     * added to the table.
     ***************************************************************/
    private Vector ParseMirrors(String StrData)
    {
        // Rejects any reply whose first character is not 2, the FTP reply class for a completed
        // command, so error replies add no rows and the callback reports 0.
        if (StrData.charAt(0) != '2')
            return null;
        
        int StartPos;
        int EndPos;
        Vector RetVect = new Vector();
        
        try
        {
            String InLine;
            BufferedReader InBuf = new BufferedReader(new StringReader(StrData));
            
            // Read the response line by line and parse it
            while ((InLine = InBuf.readLine()) != null)
            {
                // A row needs four '|' separators: the ID lies between the first and second, the
                // alias between the second and third, and the weight between the third and fourth.
                // For example, "| 3 | backup | 10 |" gives ID "3", alias "backup" and weight "10";
                // lines with fewer separators are skipped.
                if ((StartPos = InLine.indexOf('|')) < 0)
                    continue;
                
                StartPos++;
                if ((EndPos = InLine.indexOf('|',  StartPos)) < 0)
                    continue;
                
                String StrID = InLine.substring(StartPos, EndPos).trim();
                // Skips lines whose ID cell does not start with a digit, such as a heading row; an
                // ID cell that is empty after trimming throws, and the catch below then returns
                // null for the whole reply.
                if (Character.isDigit(StrID.charAt(0)) == false)
                    continue;
                
                StartPos = EndPos + 1;
                if ((EndPos = InLine.indexOf('|',  StartPos)) < 0)
                    continue;
                String StrAlias = InLine.substring(StartPos, EndPos).trim();
                
                StartPos = EndPos + 1;
                if ((EndPos = InLine.indexOf('|',  StartPos)) < 0)
                    continue;
                String StrWeight = InLine.substring(StartPos, EndPos).trim();
                
                // Each cell is a JLabel because SendFTPCommand and the mouse listener cast the
                // table's cells back to JLabel to read their text.
                Object[] NewRow = { new JLabel(StrID), new JLabel(StrAlias), new JLabel(StrWeight), };
                RetVect.add(NewRow);
            }
            
            InBuf.close();
        }
        
        catch (Exception e)
        {
            // Any failure throws away the rows parsed so far and gives the same null result as a
            // rejected reply.
            return null;
        }
        
        return RetVect;
    }
    
    /***************************************************************
     * This function is used to send a command from this class
     * to the server
     ***************************************************************/
    private void SendFTPCommand(String CmdStr, boolean RefreshFlag, String PromptStr, boolean NameAndPath)
    {
        String strCMD;
        // CmdStr is sent once for each selected row, in the order getSelectedRows returns them;
        // with nothing selected the method returns before it builds any dialog.
        int[] SelectedRows = m_MirrorTable.getSelectedRows();
        
        if (SelectedRows.length <= 0)
            return;
        
        // One panel is built and reused by every confirmation dialog in the loop, so the checkbox
        // keeps its state from row to row: once it is ticked, the remaining rows are sent without
        // asking.
        JPanel TempPanel = new JPanel();
        TempPanel.setLayout(new BoxLayout(TempPanel, BoxLayout.Y_AXIS));
        TempPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, m_BorderSize, m_BorderSize, m_BorderSize));
        
        JLabel DispMsg = new JLabel();
        TempPanel.add(DispMsg);
        
        JPanel RecPanel = new JPanel();
        RecPanel.setLayout(new BoxLayout(RecPanel, BoxLayout.X_AXIS));
        RecPanel.setBorder(BorderFactory.createEmptyBorder(m_BorderSize, 0, 0, 0));
        RecPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        
        JCheckBox RecWhenBox = new JCheckBox("Apply to all selected mirrors");
        RecPanel.add(RecWhenBox);
        TempPanel.add(RecPanel);
        
        // Scan through the list of all selected mirrors
        for (int i = 0; i < SelectedRows.length; i++)
        {
            String StrID;
            // With NameAndPath false only the ID in column 0 is used; with it true, the alias from
            // column 1 is added after a space, giving for example "3 backup".
            if (NameAndPath == false)
                StrID = ((JLabel) m_MirrorTable.getValueAt(SelectedRows[i], 0)).getText();
            else
                StrID = (((JLabel) m_MirrorTable.getValueAt(SelectedRows[i], 0)).getText() +
                    " " + ((JLabel) m_MirrorTable.getValueAt(SelectedRows[i], 1)).getText());
            
            int TempIdx;
            // A %n placeholder found after the first character is replaced by the row text;
            // otherwise the text is added after a space. For the delete action, "SITE REMOTE
            // DELMIRROR" has no placeholder, so it becomes "SITE REMOTE DELMIRROR 3 backup".
            if ((TempIdx = CmdStr.indexOf("%n")) > 0)
                strCMD = new String(CmdStr.substring(0, TempIdx) + StrID + CmdStr.substring(TempIdx + 2));
            else
                strCMD = new String(CmdStr + " " + StrID);
           
            // Ask for confirmation unless it was applied to all selected mirrors
            if ((PromptStr != null) && (RecWhenBox.isSelected() == false))
            {
                // The return code is read right after setVisible returns; a row whose dialog is
                // not approved gets no command, and the loop goes on to the next row, unless the
                // box was ticked: then no remaining row gets a command either.
                DispMsg.setText(PromptStr + " \"" + StrID + "\" ");
                
                InputDialog TempDialog = new InputDialog(m_GlobalInfo.GetMainFrame(), m_GlobalInfo, "Confirm Action", TempPanel);
                TempDialog.setLocation(m_MouseX, m_MouseY);
                TempDialog.setVisible(true);
                
                if (TempDialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
                    m_GlobalInfo.GetDftpdConnection().SendCommand(strCMD, null, 1, true);
                else if (RecWhenBox.isSelected() == true)
                    break;
            }
            else
                m_GlobalInfo.GetDftpdConnection().SendCommand(strCMD, null, 1, true);
        }
        
        // Reload data from server
        if (RefreshFlag == true)
            LoadMirrorData();
        
        return;
    }
    
    // This is the callback for loading the new mirrors data
    public class MirrorsCallback implements DftpdConnection.CallbackDisplayData
    {
        /**
         * Adds every parsed row to the table and returns the length of the whole string, or
         * returns 0 when ParseMirrors gave null.
         */
        public int DisplayData(String DataStr)
        {
            Vector NewRows = ParseMirrors(DataStr);
            if (NewRows == null)
                return 0;
            
            for (int i = 0; i < NewRows.size(); i++)
                m_MirrorTable.AddRow((Object[]) NewRows.get(i));
            
            return DataStr.length();
        }
    }
    
    // This is a callback function used to capture the response from the site command issued
    public class ResponseCallback implements DftpdConnection.CallbackDisplayData
    {
        /**
         * Each string passed in is appended to this buffer, which the caller supplies and reads
         * afterwards.
         */
        private StringBuffer m_RespBuf;
        
        public ResponseCallback(StringBuffer RespBuf)
        {
            m_RespBuf = RespBuf;
        }
        
        public int DisplayData(String DataStr)
        {
            m_RespBuf.append(DataStr);
            
            return DataStr.length();
        }
    }
    
    // The action event for acting on a mouse click
    private static class DoMouseInput extends MouseAdapter
    {
        /**
         * The nested classes are static and reach the pane's private fields through this
         * reference, which Java allows inside the enclosing class.
         */
        private final RemoteMirrorsPane pane;

        private DoMouseInput(RemoteMirrorsPane pane)
        {
            this.pane = pane;
        }

        public void mouseClicked(MouseEvent Event)
        {
            // Only the middle or right button opens the menu; left clicks get no handling here.
            if ((Event.getButton() == MouseEvent.BUTTON2) || (Event.getButton() == MouseEvent.BUTTON3))
            {
                String SelectedStr;
                
                // Set the name for the currently selected mirror
                if (pane.m_MirrorTable.getSelectedRowCount() <= 0)
                    SelectedStr = new String();
                else if (pane.m_MirrorTable.getSelectedRowCount() == 1)
                {
                    // A single selection is shown as its ID and alias, for example "Selected: 3
                    // backup"; no selection gives an empty name, and several rows give a fixed
                    // placeholder.
                    JLabel TempLabel1 = (JLabel) pane.m_MirrorTable.getValueAt(pane.m_MirrorTable.getSelectedRow(), 0);
                    JLabel TempLabel2 = (JLabel) pane.m_MirrorTable.getValueAt(pane.m_MirrorTable.getSelectedRow(), 1);
                    SelectedStr = new String(TempLabel1.getText() + " " + TempLabel2.getText());
                }
                else
                    SelectedStr = new String("<multiple mirrors>");
                
                // Adds the clicked component's on-screen origin to the click point to get screen
                // coordinates, so dialogs opened later from this menu appear where the user clicked.
                pane.m_MouseX = (int) (Event.getComponent().getLocationOnScreen().getX() + Event.getX());
                pane.m_MouseY = (int) (Event.getComponent().getLocationOnScreen().getY() + Event.getY());
                
                // Create the popup menu
                JPopupMenu PopMenu = new JPopupMenu();
                // The first entry is a menu item with no action that names the current selection.
                PopMenu.add(new String("Selected: " + SelectedStr));
                PopMenu.add(new JPopupMenu.Separator());
                
                // With no row selected, the menu leaves out Delete Mirror, since that action works
                // only on selected rows.
                if (pane.m_MirrorTable.getSelectedRowCount() <= 0)
                {
                    PopMenu.add(new DoADDMIRROR(pane));
                    PopMenu.add(new JPopupMenu.Separator());
                    PopMenu.add(new DoRefresh(pane));
                    PopMenu.show(Event.getComponent(), Event.getX(), Event.getY());
                    
                    return;
                }
                
                // Add the standard menu items
                PopMenu.add(new DoADDMIRROR(pane));
                PopMenu.add(new DoDELMIRROR(pane));
                PopMenu.add(new JPopupMenu.Separator());
                PopMenu.add(new DoRefresh(pane));
                PopMenu.show(Event.getComponent(), Event.getX(), Event.getY());
                
                return;
            }
        }
    }
    
    /**
     * Asks for an ID, a weight and an alias, sends them in that order, then reloads the table; if
     * the dialog is not approved, nothing is sent.
     */
    private static class DoADDMIRROR extends AbstractAction
    {
        private final RemoteMirrorsPane pane;

        public DoADDMIRROR(RemoteMirrorsPane pane)
        {
            super("Add Mirror");
            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e)
        {
            JPanel TempPanel = new JPanel();
            TempPanel.setLayout(new BoxLayout(TempPanel, BoxLayout.Y_AXIS));
            TempPanel.setBorder(BorderFactory.createEmptyBorder(pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize, pane.m_BorderSize));
            
            // Mirror ID
            TempPanel.add(new JLabel("Mirror ID"));
            
            JPanel Mirror1Panel = new JPanel();
            Mirror1Panel.setLayout(new BoxLayout(Mirror1Panel, BoxLayout.X_AXIS));
            Mirror1Panel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
            Mirror1Panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
            
            JTextField MirrorText1 = new JTextField();
            MirrorText1.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
            Mirror1Panel.add(MirrorText1);
            TempPanel.add(Mirror1Panel);
            
            // Weight
            TempPanel.add(new JLabel("Weight"));
            
            JPanel Mirror2Panel = new JPanel();
            Mirror2Panel.setLayout(new BoxLayout(Mirror2Panel, BoxLayout.X_AXIS));
            Mirror2Panel.setBorder(BorderFactory.createEmptyBorder(0, 0, pane.m_BorderSize, 0));
            Mirror2Panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
            
            JTextField MirrorText2 = new JTextField();
            MirrorText2.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
            Mirror2Panel.add(MirrorText2);
            TempPanel.add(Mirror2Panel);
            
            // Alias
            TempPanel.add(new JLabel("Alias (LOCAL = local site)"));
            
            JPanel Mirror3Panel = new JPanel();
            Mirror3Panel.setLayout(new BoxLayout(Mirror3Panel, BoxLayout.X_AXIS));
            Mirror3Panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
            
            JTextField MirrorText3 = new JTextField();
            MirrorText3.setPreferredSize(new Dimension(pane.m_FieldWidth, pane.m_FieldHeight));
            Mirror3Panel.add(MirrorText3);
            TempPanel.add(Mirror3Panel);
            
            // Get the data from the user
            InputDialog TempDialog = new InputDialog(pane.m_GlobalInfo.GetMainFrame(), pane.m_GlobalInfo, "Add Mirror", TempPanel);
            TempDialog.setLocation(pane.m_MouseX, pane.m_MouseY);
            TempDialog.SetEnterHandler(MirrorText3);
            TempDialog.setVisible(true);
            
            if (TempDialog.GetReturnCode() == InputDialog.APPROVE_OPTION)
            {
                // The field texts are inserted exactly as typed, with single spaces between them:
                // ID 4, weight 10 and alias LOCAL give "SITE REMOTE ADDMIRROR 4 10 LOCAL".
                String CmdStr = "SITE REMOTE ADDMIRROR " + MirrorText1.getText() + " " + 
                        MirrorText2.getText() + " " + MirrorText3.getText();
                pane.m_GlobalInfo.GetDftpdConnection().SendCommand(CmdStr, null, 1, true);
                // Reloads whatever the server replied, so the table shows the server's list after
                // the attempt.
                pane.LoadMirrorData();
            }
            
            return;
        }
    }
    
    /**
     * Deletes each selected mirror after asking for confirmation per row, sends both the ID and
     * the alias, and reloads the table afterwards.
     */
    private static class DoDELMIRROR extends AbstractAction
    {
        private final RemoteMirrorsPane pane;

        public DoDELMIRROR(RemoteMirrorsPane pane)
        {
            super("Delete Mirror");
            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e)
        {
            pane.SendFTPCommand("SITE REMOTE DELMIRROR", true, "Are you sure you want to delete", true);
            return;
        }
    }
    
    /**
     * Unlike InitMirrors, this reloads every time, even after an earlier successful load.
     */
    private static class DoRefresh extends AbstractAction
    {
        private final RemoteMirrorsPane pane;

        public DoRefresh(RemoteMirrorsPane pane)
        {
            super("Refresh");
            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e)
        {
            pane.LoadMirrorData();
            return;
        }
    }
}
