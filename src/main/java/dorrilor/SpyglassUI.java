/*
 * A Swing window that queries a network with a broadcast, collects the replies in a sortable,
 * read-only table, opens a chosen device's web page by its IP address, and saves the table as
 * tab-separated text. The Query button clears the table and passes the address and mask fields to
 * the Sender, which calls addQueryReply once per reply; each reply becomes a row of tableModel,
 * shown through the TableSorter. The constructor's order matters: the model and sorter must exist
 * before initComponents, and the mask field must be set before the address is masked. The static
 * appUI, set last, is the instance that start() shows.
 */
package dorrilor;

import com.evvemex.platformappadapter.PlatformAdapterFrame;
import com.sun.java.tutorial.TableSorter;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;

import spyglass.Main;
import spyglass.ResponseHandler;
import spyglass.Sender;

public class SpyglassUI extends PlatformAdapterFrame implements ResponseHandler {
    /**
     * Assigned only at the end of the constructor, so it stays null if construction throws;
     * start() shows the most recently constructed instance, not necessarily the one it is called
     * on.
     */
    public static SpyglassUI appUI = null;
    private Sender querySender;
    private AboutBox aboutBox;
    /**
     * Holds the rows in arrival order; the JTable sees them only through sorter, so view row
     * indexes used by launchURL and doSave follow the sorted order.
     */
    private DefaultTableModel tableModel;
    private TableSorter sorter;
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JTextField jTextField1;
    private JTextField jTextField2;

    /**
     * If the address cannot be resolved or masked, setMaskedNetworkAddress throws
     * IllegalArgumentException out of this constructor, and appUI is then never set.
     */
    public SpyglassUI(Sender sender, String netAddress, String netMask) {
        super(Main.AppName);
        querySender = sender;
        // The seven column names must match, in order, the arguments of addQueryReply; overriding
        // isCellEditable to return false keeps every cell read-only.
        tableModel = new DefaultTableModel(new Object[][]{}, new String[] {"Name", "IP Address", "MAC Address","Rmt Port","Device","Version", "CACL"}) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        // Created before initComponents because initComponents installs it as the table's model.
        sorter = new TableSorter(tableModel);
        initComponents();
        // Must follow initComponents, which creates the Save menu item this registers on.
        initMenuItemActions();
        aboutBox = new AboutBox(Main.AppName, Main.Version, "Copyright \u00a9 2006-2020 Example Systems, LLC");
        aboutAction = makeAction("About");
        fileMenu = jMenu1;
        registerWithAdapter(jMenuBar1);
        // The mask field is filled first because setMaskedNetworkAddress reads the mask from it
        // rather than from netMask.
        jTextField2.setText(netMask);
        setMaskedNetworkAddress(netAddress);
        appUI = this;
    }

    @Override
    public boolean doAbout(Object event) {
        aboutBox.setResizable(false);
        aboutBox.setVisible(true);
        return true;
    }

    @Override
    public void handleClose() {
        // Quit ends the program, as the window's close button does.
        System.exit(0);
    }

