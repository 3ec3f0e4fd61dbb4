/*
 * Displays the byte array vmem as a read-only hex grid of 16-bit big-endian words, 16 words per
 * row over 0x80 rows. Column 0 labels each row with the index of its first word. updateMemTable
 * refills the whole grid, and update refreshes the single cell for one byte address.
 */
package pico.orange.ide.table;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class MemWTablePanel extends JPanel{

	/**
	 * Kept by reference, so changes made elsewhere appear once update or updateMemTable runs.
	 */
	private byte[] vmem;
	private JTable table;
	private TableModel tableModel;
	private Font font = new Font("\uFF2D\uFF33 \u30B4\u30B7\u30C3\u30AF",
			Font.PLAIN, 12);
	private JScrollPane scroll;

	/**
	 * One label column plus 16 word columns per row.
	 */
	private String[][] tableData = new String[0x80][0x10 + 1];
	private String[] columnNames = { "", "00", "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F" };

	/** コンストラクタ */
	public MemWTablePanel(byte[] vmem) {
		super(new BorderLayout());

		this.vmem = vmem;
		tableModel = new DefaultTableModel(tableData, columnNames);
		table = new JTable(tableModel);
		// Disabling the table blocks user edits and selection.
		table.setEnabled(false);
		table.setFont(font);
		JTableHeader header = table.getTableHeader();
		header.setFont(font);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowHeight(table.getFontMetrics(font).getHeight() + 3);

		TableColumnModel columnModel = table.getColumnModel();
		TableColumn column;
		column = columnModel.getColumn(0);
		column.setPreferredWidth(36);
		for (int i = 1; i < columnNames.length; i++) {
			column = columnModel.getColumn(i);
			column.setPreferredWidth(34);
		}

		updateMemTable();

		scroll = new JScrollPane(table, 
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scroll);
	}
	
	public byte[] getVmem(){
		return vmem;
	}
	
	public void update(int address) {
    	// The low byte is masked to stop sign extension. For bytes 0x12 0x34 the value is 0x1234,
    	// and a high byte of 0x80 gives 0x8000, which %04X prints as "8000".
    	short v = (short) ((vmem[address] << 8) | (vmem[address + 1] & 0xFF));
    	
    	// The byte address becomes a word index. Address 0x26 is word 0x13, shown at row 1, column
    	// 4 (header "03"). An odd address reads bytes from two cells but writes to the lower one.
    	address /= 2;
        tableModel.setValueAt(String.format(" %04X", v), address /16, address%16 + 1);
    }

	/** メモリのテーブル表示内容の更新 */
	public void updateMemTable() {
		for (int i = 0; i < tableData.length; i++) {
			// Row i's label is its first word index, for example "0010" for row 1.
			tableModel.setValueAt(String.format(" %04X", i * 16), i, 0);
			for (int j = 0; j < tableData[0].length - 1; j++) {
				
				int address = (i * 16 + j) * 2;// VMEM
				// The high byte sits at address and the low byte at address + 1, so vmem needs
				// 0x1000 bytes for the last row.
				short v = (short) ((vmem[address] << 8) | (vmem[address + 1] & 0xFF));
				
				tableModel.setValueAt(String.format(" %04X", v), i, j + 1);
			}
		}
	}
}
