/*
 * A read-only table whose cells are JLabels; each cell shows its label's text, and the panes cast
 * the cells back to JLabel to read it.
 */
package GUI;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/***************************************************************
 * This is the table used to list the server's data.
 ***************************************************************/
public class DftpdTable extends JTable
{
    private DefaultTableModel m_TableModel;
    
    public DftpdTable(String[] ColList)
    {
        m_TableModel = new DefaultTableModel(ColList, 0);
        setModel(m_TableModel);
        setDefaultRenderer(Object.class, new LabelRenderer());
    }
    
    public void SetColumnWidths(int[] ColWidth)
    {
        for (int i = 0; i < ColWidth.length; i++)
            getColumnModel().getColumn(i).setPreferredWidth(ColWidth[i]);
    }
    
    public void ClearTable()
    {
        m_TableModel.setRowCount(0);
    }
    
    public void AddRow(Object[] RowData)
    {
        m_TableModel.addRow(RowData);
    }
    
    // The cells are shown, not edited in place
    public boolean isCellEditable(int Row, int Col)
    {
        return false;
    }
    
    // This renders a JLabel cell as its text
    private static class LabelRenderer extends DefaultTableCellRenderer
    {
        protected void setValue(Object Value)
        {
            setText(((JLabel) Value).getText());
        }
    }
}
