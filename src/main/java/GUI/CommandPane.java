/*
 * The command log under the main split. The connection shows here each command it sends and each
 * reply line that no callback takes, so the user sees what the server answered.
 */
package GUI;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/***************************************************************
 * This is the pane that logs the commands sent to the server
 * and its replies.
 ***************************************************************/
public class CommandPane extends JScrollPane implements DftpdConnection.CallbackDisplayData
{
    private JTextArea m_LogText;
    
    public CommandPane()
    {
        m_LogText = new JTextArea(8, 60);
        m_LogText.setEditable(false);
        m_LogText.setLineWrap(true);
        setViewportView(m_LogText);
    }
    
    /**
     * Adds the text as a line at the end of the log and keeps that end in view.
     */
    public int DisplayData(String DataStr)
    {
        m_LogText.append(DataStr + "\n");
        m_LogText.setCaretPosition(m_LogText.getDocument().getLength());
        
        return DataStr.length();
    }
}
