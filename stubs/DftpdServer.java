/*
 * A stand-in for the dftpd server, which is not to be had here; it is not the real server. It
 * listens on this machine's loopback address at the port given, answers the FTP control-channel
 * commands that DftpdI sends, and keeps a real mirror list in memory, shared by all its clients,
 * for as long as it runs. Any login passes: sign-in is not rebuilt.
 * Start it with: java stubs/DftpdServer.java PORT
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

public class DftpdServer
{
    /**
     * Maps each mirror ID to its alias and weight, kept in ID order.
     */
    private static final TreeMap<Integer, String[]> m_Mirrors = new TreeMap<Integer, String[]>();
    
    public static void main(String[] Args) throws IOException
    {
        ServerSocket Listener = new ServerSocket(Integer.parseInt(Args[0]), 50, InetAddress.getLoopbackAddress());
        while (true)
        {
            Socket Client = Listener.accept();
            new Thread(() -> Serve(Client)).start();
        }
    }
    
    private static void Serve(Socket Client)
    {
        try (Socket ClientSocket = Client)
        {
            BufferedReader InBuf = new BufferedReader(new InputStreamReader(Client.getInputStream()));
            PrintWriter OutBuf = new PrintWriter(Client.getOutputStream(), true);
            OutBuf.print("220 dftpd stand-in ready\r\n");
            OutBuf.flush();
            
            String InLine;
            while ((InLine = InBuf.readLine()) != null)
            {
                String[] Words = InLine.trim().split("\\s+");
                String Verb = Words[0].toUpperCase();
                
                if (Verb.equals("QUIT"))
                {
                    OutBuf.print("221 Goodbye\r\n");
                    OutBuf.flush();
                    return;
                }
                OutBuf.print(Answer(Verb, Words) + "\r\n");
                OutBuf.flush();
            }
        }
        
        catch (IOException e)
        {
        }
    }
    
    private static String Answer(String Verb, String[] Words)
    {
        if (Verb.equals("USER"))
            return "331 Password required";
        if (Verb.equals("PASS"))
            return "230 Logged in";
        if ((Words.length < 3) || (Verb.equals("SITE") == false) || (Words[1].equalsIgnoreCase("REMOTE") == false))
            return "500 Unknown command";
        
        String Action = Words[2].toUpperCase();
        synchronized (m_Mirrors)
        {
            if (Action.equals("MIRRORS"))
            {
                StringBuffer ReplyBuf = new StringBuffer("200-Mirrors:\r\n| ID | Alias | Weight |\r\n");
                for (Map.Entry<Integer, String[]> Mirror : m_Mirrors.entrySet())
                    ReplyBuf.append("| " + Mirror.getKey() + " | " + Mirror.getValue()[0] + " | " + Mirror.getValue()[1] + " |\r\n");
                return ReplyBuf + "200 " + m_Mirrors.size() + " mirrors";
            }
            
            try
            {
                if (Action.equals("ADDMIRROR") && (Words.length == 6))
                {
                    int ID = Integer.parseInt(Words[3]);
                    Integer.parseInt(Words[4]);
                    if (m_Mirrors.containsKey(ID))
                        return "550 Mirror " + ID + " already exists";
                    m_Mirrors.put(ID, new String[] { Words[5], Words[4] });
                    return "200 Mirror " + ID + " added";
                }
                if (Action.equals("DELMIRROR") && (Words.length >= 4))
                {
                    int ID = Integer.parseInt(Words[3]);
                    if (m_Mirrors.remove(ID) == null)
                        return "550 No mirror " + ID;
                    return "200 Mirror " + ID + " deleted";
                }
            }
            
            catch (NumberFormatException e)
            {
                return "501 ID and weight must be numbers";
            }
        }
        return "501 Syntax: SITE REMOTE ADDMIRROR id weight alias, DELMIRROR id alias, MIRRORS";
    }
}