    /**
     * Starts the chooser in a log directory at the file-system root and writes the visible rows in
     * their current sorted order, one line per row with no header line; an existing file is
     * truncated by FileWriter. Returns false on cancel or on any write error.
     */
    public boolean doSave(Object event) {
        JFileChooser chooser = new JFileChooser(new File(File.separator + "log"));
        int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File logname = chooser.getSelectedFile();
            try (FileWriter log = new FileWriter(logname)) {
                int rows = jTable1.getRowCount();
                int cols = jTable1.getColumnCount();
                for (int r=0; r < rows; ++r) {
                    String rdata = String.valueOf(jTable1.getValueAt(r, 0));
                    for (int c=1; c < cols; ++c) {
                        rdata = rdata.concat("\t");
                        rdata = rdata.concat(String.valueOf(jTable1.getValueAt(r, c)));
                    }
                    log.write(rdata + "\n");
                }
                return true;
            } catch (IOException ioe) {
                // The failure is only printed to standard output; the user sees no dialog, and the
                // try-with-resources block still closes the writer.
                System.out.println("Error saving file: " + logname.getName());
                return false;
            }
        } else {
            return false;
        }
    }

    // This is the callback from the Sender.
    @Override
    public void addQueryReply(String name, String ipAddress, String macAddress, String port, String device, String version, String cacl_ver) {
        // Appends to the model only; where the row appears in the view is decided by the sorter.
        tableModel.addRow (new Object[] {name, ipAddress, macAddress, port, device, version, cacl_ver});
    }

    /**
     * Nothing happens when a query finishes; the rows collected so far stay in the table.
     */
    @Override
    public void queryDone() {
    }

    /**
     * Returns the field text as typed, without validation; the query action hands it straight to
     * the Sender.
     */
    public String getNetworkAddress() {
        return jTextField1.getText();
    }

    public String getNetworkMask() {
        return jTextField2.getText();
    }

    private void clearData() {
        // Removes row 0 repeatedly until the model is empty, firing one model event per row.
        while (0 < tableModel.getRowCount()) {
            tableModel.removeRow(0);
        }
    }

    private void setMaskedNetworkAddress (String address) throws IllegalArgumentException {
        try {
            byte[] temp = InetAddress.getByName(address).getAddress();
            byte[] mask = InetAddress.getByName(jTextField2.getText()).getAddress();
            for (int i=0; i < 4; ++i) {
                temp[i] &= mask[i];
            }
            address = InetAddress.getByAddress(temp).getHostAddress();
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad address");
        }
        jTextField1.setText(address);
    }

    /**
     * Widths by column index: 0 (Name) 170, 2 (MAC Address) 120, 3 (Rmt Port) and 6 (CACL) 50, and
     * all the others 100; it must run after the table's model is set, or the column model has no
     * columns.
     */
    private void tablePostInit(JTable associatedTable, TableSorter sorter) {
        for (int i=0; i < associatedTable.getColumnCount(); ++i) {
            if (i == 0) {
                associatedTable.getColumnModel().getColumn(i).setPreferredWidth(170);
            } else if (i == 2) {
                associatedTable.getColumnModel().getColumn(i).setPreferredWidth(120);
            } else if (i == 3 || i == 6) {
                associatedTable.getColumnModel().getColumn(i).setPreferredWidth(50);
            } else {
                associatedTable.getColumnModel().getColumn(i).setPreferredWidth(100);
            }
        }
        if (sorter != null) {
            // Giving the sorter the table header lets header clicks change the sort order.
            sorter.setTableHeader(associatedTable.getTableHeader());
        }
    }

    public void launchURL(int row) {
        // getSelectedRow returns -1 when nothing is selected, so Go then does nothing.
        if (0 <= row ) {
            String ipAddress = jTable1.getValueAt(row, 1).toString();
            try {
                URL unitURL = new URL("http://" + ipAddress + "/");
                showDocument(unitURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private AbstractAction queryAction() {
        final SpyglassUI self = this;
        AbstractAction action = new AbstractAction("") {
            @Override
            public void actionPerformed(ActionEvent a) {
                // Clearing first means the table shows only replies to this query, not those of
                // earlier ones.
                clearData();
                // Reads the fields at click time, so edits made after startup are used.
                self.querySender.doBroadcast(self.getNetworkAddress(), self.getNetworkMask());
            }
        };
        return action;
    }

    private AbstractAction goAction() {
        final SpyglassUI self = this;
        AbstractAction action = new AbstractAction("") {
            @Override
            public void actionPerformed(ActionEvent a) {
                // Passes the selected view row, which launchURL reads through the same sorted
                // view.
                self.launchURL(self.jTable1.getSelectedRow());
            }
        };
        return action;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The platform handler gets the event first; only if it returns false is the Save item
        // checked, and doSave's result is ignored.
        if (!platformActionPerformed(e)) {
            // normal listener;
            if (e.getSource() == jMenuItem1) {
                doSave(e);
            }
        }
    }

    private void initMenuItemActions() {
        jMenuItem1.addActionListener(this);
    }

    /**
     * jPanel1, jPanel3 and jPanel5 hold nothing and only take up space on either side of the
     * address fields and of the Go and Query buttons.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jPanel4 = new JPanel();
        jButton2 = new JButton();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jButton1 = new JButton();

        setJMenuBar(jMenuBar1);

        jMenu1.setText("File");
        jMenuItem1.setText("Save");
        jMenu1.add(jMenuItem1);

        jMenuBar1.add(jMenu1);

        // Closing the window ends the JVM, the same result as handleClose.
        setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 154, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 86, Short.MAX_VALUE)
        );

        jLabel1.setText("Network Address");

        jLabel2.setText("Network Mask");

        // Both defaults are overwritten by the constructor right after this method returns: the
        // mask with netMask, the address with the masked netAddress.
        jTextField1.setText("192.168.1.0");

        jTextField2.setText("255.255.255.0");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel2)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jTextField1, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE)
                    .add(jTextField2, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 166, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 86, Short.MAX_VALUE)
        );

        // The table is given the sorter, not tableModel, so rows display in sorted order while the
        // model keeps arrival order.
        jTable1.setModel(sorter);
        tablePostInit(jTable1, sorter);
        jScrollPane1.setViewportView(jTable1);

        // The text is set after the action because the action's name is empty and setAction copies
        // it onto the button.
        jButton2.setAction(goAction());
        jButton2.setText("Go");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jButton2)
                .addContainerGap(124, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jButton2)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 194, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 55, Short.MAX_VALUE)
        );

        // Same order as for Go: setText after setAction replaces the action's empty name with
        // Query.
        jButton1.setAction(queryAction());
        jButton1.setText("Query");

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel6Layout.createSequentialGroup()
                .addContainerGap(126, Short.MAX_VALUE)
                .add(jButton1))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .add(jButton1)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel6, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        // Sizes the frame to the preferred sizes, including the 600 by 145 minimum area given to
        // the table.
        pack();
    }//GEN-END:initComponents

    public void start() {
        // Makes the frame visible on the event dispatch thread; appUI must already be set, which
        // holds once the constructor has finished.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
            SpyglassUI.appUI.setVisible(true);
            }
        });
    }
}
