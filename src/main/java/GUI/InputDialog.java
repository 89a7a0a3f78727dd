/*
 * A modal dialog around the panel it is given, with OK and Cancel buttons. The caller reads
 * GetReturnCode after setVisible returns: APPROVE_OPTION after OK, or after Enter in the field
 * handed to SetEnterHandler; CANCEL_OPTION after Cancel or closing the window.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/***************************************************************
 * This is the dialog used to get input or a confirmation
 * from the user.
 ***************************************************************/
public class InputDialog extends JDialog
{
    public static final int APPROVE_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    
    private int m_ReturnCode;
    
    public InputDialog(JFrame Owner, GlobalInfo GInfo, String Title, JPanel InputPanel)
    {
        super(Owner, Title, true);
        m_ReturnCode = CANCEL_OPTION;
        
        JPanel ButtonPanel = new JPanel();
        ButtonPanel.add(new JButton(new DoApprove()));
        ButtonPanel.add(new JButton(new DoCancel()));
        
        add(InputPanel, BorderLayout.CENTER);
        add(ButtonPanel, BorderLayout.SOUTH);
        pack();
    }
    
    /**
     * Enter in this field approves the dialog as OK does.
     */
    public void SetEnterHandler(JTextField Field)
    {
        Field.addActionListener(new DoApprove());
    }
    
    public int GetReturnCode()
    {
        return m_ReturnCode;
    }
    
    private class DoApprove extends AbstractAction
    {
        public DoApprove()
        {
            super("OK");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            m_ReturnCode = APPROVE_OPTION;
            dispose();
        }
    }
    
    private class DoCancel extends AbstractAction
    {
        public DoCancel()
        {
            super("Cancel");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    }
}
