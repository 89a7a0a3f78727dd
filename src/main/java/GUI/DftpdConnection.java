/*
 * The connection to the dftpd server over its FTP control channel. It opens a TCP socket to the
 * host and port named in the settings file, reads the greeting and logs in with the user and
 * password from the same file. Each command is written as one line, and its reply, one line or a
 * multi-line reply, is read whole before SendCommand returns. Replies go to the callback installed
 * with SetCallbackDisplayData, or to the command log when none is installed.
 */
package GUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/***************************************************************
 * This class holds one connection to the dftpd server and
 * sends the commands of every pane.
 ***************************************************************/
public class DftpdConnection
{
    /***************************************************************
     * This is the interface used to hand the server's replies
     * to whoever wants to display or parse them.
     ***************************************************************/
    public interface CallbackDisplayData
    {
        public int DisplayData(String DataStr);
    }
    
    private GlobalInfo m_GlobalInfo;
    private Socket m_Socket;
    private BufferedReader m_InBuf;
    private PrintWriter m_OutBuf;
    /**
     * True from a good login until the socket fails or closes.
     */
    private boolean m_Connected;
    /**
     * The installed callback, and whether the replies it is given also show in the command log.
     */
    private CallbackDisplayData m_Callback;
    private boolean m_LogFlag;
    /**
     * Mode 0 hands a whole reply over in one string, mode 1 hands it over line by line.
     */
    private int m_ResponseMode;
    
    public DftpdConnection(GlobalInfo GInfo)
    {
        m_GlobalInfo = GInfo;
        m_Connected = false;
        m_ResponseMode = 1;
        
        DftpdiConfigFile CfgFile = GInfo.GetConfigFile();
        try
        {
            m_Socket = new Socket(CfgFile.GetHost(), CfgFile.GetPort());
            m_InBuf = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));
            m_OutBuf = new PrintWriter(m_Socket.getOutputStream(), true);
            
            // The greeting, then the login; the password itself is kept out of the log.
            ReadReply(null);
            m_Connected = true;
            SendCommand("USER " + CfgFile.GetUser(), null, 1, true);
            m_Connected = SendCommand("PASS " + CfgFile.GetPassword(), null, 1, false).startsWith("2");
        }
        
        catch (IOException e)
        {
            Close("Unable to connect to " + CfgFile.GetHost() + ":" + CfgFile.GetPort() + ": " + e.getMessage());
        }
    }
    
    public boolean IsConnected()
    {
        return m_Connected;
    }
    
    public void SetCallbackDisplayData(CallbackDisplayData Callback, boolean LogFlag)
    {
        m_Callback = Callback;
        m_LogFlag = LogFlag;
    }
    
    public void SetResponseMode(int Mode)
    {
        m_ResponseMode = Mode;
    }
    
    /***************************************************************
     * This function sends one command and reads ReplyCount
     * replies to it. A RespCallback given here takes the replies
     * of this command in place of the installed callback, and
     * LogFlag shows the command in the command log. It returns
     * the last line read, which starts with the reply code.
     ***************************************************************/
    public String SendCommand(String CmdStr, CallbackDisplayData RespCallback, int ReplyCount, boolean LogFlag)
    {
        String LastLine = "";
        
        if (LogFlag == true)
            m_GlobalInfo.GetCommandPane().DisplayData(CmdStr);
        
        if (m_Connected == false)
        {
            m_GlobalInfo.GetCommandPane().DisplayData("Not connected");
            return LastLine;
        }
        
        try
        {
            m_OutBuf.print(CmdStr + "\r\n");
            m_OutBuf.flush();
            
            for (int i = 0; i < ReplyCount; i++)
                LastLine = ReadReply(RespCallback);
        }
        
        catch (IOException e)
        {
            Close("Connection lost: " + e.getMessage());
        }
        
        return LastLine;
    }
    
    /***************************************************************
     * This function reads one reply. A hyphen after the reply
     * code opens a multi-line reply, which ends at the line that
     * starts with the same code and a space.
     ***************************************************************/
    private String ReadReply(CallbackDisplayData RespCallback) throws IOException
    {
        String InLine = ReadLine(RespCallback);
        StringBuffer WholeBuf = new StringBuffer(InLine);
        
        if ((InLine.length() > 3) && (InLine.charAt(3) == '-'))
        {
            String EndStr = InLine.substring(0, 3) + " ";
            do
            {
                InLine = ReadLine(RespCallback);
                WholeBuf.append("\n" + InLine);
            } while (InLine.startsWith(EndStr) == false);
        }
        
        if (m_ResponseMode == 0)
            HandOn(RespCallback, WholeBuf.toString());
        
        return InLine;
    }
    
    private String ReadLine(CallbackDisplayData RespCallback) throws IOException
    {
        String InLine = m_InBuf.readLine();
        if (InLine == null)
            throw new IOException("closed by the server");
        
        if (m_ResponseMode == 1)
            HandOn(RespCallback, InLine);
        
        return InLine;
    }
    
    // This hands reply data to the command's callback, else the installed one, else the log
    private void HandOn(CallbackDisplayData RespCallback, String DataStr)
    {
        CallbackDisplayData Target = (RespCallback != null) ? RespCallback : m_Callback;
        
        if ((Target == null) || (m_LogFlag == true))
            m_GlobalInfo.GetCommandPane().DisplayData(DataStr);
        if (Target != null)
            Target.DisplayData(DataStr);
    }
    
    private void Close(String ReasonStr)
    {
        m_Connected = false;
        m_GlobalInfo.GetCommandPane().DisplayData(ReasonStr);
        
        try
        {
            if (m_Socket != null)
                m_Socket.close();
        }
        
        catch (IOException e)
        {
        }
    }
}
