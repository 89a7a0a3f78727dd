/*
 * The panel that each function pane extends; the one GlobalInfo holds is shown in the main split.
 */
package GUI;

import javax.swing.JPanel;

/***************************************************************
 * This is the base class of the panes shown in the main split.
 ***************************************************************/
public class OutputPane extends JPanel
{
    public OutputPane(GlobalInfo GInfo)
    {
        super();
    }
}
