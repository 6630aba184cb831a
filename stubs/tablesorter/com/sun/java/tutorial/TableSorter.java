/*
 * Replacement for the outside class com.sun.java.tutorial.TableSorter, which no registry serves.
 * Written from its callers in SpyglassUI: a table model over another that shows its rows sorted by
 * the column whose title was clicked last, reversed on the next click on the same title.
 */
package com.sun.java.tutorial;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class TableSorter extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    // Model column the rows are sorted by, or -1 for the model's own order.
    private int sortColumn = -1;
    private boolean descending = false;
    // Model row index for each view row.
    private Integer[] viewToModel = new Integer[0];

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        sort();
    }

    /**
     * A click on a column title of this header sorts by that column; another click on the same
     * title reverses the order.
     */
    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn < 0) {
                    return;
                }
                int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                descending = (column == sortColumn) && !descending;
                sortColumn = column;
                sort();
                fireTableDataChanged();
            }
        });
    }

    private void sort() {
        viewToModel = new Integer[model.getRowCount()];
        for (int i = 0; i < viewToModel.length; ++i) {
            viewToModel[i] = i;
        }
        if (sortColumn < 0) {
            return;
        }
        Comparator<Integer> byColumn = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                Object va = model.getValueAt(a, sortColumn);
                Object vb = model.getValueAt(b, sortColumn);
                // Null cells come first.
                if (va == null) {
                    return (vb == null) ? 0 : -1;
                }
                if (vb == null) {
                    return 1;
                }
                return va.toString().compareTo(vb.toString());
            }
        };
        Arrays.sort(viewToModel, descending ? byColumn.reversed() : byColumn);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        sort();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    @Override
    public int getRowCount() {
        return viewToModel.length;
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(viewToModel[row], column);
    }
}
